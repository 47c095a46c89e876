package syronor.zt.device;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.mockito.stubbing.Answer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import syronor.zt.Assets;
import syronor.zt.NumberPlace;
import syronor.zt.Settings;

/**
 * Plays the device's part for the game under Robolectric: the GL (a mock whose shaders compile and
 * link), the GL thread's frames and runnables, the screen's size and rotation (kept to the
 * orientation the activity requests), touches, keys, the permission dialog's answer, alarms going
 * off, and a restart of the process that keeps the saved data. It also tells what Android shows.
 */
public class Device {
    public static final float FRAME = 1 / 60f;
    /** The solution of volume 1, stage 1 (the first stage of level 1), row by row. */
    public static final String SOLUTION_1_1 = "246958713719236584358741629874593261195672438632814957523489176461327895987165342";

    public final Class<? extends AndroidApplication> launcher;
    private final int manifestOrientation;
    public ActivityController<? extends AndroidApplication> controller;
    public AndroidApplication activity;
    public NumberPlace game;
    public int width, height;

    /** The first values of the game's static fields in this sandbox, as a new process has them. */
    private static final Map<Field, Object> FIRST_STATICS = new HashMap<>();
    /** Static final preferences and collections: a new install starts them empty. */
    private static final List<Object> STORES = new ArrayList<>();
    private final Locale firstLocale = Locale.getDefault();
    private int toastsSeen;
    /** Frames keep to the wall clock, as on a device, when set. */
    public boolean realTime;
    private long nextFrame;
    private ShadowActivity.PermissionsRequest answered;

    public Device(Class<? extends AndroidApplication> launcher, int width, int height) {
        this.launcher = launcher;
        manifestOrientation = manifestOrientation(launcher);
        // Android's players: every data source is a 1 s clip.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Robolectric keeps a sandbox's classes from test to test: each Device is a new install.
        restoreStatics();
        for (Object store : STORES) {
            if (store instanceof Preferences) {
                ((Preferences) store).clear();
                ((Preferences) store).flush();
            } else ((Collection<?>) store).clear();
        }
        launch(width, height);
    }

    /** Starts the launcher in portrait, or in landscape where the manifest locks it so. */
    public Device(Class<? extends AndroidApplication> launcher) {
        this(launcher, landscape(launcher) ? 960 : 640, landscape(launcher) ? 640 : 960);
    }

