/*
 * Runs one puzzle session from first key press to the win screen. The constructor loads the atlas,
 * builds the GameField with a two-callback waiter, starts a one-second clock action on the field's
 * table, builds the buttons and lays everything out. Keys on the root table and button changes go
 * through the onPress methods, which play a sound, forward to GameField and redraw the used-up
 * digit strip. When the field reports the end, finishGame locks input and stops the clock; after
 * the win animation, unlockScreen saves the best time and stars, clears the saved game and sends
 * any touch or key to stage selection.
 */
package syronor.zt.screensGara;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import syronor.zt.Assets;
import syronor.zt.NumberPlace;
import syronor.zt.SaveLoad;
import syronor.zt.Settings;
import syronor.zt.Utils;
import syronor.zt.entities.GameField;
import syronor.zt.entities.StageRecord;

public class GameScreen extends ScreenAdapter implements NumberPlace.FancyScreen {
    public static final String TAG = "GameScreen";

    // Game states
    private static final int GAME = 0;
    /**
     * Lasts from finishGame until unlockScreen; onBackKey ignores the back key while in this
     * state.
     */
    private static final int WINNING_ANIMATION = 1;
    private static final int WON = 2;

    private NumberPlace game;

    private TextureAtlas atlas;
    private GameField gameField;

    private int state;
    private HorizontalGroup usedUpNumbersGroup;
    /**
     * Index j counts placements of digit j+1; a count of 9 or more marks that digit as used up.
     */
    private int[] usedUpDigits;

    private HorizontalGroup level;
    private HorizontalGroup time;
    /**
     * Runs on gameField.table and is removed in finishGame, which is what stops the clock at the
     * win.
     */
    private Action timer;

    /**
     * onPressMode tells the mode by comparing memoBtn's style by reference with memoOffStyle, so
     * these two instances must be the only styles ever set on memoBtn.
     */
    private Button.ButtonStyle memoOffStyle;
    private Button.ButtonStyle memoOnStyle;
    private Button memoBtn;
    private Button undoBtn;
    private Button deleteBtn;
    private Button menuBtn;

    private Image levelImage;
    private Image timeImage;

    private Table controlsTable; // (menu,memo,undo,delete) buttons table
    private Table rootTable;

