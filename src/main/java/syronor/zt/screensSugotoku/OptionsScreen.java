/*
 * Runs the options screen: OptionSwitch controls that write straight into the static Settings
 * fields, a reset-data entry behind a yes/no dialog, and a confirmation overlay shown after a
 * reset. The constructor builds the buttons, switches and text images once, and loadTexts fills
 * their locale-dependent drawables. onNewOrientation rebuilds the layout tables on game.stage, and
 * the theme switch and resetData call it too. isDialogueOn and isConfirmationOn carry the overlay
 * state across those rebuilds. Leaving by the back button or the back key saves the options and
 * returns to the screen named by previousScreen.
 */
package syronor.zt.screensSugotoku;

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
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import syronor.zt.Assets;
import syronor.zt.NumberPlace;
import syronor.zt.SaveLoad;
import syronor.zt.Settings;
import syronor.zt.entities.OptionSwitch;

public class OptionsScreen extends ScreenAdapter implements NumberPlace.FancyScreen {
    public static final String TAG = "OptionsScreen";

    /**
     * Values for previousScreen; saveAndExit opens StageSelectScreen for SCREEN_STAGE_SELECTION
     * and MenuScreen for any other value.
     */
    public static final int SCREEN_MENU = 1;
    public static final int SCREEN_STAGE_SELECTION = 0;

    /**
     * Static so another screen can set it around constructing this one; it is read only in
     * saveAndExit. Its default of 0 equals SCREEN_STAGE_SELECTION.
     */
    public static int previousScreen;

    private NumberPlace game;

    /**
     * Skin over Assets.common, the source of the dialog and back button drawables, which do not
     * come from the options atlas.
     */
    private Skin buttonSkin;

    //region main
    private TextureAtlas atlas;

    /**
     * Recreated on every onNewOrientation call, so it is null until the constructor's final call;
     * toggleDialog must not run before then.
     */
    private Table mainTable;

    private OptionSwitch soundSwitch;
    private OptionSwitch themeSwitch;
    private OptionSwitch guideSwitch;
    private OptionSwitch highlightSwitch;
    private OptionSwitch usedUpDigitsSwitch;
    private OptionSwitch gcmSwitch;
    /**
     * The switches that resetData moves back with reset; gcmSwitch is not in this array.
     */
    private OptionSwitch[] optionSwitches;
    private Image soundText;
    private Image themeText;
    private Image guideText;
    private Image highlightText;
    private Image usedUpDigitsText;
    private Image gcmText;
    private Image resetDataText;
    //endregion

    //region dialog
    private Button.ButtonStyle backBtnStyle;
    private Table titleTable;

    /**
     * Set by toggleDialog. It stays true while the confirmation is showing, because
     * toggleConfirmation(true) goes through toggleDialog(true), and onNewOrientation reapplies it
     * to the rebuilt tables.
     */
    private boolean isDialogueOn = false;
    private Table dialogTable;
    private Image dialogText;
    private Button yesBtn;
    private Button noBtn;
    //endregion

    //region confirmation
    private boolean isConfirmationOn = false;
    private Table confirmationTable;
    private Image confirmationText;
    //endregion

