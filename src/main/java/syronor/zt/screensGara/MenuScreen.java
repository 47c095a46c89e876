/*
 * Builds the pause menu shown over a game: five buttons, three of which open one shared Yes/No
 * dialogue while Options and Help switch screens directly. The dialogue's text and its Yes action
 * are chosen per opening by swapping one of three stored listeners onto yesBtn. Keyboard
 * navigation moves a cursor image and highlights the selected button by exchanging the up and down
 * drawables of its style, with each button's name used as a marker of whether that exchange is
 * already in place. onNewOrientation rebuilds the button table and must run before any cursor
 * move, because both cursor methods read mainTable. Back closes the dialogue if it is open and
 * otherwise returns to GameScreen.
 */
package syronor.zt.screensGara;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import syronor.zt.Assets;
import syronor.zt.GameInProgress;
import syronor.zt.NumberPlace;
import syronor.zt.SaveLoad;
import syronor.zt.Settings;
import syronor.zt.Utils;

public class MenuScreen extends ScreenAdapter implements NumberPlace.FancyScreen {
	public static final String TAG = "MenuScreen";
	/**
	 * Horizontal nudge added to the cursor's x for each menu button, in button order, so it needs
	 * one entry per button in menuButtons.
	 */
	private static final int[] cursorDxs = new int[] {10, 60, 70, 110, 135};
	private NumberPlace game;
	private Image returnToTheTitleImage, restartImage, dialogText, returnToTheStageSelectionImage;
	private Image cursor;
	private Button yesBtn, noBtn;
	private Button[] menuButtons;
	private ChangeListener returnToTheTitleListener, restartListener, returnToTheStageSelectionListener;
	private boolean isDialogueShown = false;
	private int menuCursorIndex, dialogueCursorIndex;
	private Table dialogTable, titleTable, mainTable;
	
