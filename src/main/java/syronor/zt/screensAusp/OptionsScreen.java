/*
 * Builds the options screen on the shared game stage, where each switch writes its value straight
 * into Settings (or toggles the gcm manager) as soon as it is moved. The back button and back key
 * both save the options and open the stage-select or menu screen, chosen by the static
 * previousScreen. "Reset data" opens a yes/no dialog, and "yes" resets saved data and then shows a
 * confirmation overlay that a tap dismisses. onNewOrientation rebuilds every table from scratch
 * around the same actors and uses the two flags to restore whichever overlay was open.
 */
package syronor.zt.screensAusp;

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

    public static final int SCREEN_STAGE_SELECTION = 0, SCREEN_MENU = 1;
    /**
     * Set from outside before this screen is shown; saveAndExit opens the stage-select screen only
     * for SCREEN_STAGE_SELECTION and the menu screen for any other value.
     */
    public static int previousScreen;

    private NumberPlace game;
    private TextureAtlas atlas;
    private Skin buttonSkin;

    private Button.ButtonStyle backBtnStyle;
    private Button noBtn, yesBtn;

    private OptionSwitch soundSwitch, themeSwitch, guideSwitch, highlightSwitch, usedUpDigitsSwitch, gcmSwitch;
    /**
     * Holds every switch but gcmSwitch, so resetData never resets the gcm switch.
     */
    private OptionSwitch[] optionSwitches;
    private Image soundText, themeText, guideText, highlightText, usedUpDigitsText, resetDataText, gcmText, dialogText, confirmationText;

    private Table titleTable, mainTable, dialogTable, confirmationTable;

    /**
     * These flags, unlike the tables, survive the rebuild in onNewOrientation and tell it which
     * overlay to show again.
     */
    private boolean isDialogueOn = false, isConfirmationOn = false;

    public OptionsScreen(final NumberPlace game) {
        this.game = game;
        Assets.playBGM();
        atlas = Assets.manager.get("optionsScreen.atlas", TextureAtlas.class);
        buttonSkin = new Skin();buttonSkin.addRegions(Assets.common);

        // The style is kept as a field and starts empty; loadTexts fills its locale-specific
        // drawables before the stage is first built.
        backBtnStyle = new Button.ButtonStyle();
        Button backBtn = new Button(backBtnStyle);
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

        // The switch starts at the current Settings.bgm index, and the callback stores the chosen
        // index and restarts the music with it.
        soundSwitch = new OptionSwitch(3, Settings.bgm, new Image(atlas.findRegion("05_option_switch", 2)),
                new Image(atlas.findRegion("05_option_switch_bt")), new OptionSwitch.OptionSwitchInterface() {
            @Override
            public void onSwitched(int interactedWith) {
                Settings.bgm = interactedWith;
                Assets.playBGM();
            }
        });

        themeSwitch = new OptionSwitch(3, Settings.theme, new Image(atlas.findRegion("05_option_switch", 2)),
                new Image(atlas.findRegion("05_option_switch_bt")), new OptionSwitch.OptionSwitchInterface() {
            @Override
            public void onSwitched(int interactedWith) {
                Settings.theme = interactedWith;
                Assets.loadTheme();
                // Rebuilding the stage re-adds Assets.background after the theme assets are
                // reloaded.
                onNewOrientation();
            }
        });

        // Index 0 means on for the two-position switches, so isGuideOn true starts at 0, and
        // picking 1 later sets it false.
        guideSwitch = new OptionSwitch(2, Settings.isGuideOn ? 0 : 1,
                new Image(atlas.findRegion("05_option_switch", 3)), new Image(atlas.findRegion("05_option_switch_bt")),
                new OptionSwitch.OptionSwitchInterface() {
                    @Override
                    public void onSwitched(int interactedWith) {
                        Settings.isGuideOn = interactedWith == 0;
                    }
                });

        highlightSwitch = new OptionSwitch(2, Settings.isSameDigitsOn ? 0 : 1,
                new Image(atlas.findRegion("05_option_switch", 3)), new Image(atlas.findRegion("05_option_switch_bt")),
                new OptionSwitch.OptionSwitchInterface() {
                    @Override
                    public void onSwitched(int interactedWith) {
                        Settings.isSameDigitsOn = interactedWith == 0;
                    }
                });

        usedUpDigitsSwitch = new OptionSwitch(2, Settings.isUsedUpDigitsOn ? 0 : 1,
                new Image(atlas.findRegion("05_option_switch", 3)), new Image(atlas.findRegion("05_option_switch_bt")),
                new OptionSwitch.OptionSwitchInterface() {
                    @Override
                    public void onSwitched(int interactedWith) {
                        Settings.isUsedUpDigitsOn = interactedWith == 0;
                    }
                });

        // The starting position mirrors gcmManager.isOk(), but the callback ignores the chosen
        // index and just calls toggle().
        gcmSwitch = new OptionSwitch(2, game.gcmManager.isOk() ? 0 : 1,
                new Image(atlas.findRegion("05_option_switch", 3)), new Image(atlas.findRegion("05_option_switch_bt")),
                new OptionSwitch.OptionSwitchInterface() {
                    @Override
                    public void onSwitched(int interactedWith) {
                        game.gcmManager.toggle();
                    }
                });

        optionSwitches = new OptionSwitch[] { soundSwitch, themeSwitch, guideSwitch, highlightSwitch, usedUpDigitsSwitch };

        soundText = new Image();
        themeText = new Image();
        guideText = new Image();
        highlightText = new Image();
        usedUpDigitsText = new Image();
        resetDataText = new Image();
        gcmText = new Image();

        // The Image gets a raw touch listener, so a press opens the dialog at once; returning the
        // default false means no touchUp is tracked.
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

        titleTable = new Table();
        titleTable.setFillParent(true);
        titleTable.top();
        titleTable.add(backBtn).pad(10);
        titleTable.add(new Image(atlas.findRegion("05_option_title"))).expandX().padTop(20);
        // An empty cell of width 98 on the right balances the back button on the left, so the
        // expanding title cell sits between them.
        titleTable.add().width(98).pad(10);

        // Must run before onNewOrientation so the back button has drawables; onNewOrientation must
        // run before any toggle method, since it creates mainTable, dialogTable and
        // confirmationTable.
        loadTexts();
        onNewOrientation();
    }

    /**
     * Runs while the dialog is open; after SaveLoad.reset it reapplies music and theme from the
     * reset settings, and the rebuild keeps the dialog state because isDialogueOn is still true.
     */
    private void resetData() {
        Assets.kettei.play();
        SaveLoad.reset(false);

        Assets.playBGM();
        Assets.loadTheme();
        onNewOrientation();

        // Resets each switch to match the reset settings; gcmSwitch is not in this array.
        for (OptionSwitch os : optionSwitches) os.reset();

        toggleConfirmation(true);
    }

    /**
     * Options are saved before the locale is handed to localeManager and a fresh screen instance
     * replaces this one.
     */
    private void saveAndExit() {
        Assets.kettei.play();
        SaveLoad.saveOptions();

        game.localeManager.setLocale(Assets.locale);
        game.setScreen(previousScreen == SCREEN_STAGE_SELECTION ? new StageSelectScreen(game) : new MenuScreen(game));
    }

    /**
     * Every region name is a fixed prefix plus Assets.locale, so the atlas needs one region per
     * prefix for each locale in use.
     */
    private void loadTexts() {
        soundText.setDrawable(new TextureRegionDrawable(atlas.findRegion("05_option_menu_02_" + Assets.locale)));
        themeText.setDrawable(new TextureRegionDrawable(atlas.findRegion("05_option_menu_03_" + Assets.locale)));
        guideText.setDrawable(new TextureRegionDrawable(atlas.findRegion("05_option_menu_04_" + Assets.locale)));
        highlightText.setDrawable(new TextureRegionDrawable(atlas.findRegion("05_option_menu_05_" + Assets.locale)));
        usedUpDigitsText.setDrawable(new TextureRegionDrawable(atlas.findRegion("05_option_menu_06_" + Assets.locale)));
        resetDataText.setDrawable(new TextureRegionDrawable(atlas.findRegion("05_option_menu_07_" + Assets.locale)));
        gcmText.setDrawable(new TextureRegionDrawable(atlas.findRegion("05_option_menu_08_" + Assets.locale)));
        dialogText.setDrawable(new TextureRegionDrawable(atlas.findRegion("05_menu_dialog_01_" + Assets.locale)));
        confirmationText.setDrawable(new TextureRegionDrawable(atlas.findRegion("05_menu_dialog_02_" + Assets.locale)));

        backBtnStyle.up = buttonSkin.getDrawable("04_back_bt_off_" + Assets.locale);
        backBtnStyle.down = buttonSkin.getDrawable("04_back_bt_on_" + Assets.locale);
    }

    /**
     * Hides the title and options so the dialog shows alone; the flag lets onNewOrientation bring
     * the dialog back after a rebuild.
     */
    private void toggleDialog(boolean toggleOn) {
        if (toggleOn) {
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
     * Turning on reuses toggleDialog(true) to hide the title and options, then hides the dialog
     * itself, so isDialogueOn stays true under the confirmation. Turning off clears both flags and
     * brings back the options view.
     */
    private void toggleConfirmation(boolean toggleOn) {
        if (toggleOn) {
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
        // Clearing removes every actor, so all tables are rebuilt below and the existing labels
        // and switch groups are moved into new tables.
        game.stage.clear();

        game.stage.addActor(Assets.background);
        game.stage.addActor(titleTable);

        mainTable = new Table();
        mainTable.setFillParent(true);
        // Portrait uses two columns, one option per row. The other layout puts two options in
        // each row, anchored to the bottom.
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
            mainTable.add(gcmText);
            mainTable.add(gcmSwitch.group);
            mainTable.row();
            mainTable.add(resetDataText).colspan(2).left();

        } else {
            // Landscape uses four columns, two option pairs per row, with padRight(80) after each
            // left-hand switch to separate the pairs.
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
            mainTable.add(gcmText);
            mainTable.add(gcmSwitch.group);
            mainTable.row();
            mainTable.add(resetDataText);
            // The empty cell fills the row beside the reset label.
            mainTable.add();
        }

        game.stage.addActor(mainTable);

        // The dialog and confirmation tables are added after mainTable so they draw above it, and
        // both start hidden.
        dialogTable = new Table();
        dialogTable.setFillParent(true);
        dialogTable.add(dialogText).colspan(2).padBottom(20);
        dialogTable.row();
        dialogTable.add(noBtn).right().padRight(30);
        dialogTable.add(yesBtn).left().padLeft(30);
        dialogTable.setVisible(false);
        game.stage.addActor(dialogTable);

        confirmationTable = new Table();
        confirmationTable.setFillParent(true);
        // A Table by default only passes touches to its children; enabling it lets a tap anywhere
        // in the filled table close the confirmation.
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

        // When the confirmation was open, both flags are true, so the dialog is shown first and
        // toggleConfirmation then hides it again under the confirmation.
        if (isDialogueOn) toggleDialog(true);
        if (isConfirmationOn) toggleConfirmation(true);
    }

    @Override
    public void onBackKey() {
        saveAndExit();
    }
}
