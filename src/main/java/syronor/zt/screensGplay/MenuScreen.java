/*
 * Pause menu for a game in progress, with five buttons. Three of them open confirmation dialogs
 * for returning to the title, restarting, or going back to stage selection, and the other two open
 * options and help directly. The back button returns to the game screen. The three dialogs share
 * one dialogTable, and toggleDialogue swaps its yes-button listener and text image. Widgets are
 * made once in the constructor, while onNewOrientation rebuilds the button column and restores the
 * dialog state. It must run before any toggleDialogue call, which the constructor ensures by
 * calling it last.
 */
package syronor.zt.screensGplay;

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

public class MenuScreen extends ScreenAdapter implements NumberPlace.FancyScreen
{
	public static final String TAG = "MenuScreen";
	private NumberPlace game;
	private Table titleTable;
	private Table mainTable;
	private Table dialogTable;
	/**
	 * These images are only sources of drawables: toggleDialogue copies their drawables into
	 * dialogText, and the images themselves are never added to the stage.
	 */
	private Image returnToTheTitleImage;
	private Image restartImage;
	private Image returnToTheStageSelectionImage;
	private Image dialogText;
	private Button[] menuButtons;
	private Button noBtn;
	private Button yesBtn;
	/**
	 * Exactly one of these three is attached to yesBtn while a dialog is shown.
	 */
	private ChangeListener returnToTheTitleListener;
	private ChangeListener restartListener;
	private ChangeListener returnToTheStageSelectionListener;
	/**
	 * Lets a rotation, which rebuilds mainTable, and the back key know that a dialog is open.
	 */
	private boolean isDialogueShown = false;
	
