package syronor.zt.screensAusp;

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

/**
 * Title screen with a "touch to start" prompt and a yes/no dialogue
 * for continuing a game in progress or exiting the application.
 */
public class TitleScreen extends ScreenAdapter implements NumberPlace.FancyScreen {

    public static final String TAG = "TitleScreen";

	private NumberPlace game;
	private TextureAtlas atlas;

	private Table touchMeTable;

	private Table footerTable;
	// kept apart so its content (the texture) can be easily changed
	private Image dialogueTitle;
	// "yes" in the continue dialogue: resume the game in progress
	private ChangeListener continueListener;
	// "yes" in the exit dialogue: quit the application
	private ChangeListener exitListener;
	// "no" in the continue dialogue: drop the game in progress and start fresh
	private ChangeListener resetListener;
	// "no" in the exit dialogue: close the dialogue
	private ChangeListener closeDialogueListener;

	// holds the whole dialogue
	private Table dialogueTable;
	// the buttons get different listeners depending on the dialogue shown
	private Button noBtn;
	private Button yesBtn;

	private boolean isDialogueOn = false;
	private boolean isItExitDialogue = false;

	public TitleScreen(NumberPlace game) {
		this.game = game;

		Assets.playBGM(Assets.titleBGM);

		atlas = Assets.manager.get("titleScreen.atlas", TextureAtlas.class);
        
		touchMeTable = new Table();
		touchMeTable.setTouchable(Touchable.enabled);
		// While the dialogue is shown this table is invisible and so gets no touches. That keeps
		// isItExitDialogue unchanged until the dialogue closes.
		touchMeTable.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (Settings.gameInProgress != null) {
					isItExitDialogue = false;
					toggleDialogue(true);
				} else {
					nextScreen(false);
				}
				Assets.ido.play();
				// InputListener's default touchDown returns false, so this listener gets no
				// touchUp or drag events for the touch.
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		// show logo above "touch to start"
		touchMeTable.setFillParent(true);
		// The gap below the logo is 40% of the logo's height. For example, a 200 px logo gives an
		// 80 px gap.
		touchMeTable.add(new Image(atlas.findRegion("01_title_logo_" + Assets.locale))).spaceBottom(Value.percentHeight(0.4f));
		touchMeTable.row();
		Image touchImg = new Image(atlas.findRegion("01_touch_screen"));
		// blink forever
		touchImg.addAction(Actions.forever(Actions.sequence(Actions.fadeOut( 0.75f), Actions.fadeIn( 0.75f))));
		touchMeTable.add(touchImg);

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
		
		exitListener = new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Assets.kettei.play();
				// Assets are released before the application is asked to exit.
				Assets.dispose();
				Gdx.app.exit();
			}
		};

		resetListener = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Assets.kettei.play();

				// The cleared state is saved before leaving, so a later start does not offer to
				// continue.
				Settings.gameInProgress = null;
				SaveLoad.saveGameInProgress();

				nextScreen(false);
			}
		};

		closeDialogueListener = new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Assets.kettei.play();
				toggleDialogue(false);
			}
		};
		
		dialogueTable = new Table();
		dialogueTable.setFillParent(true);
		dialogueTable.add(dialogueTitle).colspan(2).padBottom(15);
		dialogueTable.row();

        Skin skin = new Skin();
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
        dialogueTable.setVisible(false);

		onNewOrientation();
	}

	/**
	 * Shows or hides the dialogue, setting the title texture and the button
	 * listeners for the current dialogue kind.
	 * @param show    true to show, false to return from dialogue
	 */
	private void toggleDialogue(boolean show) {
		 isDialogueOn = show;
		if (show) {
			touchMeTable.setVisible(false);
			footerTable.setVisible(false);
			// The listeners attached here depend on isItExitDialogue, and closing removes them
			// based on the same flag. The flag must not change while the dialogue is open.
			if (isItExitDialogue) {
				dialogueTitle.setDrawable(new TextureRegionDrawable(atlas.findRegion("01_dialog_02_" + Assets.locale)));
				// Showing again after an orientation change attaches the same listeners again.
				// scene2d ignores a listener that is already attached.
				yesBtn.addListener(exitListener);
				noBtn.addListener(closeDialogueListener);
			} else {
				dialogueTitle.setDrawable(new TextureRegionDrawable(atlas.findRegion("01_dialog_01_" + Assets.locale)));
				yesBtn.addListener(continueListener);
				noBtn.addListener(resetListener);
			}
			dialogueTable.setVisible(true);
			game.newsManager.hideNewsButton();
		} else {
			touchMeTable.setVisible(true);
			footerTable.setVisible(true);
			dialogueTable.setVisible(false);

			// unset previous dialogue's handling
			if (isItExitDialogue) {
				yesBtn.removeListener(exitListener);
				noBtn.removeListener(closeDialogueListener);
			} else {
				yesBtn.removeListener(continueListener);
				noBtn.removeListener(resetListener);
			}
			
			showNewsButton();
		}
	}
	
	/**
	 * @param resumeOldGame    true if this call means "continue"
	 */
	private void nextScreen(boolean resumeOldGame) {
		// Resuming reads Settings.gameInProgress, which must be non-null. touchDown only opens the
		// continue dialogue when it is.
		if (resumeOldGame == true) {
			Settings.stageIndex = Settings.gameInProgress.stageIndex;
			Settings.levelIndex = Settings.gameInProgress.levelIndex;
			Settings.pageIndex = Settings.gameInProgress.pageIndex;
			game.setScreen(new GameScreen(game));
		} else {
			// start fresh from level 0 page 0
			Settings.levelIndex = 0;
			Settings.pageIndex = 0;
			game.setScreen(new StageSelectScreen(game));
		}
		game.newsManager.hideNewsButton();
	}

	/**
	 * Rebuilds the stage; "isDialogueOn" restores the dialogue state.
	 */
	@Override
	public void onNewOrientation() {
		// The add order sets the draw order, with the dialogue on top. isDialogueOn and
		// isItExitDialogue survive the rebuild, so the same dialogue reopens.
		game.stage.clear();

		game.stage.addActor(Assets.background);
		game.stage.addActor(touchMeTable);
		game.stage.addActor(footerTable);
        game.stage.addActor(dialogueTable);

		if (isDialogueOn == true){
			toggleDialogue(true);
		} else {
			showNewsButton();
		}
	}

	/**
	 * Places the news button at the top left of the viewport.
	 */
	private void showNewsButton() {
		// top of the button
		int newsBtnY = game.stage.getViewport().getTopGutterHeight()
			+ game.stage.getViewport().getScreenHeight() - game.newsManager.getButtonHeight();

		// This runs on every rebuild and every dialogue close, so any button already shown is
		// hidden first.
		game.newsManager.hideNewsButton();
		game.newsManager.showNewsButton(game.stage.getViewport().getScreenX(), newsBtnY);
	}

	@Override
	public void onBackKey() {
		// Back closes either kind of dialogue. With no dialogue open, it asks whether to exit.
		if (isDialogueOn == true) {
			Assets.kettei.play();
			toggleDialogue(false);
		} else {
			// ask whether to exit
			isItExitDialogue = true;
			toggleDialogue(true);
		}
	}
}
