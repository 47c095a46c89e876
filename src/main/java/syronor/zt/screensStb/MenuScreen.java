/*
 * Drives the in-game pause menu: six stacked buttons that resume the game, open a yes/no
 * confirmation for going to the title, restarting, or going to stage selection, or open the
 * options or help screens. Keyboard input reaches whichever table holds focus. Enter toggles the
 * highlighted button, which fires its ChangeListener. Back closes the dialogue or resumes play,
 * and other keys go to processMove. Highlighting is done by swapping a button style's up and down
 * drawables, so toggleButtonStyle must be called exactly once to clear the old highlight and once
 * to set the new one. A single yes button is reused for all three confirmations, with its action
 * listener swapped each time the dialogue opens.
 */
package syronor.zt.screensStb;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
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
     * Static, so the highlighted menu entry is kept between separate MenuScreen instances; the
     * constructor highlights whatever index it already holds.
     */
    public static int cursorIndex;

    /**
     * Horizontal offset of the cursor for each of the six menu buttons, in menuButtons order;
     * setCursor subtracts 40, so button 0 puts the cursor at x = 50 and button 1 at x = -30.
     */
    private static final int[] cursorDxs = {90, 10, 60, 70, 110, 135};
    private NumberPlace game;
    private Image cursor, dialogueCursor, dialogText;
    private Image returnToTheTitleImage, restartImage, returnToTheStageSelectionImage;
    private Button[] menuButtons;
    private Table mainTable, dialogTable;
    private ChangeListener returnToTheTitleListener, restartListener,
            returnToTheStageSelectionListener;
    private Button noBtn, yesBtn;
    private boolean isDialogueShown = false;
    /**
     * 0 selects the no button and 1 the yes button; only meaningful while isDialogueShown is true.
     */
    private int dialogueCursorIndex = 0;

    public MenuScreen(NumberPlace game) {
        this.game = game;
        game.stage.clear();
        game.stage.addActor(Assets.background);
        Assets.playBGM(Assets.menuBGM);

        TextureAtlas atlas = Assets.manager.get("menuScreen.atlas", TextureAtlas.class);
        Skin skin = new Skin();
        skin.addRegions(Assets.common);
        skin.addRegions(atlas);

        returnToTheTitleListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                // Unlike restart and stage selection, this path keeps Settings.gameInProgress, so
                // the current game is saved before leaving.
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
                // Clearing the game before saving wipes the stored in-progress game; a fresh
                // GameInProgress for the same stageIndex is then created for the new GameScreen.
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

        Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
        // The no button's up and down drawables are the reverse of the yes button's. The dialogue
        // cursor starts on no, so no begins highlighted and yes plain without calling
        // toggleButtonStyle.
        buttonStyle.up = skin.getDrawable("01_dialog_no_on");
        buttonStyle.down = skin.getDrawable("01_dialog_no_off");
        noBtn = new Button(buttonStyle);
        noBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                toggleDialogue(0);
            }
        });
        buttonStyle = new Button.ButtonStyle();
        buttonStyle.up = skin.getDrawable("01_dialog_yes_off");
        buttonStyle.down = skin.getDrawable("01_dialog_yes_on");
        // No listener is added here; toggleDialogue attaches the action that matches the chosen
        // menu entry.
        yesBtn = new Button(buttonStyle);

        // Index 0 resumes the game, 1 to 3 open a confirmation dialogue whose option number equals
        // the index, 4 opens options and 5 opens help.
        menuButtons = new Button[6];
        menuButtons[0] = makeAButton("05_menu_menu_06", skin, new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                prevScreen();
            }
        });
        menuButtons[1] = makeAButton("06_menu_menu_01", skin, new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                toggleDialogue(1);
            }
        });
        menuButtons[1].setName("");
        menuButtons[2] = makeAButton("06_menu_menu_02", skin, new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                toggleDialogue(2);
            }
        });
        menuButtons[3] = makeAButton("06_menu_menu_03", skin, new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                toggleDialogue(3);
            }
        });
        menuButtons[4] = makeAButton("06_menu_menu_04", skin, new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                game.setScreen(new OptionsScreen(game));
                // Records the menu as the screen OptionsScreen should go back to.
                OptionsScreen.previousScreen = OptionsScreen.SCREEN_MENU;
            }
        });
        menuButtons[5] = makeAButton("06_menu_menu_05", skin, new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                game.setScreen(new HelpScreen(game));
            }
        });

        cursor = new Image(Assets.common.findRegion("g_opt_csr"));
        dialogueCursor = new Image(Assets.common.findRegion("g_opt_dialog_csr"));
        dialogueCursor.setPosition(-30, 0);
        noBtn.addActor(dialogueCursor);

        // With isDialogueShown still false this highlights menuButtons[cursorIndex], and setCursor
        // then places the arrow on it.
        toggleButtonStyle();
        setCursor();

        dialogTable = new Table();
        dialogTable.setVisible(false);
        dialogTable.setFillParent(true);
        dialogText = new Image(atlas.findRegion("06_menu_dialog_01_" + Assets.locale));

        dialogTable.add(dialogText).colspan(2);
        dialogTable.row();
        dialogTable.add(noBtn).right().padRight(30);
        dialogTable.add(yesBtn).left().padLeft(30);

        dialogTable.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                int command = Utils.map(keycode);
                // Enter toggles whichever dialogue button holds the cursor, firing its
                // ChangeListener as if it had been clicked.
                if (command == Utils.ENTER) {
                    if (dialogueCursorIndex == 0) {
                        noBtn.toggle();
                    } else {
                        yesBtn.toggle();
                    }
                } else if (command == Utils.BACK) {
                    onBackKey();
                } else {
                    processMove(command);
                }

                return super.keyDown(event, keycode);
            }
        });

        mainTable = new Table();
        mainTable.setFillParent(true);
        mainTable.defaults().space(30);

        mainTable.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                int command = Utils.map(keycode);
                if (command == Utils.ENTER) {
                    menuButtons[cursorIndex].toggle();
                } else if (command == Utils.BACK) {
                    onBackKey();
                } else {
                    processMove(command);
                }
                return super.keyDown(event, keycode);
            }
        });
        // Builds the menu rows, adds both tables to the stage and gives keyboard focus to the menu
        // table.
        onNewOrientation();
    }

    /**
     * Returns to play by creating a new GameScreen; Settings.gameInProgress is left as it was.
     */
    private void prevScreen() {
        Assets.kettei.play();
        game.setScreen(new GameScreen(game));
    }

    private Button makeAButton(String imageName, Skin skin, ChangeListener l) {
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
        // Button images are looked up as name plus _off_ or _on_ plus the locale, so every menu
        // image must exist in the skin for each locale.
        buttonStyle.up = skin.getDrawable(imageName + "_off_" + Assets.locale);
        buttonStyle.down = skin.getDrawable(imageName + "_on_" + Assets.locale);

        Button button = new Button(buttonStyle);
        button.addListener(l);
        return button;
    }

    /**
     * Option 0 closes the dialogue; 1, 2 and 3 open it for the title, restart and stage-selection
     * actions.
     */
    private void toggleDialogue(int option) {
        if (option == 0) {
            dialogTable.setVisible(false);
            mainTable.setVisible(true);
            // This runs while isDialogueShown is still true, so the move is applied to the
            // dialogue cursor. It puts the highlight and cursor back on no so the next dialogue
            // opens in its starting state.
            if (dialogueCursorIndex == 1) {
                processMove(Utils.LEFT);
            }
            isDialogueShown = false;
            setFocus();
        } else {
            mainTable.setVisible(false);
            dialogTable.setVisible(true);
            // Every possible action listener is removed before one is added, so yes never triggers
            // more than one action even after several openings.
            yesBtn.removeListener(returnToTheTitleListener);
            yesBtn.removeListener(restartListener);
            yesBtn.removeListener(returnToTheStageSelectionListener);
            if (option == 1) {
                yesBtn.addListener(returnToTheTitleListener);
                dialogText.setDrawable(returnToTheTitleImage.getDrawable());
            } else if (option == 2) {
                yesBtn.addListener(restartListener);
                dialogText.setDrawable(restartImage.getDrawable());
            } else {
                yesBtn.addListener(returnToTheStageSelectionListener);
                dialogText.setDrawable(returnToTheStageSelectionImage.getDrawable());
            }
            isDialogueShown = true;
            setFocus();
        }
    }

    @Override
    public void onNewOrientation() {
        // Clearing the stage also drops keyboard focus, so setFocus is needed at the end for key
        // input to reach a table again.
        game.stage.clear();
        game.stage.addActor(Assets.background);
        // The rows are rebuilt from the same button objects, so cursor, highlight and any open
        // dialogue survive the rebuild.
        mainTable.clearChildren();
        for (Button b : menuButtons) {
            mainTable.add(b);
            mainTable.row();
        }
        game.stage.addActor(mainTable);
        game.stage.addActor(dialogTable);
        if (isDialogueShown) {
            mainTable.setVisible(false);
            dialogTable.setVisible(true);
        }
        setFocus();
    }

    private void processMove(int move) {
        // UP and DOWN move the menu cursor, LEFT and RIGHT move the dialogue cursor
        int dx = 0, dy = 0;
        switch (move) {
            case Utils.UP:
                dy = -1;
                break;
            case Utils.DOWN:
                dy = 1;
                break;
            case Utils.LEFT:
                dx = -1;
                break;
            case Utils.RIGHT:
                dx = 1;
                break;
        }
        // Unhighlights the current button, moves, then highlights the new one. A command other
        // than a direction leaves both deltas at 0, so the two toggles cancel out.
        toggleButtonStyle();
        if (isDialogueShown) {
            // While the dialogue is shown, only the dialogue cursor moves and dy is ignored.
            dialogueCursorIndex = Utils.clampWrap(dialogueCursorIndex + dx, 0, 1);
        } else {
            cursorIndex = Utils.clampWrap(cursorIndex + dy, 0, menuButtons.length - 1);
        }
        toggleButtonStyle();
        setCursor();
    }

    /**
     * Swaps up and down in the style object the button holds. Calling it twice on the same button
     * restores the original look, so every call must be paired with the other around any cursor
     * change.
     */
    private void toggleButtonStyle() {
        Button.ButtonStyle buttonStyle;
        if (isDialogueShown) {
            buttonStyle = (dialogueCursorIndex == 0 ? noBtn : yesBtn).getStyle();
        } else {
            buttonStyle = menuButtons[cursorIndex].getStyle();
        }
        Drawable temp = buttonStyle.up;
        buttonStyle.up = buttonStyle.down;
        buttonStyle.down = temp;
    }

    private void setCursor() {
        if (isDialogueShown) {
            if (dialogueCursorIndex == 0) {
                // In scene2d, adding an actor to a new parent removes it from its old one, so the
                // single cursor image moves instead of being copied.
                noBtn.addActor(dialogueCursor);
            } else {
                yesBtn.addActor(dialogueCursor);
            }
        } else {
            cursor.setPosition(cursorDxs[cursorIndex] - 40, 0);
            menuButtons[cursorIndex].addActor(cursor);
        }
    }

    private void setFocus() {
        if (isDialogueShown) {
            // Only the focused table's keyDown listener gets key events, so focus follows
            // whichever table is visible.
            game.stage.setKeyboardFocus(dialogTable);
        } else {
            game.stage.setKeyboardFocus(mainTable);
        }
    }

    @Override
    public void onBackKey() {
        // Back first closes an open dialogue; only with no dialogue shown does it leave the menu
        // and resume the game.
        if (isDialogueShown) {
            Assets.kettei.play();
            toggleDialogue(0);
        } else {
            prevScreen();
        }
    }
}
