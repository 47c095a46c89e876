package syronor.zt.screensGara;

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
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import syronor.zt.Assets;
import syronor.zt.NumberPlace;
import syronor.zt.SaveLoad;
import syronor.zt.Settings;
import syronor.zt.Utils;

public class TitleScreen extends ScreenAdapter implements NumberPlace.FancyScreen {
    public static final String TAG = "TitleScreen";

    private NumberPlace game;
    private TextureAtlas atlas;
    private Table touchMeTable, footerTable;
    private Image dialogueTitle;
    /**
     * Kept as fields so toggleDialogue can remove exactly the listener instances it added to
     * yesBtn and noBtn. Continue mode uses continue on yes and reset on no; exit mode uses exit on
     * yes and closeDialogue on no.
     */
    private ChangeListener continueListener, exitListener, resetListener, closeDialogueListener;
    private Table dialogueTable;
    private Button noBtn, yesBtn;
    private Image cursor;

    /**
     * isDialogueOn decides what onBackKey does and lets onNewOrientation reopen the dialogue.
     * isItExitDialogue picks the title image and the listener pair.
     */
    private boolean isDialogueOn = false, isItExitDialogue = false;
    /**
     * 0 selects noBtn and 1 selects yesBtn; moveDialogueCursor passes the new value through
     * Utils.clampWrap with bounds 0 and 1.
     */
    private int dialogueCursorIndex;

