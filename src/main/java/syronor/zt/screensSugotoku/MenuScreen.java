/*
 * Shows the in-game menu with five buttons: return to the title, restart, return to stage
 * selection, options and help. A back button resumes play with a new GameScreen. The first three
 * buttons open a shared confirmation dialog through toggleDialogue, which rebinds the single yes
 * button to one of three prebuilt listeners and swaps the dialog text. onNewOrientation rebuilds
 * the stage with a new mainTable each time but reuses titleTable, dialogTable and the buttons.
 * isDialogueShown carries an open dialog across that rebuild.
 */
package syronor.zt.screensSugotoku;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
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
	 * True while the confirmation dialog replaces the menu; a rotation and the back key both read
	 * it.
	 */
	private boolean isDialogueShown = false;

	private NumberPlace game;
	/**
	 * Built once and swapped onto yesBtn by toggleDialogue, so the same instances can later be
	 * removed.
	 */
	private ChangeListener
			returnToTheTitleListener,
			restartListener,
			returnToTheStageSelectionListener;
	private Image
			returnToTheTitleImage,
			restartImage,
			returnToTheStageSelectionImage;
	private Button noBtn, yesBtn; //Dialog
	private Button[] menuButtons;
	private Table mainTable, titleTable, dialogTable;
	private Image dialogText;

	public MenuScreen(NumberPlace game) {
		this.game = game;
		game.stage.clear();
		game.stage.addActor(Assets.background);

		Assets.playBGM(Assets.menuBGM);
		TextureAtlas atlas = Assets.manager.get("menuScreen.atlas", TextureAtlas.class);
		Skin skin = new Skin();
		skin.addRegions(Assets.common);

		//Title Widget
		Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
		buttonStyle.up = skin.getDrawable("04_back_bt_off_" + Assets.locale);
		buttonStyle.down = skin.getDrawable("04_back_bt_on_" + Assets.locale);
		Button backBtn = new Button(buttonStyle);
		backBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				prevScreen();
			}
		});

		//Dialog Widget
		returnToTheTitleListener = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Assets.kettei.play();
				// The game in progress is saved as it is, unlike the restart and stage-selection
				// choices, which clear it first.
				SaveLoad.saveGameInProgress();
				game.setScreen(new TitleScreen(game));
			}
		};
		returnToTheTitleImage = new Image(atlas.findRegion("06_menu_dialog_01_" + Assets.locale));
		restartImage = new Image(atlas.findRegion("06_menu_dialog_02_" + Assets.locale));
		returnToTheStageSelectionImage = new Image(atlas.findRegion("06_menu_dialog_03_" + Assets.locale));
		restartListener = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Assets.kettei.play();
				// Saved while null, then replaced by a fresh game built from the current stage's
				// data before the GameScreen opens.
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
				Settings.gameInProgress = null;
				SaveLoad.saveGameInProgress();
				game.setScreen(new StageSelectScreen(game));
			}
		};
		Button.ButtonStyle noBtnStyle = new Button.ButtonStyle();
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
		Button.ButtonStyle yesBtnStyle = new Button.ButtonStyle();
		yesBtnStyle.up = skin.getDrawable("01_dialog_yes_off");
		yesBtnStyle.down = skin.getDrawable("01_dialog_yes_on");
		// No listener is attached here; toggleDialogue binds one for each choice.
		yesBtn = new Button(yesBtnStyle);

		//Main Widget
		Skin buttonSkin = new Skin();
		buttonSkin.addRegions(atlas);
		menuButtons = new Button[5];
		menuButtons[0] = makeAButton("06_menu_menu_01", buttonSkin, new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Assets.kettei.play();
				toggleDialogue(1);
			}
		});
		menuButtons[0].setName("");
		menuButtons[1] = makeAButton("06_menu_menu_02", buttonSkin, new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Assets.kettei.play();
				toggleDialogue(2);
			}
		});
		menuButtons[2] = makeAButton("06_menu_menu_03", buttonSkin, new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Assets.kettei.play();
				toggleDialogue(3);
			}
		});
		menuButtons[3] = makeAButton("06_menu_menu_04", buttonSkin, new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Assets.kettei.play();
				game.setScreen(new OptionsScreen(game));
				// Records the menu as the screen the options screen came from; this runs after the
				// OptionsScreen has been constructed.
				OptionsScreen.previousScreen = OptionsScreen.SCREEN_MENU;
			}
		});
		menuButtons[4] = makeAButton("06_menu_menu_05", buttonSkin, new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Assets.kettei.play();
				game.setScreen(new HelpScreen(game));
			}
		});


		//Table Widget
		titleTable = new Table();
		titleTable.setFillParent(true);
		titleTable.top();
		titleTable.add(backBtn).expandX().left().pad(10f);


		//Dialog Widget Part 2
		dialogTable = new Table();
		dialogTable.setVisible(false);
		dialogTable.setFillParent(true);
		// Starts with the first dialog image; toggleDialogue replaces the drawable each time the
		// dialog opens.
		dialogText = new Image(atlas.findRegion("06_menu_dialog_01_" + Assets.locale));
		dialogTable.add(dialogText).colspan(2);
		dialogTable.row();
		dialogTable.add(noBtn).right().padRight(30f);
		dialogTable.add(yesBtn).left().padLeft(30f);

		// Must run before any toggleDialogue call, because it is what creates mainTable.
		onNewOrientation();
	}

	private void prevScreen() {
		Assets.kettei.play();
		game.setScreen(new GameScreen(game));
	}

	/**
	 * Derives both drawable names from one base name; for example 06_menu_menu_01 becomes
	 * 06_menu_menu_01_off_ plus the locale for up, and _on_ plus the locale for down.
	 */
	private Button makeAButton(String name, Skin skin, ChangeListener listener) {
		Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
		buttonStyle.up = skin.getDrawable(name + "_off_" + Assets.locale);
		buttonStyle.down = skin.getDrawable(name + "_on_" + Assets.locale);
		Button button = new Button(buttonStyle);
		button.addListener(listener);
		return button;
	}

	/**
	 * Index 0 closes the dialog; 1 selects the title confirmation, 2 the restart one, and any
	 * other value the stage-selection one.
	 */
	private void toggleDialogue(int index) {
		if (index == 0) {
			dialogTable.setVisible(false);
			mainTable.setVisible(true);
			titleTable.setVisible(true);
			isDialogueShown = false;
		} else {
			titleTable.setVisible(false);
			mainTable.setVisible(false);
			dialogTable.setVisible(true);
			// All three are removed first, so yesBtn carries only one of them even after several
			// opens with different choices.
			yesBtn.removeListener(returnToTheTitleListener);
			yesBtn.removeListener(restartListener);
			yesBtn.removeListener(returnToTheStageSelectionListener);
			if (index == 1) {
				yesBtn.addListener(returnToTheTitleListener);
				dialogText.setDrawable(returnToTheTitleImage.getDrawable());
			} else if (index == 2) {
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
		// A new table on each call, which loses the old table's visibility, so an open dialog is
		// reapplied below.
		mainTable = new Table();
		mainTable.setFillParent(true);
		if (NumberPlace.orientation == NumberPlace.PORTRAIT) {
			mainTable.defaults().space(70f);
		} else {
			mainTable.defaults().space(40f);
		}
		for (int i = 0; i < menuButtons.length; i++) {
			mainTable.add(menuButtons[i]);
			mainTable.row();
		}
		game.stage.addActor(mainTable);
		game.stage.addActor(dialogTable);
		if (isDialogueShown) {
			titleTable.setVisible(false);
			mainTable.setVisible(false);
			dialogTable.setVisible(true);
		}
	}

	@Override
	public void onBackKey() {
		// With the dialog open, back acts like the no button; otherwise it returns to the game.
		if (isDialogueShown) {
			Assets.kettei.play();
			toggleDialogue(0);
		} else {
			prevScreen();
		}
	}
}
