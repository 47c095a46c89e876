/*
 * Builds a libGDX options screen in which each setting is an OptionSwitch whose callback writes
 * straight into Settings, Assets or a game manager, plus a reset-data prompt with a yes/no dialog
 * and a confirmation overlay. The constructor creates the buttons, switches and text images once.
 * loadTexts then fills their locale-dependent drawables, and onNewOrientation lays everything out
 * on the shared stage. onNewOrientation rebuilds mainTable, dialogTable and confirmationTable on
 * every call, so isDialogueOn and isConfirmationOn carry the overlay state across rebuilds.
 * Leaving by the back button or back key saves the options, stores the locale and opens the screen
 * chosen by the static previousScreen.
 */
package syronor.zt.screensGplay;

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

public class OptionsScreen extends ScreenAdapter implements NumberPlace.FancyScreen
{
	public static final String TAG = "OptionsScreen";

	public static final int
			SCREEN_STAGE_SELECTION = 0,
			SCREEN_MENU = 1;

	/**
	 * Static, so it survives the fresh OptionsScreen that resetData creates; saveAndExit treats
	 * any value other than SCREEN_STAGE_SELECTION as the menu.
	 */
	public static int previousScreen = SCREEN_STAGE_SELECTION;

	/**
	 * These flags record which overlay is showing, so that onNewOrientation can show it again on
	 * the tables it recreates; toggleDialog and toggleConfirmation keep them in step.
	 */
	private boolean isDialogueOn = false,
			isConfirmationOn = false;

	private NumberPlace game;

	private TextureAtlas atlas;

	private Skin buttonSkin;
	/**
	 * Kept as a field because loadTexts swaps its up and down drawables when the language changes,
	 * and the back button picks up the change through this shared style object.
	 */
	private Button.ButtonStyle backBtnStyle;
	private Button noBtn, yesBtn;

	private OptionSwitch languageSwitch,
			soundSwitch,
			themeSwitch,
			guideSwitch,
			highlightSwitch,
			usedUpDigitsSwitch,
			gcmSwitch,
			lockSwitch;

	private Image languageText,
			soundText,
			themeText,
			guideText,
			highlightText,
			usedUpDigitsText,
			resetDataText,
			gcmText,
			lockText,
			dialogText,
			confirmationText;

	private Table titleTable,
			mainTable,
			dialogTable,
			confirmationTable;