	public MenuScreen(NumberPlace game)
	{
		this.game = game;
		
		game.stage.clear();
		game.stage.addActor(Assets.background);

		Assets.playBGM(Assets.menuBGM);

		TextureAtlas atlas = Assets.manager.get("menuScreen.atlas", TextureAtlas.class);
		Skin core = new Skin();
		core.addRegions( Assets.common);
		
		Button.ButtonStyle backBtnStyle = new Button.ButtonStyle();
		backBtnStyle.up = core.getDrawable("04_back_bt_off_" + Assets.locale);
		backBtnStyle.down = core.getDrawable("04_back_bt_on_" + Assets.locale);
		Button backBtn = new Button(backBtnStyle);
		backBtn.addListener(new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				prevScreen();
			}
		});
		
		returnToTheTitleListener = new ChangeListener()
		{	
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				Assets.kettei.play();
				// Saves the current game before leaving so it can be resumed. The other two
				// choices clear it first.
				SaveLoad.saveGameInProgress();
				game.setScreen(new TitleScreen(game));
				
			}
		};
		returnToTheTitleImage = new Image(atlas.findRegion("06_menu_dialog_01_" + Assets.locale));
		
		restartImage = new Image(atlas.findRegion("06_menu_dialog_02_" + Assets.locale));
		
		returnToTheStageSelectionImage = new Image(atlas.findRegion("06_menu_dialog_03_" + Assets.locale));
		
		restartListener  = new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				Assets.kettei.play();
				// Setting it to null before saving clears the stored game. A fresh game then
				// starts from the stage at Settings.stageIndex.
				Settings.gameInProgress = null;
				SaveLoad.saveGameInProgress();
				Settings.gameInProgress = new GameInProgress(Settings.stageData[Settings.stageIndex]);
				game.setScreen(new GameScreen(game));
			}
		};
		
		returnToTheStageSelectionListener = new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				Assets.kettei.play();
				Settings.gameInProgress = null;
				SaveLoad.saveGameInProgress();
				game.setScreen(new StageSelectScreen(game));
				
			}
		};
		
		Button.ButtonStyle noBtnStyle = new Button.ButtonStyle();
		noBtnStyle.up = core.getDrawable("01_dialog_no_off");
		noBtnStyle.down = core.getDrawable("01_dialog_no_on");
		noBtn = new Button(noBtnStyle);
		noBtn.addListener(new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				Assets.kettei.play();
				toggleDialogue(0);
			}
		});
		
		Button.ButtonStyle yesBtnStyle = new Button.ButtonStyle();
		yesBtnStyle.up = core.getDrawable("01_dialog_yes_off");
		yesBtnStyle.down = core.getDrawable("01_dialog_yes_on");
		yesBtn = new Button(yesBtnStyle);
		
		Skin extra = new Skin();
		extra.addRegions(atlas);
		// The order here is the order of the column built in onNewOrientation. Buttons 0 to 2 open
		// dialogs 1 to 3, and buttons 3 and 4 switch screens directly.
		menuButtons = new Button[5];
		
		menuButtons[0] = makeAButton("06_menu_menu_01", extra, new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				Assets.kettei.play();
				toggleDialogue(1);
			}
		});
		menuButtons[0].setName("");
		
		menuButtons[1] = makeAButton("06_menu_menu_02", extra, new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				Assets.kettei.play();
				toggleDialogue(2);
			}
		});
		
		menuButtons[2] = makeAButton("06_menu_menu_03", extra, new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				Assets.kettei.play();
				toggleDialogue(3);
			}
		});
		
		menuButtons[3] = makeAButton("06_menu_menu_04", extra, new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				Assets.kettei.play();
				game.setScreen(new OptionsScreen(game));
				OptionsScreen.previousScreen = OptionsScreen.SCREEN_MENU;
			}
		});
		
		menuButtons[4] = makeAButton("06_menu_menu_05", extra, new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				Assets.kettei.play();
				game.setScreen(new HelpScreen(game));
			}
		});
		
		titleTable = new Table();
		titleTable.setFillParent(true);
		titleTable.top();
		titleTable.add(backBtn).expandX().left().pad(10f);
		
		dialogTable = new Table();
		dialogTable.setVisible(false);
		dialogTable.setFillParent(true);
		dialogText = new Image(atlas.findRegion("06_menu_dialog_01_" + Assets.locale));
		
		dialogTable.add(dialogText).colspan(2);
		dialogTable.row();
		dialogTable.add(noBtn).right().padRight(30f);
		dialogTable.add(yesBtn).left().padLeft(30f);
		
		onNewOrientation();
	}

	private void prevScreen()
	{
		Assets.kettei.play();
		// Back resumes play with a new GameScreen.
		game.setScreen(new GameScreen(game));
	}

	/**
	 * Looks up name + "_off_" or "_on_" + locale in the skin. For example, "06_menu_menu_04_off_"
	 * followed by the locale gives the up state.
	 */
	private Button makeAButton(String name, Skin skin, ChangeListener listener) 
	{
		Button.ButtonStyle btnStyle = new Button.ButtonStyle();
		btnStyle.up = skin.getDrawable(name + "_off_" + Assets.locale);
		btnStyle.down = skin.getDrawable(name + "_on_" + Assets.locale);
		Button button = new Button(btnStyle);
		button.addListener(listener);
		return button;	
	}
	
	/**
	 * Any number other than 0, 1 or 2 selects the stage-selection dialog.
	 */
	private void toggleDialogue(int number)//0->no dialog;1->back to the title;2->restart;3->return to the stage selection
	{
		if(number == 0)
		{
			dialogTable.setVisible(false);
			mainTable.setVisible(true);
			titleTable.setVisible(true);
			isDialogueShown = false;
		}
		else
		{
			titleTable.setVisible(false);
			mainTable.setVisible(false);
			dialogTable.setVisible(true);
			
			// All three are removed first so yesBtn never holds more than one action. Otherwise
			// opening a second dialog would stack listeners, and one tap would run several screen
			// changes.
			yesBtn.removeListener(returnToTheTitleListener);
			yesBtn.removeListener(restartListener);
			yesBtn.removeListener(returnToTheStageSelectionListener);
			
			if(number == 1)
			{
				yesBtn.addListener(returnToTheTitleListener);
				dialogText.setDrawable(returnToTheTitleImage.getDrawable());
			}
			else if(number == 2)
			{
				yesBtn.addListener(restartListener);
				dialogText.setDrawable(restartImage.getDrawable());
			}
			else
			{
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

		// A new mainTable is made on every call, so its visibility starts fresh, and the check
		// below hides it again when a dialog was open. Buttons are spaced 70 apart in portrait and
		// 40 in landscape.
		mainTable = new Table();
		mainTable.setFillParent(true);
		if (NumberPlace.orientation == NumberPlace.PORTRAIT)
			mainTable.defaults().space(70f);
		else
			mainTable.defaults().space(40f);
		for(int i = 0; i < menuButtons.length; i++)
		{
			mainTable.add(menuButtons[i]);
			mainTable.row();
		}
		game.stage.addActor(mainTable);
		game.stage.addActor(dialogTable);

		// dialogTable and titleTable keep their own visibility across the rebuild, but the new
		// mainTable starts visible.
		if (isDialogueShown) {
			titleTable.setVisible(false);
			mainTable.setVisible(false);
			dialogTable.setVisible(true);
		}
	}

	@Override
	public void onBackKey() {
		// Back closes an open dialog the same way the no button does; otherwise it leaves to the
		// game screen.
		if (isDialogueShown) {
			Assets.kettei.play();
			toggleDialogue(0);
		} else {
			prevScreen();
		}
	}

}
