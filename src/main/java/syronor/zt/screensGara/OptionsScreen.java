/*
 * Builds and runs the options screen on the game's shared stage. The constructor creates one
 * OptionSwitch per setting, and each switch's callback writes straight into a Settings field. It
 * also creates the row text images, the cursor images and tables that take key input, then calls
 * loadTexts and onNewOrientation. onNewOrientation clears and rebuilds the whole stage, and the
 * isDialogueOn and isConfirmationOn flags let it reopen the reset dialog or the confirmation after
 * a rebuild. Leaving the screen goes through saveAndExit, which saves the options and picks the
 * next screen from the static previousScreen.
 */
package syronor.zt.screensGara;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import syronor.zt.Assets;
import syronor.zt.NumberPlace;
import syronor.zt.SaveLoad;
import syronor.zt.Settings;
import syronor.zt.Utils;
import syronor.zt.entities.OptionSwitch;

/**
 * Options screen where players can change game settings.
 */
public class OptionsScreen extends ScreenAdapter implements NumberPlace.FancyScreen {

    public static final String TAG = "OptionsScreen";
    /**
     * Values for previousScreen: saveAndExit opens StageSelectScreen when it equals
     * SCREEN_STAGE_SELECTION, and MenuScreen for any other value.
     */
    public static final int SCREEN_STAGE_SELECTION = 0;
    public static final int SCREEN_MENU = 1;

    /**
     * Game instance.
     */
    private NumberPlace game;

    private TextureAtlas atlas;
    private Skin buttonSkin;
    /**
     * Kept as a field because the back button is built with this empty style, and loadTexts fills
     * in its up and down drawables for the current locale afterwards.
     */
    private Button.ButtonStyle backBtnStyle;

    private Button noBtn;
    private Button yesBtn;

    private OptionSwitch soundSwitch;
    private OptionSwitch themeSwitch;
    private OptionSwitch guideSwitch;
    private OptionSwitch highlightSwitch;
    private OptionSwitch usedUpDigitsSwitch;

    private Image soundText;
    private Image themeText;
    private Image guideText;
    private Image highlightText;
    private Image usedUpDigitsText;
    private Image resetDataText;

    /**
     * Index i in both arrays refers to the same row. optionTexts has one more entry than
     * optionSwitches, the reset row, so cursorIndex == optionSwitches.length means the reset row
     * is selected.
     */
    private Image[] optionTexts;
    private OptionSwitch[] optionSwitches;

    /**
     * diskImage marks the selected row, the arrows frame that row's switch, and cursor marks the
     * selected dialog button. All four sit directly on the stage rather than in a table, so
     * moveCursor and moveDialogueCursor place them by hand.
     */
    private Image diskImage;
    private Image leftArrow;
    private Image rightArrow;
    private Image cursor;

    private Image dialogText;
    private Image confirmationText;
    private Image titleText;

    private Table mainTable;
    private Table footerTable;
    private Table dialogTable;
    private Table confirmationTable;

    /**
     * Row index into optionTexts, kept within 0..optionTexts.length-1 (0..5) by moveCursor.
     */
    private int cursorIndex;
    private int dialogueCursorIndex;
    /**
     * These flags outlive a stage rebuild, so onNewOrientation can reopen an open dialog or
     * confirmation.
     */
    private boolean isDialogueOn = false;
    private boolean isConfirmationOn = false;

    public static int previousScreen;