	public OptionsScreen(final NumberPlace game)
	{
		this.game = game;

		Assets.playBGM();

		atlas = Assets.manager.get("optionsScreen.atlas", TextureAtlas.class);

		buttonSkin = new Skin();
		buttonSkin.addRegions(Assets.common);

		// The style is left without drawables here; the loadTexts call at the end of the
		// constructor fills them before the stage is built.
		backBtnStyle = new Button.ButtonStyle();
		
		Button backBtn = new Button(backBtnStyle);
		backBtn.addListener(new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				saveAndExit();
			}
		});

		Button.ButtonStyle noBtnStyle = new Button.ButtonStyle();
		noBtnStyle.up = buttonSkin.getDrawable("01_dialog_no_off");
		noBtnStyle.down = buttonSkin.getDrawable("01_dialog_no_on");

		noBtn = new Button(noBtnStyle);
		noBtn.addListener(new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				Assets.kettei.play();
				toggleDialog(false);
			}
		});

		Button.ButtonStyle yesBtnStyle = new Button.ButtonStyle();
		yesBtnStyle.up = buttonSkin.getDrawable("01_dialog_yes_off");
		yesBtnStyle.down = buttonSkin.getDrawable("01_dialog_yes_on");

		yesBtn = new Button(yesBtnStyle);
		yesBtn.addListener(new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				resetData();
			}
		});

		// Index 0 is "jp" and index 1 is "en", and any locale other than "jp" starts at 1.
		// Switching reloads every text image, so the labels change at once.
		languageSwitch = new OptionSwitch(2, Assets.locale.equals("jp") ? 0 : 1, new Image(atlas.findRegion("05_option_switch", 1)), new Image(atlas.findRegion("05_option_switch_bt")), new OptionSwitch.OptionSwitchInterface()
		{
			@Override
			public void onSwitched(int selectedIndex)
			{
				Assets.locale = selectedIndex == 0 ? "jp" : "en";
				loadTexts();
			}
		});

		// A three-position switch whose index is stored as-is in Settings.bgm, then playBGM is
		// called so the change takes effect immediately.
		soundSwitch = new OptionSwitch(3, Settings.bgm, new Image(atlas.findRegion("05_option_switch", 2)), new Image(atlas.findRegion("05_option_switch_bt")), new OptionSwitch.OptionSwitchInterface()
		{
			@Override
			public void onSwitched(int selectedIndex)
			{
				Settings.bgm = selectedIndex;
				Assets.playBGM();
			}
		});

		themeSwitch = new OptionSwitch(3, Settings.theme, new Image(atlas.findRegion("05_option_switch", 2)), new Image(atlas.findRegion("05_option_switch_bt")), new OptionSwitch.OptionSwitchInterface()
		{
			@Override
			public void onSwitched(int selectedIndex)
			{
				Settings.theme = selectedIndex;
				// onNewOrientation clears the stage and re-adds Assets.background, so the layout
				// is rebuilt after loadTheme has run.
				Assets.loadTheme();
				onNewOrientation();
			}
		});

		// Boolean settings show true at index 0 and false at 1, and the callback maps back with
		// selectedIndex == 0.
		guideSwitch = new OptionSwitch(2, Settings.isGuideOn ? 0 : 1, new Image(atlas.findRegion("05_option_switch", 3)), new Image(atlas.findRegion("05_option_switch_bt")), new OptionSwitch.OptionSwitchInterface()
		{
			@Override
			public void onSwitched(int selectedIndex)
			{
				Settings.isGuideOn = selectedIndex == 0;
			}
		});

		highlightSwitch = new OptionSwitch(2, Settings.isSameDigitsOn ? 0 : 1, new Image(atlas.findRegion("05_option_switch", 3)), new Image(atlas.findRegion("05_option_switch_bt")), new OptionSwitch.OptionSwitchInterface()
		{
			@Override
			public void onSwitched(int selectedIndex)
			{
				Settings.isSameDigitsOn = selectedIndex == 0;
			}
		});

		usedUpDigitsSwitch = new OptionSwitch(2, Settings.isUsedUpDigitsOn ? 0 : 1, new Image(atlas.findRegion("05_option_switch", 3)), new Image(atlas.findRegion("05_option_switch_bt")), new OptionSwitch.OptionSwitchInterface()
		{
			@Override
			public void onSwitched(int selectedIndex)
			{
				Settings.isUsedUpDigitsOn = selectedIndex == 0;
			}
		});

		// The start position comes from isOk(), but the callback calls toggle() whatever index is
		// chosen, so switch and manager stay matched only while each switch change flips the
		// manager once.
		gcmSwitch = new OptionSwitch(2, game.gcmManager.isOk() ? 0 : 1, new Image(atlas.findRegion("05_option_switch", 3)), new Image(atlas.findRegion("05_option_switch_bt")), new OptionSwitch.OptionSwitchInterface()
		{
			@Override
			public void onSwitched(int selectedIndex)
			{
				game.gcmManager.toggle();
			}
		});

		// A stored orientation of -1 shows as index 1; any other value shows as locked at index 0.
		lockSwitch = new OptionSwitch(2, Settings.orientation == -1 ? 1 : 0, new Image(atlas.findRegion("05_option_switch", 3)), new Image(atlas.findRegion("05_option_switch_bt")), new OptionSwitch.OptionSwitchInterface()
		{
			@Override
			public void onSwitched(int selectedIndex)
			{
				if(selectedIndex == 0)
				{
					// Lock to the orientation currently in use
					Settings.orientation = game.orientationManager.GetCurrentOrientation();
					game.orientationManager.SetCurrentOrientation(Settings.orientation);
				}
				else
				{
					// -1 marks the orientation as unlocked
					Settings.orientation = -1;
					// The same value resetData passes after wiping the saved data.
					game.orientationManager.SetCurrentOrientation(2);
				}
			}
		});

		languageText = new Image();
		soundText = new Image();
		themeText = new Image();
		guideText = new Image();
		highlightText = new Image();
		usedUpDigitsText = new Image();
		resetDataText = new Image();
		gcmText = new Image();
		lockText = new Image();
		
		// The reset label acts as a button: a touch plays a sound and hides the settings behind
		// the yes/no dialog.
		resetDataText.addListener(new InputListener()
		{
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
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

		// Three cells: the padded back button, the title in an expanding cell, and an empty
		// fixed-width cell after it.
		titleTable.add(backBtn).pad(10f);
		titleTable.add(new Image(atlas.findRegion("05_option_title"))).expandX().padTop(20f);
		titleTable.add().width(98f).pad(10f);

		// The text images and the back button style receive their drawables before
		// onNewOrientation first puts them on the stage.
		loadTexts();
		onNewOrientation();
	}

	/**
	 * The locale is reset from the locale manager before the saved data is reset. A fresh
	 * OptionsScreen replaces this one so every switch rereads the reset values, and it shows the
	 * confirmation in place of the dialog, while the static previousScreen is kept.
	 */
	private void resetData()
	{
		Assets.kettei.play();

		Assets.locale = game.localeManager.getLocale();

		SaveLoad.reset(true);

		// Leaves the orientation unlocked, matching the lock switch's index 1 path.
		game.orientationManager.SetCurrentOrientation(2);

		Assets.playBGM();
		Assets.loadTheme();
		OptionsScreen resetScreen = new OptionsScreen(game);
		game.setScreen(resetScreen);
		// Runs on the new screen after its constructor has built dialogTable and
		// confirmationTable, so toggleConfirmation has tables to show and hide.
		resetScreen.toggleConfirmation(true);
	}

	private void saveAndExit()
	{
		Assets.kettei.play();
		SaveLoad.saveOptions();

		//Store the chosen language with the locale manager
		game.localeManager.setLocale(Assets.locale);

		// The default case shares the menu branch, so an unknown value still leads somewhere.
		switch(previousScreen)
		{
			case SCREEN_MENU:
			default:
				game.setScreen(new MenuScreen(game));
				break;

			case SCREEN_STAGE_SELECTION:
				game.setScreen(new StageSelectScreen(game));
				break;
		}
	}

	private void loadTexts()
	{
		// Each region name is a fixed prefix followed by the locale; with locale "en" this line
		// looks up "05_option_menu_01_en".
		languageText.setDrawable(new TextureRegionDrawable(atlas.findRegion("05_option_menu_01_" + Assets.locale)));
		soundText.setDrawable(new TextureRegionDrawable(atlas.findRegion("05_option_menu_02_" + Assets.locale)));
		themeText.setDrawable(new TextureRegionDrawable(atlas.findRegion("05_option_menu_03_" + Assets.locale)));
		guideText.setDrawable(new TextureRegionDrawable(atlas.findRegion("05_option_menu_04_" + Assets.locale)));
		highlightText.setDrawable(new TextureRegionDrawable(atlas.findRegion("05_option_menu_05_" + Assets.locale)));
		usedUpDigitsText.setDrawable(new TextureRegionDrawable(atlas.findRegion("05_option_menu_06_" + Assets.locale)));
		resetDataText.setDrawable(new TextureRegionDrawable(atlas.findRegion("05_option_menu_07_" + Assets.locale)));
		gcmText.setDrawable(new TextureRegionDrawable(atlas.findRegion("05_option_menu_08_" + Assets.locale)));
		lockText.setDrawable(new TextureRegionDrawable(atlas.findRegion("05_option_menu_09_" + Assets.locale)));
		
		dialogText.setDrawable(new TextureRegionDrawable(atlas.findRegion("05_menu_dialog_01_" + Assets.locale)));
		confirmationText.setDrawable(new TextureRegionDrawable(atlas.findRegion("05_menu_dialog_02_" + Assets.locale)));

		// Setting the fields of the shared style updates the back button in place, without
		// rebuilding titleTable.
		backBtnStyle.up = buttonSkin.getDrawable("04_back_bt_off_" + Assets.locale);
		backBtnStyle.down = buttonSkin.getDrawable("04_back_bt_on_" + Assets.locale);
	}

	/**
	 * Shows either the dialog or the title and main tables, never both at once, and records the
	 * choice for later rebuilds.
	 */
	private void toggleDialog(boolean isOn)
	{
		if(isOn)
		{
			titleTable.setVisible(false);
			mainTable.setVisible(false);
			dialogTable.setVisible(true);

			isDialogueOn = true;
		}
		else
		{
			titleTable.setVisible(true);
			mainTable.setVisible(true);
			dialogTable.setVisible(false);

			isDialogueOn = false;
		}
	}

	private void toggleConfirmation(boolean isOn)
	{
		if(isOn)
		{
			// toggleDialog(true) hides the title and main tables first; the next lines then swap
			// the dialog for the confirmation.
			toggleDialog(true);

			dialogTable.setVisible(false);
			confirmationTable.setVisible(true);

			isConfirmationOn = true;
		}
		else
		{
			// Turning off restores the title and main tables and hides the dialog; the
			// confirmation is then hidden too, leaving no overlay up.
			toggleDialog(false);

			confirmationTable.setVisible(false);

			isConfirmationOn = false;
		}
	}

	@Override
	public void onNewOrientation()
	{
		// Clearing removes every actor. titleTable and the switch groups are reused as-is, while
		// the other three tables are created anew below. The order of addActor calls sets the draw
		// order, with the confirmation added last and drawn on top.
		game.stage.clear();

		game.stage.addActor(Assets.background);
		game.stage.addActor(titleTable);

		mainTable = new Table();
		mainTable.setFillParent(true);

		// Portrait uses two columns, one setting per row. The other layout uses four columns,
		// with two settings per row.
		if(NumberPlace.orientation == NumberPlace.PORTRAIT)
		{
			// spaceRight separates the label column from the switch column.
			mainTable.defaults().spaceBottom(10f).spaceRight(62f);
			mainTable.add(languageText);
			mainTable.add(languageSwitch.group);
			mainTable.row();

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

			mainTable.add(lockText);
			mainTable.add(lockSwitch.group);
			mainTable.row();

			mainTable.add(resetDataText).colspan(2).left();
		}
		else
		{
			// Landscape pairs the settings into two label/switch pairs per row, and padRight on
			// each first switch separates the two pairs.
			mainTable.bottom().padBottom(40f);
			mainTable.defaults().padBottom(20f);
			mainTable.bottom().padBottom(20f);

			mainTable.add(languageText);
			mainTable.add(languageSwitch.group).padRight(80f);

			mainTable.add(guideText);
			mainTable.add(guideSwitch.group);
			mainTable.row();

			mainTable.add(soundText);
			mainTable.add(soundSwitch.group).padRight(80f);

			mainTable.add(highlightText);
			mainTable.add(highlightSwitch.group);
			mainTable.row();

			mainTable.add(themeText);
			mainTable.add(themeSwitch.group).padRight(80f);

			mainTable.add(usedUpDigitsText);
			mainTable.add(usedUpDigitsSwitch.group);
			mainTable.row();

			mainTable.add(gcmText);
			mainTable.add(gcmSwitch.group).padRight(80f);

			mainTable.add(lockText);
			mainTable.add(lockSwitch.group);
			mainTable.row();

			// The last row is padded with empty cells so it spans all four columns, leaving the
			// reset label in the first column.
			mainTable.add(resetDataText);
			mainTable.add().colspan(2);
			mainTable.add();
		}

		game.stage.addActor(mainTable);

		dialogTable = new Table();
		dialogTable.setFillParent(true);

		// The message spans both button columns, so the no button sits right-aligned under its
		// left half and the yes button left-aligned under its right half.
		dialogTable.add(dialogText).colspan(2).padBottom(20f);
		dialogTable.row();

		dialogTable.add(noBtn).right().padRight(30f);
		dialogTable.add(yesBtn).left().padLeft(30f);

		dialogTable.setVisible(false);
		game.stage.addActor(dialogTable);


		confirmationTable = new Table();
		confirmationTable.setFillParent(true);
		// A Table only passes touches to its children by default; enabling it lets a touch
		// anywhere on the full-screen table close the confirmation.
		confirmationTable.setTouchable(Touchable.enabled);
		confirmationTable.add(confirmationText);
		confirmationTable.setVisible(false);
		confirmationTable.addListener(new InputListener()
		{
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				Assets.ido.play();
				toggleConfirmation(false);
				return super.touchDown(event, x, y, pointer, button);
			}
		});
		game.stage.addActor(confirmationTable);

		// The freshly built tables all start hidden, so any overlay that was showing before the
		// rebuild is shown again here.
		if(isDialogueOn)
		{
			toggleDialog(true);
		}

		if(isConfirmationOn)
		{
			toggleConfirmation(true);
		}
	}

	@Override
	public void onBackKey()
	{
		// The back key takes the same path as the back button: save, then leave.
		saveAndExit();
	}
}
