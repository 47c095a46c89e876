package syronor.zt.screensGplay;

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

    public static final String TAG = "TitleScreen";

    /**
     * Tracks whether the dialogue is showing, so a rebuild or the back key can act on it.
     */
    private boolean isDialogueOn = false;
    /**
     * Picks the exit variant over the continue variant; it must not change while the dialogue is
     * open, because closing removes the listeners this flag names.
     */
    private boolean isItExitDialogue = false;

    private NumberPlace game;
    private TextureAtlas atlas;
    private Button mailBtn;
    private Button eulaBtn;
    private Table headerTable;
    private Table touchMeTable;
    private Table footerTable;
    private Image dialogueTitle;
    /**
     * The listeners are kept in fields so toggleDialogue can detach the same instances it
     * attached.
     */
    private ChangeListener continueListener;
    private ChangeListener exitListener;
    private ChangeListener resetListener;
    private ChangeListener closeDialogueListener;
    private Table dialogueTable;
    private Button noBtn;
    private Button yesBtn;

    public TitleScreen(final NumberPlace game) {
        this.game = game;
        Assets.playBGM(Assets.titleBGM);
        atlas = Assets.manager.get("titleScreen.atlas", TextureAtlas.class);
        Skin skin = new Skin();
        skin.addRegions(atlas);

        Button.ButtonStyle mailBtnStyle = new Button.ButtonStyle();
        // The region names carry the locale suffix, so the atlas needs one pair of contact-button
        // images for each locale.
        mailBtnStyle.up = skin.getDrawable("02_contact_bt_off_" + Assets.locale);
        mailBtnStyle.down = skin.getDrawable("02_contact_bt_on_" + Assets.locale);
        mailBtn = new Button(mailBtnStyle);
        mailBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                game.mailManager.mail();
            }
        });

        Button.ButtonStyle eulaBtnStyle = new Button.ButtonStyle();
        // Up and down use the same drawable, so this button shows no pressed state.
        eulaBtnStyle.up = skin.getDrawable("eula_prapori_" + Assets.locale);
        eulaBtnStyle.down = skin.getDrawable("eula_prapori_" + Assets.locale);
        eulaBtn = new Button(eulaBtnStyle);
        eulaBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                game.eulaManager.openChoice();
            }
        });

        headerTable = new Table();
        headerTable.top().setFillParent(true);
        headerTable.add(mailBtn).expandX().left();
        headerTable.add(eulaBtn).expandX().right();
        touchMeTable = new Table();
        // Set to enabled so the table itself, not only its images, receives the touch; with fill
        // parent this makes the whole screen a tap target.
        touchMeTable.setTouchable(Touchable.enabled);
        touchMeTable.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A saved game leads to the continue dialogue, where the player resumes or
                // discards it; isItExitDialogue is cleared first so the continue variant is shown.
                if (Settings.gameInProgress != null) {
                    isItExitDialogue = false;
                    toggleDialogue(true);
                } else {
                    nextScreen(false);
                }//if-else
                Assets.ido.play();

                return super.touchDown(event, x, y, pointer, button);
            }
        });
        touchMeTable.setFillParent(true);
        // The gap below the logo is 40 percent of the logo's own height.
        touchMeTable.add(new Image(atlas.findRegion("01_title_logo_" + Assets.locale)))
            .spaceBottom(Value.percentHeight(0.4f));
        touchMeTable.row();
        Image touchImg = new Image(atlas.findRegion("01_touch_screen"));
        // Fades out over 0.75 seconds and back in over 0.75, repeated forever, giving a 1.5 second
        // blink.
        touchImg.addAction(Actions.forever(Actions.sequence(Actions.fadeOut(0.75f), Actions.fadeIn(0.75f))));
        touchMeTable.add(touchImg);
        footerTable = new Table();
        footerTable.setFillParent(true);
        footerTable.bottom();
        footerTable.add().expandX();
        footerTable.add(new Image(atlas.findRegion("01_copyright_" + Assets.locale)))
            .expandX()
            .right()
            .pad(10);

        dialogueTitle = new Image();
        continueListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                game.gcmManager.localNotification(game.gcmManager.isOk());
                nextScreen(true);
            }
        };
        exitListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                Gdx.app.exit();
            }
        };
        // No on the continue dialogue: it discards the saved game, writes that through SaveLoad,
        // then starts fresh from stage select.
        resetListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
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

        // The title spans both columns so the no and yes buttons sit side by side under it.
        dialogueTable.add(dialogueTitle).colspan(2).padBottom(15.0f);
        dialogueTable.row();

        // The dialogue button images come from the common atlas, so its regions are added to the
        // skin before the getDrawable calls below, which fail for unknown names.
        skin.addRegions(Assets.common);

        Button.ButtonStyle noBtnStyle = new Button.ButtonStyle();
        noBtnStyle.up = skin.getDrawable("01_dialog_no_off");
        noBtnStyle.down = skin.getDrawable("01_dialog_no_on");
        noBtn = new Button(noBtnStyle);
        dialogueTable.add(noBtn);

        Button.ButtonStyle yesBtnStyle = new Button.ButtonStyle();
        yesBtnStyle.up = skin.getDrawable("01_dialog_yes_off");
        yesBtnStyle.down = skin.getDrawable("01_dialog_yes_on");
        yesBtn = new Button(yesBtnStyle);
        dialogueTable.add(yesBtn);

        dialogueTable.setVisible(false);

        onNewOrientation();

    }

    /**
     * Opening hides the three normal tables, sets the title image, attaches the variant's
     * listeners and hides the news button; closing reverses this and removes the listeners of the
     * variant named by isItExitDialogue. Yes means exit or continue, and no means close or reset.
     */
    private void toggleDialogue(boolean isOn) {
        isDialogueOn = isOn;
        if (isOn) {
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
            }//if-else

            dialogueTable.setVisible(true);

            game.newsManager.hideNewsButton();
        } else {
            headerTable.setVisible(true);
            touchMeTable.setVisible(true);
            footerTable.setVisible(true);
            dialogueTable.setVisible(false);

            if (isItExitDialogue) {
                yesBtn.removeListener(exitListener);
                noBtn.removeListener(closeDialogueListener);
            } else {
                yesBtn.removeListener(continueListener);
                noBtn.removeListener(resetListener);
            }//if-else

            showNewsButton();
        }
    }//toggleDialogue

    private void nextScreen(boolean continueGame) {
        // Continue restores volume, stage, level and page from the saved game, which must be
        // non-null here. A new game resets level and page to 0.
        if (continueGame) {
            Settings.volumeIndex = Settings.gameInProgress.volumeIndex;
            Settings.loadVolume();
            Settings.stageIndex = Settings.gameInProgress.stageIndex;
            Settings.levelIndex = Settings.gameInProgress.levelIndex;
            Settings.pageIndex = Settings.gameInProgress.pageIndex;
            game.setScreen(new GameScreen(game));
        } else {
            Settings.levelIndex = 0;
            Settings.pageIndex = 0;
            game.setScreen(new StageSelectScreen(game));
        }//if-else
        // The news button is hidden on both paths before leaving.
        game.newsManager.hideNewsButton();
    }//nextScreen

    @Override
    public void onNewOrientation() {
        game.stage.clear();
        game.stage.addActor(Assets.background);
        game.stage.addActor(touchMeTable);
        game.stage.addActor(headerTable);
        game.stage.addActor(footerTable);
        game.stage.addActor(dialogueTable);
        // Clearing the stage does not change the tables' visibility, so an open dialogue is
        // applied again through toggleDialogue, which also keeps the news button hidden.
        if (isDialogueOn) {
            toggleDialogue(true);
        } else {
            showNewsButton();
        }//if-else
    }

    private void showNewsButton() {
        // Places the news button at the viewport's screen x and at y = topGutter + screenHeight -
        // btnHeight; with a 40 pixel gutter, a 1000 pixel viewport and an 80 pixel button, y is
        // 960. The button is hidden before it is shown, so a repeated call, as after each
        // rotation, starts from the hidden state.
        int topGutter = game.stage.getViewport().getTopGutterHeight();
        int screenHeight = game.stage.getViewport().getScreenHeight();
        int btnHeight = game.newsManager.getButtonHeight();
        game.newsManager.hideNewsButton();
        game.newsManager.showNewsButton(game.stage.getViewport().getScreenX(),
            topGutter + screenHeight - btnHeight);
    }//showNewsButton

    @Override
    public void onBackKey() {
        // Back closes an open dialogue of either kind and otherwise opens the exit dialogue.
        if (isDialogueOn) {
            Assets.kettei.play();
            toggleDialogue(false);
        } else {
            isItExitDialogue = true;
            toggleDialogue(true);
        }//if-else
    }

}