    public TitleScreen(NumberPlace game) {
        this.game = game;

        Assets.playBGM(Assets.titleBGM);

        atlas = Assets.manager.get("titleScreen.atlas", TextureAtlas.class);

        touchMeTable = new Table();
        touchMeTable.setTouchable(Touchable.enabled);
        touchMeTable.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A saved puzzle triggers the question whether to continue it; without one the tap
                // starts fresh on stage select.
                if(Settings.gameInProgress != null) {
                    isItExitDialogue = false;
                    toggleDialogue(true);
                } else {
                    nextScreen(false);
                }
                Assets.ido.play();
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        touchMeTable.setFillParent(true);
        // The gap below the logo is 40% of the logo's own height.
        touchMeTable.add(new Image(atlas.findRegion("01_title_logo_" + Assets.locale))).spaceBottom(Value.percentHeight(0.4F));
        touchMeTable.row();
        Image touchMeText = new Image(atlas.findRegion("01_touch_screen_g"));
        // A 1.5 s blink cycle (0.75 s fade out, 0.75 s fade in) that repeats forever.
        touchMeText.addAction(Actions.forever(Actions.sequence(Actions.fadeOut(0.75F), Actions.fadeIn(0.75F))));
        touchMeTable.add(touchMeText);
        touchMeTable.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                int mappedKeycode = Utils.map(keycode);
                if (mappedKeycode == Utils.BACK) {
                    onBackKey();
                } else {
                    // Any other key feeds a synthetic touch at screen point (100, 100) into the
                    // stage, so the key press is handled like a tap at that point.
                    game.stage.touchDown(100, 100, 0, 0);
                }
                return super.keyDown(event, keycode);
            }
        });

        footerTable = new Table();
        footerTable.setFillParent(true);
        footerTable.bottom();
        footerTable.add(new Image(atlas.findRegion("01_copyright_" + Assets.locale))).expandX().right().bottom().padBottom(5F);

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
                Gdx.app.exit();
            }
        };
        // The discarded save is written out before leaving, so it is not offered again.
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
        dialogueTable.addListener(new InputListener(){
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                int mappedKeycode = Utils.map(keycode);
                if (mappedKeycode == Utils.LEFT) {
                    moveDialogueCursor(-1);
                } else if (mappedKeycode == Utils.RIGHT) {
                    moveDialogueCursor(1);
                } else if (mappedKeycode == Utils.ENTER) {
                    // Enter toggles the highlighted button's checked state. That fires its
                    // ChangeEvent and so runs whichever listener toggleDialogue attached to it.
                    if(dialogueCursorIndex == 0) noBtn.toggle();
                    else yesBtn.toggle();
                } else if (mappedKeycode == Utils.BACK) {
                    onBackKey();
                }
                return super.keyDown(event, keycode);
            }
        });
        dialogueTable.setFillParent(true);
        dialogueTable.add(dialogueTitle).colspan(2).padBottom(15F);
        dialogueTable.row();
        // The cursor is added to the stage, not to dialogueTable, and only while a dialogue is
        // open; moveDialogueCursor places it.
        cursor = new Image(Assets.common.findRegion("g_opt_dialog_csr"));

        Skin skin = new Skin();
        skin.addRegions(Assets.common);

        // Each button gets its own ButtonStyle because moveDialogueCursor swaps up and down in
        // place; a shared style would highlight both buttons at once.
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
        buttonStyle.up = skin.getDrawable("01_dialog_no_off");
        buttonStyle.down = skin.getDrawable("01_dialog_no_on");
        noBtn = new Button(buttonStyle);
        dialogueTable.add(noBtn);

        buttonStyle = new Button.ButtonStyle();
        buttonStyle.up = skin.getDrawable("01_dialog_yes_off");
        buttonStyle.down = skin.getDrawable("01_dialog_yes_on");
        yesBtn = new Button(buttonStyle);
        dialogueTable.add(yesBtn);
        dialogueTable.setVisible(false);

        // The first build of the stage; the same method runs again on each orientation change.
        onNewOrientation();
    }

    private void toggleDialogue(boolean toggle) {
        isDialogueOn = toggle;
        if (toggle) {
            touchMeTable.setVisible(false);
            footerTable.setVisible(false);
            if(isItExitDialogue) {
                dialogueTitle.setDrawable(new TextureRegionDrawable(
                        atlas.findRegion("01_dialog_02_" + Assets.locale)));
                yesBtn.addListener(exitListener);
                noBtn.addListener(closeDialogueListener);
                // The exit dialogue starts on no (index 0) and the continue dialogue on yes (index
                // 1). Passing target minus current index either highlights in place (0) or moves
                // by one, e.g. from index 0 the continue dialogue passes 1.
                moveDialogueCursor(0 - dialogueCursorIndex);
            } else {
                dialogueTitle.setDrawable(new TextureRegionDrawable(
                        atlas.findRegion("01_dialog_01_" + Assets.locale)));
                yesBtn.addListener(continueListener);
                noBtn.addListener(resetListener);
                moveDialogueCursor(1 - dialogueCursorIndex);
            }
            dialogueTable.setVisible(true);
            // Focus goes to dialogueTable so its keyDown listener receives the arrows, Enter and
            // back.
            game.stage.setKeyboardFocus(dialogueTable);
            game.stage.addActor(cursor);
        } else {
            touchMeTable.setVisible(true);
            footerTable.setVisible(true);
            dialogueTable.setVisible(false);
            game.stage.setKeyboardFocus(touchMeTable);
            cursor.remove();
            // The flag still holds the value used when opening, so the pair removed matches the
            // pair added.
            if(isItExitDialogue) {
                yesBtn.removeListener(exitListener);
                noBtn.removeListener(closeDialogueListener);
            } else {
                yesBtn.removeListener(continueListener);
                noBtn.removeListener(resetListener);
            }
        }
    }

    /**
     * Highlights by swapping the up and down drawables of the selected button's style. A button's
     * name is "" while it shows the highlight and null while it does not. A nonzero direction swaps
     * the old button back if it is highlighted, moves, then swaps the new one. Direction 0 swaps
     * the current button only while it is not highlighted.
     */
    private void moveDialogueCursor(int direction) {
        // Lays out the table first so the button positions read below are current.
        dialogueTable.validate();
        Button button = dialogueCursorIndex == 1 ? yesBtn : noBtn;
        Button.ButtonStyle style = button.getStyle();
        Drawable drawable = style.up;
        if ((button.getName() == null && direction == 0) || (button.getName() != null && direction != 0)) {
            style.up = style.down;
            style.down = drawable;
            button.setName(direction == 0 ? "" : null);
        }
        // Example: from index 0 with direction 1, noBtn is swapped back only if its name marks it
        // highlighted. The index then becomes 1, the cursor moves to yesBtn, and yesBtn is swapped
        // to show its down drawable.
        dialogueCursorIndex = Utils.clampWrap(dialogueCursorIndex + direction, 0, 1);
        button = dialogueCursorIndex == 1 ? yesBtn : noBtn;
        // Centres the cursor horizontally on the selected button's left edge, level with its
        // bottom.
        cursor.setPosition(button.getX() - (cursor.getWidth() / 2), button.getY());
        if (direction != 0) {
            style = button.getStyle();
            drawable = style.up;
            style.up = style.down;
            style.down = drawable;
            button.setName("");
        }
    }

    private void nextScreen(boolean resume) {
        if (resume) {
            // Resuming copies the saved stage, level, page and stage-select cursor back into
            // shared state before opening the puzzle. This needs Settings.gameInProgress to be
            // non-null, which holds because only the continue dialogue reaches this path.
            Settings.stageIndex = Settings.gameInProgress.stageIndex;
            Settings.levelIndex = Settings.gameInProgress.levelIndex;
            Settings.pageIndex = Settings.gameInProgress.pageIndex;
            StageSelectScreen.cursorIndex = Settings.gameInProgress.cursorIndex;
            StageSelectScreen.cursorX = Settings.gameInProgress.cursorX;
            StageSelectScreen.cursorY = Settings.gameInProgress.cursorY;
            game.setScreen(new GameScreen(game));
        } else {
            // A fresh start zeroes level, page and cursor but leaves Settings.stageIndex as it is.
            Settings.levelIndex = 0;
            Settings.pageIndex = 0;
            StageSelectScreen.cursorIndex = 0;
            StageSelectScreen.cursorY = 0;
            StageSelectScreen.cursorX = 0;
            game.setScreen(new StageSelectScreen(game));
        }
    }

    @Override
    public void onNewOrientation() {
        // Clearing also drops the cursor, so an open dialogue is toggled on again below to put it
        // back and retake focus. Actors are re-added back to front, with the background first.
        game.stage.clear();
        game.stage.addActor(Assets.background);
        game.stage.addActor(touchMeTable);
        game.stage.addActor(footerTable);
        game.stage.addActor(dialogueTable);
        game.stage.setKeyboardFocus(touchMeTable);
        if (isDialogueOn) {
            toggleDialogue(true);
        }
    }

    @Override
    public void onBackKey() {
        // Back closes an open dialogue of either kind; otherwise it opens the exit dialogue.
        if (isDialogueOn) {
            Assets.kettei.play();
            toggleDialogue(false);
        } else {
            isItExitDialogue = true;
            toggleDialogue(true);
        }
    }
}
