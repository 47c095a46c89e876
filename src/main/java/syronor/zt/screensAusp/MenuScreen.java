/*
 * Pause menu shown during a game, with five buttons, a back button and a yes/no confirmation
 * dialogue. Three of the buttons (title, restart, stage selection) open the same dialogue;
 * toggleDialogue swaps in that choice's prompt image and moves that choice's listener onto Yes.
 * Options and help open directly, while back returns to the game screen. isDialogueShown is shared
 * by toggleDialogue, onNewOrientation and onBackKey, so an orientation rebuild or the back key
 * respects an open dialogue. onNewOrientation creates mainTable, so the constructor has to call it
 * before any dialogue can be toggled.
 */
package syronor.zt.screensAusp;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import syronor.zt.Assets;
import syronor.zt.GameInProgress;
import syronor.zt.NumberPlace;
import syronor.zt.SaveLoad;
import syronor.zt.Settings;

public class MenuScreen extends ScreenAdapter implements NumberPlace.FancyScreen {
    public static final String TAG = "MenuScreen";

    /**
     * Remembered so onNewOrientation can hide the menu behind the dialogue again and onBackKey can
     * close the dialogue instead of leaving the screen.
     */
    private boolean isDialogueShown = false;
    private NumberPlace game;
    /**
     * mainTable is recreated by every onNewOrientation and is null until its first call, which the
     * constructor makes last; titleTable and dialogTable are built once and keep their visibility.
     */
    private Table titleTable, dialogTable, mainTable;
    private Button[] menuButtons;
    private Button yesBtn, noBtn;
    private ChangeListener restartListener;
    private ChangeListener returnToTheStageSelectionListener;
    private ChangeListener returnToTheTitleListener;
    private Image dialogText;
    /**
     * These three images never go on the stage; they only hold the drawables that toggleDialogue
     * copies into dialogText.
     */
    private Image restartImage, returnToTheStageSelectionImage, returnToTheTitleImage;