    public GameScreen(NumberPlace game) {
        this.game = game;

        Assets.playBGM();

        atlas = Assets.manager.get("gameScreen.atlas", TextureAtlas.class);

        // finishGame locks the screen when the puzzle is solved, and unlockScreen reopens it once
        // the win animation is done.
        gameField = GameField.makeGameField(atlas, new GameField.WinWaiter() {
            @Override
            public void onGameFinished() {
                finishGame();
            }

            @Override
            public void onWinAnimationFinished() {
                unlockScreen();
            }
        });

        gameField.initWithData();

        state = GAME;
        usedUpNumbersGroup = new HorizontalGroup();
        usedUpNumbersGroup.space(21);
        usedUpDigits = new int[9];
        // Needs atlas, usedUpNumbersGroup and usedUpDigits to be set first, so this call must stay
        // after them.
        showUsedUpDigits();

        level = new HorizontalGroup();
        level.space(5);

        // Level - not matter Easy, Normal or Hard
        for (int j = 0; j < 4; j++) {
            level.addActor(new Image(Assets.common.findRegion("03_level_off")));
        }
        // Inserts the lit image among four unlit ones, giving five; for example, levelIndex 2
        // gives off, off, on, off, off.
        level.addActorAt(Settings.levelIndex,
                new Image(Assets.common.findRegion("03_level_on")));

        // Time
        time = new HorizontalGroup();
        time.space(1f/2);

        // Settings.gameInProgress is dereferenced here, so a game must be in progress when this
        // screen is built.
        Utils.stringOfDigits(time, Settings.gameInProgress.getTimeString(), "03_time", Assets.common);

        // Each second, advances the saved game's time and rebuilds the digit images from the new
        // time string.
        timer = Actions.forever(
                Actions.sequence(
                        Actions.delay(1f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                Settings.gameInProgress.advanceTime();
                                Utils.stringOfDigits(time, Settings.gameInProgress.getTimeString(), "03_time", Assets.common);
                            }
                        })));
        gameField.table.addAction(timer);

        Skin skin = new Skin();
        skin.addRegions(atlas);

        //Init control buttons (memoBtn,undoBtn,deleteBtn,menuBtn)
        // First memoBtn with custom styles
        memoOffStyle = new Button.ButtonStyle();
        memoOffStyle.up = skin.getDrawable("g_03_memo_bt_off_off_"+Assets.locale);
        memoOffStyle.down = skin.getDrawable("g_03_memo_bt_off_on_"+Assets.locale);
        memoOnStyle = new Button.ButtonStyle();
        memoOnStyle.up = skin.getDrawable("g_03_memo_bt_on_off_"+Assets.locale);
        memoOnStyle.down = skin.getDrawable("g_03_memo_bt_on_on_"+Assets.locale);

        // The initial look follows the stored memo setting.
        memoBtn = new Button(Settings.isMemoOff?memoOffStyle:memoOnStyle);

        memoBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onPressMode();
            }
        });

        undoBtn = Utils.makeLocalizedButton(skin,"g_03_undo_bt");
        undoBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onPressUndo();
            }
        });

        deleteBtn = Utils.makeLocalizedButton(skin,"g_03_delete_bt");
        deleteBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onPressDelete();
            }
        });

        menuBtn = Utils.makeLocalizedButton(skin,"g_03_menu_bt");
        menuBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                toTheMenu();
            }
        });

        // Images
        levelImage = new Image(Assets.common.findRegion("03_level"));
        // Index -1 selects the "03_time" region that has no index, not one of the numbered ones.
        timeImage = new Image(atlas.findRegion("03_time", -1));

        controlsTable = new Table();

        // Now set up the UI here, in the constructor
        game.stage.clear();
        game.stage.addActor(Assets.background);

        rootTable = new Table();
        rootTable.setFillParent(true);

        HorizontalGroup timeGroup = new HorizontalGroup();
        timeGroup.addActor(timeImage);
        timeGroup.addActor(time);
        rootTable.add(timeGroup).padTop(30).padBottom(25);
        rootTable.row();

        rootTable.add(gameField.table).padBottom(20);
        rootTable.row();
        rootTable.add(usedUpNumbersGroup);
        rootTable.row();
        HorizontalGroup levelGroup = new HorizontalGroup();
        levelGroup.addActor(levelImage);
        levelGroup.addActor(level);
        rootTable.add(levelGroup).padTop(15).padBottom(10);
        rootTable.row();
        // These empty 200x70 cells keep the root rows clear of the bottom-aligned controls table,
        // which is drawn over the same area.
        rootTable.add().size(200,70).left();
        rootTable.row();
        rootTable.add().size(200,70).right();

        // Controls table with menu,memo,undo,delete buttons
        controlsTable.setFillParent(true);
        controlsTable.bottom().defaults().expandX().padLeft(10).padRight(10);
        controlsTable.add(menuBtn).left();
        controlsTable.add(memoBtn).right();
        controlsTable.row().padTop(10).padBottom(10);
        controlsTable.add(undoBtn).left();
        controlsTable.add(deleteBtn).right();

        game.stage.addActor(controlsTable);
        // Added last, so the root table is drawn above the controls and receives hits first.
        game.stage.addActor(rootTable);

        // Last initialization step. The user will be able to interact with the controls and GameField.
        game.stage.setKeyboardFocus(rootTable);

        // Gets keys only while rootTable holds keyboard focus; finishGame removes this listener.
        rootTable.addListener(new InputListener() {

            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                // Codes as mapped by Utils.map
                int mappedKeycode = Utils.map(keycode);
                // Codes 0 and RB both delete, 1 to 9 are digits, UP to RIGHT move the cursor and
                // ENTER is enter. BACK and any unmapped code do nothing here.
                switch (mappedKeycode) {
                    case 0:
                        onPressDelete();
                        break;
                    // Digits 1-9
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        // Passes a zero-based digit, so key 5 becomes 4.
                        onPressDigit(mappedKeycode-1);
                        break;
                    // Cursor movement
                    case Utils.UP:
                    case Utils.DOWN:
                    case Utils.LEFT:
                    case Utils.RIGHT:
                        Assets.ido.play();
                        gameField.processMove(mappedKeycode);
                        break;
                    case Utils.LT:
                        toTheMenu();
                        break;
                    case Utils.RT:
                        onPressMode();
                        break;
                    case Utils.LB:
                        onPressUndo();
                        break;
                    case Utils.RB:
                        onPressDelete();
                        break;
                    case Utils.ENTER: {
                        Assets.kettei.play();
                        gameField.processEnterKey();
                        // Enter can change cells, so the used-up strip is recounted.
                        showUsedUpDigits();
                        break;
                    }
                    case Utils.STAR:
                    {
                        Assets.kettei.play();
                        Settings.isGuideOn = !Settings.isGuideOn;
                        // Redraws the field so the toggled guide setting takes effect at once.
                        gameField.updateField();
                        break;
                    }
                    case Utils.SHARP:
                    {
                        Assets.kettei.play();
                        Settings.isSameDigitsOn = !Settings.isSameDigitsOn;
                        gameField.updateField();
                        break;
                    }
                }
                // The default InputListener.keyDown returns false, so the event is left unhandled.
                return super.keyDown(event, keycode);
            }
        });

        // Only the field is told to lay itself out here; the screen's own onNewOrientation is not
        // called by the constructor.
        gameField.onNewOrientation();
    }

    /**
     * Rebuilds the nine-slot strip under the field. With the setting off it shows one blank image.
     * With no game it treats every count as 9, so all slots are blank. Otherwise it counts the
     * non-"0" entries of the 9x9 data grid. For example, five cells holding "3" give
     * usedUpDigits[2] = 5, so slot 3 shows region g_03_rem index 3; a digit with nine cells shows
     * a blank. Each nonzero entry must parse to 1–9, or the index falls outside the array.
     */
    private void showUsedUpDigits() {
        usedUpNumbersGroup.clearChildren();
        if (!Settings.isUsedUpDigitsOn) {
            usedUpNumbersGroup.addActor(new Image(atlas.findRegion("g_03_rem_nothing")));
            return;
        }

        if (Settings.gameInProgress == null) {
            for (int j = 0; j < 9; j++) {
                usedUpDigits[j] = 9;
            }
        } else {
            for (int j = 0; j < 9; j++) {
                usedUpDigits[j] = 0;
            }
            for (int x = 0; x < 9; x++) {
                for (int y = 0; y < 9; y++) {
                    String data = Settings.gameInProgress.data[x][y];
                    if (!data.equals("0")) {
                        usedUpDigits[Integer.parseInt(data) - 1]++;
                    }
                }
            }
        }

        for (int j = 0; j < 9; j++) {
            if (usedUpDigits[j] < 9) {
                usedUpNumbersGroup.addActor(new Image(atlas.findRegion("g_03_rem", j + 1)));
            } else {
                usedUpNumbersGroup.addActor(new Image(atlas.findRegion("g_03_rem_nothing")));
            }
        }
    }

    /**
     * Sound, then input to the field, then a recount, since the input may fill or clear a cell.
     */
    private void onPressDigit(int digit) {
        Assets.kettei.play();

        gameField.processInput(digit);

        showUsedUpDigits();
    }

    private void onPressDelete() {
        Assets.kettei.play();

        gameField.processDelete();

        showUsedUpDigits();
    }

    /**
     * Flips the button's style, then derives Settings.isMemoOff from the result, so the stored
     * setting always matches what the button shows.
     */
    private void onPressMode() {
        Assets.kettei.play();

        if (memoBtn.getStyle() == memoOffStyle) {
            memoBtn.setStyle(memoOnStyle);
        } else {
            memoBtn.setStyle(memoOffStyle);
        }

        Settings.isMemoOff = (memoBtn.getStyle() == memoOffStyle);
    }

    private void onPressUndo() {
        Assets.kettei.play();

        gameField.processUndo();

        showUsedUpDigits();
    }

    /**
     * Stops the music and plays the fanfare. It blocks touches on the field and controls, strips
     * the root's key listener and removes the timer, so nothing can change the solved grid or its
     * time during the animation.
     */
    private void finishGame() {
        Assets.stopBGM();
        Assets.fanfare.play();
        gameField.table.setTouchable(Touchable.disabled);
        controlsTable.setTouchable(Touchable.disabled);
        rootTable.clearListeners();
        state = WINNING_ANIMATION;
        gameField.table.removeAction(timer);
    }

    /**
     * Reopens only the field for touches and adds listeners that leave for stage selection on any
     * touch or key. The touch listener returns true so the touch is consumed. It then updates the
     * record and deletes the saved game.
     */
    private void unlockScreen() {
        state = WON;
        gameField.table.setTouchable(Touchable.enabled);

        gameField.table.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                toTheStageSelectionScreen();
                return true;
            }
        });

        rootTable.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                toTheStageSelectionScreen();
                return super.keyDown(event,keycode);
            }
        });

        // Total seconds; for example, 1h 2m 3s gives 3723.
        int timeWon = Settings.gameInProgress.hours * 60*60 + Settings.gameInProgress.minutes*60 + Settings.gameInProgress.seconds;
        StageRecord stageRecord = Settings.allStageRecords[Settings.gameInProgress.stageIndex];
        int previousBestTime = stageRecord.hours * 60*60 + stageRecord.minutes*60 + stageRecord.seconds;
        // A stored total of 0 means no record yet, so any finish replaces it.
        if (previousBestTime == 0 || timeWon < previousBestTime) {
            stageRecord.hours = Settings.gameInProgress.hours;
            stageRecord.minutes = Settings.gameInProgress.minutes;
            stageRecord.seconds = Settings.gameInProgress.seconds;

            // calculate new star rankings for the game
            int totalMinutes = Settings.gameInProgress.hours * 60 + Settings.gameInProgress.minutes;
            if (Settings.gameInProgress.seconds > 0) {
                totalMinutes++;
            }

            int stars;
            // With goldTime 5 and silverTime 8, a time of 5 minutes gets 3 stars, 6 gets 2 and 9
            // gets 1.
            if(totalMinutes <= Settings.gameInProgress.goldTime) {
                stars = 3;
            }
            else
            {
                if(totalMinutes <= Settings.gameInProgress.silverTime) {
                    stars = 2;
                }
                else {
                    stars = 1;
                }
            }
            stageRecord.stars = stars;
            SaveLoad.saveRecords(false);
        }

        // Must come after the reads above; saving the null keeps the finished game from being
        // resumed.
        Settings.gameInProgress = null;
        SaveLoad.saveGameInProgress();
    }

    private void toTheStageSelectionScreen() {
        Assets.kettei.play();
        game.setScreen(new StageSelectScreen(game));
    }

    private void toTheMenu() {
        Assets.kettei.play();
        game.setScreen(new MenuScreen(game));
    }

    /**
     * Rebuilds the stage with the same widgets. Portrait stacks the field over the info and
     * buttons; any other value puts them beside it.
     */
    @Override
    public void onNewOrientation() {

        game.stage.clear();
        game.stage.addActor(Assets.background);

        // The root keeps its key listener, and the controls leave the constructor's full-screen
        // layout.
        rootTable.clearChildren();
        rootTable.setFillParent(true);
        controlsTable.clearChildren();
        // The controls are now nested inside other tables, so they must stop filling the stage.
        controlsTable.setFillParent(false);

        Table otherInfoTable = new Table();
        // Used-up strip across both columns, then level and time rows with 118-wide labels.
        otherInfoTable.add(usedUpNumbersGroup).colspan(2).padTop(13).padBottom(8).padLeft(5).left();
        otherInfoTable.row();
        otherInfoTable.add(levelImage).left().padLeft(5).width(118);
        otherInfoTable.add(level).left();
        otherInfoTable.row();
        otherInfoTable.add(timeImage).left().padTop(10).padLeft(5).width(118);
        otherInfoTable.add(time).left().padTop(10);

        // Field above the info panel, or beside it
        if(NumberPlace.orientation == NumberPlace.PORTRAIT) {
            rootTable.add(gameField.table).colspan(2);
            rootTable.row();
            // Opens the row that the controls table fills below the info rows.
            otherInfoTable.row();
            controlsTable.add(memoBtn);
            controlsTable.add(undoBtn);
            controlsTable.add(deleteBtn);
            controlsTable.row();
            controlsTable.add(menuBtn).colspan(3);
            otherInfoTable.add(controlsTable).colspan(2).left().padTop(15);
            rootTable.add(otherInfoTable);
        }
        else
        {

            // Landscape: the field on the left, with the info table and the controls stacked in a
            // second column.
            rootTable.add(gameField.table).padTop(14).padLeft(14).padRight(22);
            Table rightSide = new Table();
            rightSide.add(otherInfoTable);
            rightSide.row();
            controlsTable.add(menuBtn).colspan(3);
            controlsTable.row();
            controlsTable.add(memoBtn);
            controlsTable.add(undoBtn);
            controlsTable.add(deleteBtn);
            rightSide.add(controlsTable).padTop(13);
            rightSide.row();
            rootTable.add(rightSide);
        }
        game.stage.addActor(rootTable);
        // Stage.clear drops keyboard focus, so it must be given back to the root or its key
        // listener goes deaf.
        game.stage.setKeyboardFocus(rootTable);
        gameField.onNewOrientation();
    }

    /**
     * During WINNING_ANIMATION neither branch runs, so the back key does nothing until
     * unlockScreen sets WON.
     */
    @Override
    public void onBackKey() {
        if (state == GAME) {
            toTheMenu();
        }
        else if (state == WON) {
            toTheStageSelectionScreen();
        }
    }
}
