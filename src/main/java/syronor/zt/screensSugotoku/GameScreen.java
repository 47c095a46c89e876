/*
 * Play screen for a game in progress. It builds the game field, a used-digit strip, level and time
 * displays, control buttons and a 3x3 keypad, and onNewOrientation lays them out for portrait or
 * landscape. Keypad and control presses go to GameField, and the digits on the board are then
 * recounted. A one-second action on the field table advances and redraws the saved game's clock.
 * GameField's callbacks move the state from GAME to WINNING_ANIMATION (input locked, clock
 * stopped) and then to WON, when the best time and stars are recorded, the saved game is cleared
 * and a full-screen touch returns to stage selection.
 */
package syronor.zt.screensSugotoku;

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
    
    /**
     * These are the screen's phases; onBackKey acts in GAME and WON and ignores back presses
     * during WINNING_ANIMATION.
     */
    private static final int GAME = 0;
    private static final int WINNING_ANIMATION = 1;
    private static final int WON = 2;
    
    private NumberPlace game;
    private TextureAtlas atlas;

    private Table rootTable, winTable;
    private Table inputTable;
    private Table controlsTable;
    private HorizontalGroup usedUpNumbersGroup;
    private HorizontalGroup level;
    private HorizontalGroup time;
    private GameField gameField;
    
    /**
     * Kept so finishGame can remove this exact action from the field table.
     */
    private Action timer;
    
    private Button.ButtonStyle memoOffStyle;
    private Button.ButtonStyle memoOnStyle;
    private Button memoBtn;
    private Button undoBtn;
    private Button deleteBtn;
    private Button menuBtn;
    /**
     * Per-digit count of board cells holding digits 1..9, with index 0 for digit 1.
     */
    private int[] usedUpDigits;
    private Image levelImage;
    private Image timeImage;
    
    private int state;

    public GameScreen(NumberPlace game) {
        this.game = game;
        
        Assets.playBGM();
        atlas = Assets.manager.get("gameScreen.atlas", TextureAtlas.class);
        
        // GameField reports a solved board through onGameFinished and the end of its win animation
        // through onWinAnimationFinished; the screen locks input on the first and records the
        // result on the second.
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
        
        ///Top part
        usedUpNumbersGroup = new HorizontalGroup();
        usedUpNumbersGroup.space(21);
        
        usedUpDigits = new int[9];
        showUsedUpDigits();
        
        level = new HorizontalGroup();
        level.space(5);
        // Four off markers plus one on marker inserted at levelIndex give five slots; for example,
        // levelIndex 2 yields off, off, on, off, off.
        for (int i = 0; i < 4; i++) level.addActor(new Image(Assets.common.findRegion("03_level_off")));
        level.addActorAt(Settings.levelIndex, new Image(Assets.common.findRegion("03_level_on")));
        
        time = new HorizontalGroup();
        time.space(0.5f);
        // Requires Settings.gameInProgress to be set when this screen is built.
        Utils.stringOfDigits(time, Settings.gameInProgress.getTimeString(),
                             "03_time", Assets.common);
        
        // Runs only while the field table is on an acting stage; each tick adds to the saved
        // game's time and rebuilds the digit images.
        timer = Actions.forever(Actions.sequence(Actions.delay(1.0f), Actions.run(new Runnable() {
            @Override
            public void run() {
                Settings.gameInProgress.advanceTime();
                Utils.stringOfDigits(time, Settings.gameInProgress.getTimeString(),
                                     "03_time", Assets.common);
            }
        })));
        gameField.table.addAction(timer);

        ///Controls
        Skin skin = new Skin();
        skin.addRegions(atlas);
        
        memoOffStyle = new Button.ButtonStyle();
        memoOffStyle.up = skin.getDrawable("03_memo_bt_off_off_" + Assets.locale);
        memoOffStyle.down = skin.getDrawable("03_memo_bt_off_on_"  + Assets.locale);
        memoOnStyle = new Button.ButtonStyle();
        memoOnStyle.up = skin.getDrawable("03_memo_bt_on_off_"  + Assets.locale);
        memoOnStyle.down = skin.getDrawable("03_memo_bt_on_on_"  + Assets.locale);
        // The initial memo state comes from the stored setting, and onPressMode keeps the two in
        // step.
        memoBtn = new Button(Settings.isMemoOff ? memoOffStyle : memoOnStyle);
        memoBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onPressMode();
            }
        });
        
        undoBtn = Utils.makeLocalizedButton(skin, "03_undo_bt");
        undoBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onPressUndo();
            }
        });

        deleteBtn = Utils.makeLocalizedButton(skin, "03_delete_bt");
        deleteBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onPressDelete();
            }
        });
        
        menuBtn = Utils.makeLocalizedButton(skin, "03_menu_bt");
        menuBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                toTheMenu();
            }
        });

        ///Input buttons
        inputTable = new Table();
        inputTable.defaults().space(2);

        // Rows break before the fourth and seventh buttons, giving a 3x3 keypad; the button built
        // from i + 1 passes the zero-based index i.
        for (int i = 0; i < 9; i++) {
            if (i > 0 && (i % 3 == 0)) inputTable.row();
            
            Button btn = Utils.makeButton(skin, "03_keypad_" + Utils.pad2(i + 1));
            // Copied into a final local so each anonymous listener captures its own index.
            final int index = i;
            btn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    onPressDigit(index);
                }
            });
            inputTable.add(btn);
        }

        levelImage = new Image(Assets.common.findRegion("03_level"));
        timeImage = new Image(atlas.findRegion("03_time", -1));
        // Left empty here and filled in onNewOrientation, which arranges the control buttons
        // differently for each orientation.
        controlsTable = new Table();
        controlsTable.defaults().space(2);
        
        onNewOrientation();
    }
    
    /**
     * Rebuilds the strip from scratch. With the option off it shows a single blank image;
     * otherwise each digit's image appears until that digit fills nine cells.
     */
    private void showUsedUpDigits() {
        usedUpNumbersGroup.clearChildren();
        
        if (! Settings.isUsedUpDigitsOn) {
            usedUpNumbersGroup.addActor(new Image(atlas.findRegion("03_rem_nothing")));
            return;
        }
        
        // With no saved game every count is set to 9, so all nine slots show the blank image.
        if (Settings.gameInProgress == null) {
            for (int index = 0; index < 9; index++) {
                usedUpDigits[index] = 9;
            }
        } else {
            for (int index = 0; index < 9; index++) {
                usedUpDigits[index] = 0;
            }
            
            for (int col = 0; col < 9; col++) {
                for (int row = 0; row < 9; row++) {
                    String str = Settings.gameInProgress.data[col][row];
                    // "0" marks an empty cell, and any other entry must parse as 1..9 to index the
                    // array. For example, if 5 sits in nine cells, usedUpDigits[4] reaches 9 and
                    // slot 5 turns blank.
                    if (str.equals("0")) continue;
                    usedUpDigits[Integer.parseInt(str) - 1] += 1;
                }
            }
        }

        for (int i = 0; i < 9; i++) {
            if (usedUpDigits[i] < 9) {
                usedUpNumbersGroup.addActor(new Image(atlas.findRegion("03_rem", i + 1)));
            } else {
                usedUpNumbersGroup.addActor(new Image(atlas.findRegion("03_rem_nothing")));
            }
        }
    }

    private void onPressDigit(int index) {
        Assets.kettei.play();
        gameField.processInput(index);
        showUsedUpDigits();
    }

    private void onPressDelete() {
        Assets.kettei.play();
        gameField.processDelete();
        showUsedUpDigits();
    }

    private void onPressMode() {
        Assets.kettei.play();
        // Which style object the button holds is the memo state.
        if (memoBtn.getStyle() == memoOffStyle) {
            memoBtn.setStyle(memoOnStyle);
        } else {
            memoBtn.setStyle(memoOffStyle);
        }
        Settings.isMemoOff = memoBtn.getStyle() == memoOffStyle;
    }

    private void onPressUndo() {
        Assets.kettei.play();
        gameField.processUndo();
        showUsedUpDigits();
    }
    
    /**
     * Locks the board, keypad and controls, stops the clock, and moves to WINNING_ANIMATION.
     * onNewOrientation reuses these tables, so the lock survives a rotation.
     */
    private void finishGame() {
        Assets.stopBGM();
        Assets.fanfare.play();
        gameField.table.setTouchable(Touchable.disabled);
        inputTable.setTouchable(Touchable.disabled);
        controlsTable.setTouchable(Touchable.disabled);
        rootTable.clearListeners();
        state = WINNING_ANIMATION;
        
        // Removing the timer also stops its Runnable from reading Settings.gameInProgress, which
        // unlockScreen later sets to null.
        gameField.table.removeAction(timer);
    }
    
    private void unlockScreen() {
        state = WON;
        
        // A full-screen touchable table claims any touch by returning true and leaves for stage
        // selection.
        winTable = new Table();
        winTable.setFillParent(true);
        winTable.setTouchable(Touchable.enabled);
        winTable.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                toTheStageSelectionScreen();
                return true;
            }
        });
        game.stage.addActor(winTable);

        ///Record Time
        int elapsedSeconds = Settings.gameInProgress.hours * 60 * 60 +
                             Settings.gameInProgress.minutes * 60 +
                             Settings.gameInProgress.seconds;
        // A stored total of zero means no record yet, so the first clear always writes one; stars
        // are recomputed only for a new best.
        StageRecord record = Settings.allStageRecords[Settings.gameInProgress.stageIndex];
        int recordSeconds = record.hours * 60 * 60 + record.minutes * 60 + record.seconds;
        
        if (recordSeconds == 0 || elapsedSeconds < recordSeconds) {
            record.hours = Settings.gameInProgress.hours;
            record.minutes = Settings.gameInProgress.minutes;
            record.seconds = Settings.gameInProgress.seconds;
            // Elapsed time is rounded up to whole minutes before the gold and silver comparison: 1
            // h 2 min 0 s gives 62, while 1 h 2 min 1 s gives 63.
            int timeInMinutes = 60 * Settings.gameInProgress.hours +
                                Settings.gameInProgress.minutes;
            if (Settings.gameInProgress.seconds > 0) ++timeInMinutes;
            if (timeInMinutes <= Settings.gameInProgress.goldTime) {
                record.stars = 3;
            } else if (timeInMinutes <= Settings.gameInProgress.silverTime) {
                record.stars = 2;
            } else {
                record.stars = 1;
            }
            
            SaveLoad.saveRecords(false);
        }
        
        // The finished game is cleared and saved, so the title screen no longer offers to continue
        // it.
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
    
    @Override
    public void onNewOrientation() {
        // Rebuilds the layout. The stage is cleared, a new root table is made, and controlsTable
        // is emptied so its buttons can be re-added in the new arrangement; the other widgets are
        // reused.
        game.stage.clear();
        game.stage.addActor(Assets.background);
        
        rootTable = new Table();
        rootTable.setFillParent(true);
        controlsTable.clearChildren();

        Table settingsTable = new Table();
        settingsTable.add(usedUpNumbersGroup).colspan(2).padTop(13).padBottom(8).padLeft(5).left();
        settingsTable.row();
        settingsTable.add(levelImage).left().padLeft(5).width(118);
        settingsTable.add(level).left();
        settingsTable.row();
        settingsTable.add(timeImage).left().padTop(10).padLeft(5).width(118);
        settingsTable.add(time).left().padTop(10);
        
        // Portrait layout: the board spans the top, with settings and controls under it on
        // the left and the keypad on the right.
        if (NumberPlace.orientation == NumberPlace.PORTRAIT) {
            rootTable.add(gameField.table).colspan(2);
            rootTable.row();
            settingsTable.row();
            
            controlsTable.add(memoBtn);
            controlsTable.add(undoBtn);
            controlsTable.add(deleteBtn);
            controlsTable.row();
            controlsTable.add(menuBtn).colspan(3);
            settingsTable.add(controlsTable).colspan(2).left().padTop(15);
            
            rootTable.add(settingsTable);
            rootTable.add(inputTable).padTop(16);
        } else {
            // Landscape layout: the board sits on the left; on the right come settings, then menu
            // above memo, undo and delete, then the keypad.
            rootTable.add(gameField.table).padTop(14).padLeft(14).padRight(22);
            
            Table rightTable = new Table();
            rightTable.add(settingsTable);
            rightTable.row();

            controlsTable.add(menuBtn).colspan(3);
            controlsTable.row();
            controlsTable.add(memoBtn);
            controlsTable.add(undoBtn);
            controlsTable.add(deleteBtn);
            rightTable.add(controlsTable).padTop(13);
            rightTable.row();
            
            rightTable.add(inputTable).padTop(10);

            rootTable.add(rightTable);
        }
        
        game.stage.addActor(rootTable);
        
        // Lets GameField react to the new orientation once its table sits in the new root.
        gameField.onNewOrientation();
        // After a win the touch catcher goes back on top.
        if (state == WON) game.stage.addActor(winTable);
    }

    @Override
    public void onBackKey() {
        // Back opens the menu during play and leaves for stage selection after a win; during the
        // win animation it does nothing.
        if (state == GAME) {
            toTheMenu();
        } else if (state == WON) {
            toTheStageSelectionScreen();
        }
    }
}