    public OptionsScreen(NumberPlace game) {
        this.game = game;

        Assets.playBGM();
        atlas = Assets.manager.get("optionsScreen.atlas", TextureAtlas.class);

        buttonSkin = new Skin();
        buttonSkin.addRegions(Assets.common);

        // The style starts without drawables; loadTexts sets its up and down images from the
        // locale-specific back button regions, and the button reads them through this shared
        // style.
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
        // Confirming the dialog resets the save data, while the no button only closes the dialog.
        yesBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                resetData();
            }
        });

        // The three-position sound switch starts at Settings.bgm; each change stores the new index
        // and restarts the background music so it takes effect at once.
        soundSwitch = new OptionSwitch(3, Settings.bgm, new Image(atlas.findRegion("05_option_switch", 2)), new Image(atlas.findRegion("05_option_switch_bt")), new OptionSwitch.OptionSwitchInterface() {
            @Override
            public void onSwitched(int index) {
                // sound
                Settings.bgm = index;
                Assets.playBGM();
            }
        });

        // A theme change reloads the theme assets, then rebuilds the whole stage through
        // onNewOrientation, which re-adds Assets.background and all tables after the reload.
        themeSwitch = new OptionSwitch(3, Settings.theme, new Image(atlas.findRegion("05_option_switch", 2)), new Image(atlas.findRegion("05_option_switch_bt")), new OptionSwitch.OptionSwitchInterface() {
            @Override
            public void onSwitched(int index) {
                // theme
                Settings.theme = index;
                Assets.loadTheme();

                OptionsScreen.this.onNewOrientation();
            }
        });

        // The two-position switches use index 0 for on and 1 for off, so a true setting starts the
        // switch at 0; e.g. isGuideOn true gives index 0, and moving the switch to 1 stores false.
        int index = 1;
        if (Settings.isGuideOn)
            index = 0;
        guideSwitch = new OptionSwitch(2, index, new Image(atlas.findRegion("05_option_switch", 3)), new Image(atlas.findRegion("05_option_switch_bt")), new OptionSwitch.OptionSwitchInterface() {
            @Override
            public void onSwitched(int index) {
                // guide
                Settings.isGuideOn = index == 0;
            }
        });

        index = 1;
        if (Settings.isSameDigitsOn)
            index = 0;
        highlightSwitch = new OptionSwitch(2, index, new Image(atlas.findRegion("05_option_switch", 3)), new Image(atlas.findRegion("05_option_switch_bt")), new OptionSwitch.OptionSwitchInterface() {
            @Override
            public void onSwitched(int index) {
                // highlight same digits
                Settings.isSameDigitsOn = index == 0;
            }
        });

        index = 1;
        if (Settings.isUsedUpDigitsOn)
            index = 0;
        usedUpDigitsSwitch = new OptionSwitch(2, index, new Image(atlas.findRegion("05_option_switch", 3)), new Image(atlas.findRegion("05_option_switch_bt")), new OptionSwitch.OptionSwitchInterface() {
            @Override
            public void onSwitched(int index) {
                // highlight fully used up digits
                Settings.isUsedUpDigitsOn = index == 0;
            }
        });

        optionSwitches = new OptionSwitch[]{
                soundSwitch,
                themeSwitch,
                guideSwitch,
                highlightSwitch,
                usedUpDigitsSwitch,
        };

        // Text images start empty; loadTexts gives them their locale-specific regions.
        soundText = new Image();
        themeText = new Image();
        guideText = new Image();
        highlightText = new Image();
        usedUpDigitsText = new Image();

        resetDataText = new Image();
        // Tapping the reset text only opens the yes/no dialog; the reset itself waits for the yes
        // button.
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

        // Title row: back button on the left, the title image expanding to fill the middle, and an
        // empty 98-wide cell on the right opposite the back button.
        titleTable = new Table();
        titleTable.setFillParent(true);
        titleTable.top();
        titleTable.add(backBtn).pad(10);
        titleTable.add(new Image(atlas.findRegion("05_option_title"))).expandX().padTop(20);
        titleTable.add().width(98).pad(10);

        // loadTexts must run before the first layout so the images and back button have drawables,
        // and onNewOrientation creates the mainTable, dialogTable and confirmationTable that the
        // toggle methods use.
        loadTexts();
        onNewOrientation();
    }

    /**
     * Runs from the dialog's yes button. After SaveLoad.reset(false) it replays the music and
     * reloads the theme from the reset settings, rebuilds the stage and moves each switch back
     * with reset. The rebuild happens while isDialogueOn is still true, so the dialog is shown
     * again and then replaced by the confirmation.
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

    /**
     * Shared by the back button and the back key: saves the options, applies Assets.locale to the
     * game's locale manager, then opens StageSelectScreen when previousScreen is
     * SCREEN_STAGE_SELECTION and MenuScreen otherwise.
     */
    private void saveAndExit() {
        Assets.kettei.play();
        SaveLoad.saveOptions();

        game.localeManager.setLocale(Assets.locale);
        game.setScreen(previousScreen == SCREEN_STAGE_SELECTION ? new StageSelectScreen(game) : new MenuScreen(game));
    }

    /**
     * Every region name ends in Assets.locale; for a locale value L, the sound label region is
     * 05_option_menu_02_L.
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
     * Shows either the title and main tables or the dialog table, never both together, and records
     * the choice in isDialogueOn so later rebuilds can restore it.
     */
    private void toggleDialog(boolean on) {
        if (on) {
            titleTable.setVisible(false);
            mainTable.setVisible(false);
            dialogTable.setVisible(true);
            isDialogueOn = true;
        } else {
            titleTable.setVisible(true);
            mainTable.setVisible(true);
            dialogTable.setVisible(false);
            isDialogueOn = false;
        }
    }

    /**
     * Turning on reuses toggleDialog(true) to hide the title and main tables, then swaps the
     * dialog for the confirmation and leaves isDialogueOn true. Turning off restores the main view
     * through toggleDialog(false), which also clears isDialogueOn.
     */
    private void toggleConfirmation(boolean on) {
        if (on) {
            toggleDialog(true);
            dialogTable.setVisible(false);
            confirmationTable.setVisible(true);
            isConfirmationOn = true;
        } else {
            toggleDialog(false);
            confirmationTable.setVisible(false);
            isConfirmationOn = false;
        }
    }

    @Override
    public void onNewOrientation() {
        // The stage is cleared and rebuilt, so each call creates fresh mainTable, dialogTable and
        // confirmationTable objects while reusing the same images, switches and buttons.
        game.stage.clear();
        game.stage.addActor(Assets.background);
        game.stage.addActor(titleTable);

        //region menu
        mainTable = new Table();
        mainTable.setFillParent(true);
        // Portrait gives two columns, label then switch. Otherwise there are four columns
        // with two options per row.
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

            // the gcm switch is never created
            if (gcmSwitch != null) {
                mainTable.add(gcmSwitch.group);
                mainTable.row();
            }

            // The reset text spans both columns and sits at the left edge.
            mainTable.add(resetDataText).colspan(2).left();
        } else {
            // Landscape anchors the table 40 above the bottom edge. padRight(80) on the first
            // switch of each row separates the left pair from the right pair, and the last two
            // rows fill only the left pair.
            mainTable.bottom().padBottom(40);
            mainTable.defaults().padBottom(40);

            mainTable.add(guideText);
            mainTable.add(guideSwitch.group).padRight(80);
            mainTable.add(soundText);
            mainTable.add(soundSwitch.group);
            mainTable.row();

            mainTable.add(highlightText);
            mainTable.add(highlightSwitch.group).padRight(80);
            mainTable.add(themeText);
            mainTable.add(themeSwitch.group);
            mainTable.row();

            mainTable.add(usedUpDigitsText);
            mainTable.add(usedUpDigitsSwitch.group).padRight(80);
            mainTable.row();

            mainTable.add(resetDataText);
            mainTable.add();
        }
        game.stage.addActor(mainTable);
        //endregion

        //region dialog
        dialogTable = new Table();
        dialogTable.setFillParent(true);

        dialogTable.add(dialogText).colspan(2).padBottom(20);
        dialogTable.row();
        dialogTable.add(noBtn).right().padRight(30);
        dialogTable.add(yesBtn).left().padLeft(30);
        dialogTable.setVisible(false);

        game.stage.addActor(dialogTable);
        //endregion

        //region confirmation
        confirmationTable = new Table();
        confirmationTable.setFillParent(true);
        // Tables pass touches only to their children by default; enabling touch on this
        // fill-parent table lets a tap anywhere on the screen dismiss the confirmation.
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
        });

        game.stage.addActor(confirmationTable);
        //endregion

        if (isDialogueOn)
            toggleDialog(true);
        // Checked after the dialog flag, so that when both flags are true the dialog is shown
        // first and then replaced by the confirmation.
        if (isConfirmationOn)
            toggleConfirmation(true);
    }

    @Override
    public void onBackKey() {
        // The device back key acts like the on-screen back button.
        saveAndExit();
    }

}