    /**
     * Constructor, initializes all objects needed for this screen.
     *
     * @param game app instance
     */
    public OptionsScreen(NumberPlace game) {
        this.game = game;
        Assets.playBGM();

        // The atlas must already be loaded by Assets.manager, or get fails.
        atlas = Assets.manager.get("optionsScreen.atlas", TextureAtlas.class);

        buttonSkin = new Skin();
        buttonSkin.addRegions(Assets.common);

        backBtnStyle = new Button.ButtonStyle();
        Button backBtn = new Button(backBtnStyle);
        backBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                saveAndExit();
            }
        });

        Button.ButtonStyle noStyle = new Button.ButtonStyle();
        noStyle.up = buttonSkin.getDrawable("01_dialog_no_off");
        noStyle.down = buttonSkin.getDrawable("01_dialog_no_on");

        noBtn = new Button(noStyle);
        noBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                toggleDialog(false);
            }
        });

        Button.ButtonStyle yesStyle = new Button.ButtonStyle();
        yesStyle.up = buttonSkin.getDrawable("01_dialog_yes_off");
        yesStyle.down = buttonSkin.getDrawable("01_dialog_yes_on");

        yesBtn = new Button(yesStyle);
        yesBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                resetData();
            }
        });

        // Three positions, starting at the current Settings.bgm. Each change stores the new value
        // and calls playBGM again so the change takes effect right away.
        soundSwitch = new OptionSwitch(3, Settings.bgm,
                new Image(atlas.findRegion("05_option_switch", 2)),
                new Image(atlas.findRegion("05_option_switch_bt")),
                new OptionSwitch.OptionSwitchInterface() {
                    @Override
                    public void onSwitched(int value) {
                        Settings.bgm = value;
                        Assets.playBGM();
                    }
                });

        themeSwitch = new OptionSwitch(3, Settings.theme,
                new Image(atlas.findRegion("05_option_switch", 2)),
                new Image(atlas.findRegion("05_option_switch_bt")),
                new OptionSwitch.OptionSwitchInterface() {
                    @Override
                    public void onSwitched(int value) {
                        Settings.theme = value;
                        // After the theme is reloaded, the stage is rebuilt so it is laid out
                        // again with whatever Assets.background now holds.
                        Assets.loadTheme();
                        onNewOrientation();
                    }
                });

        // For the on/off settings, position 0 means on and 1 means off. For example, isGuideOn
        // true starts the switch at 0, and switching to 1 stores false.
        guideSwitch = new OptionSwitch(2, Settings.isGuideOn ? 0 : 1,
                new Image(atlas.findRegion("05_option_switch", 3)),
                new Image(atlas.findRegion("05_option_switch_bt")),
                new OptionSwitch.OptionSwitchInterface() {
                    @Override
                    public void onSwitched(int value) {
                        Settings.isGuideOn = value == 0;
                    }
                });

        highlightSwitch = new OptionSwitch(2, Settings.isSameDigitsOn ? 0 : 1,
                new Image(atlas.findRegion("05_option_switch", 3)),
                new Image(atlas.findRegion("05_option_switch_bt")),
                new OptionSwitch.OptionSwitchInterface() {
                    @Override
                    public void onSwitched(int value) {
                        Settings.isSameDigitsOn = value == 0;
                    }
                });

        usedUpDigitsSwitch = new OptionSwitch(2, Settings.isUsedUpDigitsOn ? 0 : 1,
                new Image(atlas.findRegion("05_option_switch", 3)),
                new Image(atlas.findRegion("05_option_switch_bt")),
                new OptionSwitch.OptionSwitchInterface() {
                    @Override
                    public void onSwitched(int value) {
                        Settings.isUsedUpDigitsOn = value == 0;
                    }
                });

        // The text images start with no drawable; loadTexts gives each one its locale image.
        soundText = new Image();
        themeText = new Image();
        guideText = new Image();
        highlightText = new Image();
        usedUpDigitsText = new Image();
        resetDataText = new Image();

        // The order must match the row order in onNewOrientation, because moveCursor uses the same
        // index to find both the row text and its switch.
        optionTexts = new Image[]{soundText, themeText, guideText, highlightText, usedUpDigitsText, resetDataText};
        optionSwitches = new OptionSwitch[]{soundSwitch, themeSwitch, guideSwitch, highlightSwitch, usedUpDigitsSwitch};

        diskImage = new Image(atlas.findRegion("g_opt_csr"));
        leftArrow = new Image(atlas.findRegion("g_opt_csr_l"));
        rightArrow = new Image(atlas.findRegion("g_opt_csr_r"));

        cursor = new Image(Assets.common.findRegion("g_opt_dialog_csr"));
        // Hidden until toggleDialog shows it with the dialog.
        cursor.setVisible(false);

        // Tapping the reset row opens the dialog the same way the keyboard path does.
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
        titleText = new Image(atlas.findRegion("05_option_title"));

        mainTable = new Table();
        mainTable.setFillParent(true);
        mainTable.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                // Utils.map turns the raw keycode into one of the Utils command constants that the
                // branches below compare against.
                int cmd = Utils.map(keycode);

                // UP and DOWN move the row cursor back or forward. On a switch row, LEFT pulls
                // toward position 0 and RIGHT or ENTER toward position 1. On the reset row, any of
                // the three opens the dialog.
                if (cmd == Utils.UP) {
                    moveCursor(-1);
                } else if (cmd == Utils.DOWN) {
                    moveCursor(1);
                } else if (cmd == Utils.LEFT || cmd == Utils.RIGHT || cmd == Utils.ENTER) {
                    // A switch row if the index is below the switch count, otherwise the reset
                    // row.
                    if (cursorIndex < optionSwitches.length) {
                        optionSwitches[cursorIndex].manualPull(cmd == Utils.LEFT ? OptionSwitch.LEFT : OptionSwitch.RIGHT);
                    } else {
                        Assets.ido.play();
                        toggleDialog(true);
                    }
                } else if (cmd == Utils.BACK || cmd == Utils.LB) {
                    onBackKey();
                }
                return super.keyDown(event, keycode);
            }
        });

        footerTable = new Table();
        footerTable.setFillParent(true);
        // Puts the footer at the bottom of the screen, with the back button on the left.
        footerTable.bottom();
        footerTable.add(backBtn).expandX().left().pad(10f);

        dialogTable = new Table();
        dialogTable.setFillParent(true);
        dialogTable.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                int cmd = Utils.map(keycode);
                if (cmd == Utils.LEFT) {
                    moveDialogueCursor(-1);
                } else if (cmd == Utils.RIGHT) {
                    moveDialogueCursor(1);
                } else if (cmd == Utils.ENTER) {
                    // Index 0 is the No button, which closes the dialog; index 1 is Yes, which
                    // resets the data.
                    if (dialogueCursorIndex == 0) {
                        Assets.kettei.play();
                        toggleDialog(false);
                    } else {
                        resetData();
                    }
                } else if (cmd == Utils.BACK) {
                    Assets.kettei.play();
                    toggleDialog(false);
                }
                return super.keyDown(event, keycode);
            }
        });

        confirmationTable = new Table();
        confirmationTable.setFillParent(true);
        // A Table passes touches only to its children by default. Enabling touch lets a tap
        // anywhere on this full-screen table reach the listener.
        confirmationTable.setTouchable(Touchable.enabled);
        confirmationTable.add(confirmationText);
        confirmationTable.setVisible(false);
        // Any touch or key closes the confirmation and returns to the main options.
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

        loadTexts();
        onNewOrientation();
    }

    /**
     * Resets the saved data with SaveLoad.reset(false), then applies the reset values again: the
     * music, the theme and a stage rebuild. It then calls reset on each switch and finally shows
     * the confirmation. At this point isDialogueOn is still true, so the rebuild reopens the
     * dialog before toggleConfirmation replaces it.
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

    private void moveCursor(int amount) {
        // For example, UP on row 0 passes -1, and Utils.clampWrap maps it back into 0..5.
        cursorIndex = Utils.clampWrap(cursorIndex + amount, 0, optionTexts.length - 1);
        // Positions are read from the table's layout below, so the layout must be validated first,
        // especially right after a rebuild. Otherwise the coordinates could be stale.
        mainTable.validate(); // update positions
        Image t = optionTexts[cursorIndex];
        // Puts the disk just left of the row text, with their top edges level. For example, a text
        // at x=200 with a disk 40 wide puts the disk at x=160.
        diskImage.setPosition(t.getX() - diskImage.getWidth(),
                t.getY() + t.getHeight() - diskImage.getHeight());

        if (cursorIndex < optionSwitches.length) {
            leftArrow.setVisible(true);
            rightArrow.setVisible(true);
            Group sw = optionSwitches[cursorIndex].group;
            // The arrows sit on either side of the switch group and share its top edge.
            leftArrow.setPosition(sw.getX() - leftArrow.getWidth(),
                    sw.getY() + sw.getHeight() - leftArrow.getHeight());
            rightArrow.setPosition(sw.getX() + sw.getWidth(),
                    sw.getY() + sw.getHeight() - rightArrow.getHeight());
        } else {
            leftArrow.setVisible(false);
            rightArrow.setVisible(false);
        }
    }

    private void moveDialogueCursor(int amount) {
        // The dialog has only two buttons, so the index stays within 0..1.
        dialogueCursorIndex = Utils.clampWrap(dialogueCursorIndex + amount, 0, 1);
        dialogTable.validate(); // update positions
        // The cursor sits just left of the selected button and shares its bottom edge.
        Button btn = (dialogueCursorIndex == 0) ? noBtn : yesBtn;
        cursor.setPosition(btn.getX() - cursor.getWidth(), btn.getY());
    }

    private void saveAndExit() {
        Assets.kettei.play();
        // Saves the options first, then applies the locale and leaves for the screen chosen by
        // previousScreen.
        SaveLoad.saveOptions();
        game.localeManager.setLocale(Assets.locale);
        game.setScreen(previousScreen == SCREEN_STAGE_SELECTION ? new StageSelectScreen(game) : new MenuScreen(game));
    }

    /**
     * Every region name ends with Assets.locale, so each text and the back button show the images
     * for the current language.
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
        backBtnStyle.up = buttonSkin.getDrawable("g_04_back_bt_off_" + Assets.locale);
        backBtnStyle.down = buttonSkin.getDrawable("g_04_back_bt_on_" + Assets.locale);
    }

    private void toggleDialog(boolean toggle) {
        if (toggle) {
            mainTable.setVisible(false);
            footerTable.setVisible(false);
            dialogTable.setVisible(true);
            // Moving keyboard focus sends keyDown to the dialog's listener instead of the main
            // table's.
            game.stage.setKeyboardFocus(dialogTable);
            diskImage.setVisible(false);
            leftArrow.setVisible(false);
            rightArrow.setVisible(false);
            cursor.setVisible(true);
            isDialogueOn = true;
            // Passing minus the current index always lands on 0. For example, from index 1 the
            // amount is -1, so No is selected whenever the dialog opens.
            moveDialogueCursor(-dialogueCursorIndex); // reset cursor position to first button
        } else {
            mainTable.setVisible(true);
            game.stage.setKeyboardFocus(mainTable);
            footerTable.setVisible(true);
            dialogTable.setVisible(false);
            cursor.setVisible(false);
            diskImage.setVisible(true);
            // The arrows come back only on switch rows, as in moveCursor; the reset row has no
            // switch to frame.
            if (cursorIndex < optionSwitches.length) {
                leftArrow.setVisible(true);
                rightArrow.setVisible(true);
            }
            isDialogueOn = false;
        }
    }

    private void toggleConfirmation(boolean toggle) {
        if (toggle) {
            // Reuses toggleDialog(true) to hide the main UI and set isDialogueOn, then swaps the
            // dialog for the confirmation and gives it focus. Closing goes through
            // toggleDialog(false), which clears both the dialog state and the confirmation state.
            toggleDialog(true);
            dialogTable.setVisible(false);
            cursor.setVisible(false);
            confirmationTable.setVisible(true);
            game.stage.setKeyboardFocus(confirmationTable);
            isConfirmationOn = true;
        } else {
            toggleDialog(false);
            confirmationTable.setVisible(false);
            isConfirmationOn = false;
        }
    }

    @Override
    public void onNewOrientation() {
        // Rebuilds the stage from scratch. The background goes first and the cursor images last,
        // so the cursor images are drawn above the tables.
        game.stage.clear();
        game.stage.addActor(Assets.background);

        // Clearing the children first stops rows from piling up each time the screen is rebuilt.
        // The defaults set the spacing for the rows added below.
        mainTable.clearChildren();
        mainTable.add(titleText).colspan(2).padBottom(Value.percentHeight(2f));
        mainTable.row();
        if (NumberPlace.orientation == NumberPlace.PORTRAIT) {
            mainTable.defaults().spaceBottom(10).spaceRight(62);
            mainTable.add(soundText);
            mainTable.add(soundSwitch.group);
            mainTable.row();
            mainTable.add(themeText);
            mainTable.add(themeSwitch.group);
            mainTable.row();
            mainTable.add(guideText);
            mainTable.add(guideSwitch.group);
            mainTable.row();
            mainTable.add(highlightText);
            mainTable.add(highlightSwitch.group);
            mainTable.row();
            mainTable.add(usedUpDigitsText);
            mainTable.add(usedUpDigitsSwitch.group);
            mainTable.row();
            mainTable.add(resetDataText).colspan(2).left();
        }
        game.stage.addActor(mainTable);
        game.stage.addActor(footerTable);

        dialogTable.clearChildren();
        dialogTable.add(dialogText).colspan(2).padBottom(20);
        dialogTable.row();
        dialogTable.add(noBtn).right().padRight(30);
        dialogTable.add(yesBtn).left().padLeft(30);
        dialogTable.setVisible(false);
        game.stage.addActor(dialogTable);
        game.stage.addActor(confirmationTable);

        // An amount of 0 keeps the current row but places the disk and arrows again on the new
        // layout.
        moveCursor(0);
        game.stage.setKeyboardFocus(mainTable);

        // Reopens whichever overlay was open before the rebuild, because clearing the stage reset
        // the visibility and keyboard focus.
        if (isDialogueOn) toggleDialog(true);
        if (isConfirmationOn) toggleConfirmation(true);

        game.stage.addActor(diskImage);
        game.stage.addActor(leftArrow);
        game.stage.addActor(rightArrow);
        game.stage.addActor(cursor);
    }

    @Override
    public void onBackKey() {
        // The back key saves and leaves, the same as tapping the back button.
        saveAndExit();
    }
}