	public MenuScreen(final NumberPlace game) {
		this.game = game;
		game.stage.clear();
		game.stage.addActor(Assets.background);
		Assets.playBGM(Assets.menuBGM);
		
		// return_button
		TextureAtlas atlas = Assets.manager.get("menuScreen.atlas", TextureAtlas.class);
		// Back, Yes and No drawables come from the common atlas, while the five menu buttons use
		// menuSkin built from the menu atlas.
		Skin skin = new Skin();
		skin.addRegions(Assets.common);
		ButtonStyle returnBtnStyle = new ButtonStyle();
		returnBtnStyle.up = skin.getDrawable("g_04_back_bt_off_" + Assets.locale);
		returnBtnStyle.down = skin.getDrawable("g_04_back_bt_on_" + Assets.locale);
		Button returnButton = new Button(returnBtnStyle);
		returnButton.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				prevScreen();
			}
		});
		
		returnToTheTitleListener = new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				Assets.kettei.play();
				SaveLoad.saveGameInProgress();
				game.setScreen(new TitleScreen(game));
			}
		};
		returnToTheTitleImage = new Image(atlas.findRegion("06_menu_dialog_01_" + Assets.locale));
		restartImage = new Image(atlas.findRegion("06_menu_dialog_02_" + Assets.locale));
		returnToTheStageSelectionImage = new Image(atlas.findRegion("06_menu_dialog_03_" + Assets.locale));
		restartListener = new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				Assets.kettei.play();
				Settings.gameInProgress = null;
				SaveLoad.saveGameInProgress();
				// The game in progress is first cleared and saved, then a fresh GameInProgress is
				// built from the current stage's data before GameScreen opens.
				Settings.gameInProgress = new GameInProgress(Settings.allStageData[Settings.stageIndex]);
				game.setScreen(new GameScreen(game));
			}
		};
		returnToTheStageSelectionListener = new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				Assets.kettei.play();
				Settings.gameInProgress = null;
				SaveLoad.saveGameInProgress();
				game.setScreen(new StageSelectScreen(game));
			}
		};
		// no_button
		ButtonStyle noBtnStyle = new ButtonStyle();
		noBtnStyle.up = skin.getDrawable("01_dialog_no_off");
		noBtnStyle.down = skin.getDrawable("01_dialog_no_on");
		noBtn = new Button(noBtnStyle);
		noBtn.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				Assets.kettei.play();
				toggleDialogue(0);
			}
		});
		// yes_button
		ButtonStyle yesBtnStyle = new ButtonStyle();
		yesBtnStyle.up = skin.getDrawable("01_dialog_yes_off");
		yesBtnStyle.down = skin.getDrawable("01_dialog_yes_on");
		yesBtn = new Button(yesBtnStyle);
		
		// menu_buttons
		Skin menuSkin = new Skin();
		menuSkin.addRegions(atlas);
		menuButtons = new Button[5];
		menuButtons[0] = makeAButton("06_menu_menu_01", menuSkin, new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				Assets.kettei.play();
				toggleDialogue(1);
			}
		});
		// A non-null name marks button 0 as not yet highlighted; the first moveMenuCursor(0) swaps
		// its drawables and resets the name to null, and every later call with zero does nothing.
		menuButtons[0].setName("");
		menuButtons[1] = makeAButton("06_menu_menu_02", menuSkin, new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				Assets.kettei.play();
				toggleDialogue(2);
			}
		});
		menuButtons[2] = makeAButton("06_menu_menu_03", menuSkin, new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				Assets.kettei.play();
				toggleDialogue(3);
			}
		});
		menuButtons[3] = makeAButton("06_menu_menu_04", menuSkin, new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				Assets.kettei.play();
				game.setScreen(new OptionsScreen(game));
				OptionsScreen.previousScreen = OptionsScreen.SCREEN_MENU;
			}
		});
		menuButtons[4] = makeAButton("06_menu_menu_05", menuSkin, new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				Assets.kettei.play();
				game.setScreen(new HelpScreen(game));
			}
		});
		
		// cursor
		cursor = new Image(Assets.common.findRegion("g_opt_dialog_csr"));
		
		// titleTable
		titleTable = new Table();
		titleTable.setFillParent(true);
		titleTable.bottom();
		// Keys go through Utils.map. UP and DOWN move the cursor by -1 and +1, ENTER activates
		// the selected button, and BACK or LB act as back.
		titleTable.addListener(new InputListener() {
			public boolean keyDown(InputEvent event, int keycode) {
				int mappedKeycode = Utils.map(keycode);
				if (mappedKeycode == Utils.UP) {
					moveMenuCursor(-1);
				} else if (mappedKeycode == Utils.DOWN) {
					moveMenuCursor(1);
				} else if (mappedKeycode == Utils.ENTER) {
					// toggle() flips the button's checked state, which fires the ChangeListener
					// and so runs the same action as a tap.
					menuButtons[menuCursorIndex].toggle();
				} else if (mappedKeycode == Utils.BACK || mappedKeycode == Utils.LB) {
					onBackKey();
				}
				return super.keyDown(event, keycode);
			}
		});
		titleTable.add(returnButton).expandX().left().pad(10);
		// dialogTable
		dialogTable = new Table();
		dialogTable.setVisible(false);
		dialogTable.setFillParent(true);
		dialogText = new Image(atlas.findRegion("06_menu_dialog_01_" + Assets.locale));
		dialogTable.add(dialogText).colspan(2);
		dialogTable.row();
		dialogTable.add(noBtn).right().padRight(30);
		dialogTable.add(yesBtn).left().padLeft(30);
		// LEFT and RIGHT move between No and Yes, ENTER activates the selected one, and only
		// BACK acts as back here.
		dialogTable.addListener(new InputListener() {
			public boolean keyDown(InputEvent event, int keycode) {
				int mappedKeycode = Utils.map(keycode);
				if (mappedKeycode == Utils.LEFT) {
					moveDialogueCursor(-1);
				} else if (mappedKeycode == Utils.RIGHT) {
					moveDialogueCursor(1);
				} else if (mappedKeycode == Utils.ENTER) {
					if (dialogueCursorIndex == 0) {
						noBtn.toggle();
					} else {
						yesBtn.toggle();
					}
				} else if (mappedKeycode == Utils.BACK) {
					onBackKey();
				}
				return super.keyDown(event, keycode);
			}
		});
		// Creates mainTable and places the cursor on button 0; toggleDialogue and moveMenuCursor
		// dereference mainTable, so this must run before any input.
		onNewOrientation();
	}
	
	private void prevScreen() {
		Assets.kettei.play();
		game.setScreen(new GameScreen(game));
	}
	
	private Button makeAButton(String img, Skin skin, ChangeListener listener) {
		ButtonStyle style = new ButtonStyle();
		style.up = skin.getDrawable(img + "_off_" + Assets.locale);
		style.down = skin.getDrawable(img + "_on_" + Assets.locale);
		Button button = new Button(style);
		button.addListener(listener);
		return button;
	}
	
	private void toggleDialogue(int dialogType) {
		if (dialogType == 0) { // hide the dialogue
			dialogTable.setVisible(false);
			mainTable.setVisible(true);
			titleTable.setVisible(true);
			isDialogueShown = false;
			// Sends the cursor back to No, so the dialogue always reopens with No selected and
			// highlighted.
			if (dialogueCursorIndex == 1) {
				moveDialogueCursor(-1);
			}
			moveMenuCursor(0);
			game.stage.setKeyboardFocus(titleTable);
		} else { // show the dialogue
			titleTable.setVisible(false);
			mainTable.setVisible(false);
			dialogTable.setVisible(true);
			// All three actions are removed before one is added, so Yes never runs more than one
			// of them.
			yesBtn.removeListener(returnToTheTitleListener);
			yesBtn.removeListener(restartListener);
			yesBtn.removeListener(returnToTheStageSelectionListener);
			if (dialogType == 1) {
				yesBtn.addListener(returnToTheTitleListener);
				dialogText.setDrawable(returnToTheTitleImage.getDrawable());
			} else if (dialogType == 2) {
				yesBtn.addListener(restartListener);
				dialogText.setDrawable(restartImage.getDrawable());
			} else {
				yesBtn.addListener(returnToTheStageSelectionListener);
				dialogText.setDrawable(returnToTheStageSelectionImage.getDrawable());
			}
			isDialogueShown = true;
			moveDialogueCursor(0);
			// Key events go only to the focused actor, so focus decides which of the two keyDown
			// listeners handles keys.
			game.stage.setKeyboardFocus(dialogTable);
		}
	}
	
	@Override
	public void onNewOrientation() {
		game.stage.clear();
		game.stage.addActor(Assets.background);
		game.stage.addActor(titleTable);
		// A new table is made on each call and the stored one replaced, while titleTable and
		// dialogTable are reused with their state.
		mainTable = new Table();
		mainTable.setFillParent(true);
		if (NumberPlace.orientation == NumberPlace.PORTRAIT) {
			mainTable.defaults().space(70);
		} else {
			mainTable.defaults().space(40);
		}
		for (Button b : menuButtons) {
			mainTable.add(b);
			mainTable.row();
		}
		game.stage.addActor(mainTable);
		game.stage.addActor(dialogTable);
		if (isDialogueShown) {
			titleTable.setVisible(false);
			mainTable.setVisible(false);
			dialogTable.setVisible(true);
		}
		// Added last so the cursor is drawn above the buttons and the dialogue.
		game.stage.addActor(cursor);
		if (isDialogueShown) {
			game.stage.setKeyboardFocus(dialogTable);
			moveDialogueCursor(0);
		} else {
			game.stage.setKeyboardFocus(titleTable);
			moveMenuCursor(0);
		}
	}
	
	private void moveMenuCursor(final int dir) {
		mainTable.validate(); // so that getX() and getY() is valid
		// swap old button image
		ButtonStyle oldButtonStyle = menuButtons[menuCursorIndex].getStyle();
		Drawable oldUp = oldButtonStyle.up;
		// The old button is swapped back only on a real move, or the first time for an unmarked
		// button; a repeat call with zero leaves its highlight as is.
		if ((menuButtons[menuCursorIndex].getName() != null && dir == 0) || dir != 0) {
			oldButtonStyle.up = oldButtonStyle.down;
			oldButtonStyle.down = oldUp;
			menuButtons[menuCursorIndex].setName(null);
		}
		// move cursor
		menuCursorIndex = Utils.clampWrap(menuCursorIndex + dir, 0, menuButtons.length - 1);
		// The cursor sits left of the button by its own width, then shifts right by cursorDxs; a
		// button at x 200 with a 50-wide cursor at index 2 gives 200 - 50 + 70 = 220.
		cursor.setPosition(menuButtons[menuCursorIndex].getX() - cursor.getWidth() + cursorDxs[menuCursorIndex], menuButtons[menuCursorIndex].getY());
		// swap new button image
		if (dir != 0) {
			ButtonStyle newButtonStyle = menuButtons[menuCursorIndex].getStyle();
			Drawable newUp = newButtonStyle.up;
			newButtonStyle.up = newButtonStyle.down;
			newButtonStyle.down = newUp;
		}
	}
	
	private void moveDialogueCursor(final int dir) {
		dialogTable.validate(); // so that getX() and getY() is valid
		// swap old button image
		Button oldButton = dialogueCursorIndex == 1 ? yesBtn : noBtn;
		ButtonStyle oldButtonStyle = oldButton.getStyle();
		Drawable oldUp = oldButtonStyle.up;
		// The marker is inverted from the menu: an empty name means the button is already
		// highlighted, so a call with zero highlights No only on the first opening.
		if ((oldButton.getName() == null && dir == 0) || dir != 0) {
			oldButtonStyle.up = oldButtonStyle.down;
			oldButtonStyle.down = oldUp;
			oldButton.setName("");
		}
		// move cursor
		dialogueCursorIndex = Utils.clampWrap(dialogueCursorIndex + dir, 0, 1);
		Button newButton = dialogueCursorIndex == 1 ? yesBtn : noBtn;
		// Centred horizontally on the button's left edge, half its width on each side.
		cursor.setPosition(newButton.getX() - cursor.getWidth() / 2, newButton.getY());
		// swap new button image
		if (dir != 0) {
			ButtonStyle newButtonStyle = newButton.getStyle();
			Drawable newUp = newButtonStyle.up;
			newButtonStyle.up = newButtonStyle.down;
			newButtonStyle.down = newUp;
			// Marks the newly highlighted button, so a later call with zero does not swap it
			// again.
			newButton.setName("");
		}
	}
	
	@Override
	public void onBackKey() {
		if (isDialogueShown) {
			// Only this path plays the sound here, because prevScreen plays it itself.
			Assets.kettei.play();
			toggleDialogue(0);
		} else {
			prevScreen();
		}
	}
}
