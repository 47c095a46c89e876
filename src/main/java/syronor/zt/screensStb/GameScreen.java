/*
 * Runs one puzzle game. It wraps a GameField built from the game atlas and shows widgets for
 * remaining digits, level and elapsed time. It also offers a nine-key keypad plus memo, undo,
 * delete, focus and menu buttons. Keyboard input reaches either the field table or the keypad
 * table, depending on the static focus value, and the keypad cursor is tracked over buttonMatrix
 * in the static cursorX and cursorY. Digit, delete and undo presses are passed to GameField, and
 * the remaining-digit strip is then refreshed. GameField reports completion through WinWaiter:
 * finishGame freezes input and the timer, then unlockScreen stores any better time and waits for a
 * touch to leave.
 */
package syronor.zt.screensStb;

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
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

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
    private Table rootTable, winTable;

    /**
     * Goes from GAME to WINNING_ANIMATION in finishGame, then to WON in unlockScreen; key
     * handling, back handling and the layout rebuild all branch on it.
     */
    private int state;
    private static final int GAME = 0;
    private static final int WINNING_ANIMATION = 1;
    private static final int WON = 2;

    private HorizontalGroup usedUpNumbersGroup;
    /**
     * One counter per digit, where index 0 is digit 1, filled by showUsedUpDigits.
     */
    private int[] usedUpDigits;

    private HorizontalGroup level;
    private HorizontalGroup time;
    private Action timer;

    private Button.ButtonStyle memoOffStyle;
    private Button.ButtonStyle memoOnStyle;
    private Button memoBtn, undoBtn, deleteBtn, menuBtn;
    private Button.ButtonStyle focusOffStyle, focusOnStyle;
    private Button focusButton;
    private static final int COLS = 3;
    private static final int ROWS = 5;
    /**
     * Keypad cursor grid: rows 0–2 hold digits 1–9, row 3 holds memo, undo and delete, and row 4
     * holds the focus button followed by menu twice, so menu covers two columns like its
     * colspan(2) cell.
     */
    private Button[][] buttonMatrix;

    private Image levelImage, timeImage;
    private Table controlsTable;

    public static final int FOCUS_FIELD = 0;
    public static final int FOCUS_INPUT = 1;
    /**
     * Static, so the focus mode and the keypad cursor carry over from one GameScreen instance to
     * the next.
     */
    public static int focus = FOCUS_FIELD;
    public static int cursorX;
    public static int cursorY;

    public GameScreen(NumberPlace game) {
        this.game = game;

        Assets.playBGM();
        atlas = Assets.manager.get("gameScreen.atlas", TextureAtlas.class);

        gameField =
            GameField.makeGameField(
                atlas,
                new GameField.WinWaiter() {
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
        gameField.table.addListener(
            new InputListener() {
                @Override
                public boolean keyDown(InputEvent event, int keycode) {
                    // Field keys: the directions move the field cursor, ENTER hands focus to the
                    // keypad, and LT or BACK act as back.
                    int kc = Utils.map(keycode);
                    if (kc >= Utils.UP && kc <= Utils.RIGHT) {
                        Assets.ido.play();
                        // Arrow keys move the field's own cursor; cursorX and cursorY are used
                        // only for the keypad.
                        gameField.processMove(kc);
                    }
                    // switch the keyboard focus to the keypad
                    else if (kc == Utils.ENTER) {
                        Assets.kettei.play();
                        focus = FOCUS_INPUT;
                        setFocus();
                    }
                    // back keys
                    else if ((kc == Utils.BACK) || (kc == Utils.LT)) {
                        onBackKey();
                    }
                    return super.keyDown(event, keycode);
                }
            });

        state = GAME;

        usedUpNumbersGroup = new HorizontalGroup();
        usedUpNumbersGroup.space(21);
        // Filled before the first layout, so the strip is complete when onNewOrientation adds it.
        usedUpDigits = new int[9];
        showUsedUpDigits();

        level = new HorizontalGroup();
        level.space(5);
        for (int i = 0; i < 4; ++i) {
            level.addActor(new Image(Assets.common.findRegion("03_level_off")));
        }
        // Four off markers plus one on marker inserted at Settings.levelIndex make five images,
        // e.g. levelIndex 2 gives off, off, on, off, off.
        level.addActorAt(Settings.levelIndex, new Image(Assets.common.findRegion("03_level_on")));

        time = new HorizontalGroup();
        time.space(0.5f);
        Utils.stringOfDigits(
            time, Settings.gameInProgress.getTimeString(), "03_time", Assets.common);
        // Once a second, advances the saved game clock and redraws the time digits from its
        // string.
        timer =
            Actions.forever(
                Actions.sequence(
                    Actions.delay(1),
                    Actions.run(
                        new Runnable() {

                            @Override
                            public void run() {
                                Settings.gameInProgress.advanceTime();
                                Utils.stringOfDigits(
                                    time,
                                    Settings.gameInProgress.getTimeString(),
                                    "03_time",
                                    Assets.common);
                            }
                        })));
        // Attached to the field table so that it runs with that actor; finishGame removes it
        // through this reference, which freezes the clock at the solve time.
        gameField.table.addAction(timer);

        // Skin over the game atlas, so button drawables can be looked up by region name; the
        // locale suffix picks the language variant.
        Skin skin = new Skin();
        skin.addRegions(atlas);

        memoOffStyle = new Button.ButtonStyle();
        memoOffStyle.up = skin.getDrawable("03_memo_bt_off_off_" + Assets.locale);
        memoOffStyle.down = skin.getDrawable("03_memo_bt_off_on_" + Assets.locale);
        memoOnStyle = new Button.ButtonStyle();
        memoOnStyle.up = skin.getDrawable("03_memo_bt_on_off_" + Assets.locale);
        memoOnStyle.down = skin.getDrawable("03_memo_bt_on_on_" + Assets.locale);
        // Initial style follows the saved memo setting.
        memoBtn = new Button(Settings.isMemoOff ? memoOffStyle : memoOnStyle);
        memoBtn.addListener(
            new ChangeListener() {

                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    onPressMode();
                }
            });

        undoBtn = Utils.makeLocalizedButton(skin, "03_undo_bt");
        undoBtn.addListener(
            new ChangeListener() {

                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    onPressUndo();
                }
            });
        deleteBtn = Utils.makeLocalizedButton(skin, "03_delete_bt");
        deleteBtn.addListener(
            new ChangeListener() {

                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    onPressDelete();
                }
            });
        menuBtn = Utils.makeLocalizedButton(skin, "03_menu_bt");
        menuBtn.addListener(
            new ChangeListener() {

                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    toTheMenu();
                }
            });

        focusOffStyle = new Button.ButtonStyle();
        focusOffStyle.up = skin.getDrawable("03_exchange_r_bt_off_" + Assets.locale);
        focusOffStyle.down = skin.getDrawable("03_exchange_r_bt_on_" + Assets.locale);
        focusOnStyle = new Button.ButtonStyle();
        focusOnStyle.up = skin.getDrawable("03_exchange_l_bt_off_" + Assets.locale);
        focusOnStyle.down = skin.getDrawable("03_exchange_l_bt_on_" + Assets.locale);
        // Starts in the field-focus style; setFocus switches it to focusOnStyle when the keypad
        // takes focus.
        focusButton = new Button(focusOffStyle);
        focusButton.addListener(
            new ChangeListener() {

                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Hands focus back to the field. toggleButtonStyle first swaps back the
                    // highlight that the keypad cursor put on the button under it.
                    focus = FOCUS_FIELD;
                    toggleButtonStyle();
                    setFocus();
                }
            });

        inputTable = new Table();
        inputTable.defaults().space(2);
        int row = 0, col = 0;
        buttonMatrix = new Button[ROWS][COLS];
        // Lays out the nine keys three per row, resetting col on each new row. For example, i = 4
        // goes to row 1, col 1, with image 03_keypad_05 and digit 4.
        for (int i = 0; i < 9; ++i, ++col) {
            if ((i > 0) && (i % 3 == 0)) {
                inputTable.row();
                ++row;
                col = 0;
            }
            Button btn = Utils.makeButton(skin, "03_keypad_" + Utils.pad2(i + 1));
            // Final copy, so each listener captures its own key index.
            final int digit = i;
            btn.addListener(
                new ChangeListener() {

                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        onPressDigit(digit);
                    }
                });
            inputTable.add(btn);
            buttonMatrix[row][col] = btn;
        }
        // The other controls fill rows 3 and 4, so the cursor can reach them.
        buttonMatrix[3][0] = memoBtn;
        buttonMatrix[3][1] = undoBtn;
        buttonMatrix[3][2] = deleteBtn;
        buttonMatrix[4][0] = focusButton;
        buttonMatrix[4][1] = menuBtn;
        buttonMatrix[4][2] = menuBtn;

        inputTable.addListener(
            new InputListener() {
                @Override
                public boolean keyDown(InputEvent event, int keycode) {
                    // Outside GAME every key only reaches onBackKey, which acts only in WON, so
                    // keys do nothing during the win animation.
                    if (state == GAME) {
                        int kc = Utils.map(keycode);
                        if (kc >= Utils.UP && kc <= Utils.RIGHT) {
                            processMove(kc);
                        } else if (kc == Utils.ENTER) {
                            // toggle flips the button's checked state, which fires its
                            // ChangeListener just like a click.
                            buttonMatrix[cursorY][cursorX].toggle();
                        } else if (kc == Utils.LT) {
                            // LT goes straight to the menu.
                            menuBtn.toggle();
                        } else if (kc == Utils.BACK) {
                            // BACK returns focus to the field, after first removing the cursor
                            // highlight.
                            focus = FOCUS_FIELD;
                            toggleButtonStyle();
                            setFocus();
                        }
                    } else {
                        onBackKey();
                    }
                    return super.keyDown(event, keycode);
                }
            });

        levelImage = new Image(Assets.common.findRegion("03_level"));
        timeImage = new Image(atlas.findRegion("03_time", -1));
        controlsTable = new Table();
        controlsTable.defaults().space(2);
        // Builds the first layout, which needs every widget above to exist already.
        onNewOrientation();
    }

    /**
     * With the setting off, shows one blank image. Otherwise it counts each digit's placements in
     * the saved 9x9 grid, where "0" means empty, and shows a digit's image only while it has fewer
     * than nine placements: five 3s keep 03_rem index 3 visible, nine hide it. Without a game in
     * progress, all counts are set to 9, so every slot is blank.
     */
    private void showUsedUpDigits() {
        usedUpNumbersGroup.clearChildren();
        if (!Settings.isUsedUpDigitsOn) {
            usedUpNumbersGroup.addActor(new Image(atlas.findRegion("03_rem_nothing")));
        } else {
            if (Settings.gameInProgress == null) {
                for (int i = 0; i < 9; ++i) {
                    usedUpDigits[i] = 9;
                }
            } else {
                for (int i = 0; i < 9; ++i) {
                    usedUpDigits[i] = 0;
                }
                for (int i = 0; i < 9; ++i) {
                    for (int j = 0; j < 9; ++j) {
                        String str = Settings.gameInProgress.data[i][j];
                        if (!str.equals("0")) {
                            // A digit string from 1 to 9 maps to counter index 0 to 8.
                            ++usedUpDigits[Integer.parseInt(str) - 1];
                        }
                    }
                }
            }
            for (int i = 0; i < 9; ++i) {
                if (usedUpDigits[i] < 9) {
                    usedUpNumbersGroup.addActor(new Image(atlas.findRegion("03_rem", i + 1)));
                } else {
                    usedUpNumbersGroup.addActor(new Image(atlas.findRegion("03_rem_nothing")));
                }
            }
        }
    }

    /**
     * Digit, delete and undo all play the confirm sound, apply the edit on the field, then
     * recount, since each can change the grid.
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
     * The cursor highlight is the swap of the current style's up and down drawables. When the
     * cursor is on this button, the first swap restores the old style and the second puts the
     * highlight on the new one. The saved setting is taken from the final style.
     */
    private void onPressMode() {
        Assets.kettei.play();
        toggleButtonStyle();
        if (memoBtn.getStyle() == memoOffStyle) {
            memoBtn.setStyle(memoOnStyle);
        } else {
            memoBtn.setStyle(memoOffStyle);
        }
        toggleButtonStyle();
        Settings.isMemoOff = memoBtn.getStyle() == memoOffStyle;
    }

    private void onPressUndo() {
        Assets.kettei.play();
        gameField.processUndo();
        showUsedUpDigits();
    }

    /**
     * Stops the music, plays the fanfare and blocks touch on the field, keypad and controls.
     * Removing timer fixes the clock values that unlockScreen reads.
     */
    private void finishGame() {
        Assets.stopBGM();
        Assets.fanfare.play();
        gameField.table.setTouchable(Touchable.disabled);
        inputTable.setTouchable(Touchable.disabled);
        controlsTable.setTouchable(Touchable.disabled);
        rootTable.clearListeners();
        state = WINNING_ANIMATION;
        gameField.table.removeAction(timer);
    }

    /**
     * Adds a full-screen touch catcher that leads to stage selection, then scores the run against
     * the stage record.
     */
    private void unlockScreen() {
        state = WON;
        winTable = new Table();
        winTable.setFillParent(true);
        winTable.setTouchable(Touchable.enabled);
        winTable.addListener(
            new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    toTheStageSelectionScreen();
                    return true;
                }
            });

        game.stage.addActor(winTable);

        // update best time and record
        int currentTimeInSeconds =
            3600 * Settings.gameInProgress.hours
                + 60 * Settings.gameInProgress.minutes
                + Settings.gameInProgress.seconds;
        StageRecord sr = Settings.allStageRecords[Settings.gameInProgress.stageIndex];
        int oldTimeInSeconds = 3600 * sr.hours + 60 * sr.minutes + sr.seconds;
        // A stored 0 means no record yet, so any time replaces it.
        if ((oldTimeInSeconds == 0) || (currentTimeInSeconds < oldTimeInSeconds)) {
            sr.hours = Settings.gameInProgress.hours;
            sr.minutes = Settings.gameInProgress.minutes;
            sr.seconds = Settings.gameInProgress.seconds;
            // Minutes are rounded up for scoring: 12 m 30 s counts as 13, and with goldTime 12 the
            // limit goldTime + 1 = 13 still gives three stars.
            int minutes = Settings.gameInProgress.hours * 60 + Settings.gameInProgress.minutes;
            if (Settings.gameInProgress.seconds > 0) {
                ++minutes; // in case if there are XX minutes and more than 0 seconds, minutes
                // score is incremented
            }
            if (minutes <= Settings.gameInProgress.goldTime + 1) { // max score
                sr.stars = 3;
            } else if (minutes <= Settings.gameInProgress.silverTime + 1) { // medium score
                sr.stars = 2;
            } else { // least score for solving
                sr.stars = 1;
            }

            // Records are saved only when the best time changed.
            SaveLoad.saveRecords(false);
        }

        // The finished game is cleared and that cleared state is saved, so no game in progress is
        // stored after a win.
        Settings.gameInProgress = null;
        SaveLoad.saveGameInProgress();
    }

    private void toTheStageSelectionScreen() {
        Assets.kettei.play();
        game.setScreen(new StageSelectScreen(game));
    }

    /**
     * Resets the menu's static cursor to its first entry before the menu is shown.
     */
    private void toTheMenu() {
        Assets.kettei.play();
        MenuScreen.cursorIndex = 0;
        game.setScreen(new MenuScreen(game));
    }

    @Override
    public void onNewOrientation() {
        // Rebuilds the whole layout from the persistent widgets. The stage is emptied first, so
        // every actor must be added again here. The keypad highlight is taken off first, as
        // setFocus below puts it on again.
        if (focus == FOCUS_INPUT && rootTable != null) toggleButtonStyle();
        game.stage.clear();

        game.stage.addActor(Assets.background);

        rootTable = new Table();
        rootTable.setFillParent(true);
        // controlsTable persists, so its old cells are dropped before the buttons are added again.
        controlsTable.clearChildren();

        Table infoTable = new Table();
        infoTable
            .add(usedUpNumbersGroup)
            .colspan(2)
            .padTop(13)
            .padBottom(8)
            .padLeft(5)
            .left();
        infoTable.row();
        infoTable.add(levelImage).left().padLeft(5).width(118);
        infoTable.add(level).left();
        infoTable.row();
        infoTable.add(timeImage).left().padTop(10).padLeft(5).width(118);
        infoTable.add(time).left().padTop(10);

        rootTable.add(gameField.table).padTop(14).padLeft(14).padRight(22);

        Table rightSideTable = new Table();
        rightSideTable.add(infoTable);

        rightSideTable.row();
        rightSideTable.add(inputTable).padTop(13);
        rightSideTable.row();

        controlsTable.add(memoBtn);
        controlsTable.add(undoBtn);
        controlsTable.add(deleteBtn);
        controlsTable.row();
        controlsTable.add(focusButton);
        // Menu spans two columns, matching its two entries in row 4 of buttonMatrix.
        controlsTable.add(menuBtn).colspan(2);
        rightSideTable.add(controlsTable).padTop(13);

        rootTable.add(rightSideTable);

        game.stage.addActor(rootTable);

        // The field lays itself out again after the stage was emptied.
        gameField.onNewOrientation();
        setFocus();
        // After a win the touch catcher goes back on top.
        if (state == WON) game.stage.addActor(winTable);
    }

    private Table inputTable;

    /**
     * Sets keyboard focus and the focus button's look for the current mode. Entering keypad mode
     * moves a cursor left on the focus button to the centre key (row 1, col 1) and highlights it.
     * Field mode adds no highlight, so callers remove it beforehand.
     */
    private void setFocus() {
        if (focus == FOCUS_FIELD) {
            game.stage.setKeyboardFocus(gameField.table);
            focusButton.setStyle(focusOffStyle);
        } else {
            game.stage.setKeyboardFocus(inputTable);
            focusButton.setStyle(focusOnStyle);
            if ((cursorX == 0) && (cursorY == 4)) { // cursor is on the focus button, move it to the keypad
                cursorY = 1;
                cursorX = 1;
            }
            toggleButtonStyle();
        }
    }

    /**
     * Moves the keypad cursor by one cell, with the bounds handed to Utils.clampWrap. Left or
     * right from menu, which fills columns 1 and 2, sets dx to -cursorX so the cursor lands in
     * column 0; from (4,2), dx is -2. The highlight is swapped off before the move and back on
     * after it.
     */
    private void processMove(int keyCode) {
        Assets.ido.play();
        int dx = 0, dy = 0;
        if ((keyCode == Utils.UP) || (keyCode == Utils.DOWN)) {
            dy = (keyCode == Utils.UP) ? -1 : 1;
        } else if ((keyCode == Utils.LEFT) || (keyCode == Utils.RIGHT)) {
            dx = (keyCode == Utils.LEFT) ? -1 : 1;
            if (buttonMatrix[cursorY][cursorX] == menuBtn) {
                dx = -cursorX;
            }
        }
        toggleButtonStyle();
        cursorX = Utils.clampWrap(cursorX + dx, 0, 2);
        cursorY = Utils.clampWrap(cursorY + dy, 0, 4);
        toggleButtonStyle();
    }

    /**
     * Marks the cursor button by swapping its style's up and down drawables; a second call
     * restores it. The swap changes the style object itself, so it must be undone before that
     * style is replaced.
     */
    private void toggleButtonStyle() {
        Drawable temp = buttonMatrix[cursorY][cursorX].getStyle().up;
        buttonMatrix[cursorY][cursorX].getStyle().up = buttonMatrix[cursorY][cursorX].getStyle().down;
        buttonMatrix[cursorY][cursorX].getStyle().down = temp;
    }

    /**
     * Back does nothing during the win animation.
     */
    @Override
    public void onBackKey() {
        if (state == GAME) {
            toTheMenu();
        } else if (state == WON) {
            toTheStageSelectionScreen();
        }
    }
}
