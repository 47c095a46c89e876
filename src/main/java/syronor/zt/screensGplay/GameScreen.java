/*
 * Runs one puzzle. It builds a GameField from the saved game, a 3x3 keypad, memo, undo, delete and
 * menu buttons, a used-digit strip, a level indicator and a clock that ticks once per second.
 * Keypad and control presses go to the GameField, and the used-digit strip is then recounted from
 * Settings.gameInProgress. GameField reports the solve through its WinWaiter: finishGame freezes
 * input and the clock. unlockScreen then stores a new record with its star rating, clears the
 * saved game, and lays a full-screen catcher that leads to stage select on any touch. state
 * decides what the back key does and whether a layout rebuild re-adds that catcher.
 */
package syronor.zt.screensGplay;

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

    private NumberPlace game;
    private TextureAtlas atlas;
    private GameField gameField;

    private int state; //0: game, 1: winning animation, 2: won
    private static final int
            GAME = 0,
            WINNING_ANIMATION = 1,
            WON = 2;

    /**
     * Kept so finishGame can remove this exact action and stop the clock.
     */
    private Action timer;
    private Table inputTable, controlsTable, rootTable, unlockStageScreen;
    private HorizontalGroup usedUpNumbersGroup, time, level;

    private Button.ButtonStyle memoOffStyle, memoOnStyle;
    private Button memoBtn, undoBtn, deleteBtn, menuBtn;
    private Image levelImage, timeImage;

    /**
     * Placed-cell count per digit: index 0 is digit 1 and index 8 is digit 9. It is refilled on
     * every refresh.
     */
    private int[] usedUpDigits;

    public GameScreen(NumberPlace game) {
        this.game = game;

        Assets.playBGM();

        atlas = Assets.manager.get("gameScreen.atlas", TextureAtlas.class);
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
        usedUpNumbersGroup.space(21F);
        usedUpDigits = new int[9];
        showUsedUpDigits();

        level = new HorizontalGroup();
        level.space(5F);

        // Four off images plus one on image inserted at Settings.levelIndex give five slots. For
        // levelIndex 2 the row reads off, off, on, off, off.
        for (int i = 0; i < 4; i++) level.addActor(new Image(Assets.common.findRegion("03_level_off")));
        level.addActorAt(Settings.levelIndex, new Image(Assets.common.findRegion("03_level_on")));

        time = new HorizontalGroup();
        time.space(0.5F);
        // Draws the saved elapsed time at once, so the digits appear before the first tick.
        Utils.stringOfDigits(time, Settings.gameInProgress.getTimeString(), "03_time", Assets.common);

        // Every second the saved game's time advances and the digits are redrawn. The action runs
        // on gameField.table, and finishGame removes it at the solve.
        timer = Actions.forever(Actions.sequence(Actions.delay(1F), Actions.run(new Runnable() {
            @Override
            public void run() {
                Settings.gameInProgress.advanceTime();
                Utils.stringOfDigits(time, Settings.gameInProgress.getTimeString(), "03_time", Assets.common);
            }
        })));
        gameField.table.addAction(timer);

        Skin skin = new Skin();
        skin.addRegions(atlas);

        memoOffStyle = new Button.ButtonStyle();
        memoOffStyle.up = skin.getDrawable("03_memo_bt_off_off_" + Assets.locale);
        memoOffStyle.down = skin.getDrawable("03_memo_bt_off_on_" + Assets.locale);
        memoOnStyle = new Button.ButtonStyle();
        memoOnStyle.up = skin.getDrawable("03_memo_bt_on_off_" + Assets.locale);
        memoOnStyle.down = skin.getDrawable("03_memo_bt_on_on_" + Assets.locale);
        // The button's style mirrors Settings.isMemoOff; onPressMode compares styles by identity
        // to flip both.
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

        inputTable = new Table();
        inputTable.defaults().space(2F);
        for (int i = 0; i < 9; i++) {
            // Starts a new row before the 4th and 7th keys, giving three rows of three.
            if (i > 0 && i % 3 == 0) inputTable.row();
            Button btn = Utils.makeButton(skin, "03_keypad_" + Utils.pad2(i + 1));
            // Copied into a final local so each listener keeps its own value. Key i passes index i
            // (0..8) and uses the image numbered i + 1, e.g. index 4 uses "03_keypad_" +
            // Utils.pad2(5).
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
        // Index -1 selects the 03_time region packed without an index suffix.
        timeImage = new Image(atlas.findRegion("03_time", -1));

        controlsTable = new Table();
        controlsTable.defaults().space(2F);

        onNewOrientation();
    }

    private void showUsedUpDigits() {
        usedUpNumbersGroup.clearChildren();
        // With the option off, the strip is one blank image instead of nine slots.
        if (!Settings.isUsedUpDigitsOn) {
            usedUpNumbersGroup.addActor(new Image(atlas.findRegion("03_rem_nothing")));
        } else {
            if (Settings.gameInProgress == null) {
                // With no game in progress every digit counts as used up, so all nine slots are
                // blank.
                for (int i = 0; i < 9; i++) usedUpDigits[i] = 9;
            } else {
                for (int i = 0; i < 9; i++) usedUpDigits[i] = 0;
                for (int i = 0; i < 9; i++) {
                    for (int j = 0; j < 9; j++) {
                        String ch = Settings.gameInProgress.data[i][j];
                        // Each cell other than "0" must hold a digit 1..9, because it is parsed
                        // and then used, minus one, as an array index.
                        if (!ch.equals("0")) usedUpDigits[Integer.parseInt(ch) - 1]++;
                    }
                }
            }
            for (int i = 0; i < 9; i++) {
                // A digit still shows while fewer than 9 copies are placed. For example, with 8
                // sevens the 7 is shown; with 9 sevens its slot goes blank.
                if (usedUpDigits[i] < 9) usedUpNumbersGroup.addActor(new Image(atlas.findRegion("03_rem", i + 1)));
                else usedUpNumbersGroup.addActor(new Image(atlas.findRegion("03_rem_nothing")));
            }
        }
    }

    private void onPressDigit(int index) {
        Assets.kettei.play();
        gameField.processInput(index);
        // Every board change (digit, delete, undo) is followed by a refresh, since the strip is
        // recounted from the saved grid.
        showUsedUpDigits();
    }

    private void onPressDelete() {
        Assets.kettei.play();
        gameField.processDelete();
        showUsedUpDigits();
    }

    private void onPressMode() {
        Assets.kettei.play();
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

    private void finishGame() {
        Assets.stopBGM();
        Assets.fanfare.play();
        // Blocks board, keypad and control input while the win animation plays. These flags sit on
        // tables that onNewOrientation reuses, so a rebuild keeps them.
        gameField.table.setTouchable(Touchable.disabled);
        inputTable.setTouchable(Touchable.disabled);
        controlsTable.setTouchable(Touchable.disabled);
        rootTable.clearListeners();
        state = WINNING_ANIMATION;
        // Removing the timer freezes the clock at the solve time that unlockScreen reads.
        gameField.table.removeAction(timer);
    }

    private void unlockScreen() {
        state = WON;

        // A full-screen touchable table laid over everything; any touch on it goes to stage
        // select.
        unlockStageScreen = new Table();
        unlockStageScreen.setFillParent(true);
        unlockStageScreen.setTouchable(Touchable.enabled);
        unlockStageScreen.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                toTheStageSelectionScreen();
                return true;
            }
        });

        game.stage.addActor(unlockStageScreen);

        // Both times are flattened to seconds for comparison.
        int secondsCurrent = Settings.gameInProgress.hours * 60 * 60
                + Settings.gameInProgress.minutes * 60
                + Settings.gameInProgress.seconds;

        StageRecord record = Settings.volumes[Settings.gameInProgress.volumeIndex]
                .stageRecords[Settings.gameInProgress.stageIndex];
        int secondsRecord = record.hours * 60 * 60 + record.minutes * 60 + record.seconds;

        // A stored total of 0 means there is no record yet, so the first clear always saves. After
        // that, only a strictly faster time replaces the record.
        if (secondsRecord == 0 || secondsCurrent < secondsRecord) {
            record.hours = Settings.gameInProgress.hours;
            record.minutes = Settings.gameInProgress.minutes;
            record.seconds = Settings.gameInProgress.seconds;

            // Stars use whole minutes rounded up, so 0:04:30 counts as 5. With goldTime 5 that
            // earns 3 stars; with goldTime 4 and silverTime 5 it earns 2; anything above
            // silverTime earns 1.
            int minutesTotal = Settings.gameInProgress.hours * 60 + Settings.gameInProgress.minutes;
            if (Settings.gameInProgress.seconds > 0) minutesTotal += 1;
            record.stars = minutesTotal <= Settings.gameInProgress.goldTime ?
                    3 : minutesTotal <= Settings.gameInProgress.silverTime ?
                    2 : 1;
            SaveLoad.saveRecords(true);
        }

        // The save is cleared whether or not a record was set, so the title screen no longer
        // offers to continue this game.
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
        game.stage.clear();
        game.stage.addActor(Assets.background);

        // rootTable and notGameFieldTable are built new each time, while the buttons, groups,
        // keypad and controlsTable are reused. controlsTable is emptied first because its button
        // order differs by orientation.
        rootTable = new Table();
        rootTable.setFillParent(true);
        controlsTable.clearChildren();

        Table notGameFieldTable = new Table();
        notGameFieldTable.add(usedUpNumbersGroup).colspan(2).padTop(13F).padBottom(8F).padLeft(5F).left();
        notGameFieldTable.row();
        notGameFieldTable.add(levelImage).left().padLeft(5F).width(118F);
        notGameFieldTable.add(level).left();
        notGameFieldTable.row();
        notGameFieldTable.add(timeImage).left().padTop(10F).padLeft(5F).width(118F);
        notGameFieldTable.add(time).left().padTop(10F);

        // Portrait puts the field on top across both columns, with info and controls below on
        // the left and the keypad below on the right. Otherwise the field sits on the left, with
        // info, controls (menu button on top) and keypad stacked on the right.
        if (NumberPlace.orientation == NumberPlace.PORTRAIT) {
            rootTable.add(gameField.table).colspan(2);
            rootTable.row();

            notGameFieldTable.row();

            controlsTable.add(memoBtn);
            controlsTable.add(undoBtn);
            controlsTable.add(deleteBtn);
            controlsTable.row();
            controlsTable.add(menuBtn).colspan(3);
            notGameFieldTable.add(controlsTable).colspan(2).left().padTop(15F);
            rootTable.add(notGameFieldTable);
            rootTable.add(inputTable).padTop(16F);
        } else {
            rootTable.add(gameField.table).padRight(22F);

            Table rightSideTable = new Table();
            rightSideTable.add(notGameFieldTable);
            rightSideTable.row();

            controlsTable.add(menuBtn).colspan(3);
            controlsTable.row();
            controlsTable.add(memoBtn);
            controlsTable.add(undoBtn);
            controlsTable.add(deleteBtn);
            rightSideTable.add(controlsTable).padTop(13F);
            rightSideTable.row();
            rightSideTable.add(inputTable).padTop(10F);
            rootTable.add(rightSideTable);
        }

        game.stage.addActor(rootTable);

        // Called after the field's table has been placed in the new layout.
        gameField.onNewOrientation();
        // After a win the touch catcher goes back on top.
        if (state == WON) game.stage.addActor(unlockStageScreen);
    }

    @Override
    public void onBackKey() {
        // During the win animation, back does nothing.
        if (state == GAME) toTheMenu();
        else if (state == WON) toTheStageSelectionScreen();
    }
}