    private static boolean landscape(Class<? extends AndroidApplication> launcher) {
        return manifestOrientation(launcher) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    private static int manifestOrientation(Class<? extends AndroidApplication> launcher) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), launcher), 0)
                    .screenOrientation;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void launch(int width, int height) {
        this.width = width;
        this.height = height;
        RuntimeEnvironment.setQualifiers(width > height ? "land" : "port");
        controller = Robolectric.buildActivity(launcher).setup();
        activity = controller.get();
        game = (NumberPlace) activity.getApplicationListener();
        if (FIRST_STATICS.isEmpty()) snapshotStatics();
        // What a device's GL thread does once its surface exists: GL, create(), then the size.
        GL20 gl = mock(GL20.class);
        Answer<Void> success = invocation -> {
            ((IntBuffer) invocation.getArgument(2)).put(0, 1);
            return null;
        };
        doAnswer(success).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any(IntBuffer.class));
        doAnswer(success).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any(IntBuffer.class));
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        when(gl.glGetString(anyInt())).thenReturn("");
        Gdx.gl = Gdx.gl20 = gl;
        game.create();
        surfaceChanged();
    }

    /** What the GL thread does when the surface gets its size: AndroidGraphics keeps it, the game resizes. */
    private void surfaceChanged() {
        try {
            for (String name : new String[]{"width", "height"}) {
                Field field = AndroidGraphics.class.getDeclaredField(name);
                field.setAccessible(true);
                field.setInt(Gdx.graphics, name.equals("width") ? width : height);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        game.resize(width, height);
    }

    /** One frame of the GL thread: runnables posted to it, then the game's frame. */
    public void frame() {
        if (realTime) {
            long wait = nextFrame - System.nanoTime();
            if (wait > 0) try {
                Thread.sleep(wait / 1_000_000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            nextFrame = Math.max(nextFrame, System.nanoTime()) + (long) (FRAME * 1e9);
        }
        Array<Runnable> runnables = activity.getRunnables();
        Array<Runnable> executed = activity.getExecutedRunnables();
        synchronized (runnables) {
            executed.clear();
            executed.addAll(runnables);
            runnables.clear();
        }
        for (Runnable runnable : executed) runnable.run();
        game.stage.act(FRAME);
        game.render();
        ShadowLooper.idleMainLooper();
        followRequestedOrientation();
    }

    public void run(float seconds) {
        for (int i = 0; i < Math.round(seconds / FRAME); i++) frame();
    }

    /** The music that Assets plays now, null when none: "sound/title.mp3" and so on. */
    public static String music() {
        try {
            Field name = Assets.class.getDeclaredField("currentBGMName");
            Field music = Assets.class.getDeclaredField("currentBGM");
            name.setAccessible(true);
            music.setAccessible(true);
            return music.get(null) != null && ((Music) music.get(null)).isPlaying() ? (String) name.get(null) : null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs frames, in real time, until the condition holds (what another thread does, such as a download). */
    public void await(BooleanSupplier condition, float seconds) {
        boolean wasRealTime = realTime;
        realTime = true;
        for (long end = System.nanoTime() + (long) (seconds * 1e9); !condition.getAsBoolean() && System.nanoTime() < end; ) frame();
        realTime = wasRealTime;
        if (!condition.getAsBoolean()) throw new AssertionError("waited " + seconds + " s in vain on " + game.getScreen().getClass().getName());
    }

    /** Runs frames until the screen is of the given class, at most the given seconds. */
    public <T> T waitFor(Class<T> screen, float seconds) {
        for (int i = 0; i < seconds / FRAME && !screen.isInstance(game.getScreen()); i++) frame();
        if (!screen.isInstance(game.getScreen()))
            throw new AssertionError("still on " + game.getScreen().getClass().getName() + ", not " + screen.getName());
        return screen.cast(game.getScreen());
    }

    /** What the actor shows: an image's region or a button's background (down while a finger is on it). */
    public static String regionOf(Actor actor) {
        Drawable drawable = null;
        if (actor instanceof Image) drawable = ((Image) actor).getDrawable();
        else if (actor instanceof com.badlogic.gdx.scenes.scene2d.ui.Button) {
            com.badlogic.gdx.scenes.scene2d.ui.Button button = (com.badlogic.gdx.scenes.scene2d.ui.Button) actor;
            com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle style = button.getStyle();
            drawable = button.getClickListener().isPressed() && style.down != null ? style.down
                    : button.isChecked() && style.checked != null ? style.checked : style.up;
        } else if (actor instanceof Table) drawable = ((Table) actor).getBackground();
        if (!(drawable instanceof TextureRegionDrawable)) return null;
        TextureRegion region = ((TextureRegionDrawable) drawable).getRegion();
        if (!(region instanceof TextureAtlas.AtlasRegion)) return null;
        TextureAtlas.AtlasRegion atlasRegion = (TextureAtlas.AtlasRegion) region;
        return atlasRegion.index >= 0 ? atlasRegion.name + "#" + atlasRegion.index : atlasRegion.name;
    }

    /** The visible actors that show a region, in drawing order. */
    public List<Actor> visible() {
        List<Actor> found = new ArrayList<>();
        collect(game.stage.getRoot(), found);
        return found;
    }

    private static void collect(Actor actor, List<Actor> found) {
        // Board cells are Stacks: board() shows them.
        if (!actor.isVisible() || actor instanceof Stack) return;
        if (regionOf(actor) != null) found.add(actor);
        if (actor instanceof Group)
            for (Actor child : ((Group) actor).getChildren()) collect(child, found);
    }

    public List<String> regions() {
        List<String> names = new ArrayList<>();
        for (Actor actor : visible()) names.add(regionOf(actor));
        return names;
    }

    /** The regions in drawing order, a run of one region written once with its count. */
    public String listing() {
        StringBuilder out = new StringBuilder();
        List<String> names = regions();
        for (int i = 0, run; i < names.size(); i += run) {
            for (run = 1; i + run < names.size() && names.get(i + run).equals(names.get(i)); run++) ;
            out.append(out.length() == 0 ? "" : ", ").append(names.get(i)).append(run > 1 ? " x" + run : "");
        }
        return out.toString();
    }

    /** The cells of the first visible board (a table of nine 3x3 tables of Stacks), by row and column. */
    public Stack[][] board() {
        List<Table> tables = new ArrayList<>();
        tables(game.stage.getRoot(), tables);
        for (Table table : tables) {
            if (table.getChildren().size != 9 || !(table.getChildren().get(0) instanceof Table)) continue;
            Stack[][] cells = new Stack[9][9];
            for (int region = 0; region < 9; region++) {
                Group inner = (Group) table.getChildren().get(region);
                for (int cell = 0; cell < 9 && inner.getChildren().size == 9; cell++)
                    if (inner.getChildren().get(cell) instanceof Stack)
                        cells[region / 3 * 3 + cell / 3][region % 3 * 3 + cell % 3] = (Stack) inner.getChildren().get(cell);
            }
            if (cells[8][8] != null) return cells;
        }
        return null;
    }

    private static void tables(Actor actor, List<Table> found) {
        if (!actor.isVisible()) return;
        if (actor instanceof Table) found.add((Table) actor);
        if (actor instanceof Group)
            for (Actor child : ((Group) actor).getChildren()) tables(child, found);
    }

    /**
     * The board as text, a cell in three characters: '>' selected or '+' lit by the guide; the
     * digit, '#' a given in a preview, '.' empty; '*' bold, 'm' memo marks.
     */
    public String boardText() {
        Stack[][] cells = board();
        if (cells == null) return null;
        StringBuilder out = new StringBuilder();
        for (Stack[] row : cells) {
            for (Stack cell : row) {
                char mark = ' ', digit = '.', style = ' ';
                for (Actor child : cell.getChildren()) {
                    String name = regionOf(child);
                    if (name == null) continue;
                    if (name.matches("03_grid_s_\\d+#5")) mark = '>';
                    else if (name.matches("03_grid_s_[bop]_\\d+#3") && mark == ' ') mark = '+';
                    else if (name.startsWith("03_no_s#")) digit = name.charAt(name.length() - 1);
                    else if (name.matches("03_no_s_0\\d_b")) { digit = name.charAt(9); style = '*'; }
                    else if (name.startsWith("03_no_ss#")) style = 'm';
                    else if (name.startsWith("02_sample_number")) digit = '#';
                }
                out.append(mark).append(digit).append(style);
            }
            out.append('\n');
        }
        return out.toString();
    }

    /** Enters the solution into the empty cells by touch (board cell, then keypad), all but the last one when leaveLast. */
    public void solveByTouch(String solution, boolean leaveLast) {
        int left = 0;
        for (int cell = 0; cell < 81; cell++) if (Settings.gameInProgress.data[cell / 9][cell % 9].equals("0")) left++;
        for (int cell = 0; cell < 81 && left > (leaveLast ? 1 : 0); cell++) {
            if (!Settings.gameInProgress.data[cell / 9][cell % 9].equals("0")) continue;
            cell(cell / 9 + 1, cell % 9 + 1);
            tap("03_keypad_0" + solution.charAt(cell) + "_off");
            left--;
        }
    }

    /** Taps the board's cell at the 1-based row and column. */
    public void cell(int row, int column) {
        tap(board()[row - 1][column - 1]);
    }

    /** The n-th visible actor showing the region ("name" or "name#index"). */
    public Actor find(String region, int n) {
        int seen = 0;
        for (Actor actor : visible()) {
            String name = regionOf(actor);
            if ((name.equals(region) || name.startsWith(region + "#") && !region.contains("#")) && seen++ == n)
                return actor;
        }
        throw new AssertionError("no visible " + region + " #" + n + " on " + game.getScreen().getClass().getSimpleName() + ": " + regions());
    }

    public void tap(String region) {
        tap(find(region, 0));
    }

    public void tap(String region, int n) {
        tap(find(region, n));
    }

    /** A finger down and up at the actor's centre, as the touch screen would report it. */
    public void tap(Actor actor) {
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        game.stage.stageToScreenCoordinates(point);
        Gdx.input.getInputProcessor().touchDown((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
        frame();
        Gdx.input.getInputProcessor().touchUp((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
        frame();
    }

    public void key(int keyCode) {
        Gdx.input.getInputProcessor().keyDown(keyCode);
        frame();
        Gdx.input.getInputProcessor().keyUp(keyCode);
        frame();
    }

    /** Turns the device, unless the activity requests a fixed orientation. */
    public void rotate() {
        if (!ActivityInfo.isFixedOrientation(requestedOrientation())) turn();
        frame();
    }

    /** The orientation the activity requests: the one it sets, else the manifest's. */
    private int requestedOrientation() {
        int requested = activity.getRequestedOrientation();
        return requested == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED ? manifestOrientation : requested;
    }

    /** A device turns the screen to the fixed orientation the activity requests. */
    private void followRequestedOrientation() {
        int requested = requestedOrientation();
        if (ActivityInfo.isFixedOrientationLandscape(requested) && width < height
                || ActivityInfo.isFixedOrientationPortrait(requested) && width > height) turn();
    }

    /** Android's configuration changes, then the surface gets the new size. */
    private void turn() {
        int w = height;
        height = width;
        width = w;
        RuntimeEnvironment.setQualifiers(width > height ? "land" : "port");
        Configuration configuration = new Configuration(activity.getResources().getConfiguration());
        configuration.orientation = width > height ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(configuration);
        surfaceChanged();
    }

    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Presses the button of the showing dialog whose text is given, or positive/negative/neutral;
     * else the button over the game that shows the text (the news button).
     */
    public void press(String text) {
        AlertDialog dialog = (AlertDialog) dialog();
        if (dialog != null) for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            String role = which == AlertDialog.BUTTON_POSITIVE ? "positive" : which == AlertDialog.BUTTON_NEGATIVE ? "negative" : "neutral";
            if (button != null && button.getVisibility() == View.VISIBLE
                    && (button.getText().toString().equalsIgnoreCase(text) || role.equals(text))) {
                click(button);
                return;
            }
        }
        ViewGroup content = overGame();
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof TextView && content.getChildAt(i).getVisibility() == View.VISIBLE
                    && ((TextView) content.getChildAt(i)).getText().toString().equalsIgnoreCase(text)) {
                click(content.getChildAt(i));
                return;
            }
        throw new AssertionError(dialog == null ? "no dialog or button over the game shows " + text : "the dialog has no button " + text);
    }

    private void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
        frame();
    }

    /** Answers the pending permission request as Android's dialog would: grants or refuses it, and the activity hears the result. */
    public void answerPermissions(boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) throw new AssertionError("no permission request is pending");
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(request.requestedPermissions);
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        frame();
    }

    /** The next alarm goes off: Android starts the service or the receiver its intent names, which handles the intent. */
    public void alarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        if (alarms.peekNextScheduledAlarm() == null) throw new AssertionError("no alarm is set");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            try {
                Robolectric.buildIntentService(Class.forName(started.getComponent().getClassName()).asSubclass(IntentService.class), started)
                        .create().handleIntent();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
        frame();
    }

    /** Ends the process as Android would and starts the launcher again; saved data stays. */
    public void restart() {
        finish();
        restoreStatics();
        Locale.setDefault(firstLocale);
        launch(width, height);
    }

    /** The activity ends and the launcher starts again in the same process, whose static fields stay. */
    public void relaunch() {
        finish();
        launch(width, height);
    }

    /**
     * What Android does when the activity ends: its GL thread pauses and disposes the game. When the
     * activity finishes, onPause waits until the GL thread has done so.
     */
    private void finish() {
        if (!activity.isFinishing()) {
            game.pause();
            game.dispose();
            controller.pause().stop().destroy();
            return;
        }
        Thread glThread = new Thread(() -> {
            try {
                Field destroy = AndroidGraphics.class.getDeclaredField("destroy");
                Field synch = AndroidGraphics.class.getDeclaredField("synch");
                destroy.setAccessible(true);
                synch.setAccessible(true);
                while (!destroy.getBoolean(Gdx.graphics)) Thread.sleep(1);
                game.pause();
                game.dispose();
                synchronized (synch.get(Gdx.graphics)) {
                    destroy.setBoolean(Gdx.graphics, false);
                    synch.get(Gdx.graphics).notifyAll();
                }
            } catch (ReflectiveOperationException | InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        glThread.start();
        controller.pause().stop().destroy();
        try {
            glThread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void restoreStatics() {
        for (Map.Entry<Field, Object> entry : FIRST_STATICS.entrySet()) {
            try {
                entry.getKey().set(null, entry.getValue());
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Keeps the first values of the game's static fields, as a new process would have them. */
    private void snapshotStatics() {
        File classes = new File("target/classes");
        List<File> files = new ArrayList<>();
        listClasses(classes, files);
        for (File file : files) {
            String path = classes.toURI().relativize(file.toURI()).getPath();
            if (!path.startsWith("syronor/") && !path.startsWith("game/")) continue;
            try {
                Class<?> type = Class.forName(path.replace('/', '.').replaceAll("\\.class$", ""), false, getClass().getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                    field.setAccessible(true);
                    Object value = field.get(null);
                    if (!Modifier.isFinal(field.getModifiers())) FIRST_STATICS.put(field, value);
                    else if (value instanceof Preferences || value instanceof Collection) STORES.add(value);
                }
            } catch (ReflectiveOperationException | LinkageError e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void listClasses(File dir, List<File> found) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) listClasses(file, found);
            else if (file.getName().endsWith(".class")) found.add(file);
        }
    }

    /** The screen, its regions, and what Android shows: dialogs, toasts, notifications, alarms, intents. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        out.append("screen: ").append(game.getScreen() == null ? null : game.getScreen().getClass().getName())
                .append(" (").append(width).append('x').append(height).append(")\n");
        out.append("regions: ").append(listing()).append('\n');
        if (music() != null) out.append("music: ").append(music()).append('\n');
        String board = boardText();
        if (board != null) out.append("board:\n").append(board);
        Dialog dialog = dialog();
        if (dialog != null) out.append("dialog: ").append(dialogText(dialog)).append('\n');
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications())
            out.append("notification: ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" / ")
                    .append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            out.append("alarm: in ").append((alarm.triggerAtTime - System.currentTimeMillis()) / 1000).append(" s -> ")
                    .append(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()).append('\n');
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            out.append("intent started: ").append(intent).append(intent.getExtras() == null ? "" : " " + intent.getExtras()).append('\n');
        ViewGroup content = overGame();
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof TextView) out.append("view over the game: ").append(((TextView) content.getChildAt(i)).getText()).append('\n');
        if (activity.isFinishing()) out.append("activity finishing\n");
        return out.toString();
    }

    /** The views over the game: the GL view, then any view the game adds (the news button). */
    public ViewGroup overGame() {
        return activity.findViewById(android.R.id.content);
    }

    private static String dialogText(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        if (dialog instanceof AlertDialog) {
            ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
            if (shadow.getTitle() != null && shadow.getTitle().length() > 0) text.append(shadow.getTitle()).append(": ");
            text.append('"').append(shadow.getMessage()).append('"');
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) text.append(" [").append(button.getText()).append(']');
            }
        }
        return text.toString();
    }
}
