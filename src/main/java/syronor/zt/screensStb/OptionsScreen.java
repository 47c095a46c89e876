/*
 * Runs the options screen on a scene2d stage. Five switches write to Settings as soon as they
 * move, a reset entry opens a yes/no dialog, and the back button saves the options and leaves. The
 * constructor builds the widgets and titleTable once. onNewOrientation clears the stage and builds
 * new main, dialog and confirmation tables, then reopens whichever overlay the isDialogueOn and
 * isConfirmationOn flags record. Keys reach only the table with keyboard focus. Highlights are
 * made by swapping a button style's up and down drawables, so each swap needs a matching one
 * later.
 */
package syronor.zt.screensStb;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import syronor.zt.Assets;
import syronor.zt.NumberPlace;
import syronor.zt.SaveLoad;
import syronor.zt.Settings;
import syronor.zt.Utils;
import syronor.zt.entities.OptionSwitch;

/**
 * The options screen. Allows the player to change the values in Settings.
 */
public class OptionsScreen extends ScreenAdapter implements NumberPlace.FancyScreen {

    public static final String TAG = "OptionsScreen";

    /**
     * Values for previousScreen: saveAndExit returns to stage selection only for
     * SCREEN_STAGE_SELECTION and goes to the menu for any other value.
     */
    public static final int SCREEN_STAGE_SELECTION = 0;
    public static final int SCREEN_MENU = 1;
    /**
     * Static, so it must be set before this screen is created; this class only reads it when
     * leaving.
     */
    public static int previousScreen;

    /**
     * The cursor grid has three rows of two options plus a fourth row for the back button, which
     * has no entry in options.
     */
    private static final int COLS = 2;
    private static final int ROWS = 4;

    private NumberPlace game;
    private Skin buttonSkin;
    private Button.ButtonStyle backBtnStyle;
    private Button backBtn;
    private Button noBtn;
    private Button yesBtn;
    /**
     * Ordered row by row to match options, so the grid position cursorX + cursorY * COLS indexes
     * the switch under the cursor.
     */
    private OptionSwitch[] optionSwitches;
    private OptionSwitch soundSwitch;
    private OptionSwitch themeSwitch;
    private OptionSwitch guideSwitch;
    private OptionSwitch highlightSwitch;
    private OptionSwitch usedUpDigitsSwitch;
    private Image cursor;
    private Image dialogueCursor;
    private Image[][] options;
    private Image soundText, themeText, guideText, highlightText, usedUpDigitsText, resetDataText;
    private Image dialogText, confirmationText;

    private Table dialogTable, confirmationTable, mainTable, titleTable;

    /**
     * These flags outlive onNewOrientation, which rebuilds the tables and reopens whichever
     * overlay was showing.
     */
    private boolean isDialogueOn = false;
    private boolean isConfirmationOn = false;

    private int cursorX = 0, cursorY = 0;
    /**
     * 0 selects No and 1 selects Yes in the reset dialog.
     */
    private int dialogueCursorIndex = 0;

    private TextureAtlas atlas;

