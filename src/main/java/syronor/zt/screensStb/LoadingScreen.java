/*
 * Shows a splash sequence while the game's texture atlases load in five steps, then moves to the
 * title screen. The constructor loads the common and theme assets and builds a row of five hidden
 * disk images. It then starts loadNextPart, which loads one group of atlases, reveals and animates
 * the matching disk, and calls itself again when that animation ends. After the last step it shows
 * a logo on a white background and opens TitleScreen. Meanwhile the constructor loads saved data
 * and stages, and asks the server whether new stage data exists, downloading any missing updates
 * in the background.
 */
package syronor.zt.screensStb;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import syronor.zt.Assets;
import syronor.zt.NumberPlace;
import syronor.zt.SaveLoad;
import syronor.zt.Settings;
import syronor.zt.interfaces.RequestListener;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class LoadingScreen extends ScreenAdapter implements NumberPlace.FancyScreen {
    public static final String TAG = "TitleScreen";
    private static final String GET_URL = "https://puzzle-data.example/number_place/get.php";
    private static final String CHECK_URL = "https://puzzle-data.example/number_place/check.php";

    /**
     * One disk is shown per FILENAMES row, indexed by diskIndex, so FILENAMES must not have more
     * rows than DISK_COUNT; both are 5 here.
     */
    private static final int DISK_COUNT = 5;
    /**
     * Each row is one load step passed to Assets.loadPart with its row index; the fourth row loads
     * two atlases in a single step.
     */
    private static final String[][] FILENAMES = {
            {"titleScreen.atlas"},
            {"selectStageScreen.atlas"},
            {"helpScreen.atlas"},
            {"gameScreen.atlas", "menuScreen.atlas"},
            {"optionsScreen.atlas"},
    };

    private Table loadingProgress;
    private Image[] disks;
    private int diskIndex;
    private Image whiteBackground;
    /**
     * Cleared once every part is loaded, so onNewOrientation stops re-adding Assets.background
     * after the finishing sequence has removed it.
     */
    private boolean isLoading = true;

    private NumberPlace game;


    public LoadingScreen(NumberPlace game) {
        this.game = game;

        Assets.loadCommon();
        Assets.loadTheme();

        whiteBackground = new Image(Assets.common.findRegion("whiteDot"));
        whiteBackground.setFillParent(true);
        whiteBackground.setVisible(false);

        loadingProgress = new Table();
        loadingProgress.setFillParent(true);
        loadingProgress.defaults().space(20);
        disks = new Image[DISK_COUNT];
        for (int i = 0; i < DISK_COUNT; i++) {
            Image disk = new Image(Assets.common.findRegion("03_level_on"));
            disk.setVisible(false);
            // A centred origin makes the scale animation grow and shrink each disk around its
            // middle instead of its corner.
            disk.setOrigin(Align.center);
            disks[i] = disk;
            loadingProgress.add(disk);
        }
        // Kicks off the chain of steps; every later step is started from the end of the previous
        // disk's animation, not from a loop.
        loadNextPart();

        // Puts the background, white backdrop and disk table on the stage for the first time.
        onNewOrientation();

        Gdx.app.log(TAG, "before lighterLoad");
        SaveLoad.lighterLoad();
        Gdx.app.log(TAG, "before loadAllStages");
        Settings.loadAllStages();
        Gdx.app.log(TAG, "after loadAllStages");
        // Runs after the local stage data is loaded, so results from the server are checked
        // against saved update dates.
        checkForNewData();
    }

    private void loadNextPart() {
        // With five rows this branch is reached on the sixth call, when diskIndex is 5.
        if (diskIndex == FILENAMES.length) {
            isLoading = false;
            Assets.onLoaded();
            // Half a second after loading ends, the coloured background is replaced by the white
            // one and the disks by the logo; two seconds later the title screen opens.
            loadingProgress.addAction(sequence(
                    delay(.5f),
                    run(new Runnable() {
                        @Override
                        public void run() {
                            Assets.background.remove();
                            whiteBackground.setVisible(true);
                            loadingProgress.clearChildren();
                            loadingProgress.add(new Image(Assets.common.findRegion("syronor_logo")));
                        }
                    }),
                    delay(2),
                    run(new Runnable() {
                        @Override
                        public void run() {
                            game.setScreen(new TitleScreen(game));
                        }
                    })
            ));
        } else {
            Assets.loadPart(diskIndex, FILENAMES[diskIndex]);

            // The disk pops from half size to 1.2 over 0.25 s and settles at 1 over 0.125 s. Only
            // then is the next part loaded, so each step takes at least 0.375 s on screen.
            disks[diskIndex].setScale(.5f);
            disks[diskIndex].setVisible(true);
            disks[diskIndex].addAction(sequence(
                    scaleTo(1.2f, 1.2f, .25f, Interpolation.sineIn),
                    scaleTo(1, 1, .125f, Interpolation.sineOut),
                    run(new Runnable() {
                        @Override
                        public void run() {
                            loadNextPart();
                        }
                    })
            ));
            // Incremented right after the action is queued and before it can finish, so the nested
            // loadNextPart call sees the next index.
            diskIndex++;
        }
    }

    private void checkForNewData() {
        // The check request sends only the extra parameters; its reply is handed to SaveLoad to
        // work out which update dates are missing locally.
        game.requestManager.makeRequest(
                CHECK_URL + "?" + game.requestManager.getExtraParams(),
                new RequestListener() {
                    @Override
                    public void onRequestResult(String result) {
                        String missing = SaveLoad.getMissingUpdateDates(result);
                        // A download is only started when getMissingUpdateDates returns a
                        // non-empty string.
                        if (!missing.equals("")) {
                            downloadNewData(missing);
                        }
                    }
                });
    }

    private void downloadNewData(final String missingUpdateDates) {
        game.requestManager.makeRequest(
                GET_URL + "?date=" + missingUpdateDates + "&" + game.requestManager.getExtraParams(),
                new RequestListener() {
                    @Override
                    public void onRequestResult(String result) {
                        // The update dates are saved only when addNewStages reports success, so a
                        // failed parse leaves those dates missing and they are requested again on
                        // a later start.
                        if (SaveLoad.addNewStages(result, missingUpdateDates)) {
                            SaveLoad.saveUpdateDates(missingUpdateDates, game.requestManager);
                        }
                    }
                });
    }

    @Override
    public void onNewOrientation() {
        // The whole stage is cleared and rebuilt on every orientation change, so the same actor
        // instances are re-added in a fixed back-to-front order.
        game.stage.clear();
        if (isLoading) {
            game.stage.addActor(Assets.background);
        }
        game.stage.addActor(whiteBackground);
        game.stage.addActor(loadingProgress);
    }

    @Override
    public void onBackKey() {
    }
}
