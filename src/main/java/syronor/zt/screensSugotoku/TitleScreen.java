package syronor.zt.screensSugotoku;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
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

public class TitleScreen extends ScreenAdapter implements NumberPlace.FancyScreen {

    public static final String TAG = TitleScreen.class.getSimpleName();

    private NumberPlace game;
    private TextureAtlas atlas;

    private Button newsBtn;
    private Table headerTable;
    private Table touchMeTable;
    private Table footerTable;

    private Image dialogueTitle;
    private ChangeListener continueListener;
    private ChangeListener exitListener;
    private ChangeListener resetListener;
    private ChangeListener closeDialogueListener;
    private Table dialogueTable;
    private Button noBtn;
    private Button yesBtn;
    private boolean isDialogueOn = false; //is some dialogue on top us? (so no input to us please)
    private boolean isItExitDialogue = false; //if we decide to show some dialogue, is it the exit dialogue?

    /**
     * Assumes the title atlas is already loaded in Assets.manager. The Skin resolves drawables by
     * region name, and most names carry the Assets.locale suffix, so each locale needs its own
     * regions.
     */
    public TitleScreen(NumberPlace game) {
        this.game = game;
        Assets.playBGM(Assets.titleBGM);
        atlas = Assets.manager.get("titleScreen.atlas", TextureAtlas.class);

        Skin skin = new Skin();
        skin.addRegions(atlas);

        Button.ButtonStyle style = new Button.ButtonStyle();
        style.up = skin.getDrawable("01_pp_bt_off_" + Assets.locale);
        style.down = skin.getDrawable("01_pp_bt_on_" + Assets.locale);
        newsBtn = new Button(style);
        newsBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                game.newsManager.showNewsButton(0,0);
            }
        });

        headerTable = new Table();
        headerTable.top().setFillParent(true);
        headerTable.add(newsBtn).expandX().right();

        touchMeTable = new Table();
        touchMeTable.setTouchable(Touchable.enabled);
        touchMeTable.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A non-null gameInProgress means a saved game exists, so the player is asked
                // whether to continue it instead of going straight to stage selection.
                if (Settings.gameInProgress != null) {
                    isItExitDialogue = false;
                    toggleDialogue(true);
                } else {
                    nextScreen(false);
                }
                Assets.ido.play();
                // The inherited InputListener.touchDown returns false, so this listener receives
                // no later drag or touchUp events for the same touch.
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        touchMeTable.setFillParent(true);
        touchMeTable.add(new Image(atlas.findRegion("01_title_logo_" + Assets.locale))).spaceBottom(Value.percentHeight(.40f));
        touchMeTable.row();
        Image img = new Image(atlas.findRegion("01_touch_screen"));
        // Each cycle is a 0.75 s fade out followed by a 0.75 s fade in, so the prompt blinks every
        // 1.5 s for as long as the screen exists.
        img.addAction(Actions.forever(Actions.sequence(Actions.fadeOut(.75f), Actions.fadeIn(.75f))));
        touchMeTable.add(img);

        footerTable = new Table();
        footerTable.setFillParent(true);
        footerTable.bottom();
        footerTable.add().expandX();
        footerTable.add(new Image(atlas.findRegion("01_copyright_" + Assets.locale))).expandX().right().pad(10);

        dialogueTitle = new Image();
        continueListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                nextScreen(true);
            }
        };

        exitListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                // Releases shared assets before asking the application to quit.
                Assets.dispose();
                Gdx.app.exit();
            }
        };

        resetListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                // The saved game is cleared and persisted before leaving, so a later visit to this
                // screen will not offer to continue it.
                Settings.gameInProgress = null;
                SaveLoad.saveGameInProgress();
                nextScreen(false);
            }
        };
        closeDialogueListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                toggleDialogue(false);
            }
        };
        dialogueTable = new Table();
        dialogueTable.setFillParent(true);
        dialogueTable.add(dialogueTitle).colspan(2).padBottom(15f);
        dialogueTable.row();
        // The common atlas regions go into the same skin, because the yes/no button drawables come
        // from there rather than from the title atlas.
        skin.addRegions(Assets.common);
        Button.ButtonStyle noStyle = new Button.ButtonStyle();
        noStyle.up = skin.getDrawable("01_dialog_no_off");
        noStyle.down = skin.getDrawable("01_dialog_no_on");
        noBtn = new Button(noStyle);
        dialogueTable.add(noBtn);
        Button.ButtonStyle yesStyle = new Button.ButtonStyle();
        yesStyle.up = skin.getDrawable("01_dialog_yes_off");
        yesStyle.down = skin.getDrawable("01_dialog_yes_on");
        yesBtn = new Button(yesStyle);
        dialogueTable.add(yesBtn);
        // Stays hidden until toggleDialogue(true) shows it.
        dialogueTable.setVisible(false);

        // Fills the stage right away, so the screen is populated without waiting for an
        // orientation change.
        onNewOrientation();
    }

    /**
     * The yes and no buttons are shared by both dialogues. Showing one adds its pair of listeners,
     * and hiding removes the pair chosen by the same flag. For example, the exit dialogue binds
     * yes to quitting and no to closing, while the saved-game dialogue binds yes to continuing and
     * no to resetting.
     */
    private void toggleDialogue(boolean isDialogueOn) {
        this.isDialogueOn = isDialogueOn;
        if (isDialogueOn) {
            headerTable.setVisible(false);
            touchMeTable.setVisible(false);
            footerTable.setVisible(false);
            if (isItExitDialogue) {
                dialogueTitle.setDrawable(new TextureRegionDrawable(atlas.findRegion("01_dialog_02_" + Assets.locale)));
                yesBtn.addListener(exitListener);
                noBtn.addListener(closeDialogueListener);
            } else {
                dialogueTitle.setDrawable(new TextureRegionDrawable(atlas.findRegion("01_dialog_01_" + Assets.locale)));
                yesBtn.addListener(continueListener);
                noBtn.addListener(resetListener);
            }
            dialogueTable.setVisible(true);
            // Hides the news popup, if any, so it does not sit over the dialogue.
            game.newsManager.hideNewsButton(); // remove news popup, if any
        } else {
            headerTable.setVisible(true);
            touchMeTable.setVisible(true);
            footerTable.setVisible(true);
            dialogueTable.setVisible(false);
            // Uses the flag that was in effect when the dialogue was shown, so the matching
            // listeners are detached.
            if (isItExitDialogue) {
                yesBtn.removeListener(exitListener);
                noBtn.removeListener(closeDialogueListener);
            } else {
                yesBtn.removeListener(continueListener);
                noBtn.removeListener(resetListener);
            }
        }
    }

    /**
     * Continuing copies the stage, level and page from the saved game, so gameInProgress must be
     * non-null on that path. Starting fresh resets level and page to 0 but keeps the current
     * stageIndex.
     */
    private void nextScreen(boolean continueGame){
        if (continueGame) {
            Settings.stageIndex = Settings.gameInProgress.stageIndex;
            Settings.levelIndex = Settings.gameInProgress.levelIndex;//what page did they leave off on?
            Settings.pageIndex = Settings.gameInProgress.pageIndex;
            game.setScreen(new GameScreen(game));
        } else {
            Settings.levelIndex = 0;
            Settings.pageIndex = 0;
            game.setScreen(new StageSelectScreen(game));
        }
        game.newsManager.hideNewsButton(); // remove news popup, if any
    }

    @Override
    public void onNewOrientation() {
        // Clearing removes the previous screen's actors. The order of adding sets the draw order,
        // with the background at the bottom and the dialogue on top.
        game.stage.clear();
        game.stage.addActor(Assets.background);

        game.stage.addActor(touchMeTable);
        game.stage.addActor(headerTable);
        game.stage.addActor(footerTable);
        game.stage.addActor(dialogueTable);

        // Re-applies the dialogue state after the rebuild, so an open dialogue stays open, with
        // its title image set and the other tables hidden.
        if (isDialogueOn) {
            toggleDialogue(true);
        }
    }

    @Override
    public void onBackKey() {
        // With a dialogue open, the back key closes it. This means the saved-game dialogue can
        // also be dismissed this way without continuing or resetting.
        if (isDialogueOn) {
            //exit our special dialogue
            Assets.kettei.play();
            toggleDialogue(false);
        } else {
            //so 1st 'back key' press, we show exit dialogue
            isItExitDialogue = true;
            toggleDialogue(true);
        }
    }

}