    public OptionsScreen(final NumberPlace game) {
        this.game = game;

        Assets.playBGM();

        atlas = Assets.manager.get("optionsScreen.atlas", TextureAtlas.class);
        buttonSkin = new Skin();
        buttonSkin.addRegions(Assets.common);

        // The back button's drawables are filled in by loadTexts, because they depend on the
        // locale.
        backBtnStyle = new Button.ButtonStyle();
        backBtn = new Button(backBtnStyle);
        backBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                saveAndExit();
            }
        });

        Button.ButtonStyle noBtnStyle = new Button.ButtonStyle();
        noBtnStyle.up = buttonSkin.getDrawable("01_dialog_no_off");
        noBtnStyle.down = buttonSkin.getDrawable("01_dialog_no_on");
        noBtn = new Button(noBtnStyle);
        noBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                toggleDialog(false);
            }
        });

        Button.ButtonStyle yesBtnStyle = new Button.ButtonStyle();
        yesBtnStyle.up = buttonSkin.getDrawable("01_dialog_yes_off");
        yesBtnStyle.down = buttonSkin.getDrawable("01_dialog_yes_on");
        yesBtn = new Button(yesBtnStyle);
        yesBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                resetData();
            }
        });

        // Sound and theme have three positions each and store the index itself; the three
        // two-position switches below treat index 0 as on, matching the initial index chosen from
        // each flag.
        soundSwitch = new OptionSwitch(3, Settings.bgm,
                new Image(atlas.findRegion("05_option_switch", 2)), new Image(atlas.findRegion("05_option_switch_bt")),
                new OptionSwitch.OptionSwitchInterface() {
                    @Override
                    public void onSwitched(int index) {
                        Settings.bgm = index;
                        Assets.playBGM();
                    }
                });

        themeSwitch = new OptionSwitch(3, Settings.theme,
                new Image(atlas.findRegion("05_option_switch", 2)), new Image(atlas.findRegion("05_option_switch_bt")),
                new OptionSwitch.OptionSwitchInterface() {
                    @Override
                    public void onSwitched(int index) {
                        Settings.theme = index;
                        Assets.loadTheme();
                        // Rebuild the stage after loading the theme so the background and tables
                        // are added again. The dialog highlight is swapped back first, as the
                        // rebuild swaps it again.
                        toggleButtonStyle();
                        onNewOrientation();
                    }
                });

        guideSwitch = new OptionSwitch(2, Settings.isGuideOn ? 0 : 1, new Image(atlas.findRegion("05_option_switch", 3)),
                new Image(atlas.findRegion("05_option_switch_bt")), new OptionSwitch.OptionSwitchInterface() {
            @Override
            public void onSwitched(int index) {
                Settings.isGuideOn = index == 0;
            }
        });

        highlightSwitch = new OptionSwitch(2, Settings.isSameDigitsOn ? 0 : 1, new Image(atlas.findRegion("05_option_switch", 3)),
                new Image(atlas.findRegion("05_option_switch_bt")), new OptionSwitch.OptionSwitchInterface() {
            @Override
            public void onSwitched(int index) {
                Settings.isSameDigitsOn = index == 0;
            }
        });

        usedUpDigitsSwitch = new OptionSwitch(2, Settings.isUsedUpDigitsOn ? 0 : 1, new Image(atlas.findRegion("05_option_switch", 3)),
                new Image(atlas.findRegion("05_option_switch_bt")), new OptionSwitch.OptionSwitchInterface() {
            @Override
            public void onSwitched(int index) {
                Settings.isUsedUpDigitsOn = index == 0;
            }
        });

        optionSwitches = new OptionSwitch[] {
                guideSwitch,
                soundSwitch,
                highlightSwitch,
                themeSwitch,
                usedUpDigitsSwitch
        };

        soundText = new Image();
        themeText = new Image();
        guideText = new Image();
        highlightText = new Image();
        usedUpDigitsText = new Image();
        resetDataText = new Image();

        options = new Image[ROWS][COLS];
        options[0][0] = guideText;
        options[0][1] = soundText;
        options[1][0] = highlightText;
        options[1][1] = themeText;
        options[2][0] = usedUpDigitsText;
        options[2][1] = resetDataText;

        cursor = new Image(Assets.common.findRegion("g_opt_csr"));

        dialogueCursor = new Image(Assets.common.findRegion("g_opt_dialog_csr"));
        // Starts beside No, matching dialogueCursorIndex 0; setCursor later moves it between the
        // two buttons.
        dialogueCursor.setPosition(-30, 0);
        noBtn.addActor(dialogueCursor);

        // Touching the reset entry opens the same dialog as pressing enter on it in the grid.
        resetDataText.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Assets.ido.play();
                toggleDialog(true);
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        dialogText = new Image();
        confirmationText = new Image();

        // Built only once; onNewOrientation adds it back to the cleared stage, and it holds
        // keyboard focus while the grid is active. The empty 98-wide cells on each side keep the
        // title centred.
        titleTable = new Table();
        titleTable.setFillParent(true);
        titleTable.top().padTop(40);
        titleTable.add().width(98).pad(10);
        titleTable.add(new Image(atlas.findRegion("05_option_title"))).expandX().padTop(20);
        titleTable.add().width(98).pad(10);

        titleTable.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                // Mapped values from UP through RIGHT are handled as cursor moves.
                int move = Utils.map(keycode);
                if (move >= Utils.UP && move <= Utils.RIGHT) {
                    processMove(move);
                } else if (move == Utils.ENTER) {
                    // For example, column 1 of row 2 gives 1 + 2 * 2 = 5, which equals the number
                    // of switches, so it is the reset entry. On the back row the index is 6 or 7,
                    // which falls through to the row check.
                    int index = cursorX + (cursorY * COLS);
                    if (index == optionSwitches.length) {
                        Assets.ido.play();
                        toggleDialog(true);
                    } else if (cursorY == ROWS - 1) {
                        // toggle fires the back button's ChangeListener, which saves and exits.
                        backBtn.toggle();
                    } else {
                        // Enter steps the selected switch one position right, and the switch's
                        // callback then writes the setting.
                        optionSwitches[index].manualPull(OptionSwitch.RIGHT);
                    }
                } else if (move == Utils.BACK) {
                    onBackKey();
                }
                return super.keyDown(event, keycode);
            }
        });

        // loadTexts must run before onNewOrientation so the images and back button have drawables
        // when they are laid out.
        loadTexts();
        onNewOrientation();
    }

    /**
     * Settings are reset before the music and theme are reloaded and the stage rebuilt, and the
     * confirmation is shown last so it lands on the rebuilt stage.
     */
    private void resetData() {
        Assets.kettei.play();
        SaveLoad.reset(false);
        Assets.playBGM();
        Assets.loadTheme();
        onNewOrientation();
        for (OptionSwitch os : optionSwitches) {
            os.reset();
        }
        toggleConfirmation(true);
    }

    private void saveAndExit() {
        Assets.kettei.play();
        SaveLoad.saveOptions();
        // Applies Assets.locale to the locale manager before the next screen is built.
        game.localeManager.setLocale(Assets.locale);
        game.setScreen(previousScreen == SCREEN_STAGE_SELECTION ? new StageSelectScreen(game) : new MenuScreen(game));
    }

    /**
     * Each region name ends in Assets.locale, so the labels, dialog texts and back button all use
     * the images for the current language.
     */
    private void loadTexts() {
        soundText.setDrawable(new TextureRegionDrawable(atlas.findRegion("05_option_menu_02_" + Assets.locale)));
        themeText.setDrawable(new TextureRegionDrawable(atlas.findRegion("05_option_menu_03_" + Assets.locale)));
        guideText.setDrawable(new TextureRegionDrawable(atlas.findRegion("05_option_menu_04_" + Assets.locale)));
        highlightText.setDrawable(new TextureRegionDrawable(atlas.findRegion("05_option_menu_05_" + Assets.locale)));
        usedUpDigitsText.setDrawable(new TextureRegionDrawable(atlas.findRegion("05_option_menu_06_" + Assets.locale)));
        resetDataText.setDrawable(new TextureRegionDrawable(atlas.findRegion("05_option_menu_07_" + Assets.locale)));

        dialogText.setDrawable(new TextureRegionDrawable(atlas.findRegion("05_menu_dialog_01_" + Assets.locale)));
        confirmationText.setDrawable(new TextureRegionDrawable(atlas.findRegion("05_menu_dialog_02_" + Assets.locale)));

        backBtnStyle.up = buttonSkin.getDrawable("04_back_bt_off_" + Assets.locale);
        backBtnStyle.down = buttonSkin.getDrawable("04_back_bt_on_" + Assets.locale);
    }

    /**
     * Shows or hides the reset dialog by swapping which tables are visible and moving keyboard
     * focus, since key events go only to the focused table.
     */
    private void toggleDialog(boolean on) {
        if (on) {
            titleTable.setVisible(false);
            mainTable.setVisible(false);
            dialogTable.setVisible(true);
            isDialogueOn = true;
            game.stage.setKeyboardFocus(dialogTable);
            cursor.setVisible(false);
        } else {
            titleTable.setVisible(true);
            mainTable.setVisible(true);
            dialogTable.setVisible(false);
            // Moving left while isDialogueOn is still true moves the dialog highlight from Yes
            // back to No, so the dialog reopens with No selected. This must run before the flag is
            // cleared, or the grid cursor would move instead.
            if (dialogueCursorIndex == 1) {
                processMove(Utils.LEFT);
            }
            isDialogueOn = false;
            game.stage.setKeyboardFocus(titleTable);
            cursor.setVisible(true);
        }
    }

    private void toggleConfirmation(boolean on) {
        if (on) {
            // Reuses toggleDialog to hide the grid and set isDialogueOn, then swaps the dialog for
            // the notice; closing goes back through toggleDialog(false) to the grid.
            toggleDialog(true);
            dialogTable.setVisible(false);
            confirmationTable.setVisible(true);
            isConfirmationOn = true;
            game.stage.setKeyboardFocus(confirmationTable);
        } else {
            toggleDialog(false);
            confirmationTable.setVisible(false);
            isConfirmationOn = false;
        }
    }

    @Override
    public void onNewOrientation() {
        game.stage.clear();
        game.stage.addActor(Assets.background);
        game.stage.addActor(titleTable);

        // There are four columns, holding a label and switch on the left and a label and switch on
        // the right. The empty cell beside the reset entry keeps that row aligned, and the back
        // button spans all four.
        mainTable = new Table();
        mainTable.setFillParent(true);
        mainTable.padTop(40);
        mainTable.defaults().padBottom(20).padTop(20);
        mainTable.add(guideText).padLeft(40);
        mainTable.add(guideSwitch.group).padRight(60);
        mainTable.add(soundText);
        mainTable.add(soundSwitch.group);
        mainTable.row();
        mainTable.add(highlightText).padLeft(40);
        mainTable.add(highlightSwitch.group).padRight(60);
        mainTable.add(themeText);
        mainTable.add(themeSwitch.group);
        mainTable.row();
        mainTable.add(usedUpDigitsText).padLeft(40);
        mainTable.add(usedUpDigitsSwitch.group).padRight(60);
        mainTable.add(resetDataText);
        mainTable.add();
        mainTable.row();
        mainTable.add(backBtn).colspan(4);

        game.stage.addActor(mainTable);

        dialogTable = new Table();
        dialogTable.setFillParent(true);
        dialogTable.add(dialogText).colspan(2).padBottom(20);
        dialogTable.row();
        dialogTable.add(noBtn).right().padRight(30);
        dialogTable.add(yesBtn).left().padLeft(30);
        dialogTable.setVisible(false);
        dialogTable.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                int move = Utils.map(keycode);
                // Enter on No, or the back key, toggles noBtn, whose listener closes the dialog.
                // On Yes the highlight is swapped off first because resetData rebuilds the stage,
                // and the rebuild swaps it on again.
                if (move == Utils.ENTER) {
                    if (dialogueCursorIndex == 0) {
                        noBtn.toggle();
                    } else {
                        toggleButtonStyle();
                        yesBtn.toggle();
                    }
                } else if (move == Utils.BACK) {
                    noBtn.toggle();
                } else {
                    // Other keys go to processMove; only left and right change the dialog index,
                    // though every key plays the move sound there.
                    processMove(move);
                }
                return super.keyDown(event, keycode);
            }
        });
        game.stage.addActor(dialogTable);

        confirmationTable = new Table();
        confirmationTable.setFillParent(true);
        // Any touch or key on the notice closes it and returns to the grid.
        confirmationTable.setTouchable(Touchable.enabled);
        confirmationTable.add(confirmationText);
        confirmationTable.setVisible(false);
        confirmationTable.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Assets.ido.play();
                toggleConfirmation(false);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                Assets.ido.play();
                toggleConfirmation(false);
                return super.keyDown(event, keycode);
            }
        });
        game.stage.addActor(confirmationTable);

        // Focus defaults to the grid and is moved by the toggles below when an overlay was open
        // before the rebuild.
        game.stage.setKeyboardFocus(titleTable);

        if (isDialogueOn) {
            toggleDialog(true);
        }
        if (isConfirmationOn) {
            toggleConfirmation(true);
        }

        // Added after the tables so the cursor draws above them.
        game.stage.addActor(cursor);
        // Highlights the dialog button at dialogueCursorIndex; the constructor's first rebuild
        // leaves No highlighted this way.
        toggleButtonStyle();
        setCursor();
    }

    /**
     * Swaps the up and down drawables of the button at dialogueCursorIndex so its pressed image
     * shows as a highlight. Calling it twice restores the style, so calls are paired around any
     * change of index.
     */
    private void toggleButtonStyle() {
        Button.ButtonStyle style = (dialogueCursorIndex == 0 ? noBtn : yesBtn).getStyle();
        Drawable temp = style.up;
        style.up = style.down;
        style.down = temp;
    }

    private void setCursor() {
        if (isDialogueOn) {
            if (dialogueCursorIndex == 0) {
                // addActor moves the dialog cursor under the selected button, since a scene2d
                // actor has only one parent.
                noBtn.addActor(dialogueCursor);
            } else {
                yesBtn.addActor(dialogueCursor);
            }
        } else {
            // Forces layout so the option images have their positions before the cursor is placed.
            mainTable.validate();
            if (cursorY == ROWS - 1) {
                // The back row has no option image; its highlight is the swapped back button style
                // instead.
                cursor.setVisible(false);
            } else {
                cursor.setVisible(true);
                // Places the cursor 40 pixels left of and 20 above the option image's origin.
                cursor.setPosition(options[cursorY][cursorX].getX() - 40, options[cursorY][cursorX].getY() + 20);
            }
        }
    }

    private void processMove(int move) {
        Assets.ido.play();
        int xDelta = 0, yDelta = 0;
        if (move == Utils.LEFT || move == Utils.RIGHT) {
            xDelta = move == Utils.LEFT ? -1 : 1;
        } else if (move == Utils.UP || move == Utils.DOWN) {
            yDelta = move == Utils.UP ? -1 : 1;
        }

        // In the dialog, the old button's highlight is swapped off before the index changes and
        // swapped on for the new one.
        if (isDialogueOn) {
            toggleButtonStyle();
            dialogueCursorIndex = Utils.clampWrap(dialogueCursorIndex + xDelta, 0, 1);
            toggleButtonStyle();
        } else {
            // update cursor position
            cursorX = Utils.clampWrap(cursorX + xDelta, 0, COLS - 1);
            // previousY is kept to detect crossing into or out of row 3. For example, moving down
            // from row 2 to row 3 shows the back button's pressed image, and moving up from row 3
            // to row 2 restores it.
            int previousY = cursorY;
            cursorY = Utils.clampWrap(previousY + yDelta, 0, ROWS - 1);
            // swap the back button highlight when entering or leaving its row
            if ((previousY < ROWS - 1 && cursorY == ROWS - 1) ||
                    (previousY == ROWS - 1 && cursorY < ROWS - 1)) {
                Drawable temp = backBtnStyle.up;
                backBtnStyle.up = backBtnStyle.down;
                backBtnStyle.down = temp;
            }
        }

        setCursor();
    }

    @Override
    public void onBackKey() {
        saveAndExit();
    }
}
