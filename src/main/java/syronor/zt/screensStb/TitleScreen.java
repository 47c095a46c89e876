package syronor.zt.screensStb;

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
import syronor.zt.Utils;

public class TitleScreen extends ScreenAdapter implements NumberPlace.FancyScreen {
    public static final String TAG = "TitleScreen";
    
    private NumberPlace game;
    private TextureAtlas atlas;
    
    private Table touchMeTable;
    
    private Table footerTable;

    private Image dialogueTitle;
    private Button yesBtn;
    private Button noBtn;
    
    /**
     * Listener pairs are attached to the buttons only while a dialogue is open: continue and reset
     * for the saved-game dialogue, exit and close for the exit dialogue.
     */
    private ChangeListener continueListener;
    private ChangeListener exitListener;
    private ChangeListener resetListener;
    private ChangeListener closeDialogueListener;
    
    private Table dialogueTable;
    private Image cursor;
    /**
     * These keep the original images. Each button gets its own copy of its style, so
     * moveDialogueCursor can rewrite the button's up and down images and still restore them from
     * here.
     */
    private Button.ButtonStyle noBtnStyle;
    private Button.ButtonStyle yesBtnStyle;
    /**
     * 0 selects the no button and 1 the yes button, matching their column order in dialogueTable.
     */
    private int dialogueCursorIndex;
    
    private boolean isDialogueOn = false;
    /**
     * Decides which listener pair toggleDialogue attaches and later removes, so it must not change
     * while a dialogue is open.
     */
    private boolean isItExitDialogue = false;

    public TitleScreen(NumberPlace game) {
        this.game = game;
        
        Assets.playBGM(Assets.titleBGM);
        atlas = Assets.manager.get("titleScreen.atlas", TextureAtlas.class);
        
        ///Input actor
        touchMeTable = new Table();
        touchMeTable.setTouchable(Touchable.enabled);
        touchMeTable.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A saved game offers to continue or restart; without one the player goes straight
                // to stage selection with fresh indices.
                if (Settings.gameInProgress != null) {
                    isItExitDialogue = false;
                    toggleDialogue(true);
                } else {
                    nextScreen(false);
                }
                Assets.ido.play();
                // InputListener's default touchDown returns false, so this listener does not claim
                // the touch.
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        touchMeTable.setFillParent(true);
        
        touchMeTable.add(new Image(atlas.findRegion("01_title_logo_" + Assets.locale))).spaceBottom(Value.percentHeight(0.4f));
        touchMeTable.row();
        Image touch_me_image = new Image(atlas.findRegion("01_touch_screen_g"));
        // The prompt fades out and back in over 0.75 s each, a 1.5 s loop that repeats without
        // end.
        touch_me_image.addAction(Actions.forever(Actions.sequence(Actions.fadeOut(0.75f), Actions.fadeIn(0.75f))));
        touchMeTable.add(touch_me_image);
        
        // The synthetic touch is sent through the stage at screen point (100, 100), so it reaches
        // whichever touchable actor the stage's hit test finds there.
        touchMeTable.addListener(new InputListener(){
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                // any key other than back acts as a touch
                if (Utils.map(keycode) == Utils.BACK) onBackKey();
                else game.stage.touchDown(100, 100, 0, 0);
            return super.keyDown(event, keycode);
            }
        });
        
        ///Footer
        footerTable = new Table();
        footerTable.setFillParent(true);
        footerTable.bottom();
        footerTable.add(new Image(atlas.findRegion("01_copyright_" + Assets.locale))).expandX().bottom().padBottom(5);
        
        ///Dialogue
        dialogueTitle = new Image();
        // Yes in the saved-game dialogue: resumes the stored game.
        continueListener = new ChangeListener() {
            public void changed (ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                nextScreen(true);
            }
        };
        exitListener = new ChangeListener() {
            public void changed (ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                Gdx.app.exit();
            }
        };
        // No in the saved-game dialogue: discards the stored game, persists the empty state, then
        // starts fresh from stage selection.
        resetListener = new ChangeListener() {
            public void changed (ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                Settings.gameInProgress = null;
                SaveLoad.saveGameInProgress();
                
                nextScreen(false);
            }
        };
        closeDialogueListener = new ChangeListener() {
            public void changed (ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                toggleDialogue(false);
            }
        };
        dialogueTable = new Table();
        dialogueTable.addListener(new InputListener(){
            @Override
            public boolean keyDown (InputEvent event, int keycode) {
                int index = Utils.map(keycode);
                if (index == Utils.LEFT) {
                    moveDialogueCursor(-1);
                } else if (index == Utils.RIGHT) {
                    moveDialogueCursor(1);
                } else if (index == Utils.ENTER) {
                    // Enter fires the selected button. toggle flips its checked state, which fires
                    // the ChangeEvent handled by whichever listener is attached at that moment.
                    if (dialogueCursorIndex == 0) {
                        noBtn.toggle();
                    } else {
                        yesBtn.toggle();
                    }
                } else if (index == Utils.BACK) {
                    onBackKey();
                }
            return super.keyDown(event, keycode);
            }
        });
        dialogueTable.setFillParent(true);
        // The title spans both button columns; the row below holds no in column 0 and yes in
        // column 1.
        dialogueTable.add(dialogueTitle).colspan(2).padBottom(15);
        dialogueTable.row();
        cursor = new Image(Assets.common.findRegion("g_opt_dialog_csr"));
        Skin skin = new Skin();
        skin.addRegions(Assets.common);
        noBtnStyle = new Button.ButtonStyle();
        noBtnStyle.up = skin.getDrawable("01_dialog_no_off");
        noBtnStyle.down = skin.getDrawable("01_dialog_no_on");
        noBtn = new Button(new Button.ButtonStyle(noBtnStyle));
        dialogueTable.add(noBtn);
        yesBtnStyle = new Button.ButtonStyle();
        yesBtnStyle.up = skin.getDrawable("01_dialog_yes_off");
        yesBtnStyle.down = skin.getDrawable("01_dialog_yes_on");
        yesBtn = new Button(new Button.ButtonStyle(yesBtnStyle));
        dialogueTable.add(yesBtn);
        // Stays hidden until toggleDialogue(true) shows it.
        dialogueTable.setVisible(false);
        