    public MenuScreen(NumberPlace game) {
        this.game = game;
        game.stage.clear();
        game.stage.addActor(Assets.background);

        Assets.playBGM(Assets.menuBGM);

        final TextureAtlas ta = Assets.manager.get("menuScreen.atlas", TextureAtlas.class);

        // This first skin reads the common atlas for the back, yes and no buttons; it is replaced
        // below by a skin over the menu atlas for the five menu buttons.
        Skin skin = new Skin();
        skin.addRegions(Assets.common);

        ButtonStyle backButtonStyle = new ButtonStyle();
        backButtonStyle.up = skin.getDrawable("04_back_bt_off_" + Assets.locale);
        backButtonStyle.down = skin.getDrawable("04_back_bt_on_" + Assets.locale);

        Button backBtn = new Button(backButtonStyle);
        backBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                prevScreen();
            }
        });


        // Keeps the current game by saving it before going to the title.
        returnToTheTitleListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                SaveLoad.saveGameInProgress();
                game.setScreen(new TitleScreen(game));
            }
        };

        returnToTheTitleImage = new Image(ta.findRegion("06_menu_dialog_01_" + Assets.locale));
        restartImage = new Image(ta.findRegion("06_menu_dialog_02_" + Assets.locale));
        returnToTheStageSelectionImage = new Image(ta.findRegion("06_menu_dialog_03_" + Assets.locale));

        restartListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                // Clearing and then saving drops the stored game, and a fresh game is then started
                // for the same stage index.
                Settings.gameInProgress = null;
                SaveLoad.saveGameInProgress();

                Settings.gameInProgress = new GameInProgress(Settings.allStageData[Settings.stageIndex]);
                game.setScreen(new GameScreen(game));
            }
        };

        returnToTheStageSelectionListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                // Drops the stored game the same way before opening stage selection.
                Settings.gameInProgress = null;
                SaveLoad.saveGameInProgress();
                game.setScreen(new StageSelectScreen(game));
            }
        };

        ButtonStyle noBtnStyle = new ButtonStyle();
        noBtnStyle.up = skin.getDrawable("01_dialog_no_off");
        noBtnStyle.down = skin.getDrawable("01_dialog_no_on");
        noBtn = new Button(noBtnStyle);
        noBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                toggleDialogue(0);
            }
        });

        ButtonStyle yesBtnStyle = new ButtonStyle();
        yesBtnStyle.up = skin.getDrawable("01_dialog_yes_off");
        yesBtnStyle.down = skin.getDrawable("01_dialog_yes_on");
        // Yes gets no listener here; toggleDialogue attaches the one that matches the chosen
        // action.
        yesBtn = new Button(yesBtnStyle);

        skin = new Skin();
        skin.addRegions(ta);

        menuButtons = new Button[5];

        // Buttons 0 to 2 ask for confirmation first; buttons 3 and 4 switch screens directly.
        menuButtons[0] = makeAButton("06_menu_menu_01", skin, new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                toggleDialogue(1);
            }
        });
        menuButtons[0].setName("");

        menuButtons[1] = makeAButton("06_menu_menu_02", skin, new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                toggleDialogue(2);
            }
        });

        menuButtons[2] = makeAButton("06_menu_menu_03", skin, new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                toggleDialogue(3);
            }
        });

        menuButtons[3] = makeAButton("06_menu_menu_04", skin, new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                game.setScreen(new OptionsScreen(game));
                OptionsScreen.previousScreen = OptionsScreen.SCREEN_MENU;
            }
        });

        menuButtons[4] = makeAButton("06_menu_menu_05", skin, new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                game.setScreen(new HelpScreen(game));
            }
        });

        titleTable = new Table();
        titleTable.setFillParent(true);
        titleTable.top();
        titleTable.add(backBtn).expandX().left().pad(10);  //top left

        // Starts hidden, showing the title prompt; the prompt spans both columns, and the row
        // below holds No on the left and Yes on the right.
        dialogTable = new Table();
        dialogTable.setVisible(false);
        dialogTable.setFillParent(true);
        dialogText = new Image(ta.findRegion("06_menu_dialog_01_" + Assets.locale));
        dialogTable.add(dialogText).colspan(2);
        dialogTable.row();
        dialogTable.add(noBtn).right().padRight(30);
        dialogTable.add(yesBtn).left().padLeft(30);

        onNewOrientation();
    }

    /**
     * Shared by the back button and by the back key when no dialogue is open.
     */
    private void prevScreen() {
        Assets.kettei.play();
        game.setScreen(new GameScreen(game));
    }


    /**
     * Needs two regions in the given skin, prefix + "_off_" + locale and prefix + "_on_" + locale;
     * for example "06_menu_menu_04" needs "06_menu_menu_04_off_" followed by the locale.
     */
    private Button makeAButton(String fileName, Skin skin, ChangeListener listener) {
        ButtonStyle bs = new ButtonStyle();
        bs.up = skin.getDrawable(fileName + "_off_" + Assets.locale);
        bs.down = skin.getDrawable(fileName + "_on_" + Assets.locale);
        Button btn = new Button(bs);
        btn.addListener(listener);

        return btn;
    }

    // 0 hides the dialogue; 1, 2 and 3 show it for title, restart and stage selection
    private void toggleDialogue(int which) {
        if (which == 0) {
            dialogTable.setVisible(false);
            mainTable.setVisible(true);
            titleTable.setVisible(true);
            isDialogueShown = false;
        } else {
            titleTable.setVisible(false);
            mainTable.setVisible(false);
            dialogTable.setVisible(true);

            // All three are removed first so Yes never carries more than one action; removing a
            // listener that is not attached does nothing.
            yesBtn.removeListener(returnToTheTitleListener);
            yesBtn.removeListener(restartListener);
            yesBtn.removeListener(returnToTheStageSelectionListener);

            // For example, which = 2 attaches restartListener and shows the restart prompt; any
            // value other than 1 or 2 takes the stage selection branch.
            if (which == 1) {
                yesBtn.addListener(returnToTheTitleListener);
                dialogText.setDrawable(returnToTheTitleImage.getDrawable());
            } else if (which == 2) {
                yesBtn.addListener(restartListener);
                dialogText.setDrawable(restartImage.getDrawable());
            } else {
                yesBtn.addListener(returnToTheStageSelectionListener);
                dialogText.setDrawable(returnToTheStageSelectionImage.getDrawable());
            }

            isDialogueShown = true;
        }
    }

    @Override
    public void onNewOrientation() {
        game.stage.clear();
        game.stage.addActor(Assets.background);
        game.stage.addActor(titleTable);

        // A new table is built each time, so its spacing follows the current orientation: 70 in
        // portrait, 40 otherwise.
        mainTable = new Table();
        mainTable.setFillParent(true);
        if (NumberPlace.orientation == NumberPlace.PORTRAIT)
            mainTable.defaults().space(70);
        else mainTable.defaults().space(40);
        for (int i = 0; i < menuButtons.length; ++i) {
            mainTable.add(menuButtons[i]);
            mainTable.row();
        }
        game.stage.addActor(mainTable);
        // Added last so the dialogue draws over the menu.
        game.stage.addActor(dialogTable);

        // The new mainTable starts visible, so an open dialogue has to hide it again here.
        if (isDialogueShown) {
            titleTable.setVisible(false);
            mainTable.setVisible(false);
            dialogTable.setVisible(true);
        }
    }

    @Override
    public void onBackKey() {
        // With a dialogue open, the back key acts like No; otherwise it returns to the game like
        // the back button.
        if (isDialogueShown) {
            Assets.kettei.play();
            toggleDialogue(0);
        } else {
            prevScreen();
        }
    }
}