        // Puts the tables on the stage and gives keyboard focus to the title table.
        onNewOrientation();
    }
    
    /**
     * Shows or hides the dialogue. Opening picks the title image and listener pair from
     * isItExitDialogue and preselects a button: the exit dialogue starts on no, the saved-game
     * dialogue on yes. Closing removes the pair chosen by the same flag, so both calls must see
     * the same value.
     */
    private void toggleDialogue(boolean value) {
        isDialogueOn = value;
        if (value) {
            touchMeTable.setVisible(false);
            footerTable.setVisible(false);

            if (isItExitDialogue) {
                dialogueTitle.setDrawable(new TextureRegionDrawable(atlas.findRegion("01_dialog_02_" + Assets.locale)));
                yesBtn.addListener(exitListener);
                noBtn.addListener(closeDialogueListener);
                // A delta of 0 - index lands the cursor on no whatever the current index; for
                // example, index 1 gives delta -1 and so index 0.
                moveDialogueCursor(0 - dialogueCursorIndex);
            } else {
                dialogueTitle.setDrawable(new TextureRegionDrawable(atlas.findRegion("01_dialog_01_" + Assets.locale)));
                yesBtn.addListener(continueListener);
                noBtn.addListener(resetListener);
                moveDialogueCursor(1 - dialogueCursorIndex);
            }

            dialogueTable.setVisible(true);
            game.stage.setKeyboardFocus(dialogueTable);
            // The cursor is a direct stage actor rather than a table cell, so it is added here and
            // removed on close; stage.clear in onNewOrientation also drops it.
            game.stage.addActor(cursor);
        } else {
            touchMeTable.setVisible(true);
            footerTable.setVisible(true);

            dialogueTable.setVisible(false);
            game.stage.setKeyboardFocus(touchMeTable);
            cursor.remove();
            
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
     * Moves the selection by delta, normalised by Utils.clampWrap into 0..1. The selected button
     * gets its up and down images swapped so it looks pressed at rest, and the other button gets
     * its normal pair back.
     */
    private void moveDialogueCursor(int delta) {
        // Forces the table layout so the button positions read below are current, even right after
        // the table is shown or re-laid out.
        dialogueTable.validate();
        dialogueCursorIndex += delta;
        dialogueCursorIndex = Utils.clampWrap(dialogueCursorIndex, 0, 1);
        
        Button btn;
        if (dialogueCursorIndex == 1) {
            btn = yesBtn;
            btn.getStyle().up = yesBtnStyle.down;
            btn.getStyle().down = yesBtnStyle.up;

            noBtn.getStyle().up = noBtnStyle.up;
            noBtn.getStyle().down = noBtnStyle.down;
        } else {
            btn = noBtn;
            btn.getStyle().up = noBtnStyle.down;
            btn.getStyle().down = noBtnStyle.up;

            yesBtn.getStyle().up = yesBtnStyle.up;
            yesBtn.getStyle().down = yesBtnStyle.down;
        }
        // Places the cursor on the selected button's row, shifted left by half its own width.
        cursor.setPosition(btn.getX() - cursor.getWidth() / 2, btn.getY());
    }

    /**
     * Resuming needs Settings.gameInProgress to be non-null. Only the continue listener passes
     * true, and it is attached only in the saved-game dialogue, which the touch handler opens only
     * when a saved game exists.
     */
    private void nextScreen(boolean resume_older_game) {
        if (resume_older_game){
            // Resuming restores the saved stage, level, page and stage cursor before the game
            // screen is built.
            Settings.stageIndex = Settings.gameInProgress.stageIndex;
            Settings.levelIndex = Settings.gameInProgress.levelIndex;
            Settings.pageIndex = Settings.gameInProgress.pageIndex;
            StageSelectScreen.cursorX = Settings.gameInProgress.cursorX;
            StageSelectScreen.cursorY = Settings.gameInProgress.cursorY;
            GameScreen.focus = GameScreen.FOCUS_FIELD;
            
            game.setScreen(new GameScreen(game));
        } else {
            // A fresh start resets level, page and stage cursor but leaves Settings.stageIndex
            // unchanged.
            Settings.levelIndex = 0;
            Settings.pageIndex = 0;
            StageSelectScreen.cursorX = StageSelectScreen.cursorY = 0;
            
            game.setScreen(new StageSelectScreen(game));
        }
    }
    
    @Override
    public void onNewOrientation() {
        // The stage is cleared, so every actor is added back in order: background at the bottom,
        // then title, footer, and the dialogue on top.
        game.stage.clear();
        game.stage.addActor(Assets.background);
        game.stage.addActor(touchMeTable);
        game.stage.addActor(footerTable);
        game.stage.addActor(dialogueTable);
        game.stage.setKeyboardFocus(touchMeTable);
        // Reopening the dialogue restores its keyboard focus and the cursor that the clear
        // removed.
        if (isDialogueOn) toggleDialogue(true);
    }

    @Override
    public void onBackKey() {
        if (isDialogueOn) {
            Assets.kettei.play();
            toggleDialogue(false);
        } else {
            isItExitDialogue = true;
            toggleDialogue(true);
        }
    };
}
