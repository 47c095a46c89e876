/*
 * Builds the stage-selection screen: it lists the current level's stages ten per page, lets the
 * player switch level and page, and starts a game on the chosen stage. The constructor builds a
 * root table (title, level indicator, stage grid, page counter) and a bottom controls table.
 * onNewOrientation then puts both on game.stage and calls calculatePageCount and showPage.
 * showPage rebuilds the stage buttons and a 3x5 btnMatrix: two rows of stage slots, then a row of
 * control buttons. Keys move the static cursorX/cursorY through that matrix, and the selected cell
 * is marked by swapping its up and down drawables. Level and page live in Settings.
 */
package syronor.zt.screensStb;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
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
import syronor.zt.entities.StageData;
import syronor.zt.entities.StageRecord;

public class StageSelectScreen extends ScreenAdapter implements NumberPlace.FancyScreen {
    public static final String TAG = StageSelectScreen.class.getSimpleName();
    /**
     * Row and column into btnMatrix, where row 2 is the controls row; being static, they keep
     * their values when a new instance of this screen is built, and newGame copies them into the
     * game in progress.
     */
    public static int cursorY;
    public static int cursorX;

    private NumberPlace game;
    /**
     * Ten stages fill exactly the first two rows of the five-column cursor matrix.
     */
    private static final int STAGES_PER_PAGE = 10;
    private int pageCount;
    private TextureAtlas atlas;
    private Button.ButtonStyle stageButtonStyle;
    /**
     * Buttons of the current page, indexed by position on the page; trailing slots stay null when
     * the page has fewer than ten stages.
     */
    private Button[] stages;

    private Button[][] btnMatrix;
    /**
     * Appended to the clear/new box region names in constructStageButton; onNewOrientation sets it
     * before showPage needs it.
     */
    private String labelPostfix;
    private static final int MATRIX_ROWS = 3;
    private static final int MATRIX_COLS = 5;

    private Table rootTable;
    private Button optionsBtn;
    private HorizontalGroup level;
    private Table stageTable;
    private HorizontalGroup pagination;
    private Button nextPageBtn;
    private Button prevPageBtn;
    private Table controlsTable;
    private Button levelBtn;

    public StageSelectScreen(NumberPlace game) {
        this.game = game;
        Assets.playBGM(Assets.menuBGM);
        this.atlas = Assets.manager.get("selectStageScreen.atlas", TextureAtlas.class);

        // A skin over the atlas regions lets buttons and drawables be looked up by region name.
        Skin skin = new Skin();
        skin.addRegions(atlas);
        Image titleImage = new Image(atlas.findRegion("02_stage_select_title"));
        level = new HorizontalGroup();
        optionsBtn = Utils.makeLocalizedButton(skin, "02_option_bt");
        optionsBtn.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                toTheOptions();
            }
        });
        Image labelImage = new Image(Assets.common.findRegion("03_level"));
        level.space(5f);
        stageTable = new Table();
        stageTable.defaults().space(5f);
        Image pageImage = new Image(atlas.findRegion("g_sl_page_n"));
        pagination = new HorizontalGroup();
        prevPageBtn = Utils.makeLocalizedButton(skin, "02_prev_bt");
        prevPageBtn.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                changePage(-1);
            }
        });
        nextPageBtn = Utils.makeLocalizedButton(skin, "02_next_bt");
        nextPageBtn.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                changePage(+1);
            }
        });
        levelBtn = Utils.makeLocalizedButton(skin, "02_lv_bt");
        levelBtn.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                changeLevelAllStages();
            }
        });

        rootTable = new Table();
        rootTable.setFillParent(true);
        rootTable.add(titleImage).colspan(2).padBottom(30f); 
        rootTable.row();
        rootTable.add(labelImage).right();
        rootTable.add(level).left();
        rootTable.row();
        rootTable.add(stageTable).colspan(2).padTop(15f).padBottom(10f);
        rootTable.row().padBottom(10f);
        rootTable.add(pageImage).right();
        rootTable.add(pagination).left();
        rootTable.row();
        // Two empty fixed-size cells add a 98-pixel-high last row below the page counter.
        rootTable.add().size(98f, 98f).left();
        rootTable.add().size(98f, 98f).right();

        controlsTable = new Table();
        controlsTable.setFillParent(true);
        // Fills the same parent as rootTable but aligns its single row to the bottom, so the four
        // controls sit under the grid layout.
        controlsTable.bottom().defaults().space(10f).padBottom(10f);
        controlsTable.add(levelBtn).padLeft(10f);
        controlsTable.add(prevPageBtn).expandX().left();
        controlsTable.add(nextPageBtn).expandX().right();
        controlsTable.add(optionsBtn).padRight(10f);

        // Template only: showPage gives every stage button its own copy, so swapping up/down on
        // one selected button leaves the others unchanged.
        stageButtonStyle = new Button.ButtonStyle();
        stageButtonStyle.up = skin.getDrawable("g_sl_box_wide_off");
        stageButtonStyle.down = skin.getDrawable("g_sl_box_wide_on");
        showLevel(Assets.common, "03_level");
        onNewOrientation();
        // showPage highlights only when the cursor is off the controls row, because control
        // buttons are the same instances across pages and toggling them on every page change would
        // flip them back; for a cursor starting on row 2 the highlight is applied once here.
        if (StageSelectScreen.cursorY == 2) {
            toggleButtonStyle();
        }
    }

    private void toTheOptions() {
        Assets.kettei.play();
        game.setScreen(new OptionsScreen(game));
        OptionsScreen.previousScreen = OptionsScreen.SCREEN_STAGE_SELECTION;
    }

    private void newGame(StageData stageData) {
        Assets.kettei.play();
        // Stores this screen's level, page and cursor position in the new game, then resets the
        // game screen's static focus and cursor to (1,1) before building it.
        Settings.gameInProgress = new GameInProgress(stageData);
        Settings.gameInProgress.levelIndex = Settings.levelIndex;
        Settings.gameInProgress.pageIndex = Settings.pageIndex;
        Settings.gameInProgress.cursorX = StageSelectScreen.cursorX;
        Settings.gameInProgress.cursorY = StageSelectScreen.cursorY;
        Settings.isMemoOff = true;
        GameScreen.focus = GameScreen.FOCUS_FIELD;
        GameScreen.cursorY = 1;
        GameScreen.cursorX = 1;
        game.setScreen(new GameScreen(game));
    }

    private void changePage(int step) {
        Assets.kettei.play();
        // Keeps the page index within 0..pageCount-1 via Utils.clampWrap.
        Settings.pageIndex = Utils.clampWrap(Settings.pageIndex + step, 0, pageCount - 1);
        showPage();
    }

    private void changeLevelAllStages() {
        Assets.kettei.play();
        // Each level can have a different stage count, so pages are recounted; e.g. page index 2
        // of 3 moves to a level with 12 stages, giving 2 pages, so the index falls back to 0.
        Settings.changeLevel(1);
        showLevel(Assets.common, "03_level");
        calculatePageCount();
        if (Settings.pageIndex >= pageCount) {
            Settings.pageIndex = 0;
        }
        showPage();
    }

    private void showLevel(TextureAtlas commonAtlas, String labelPrefix) {
        // Adds four "off" images and then inserts the "on" image at levelIndex, giving five
        // images; e.g. levelIndex 2 gives off, off, on, off, off.
        level.clear();
        for (int i = 0; i < 4; i++) {
            level.addActor(new Image(commonAtlas.findRegion(labelPrefix + "_off")));
        }
        level.addActorAt(Settings.levelIndex, new Image(commonAtlas.findRegion(labelPrefix + "_on")));
    }

    private void calculatePageCount() {
        int stageCount = 0;
        for (int i = 0; i < Settings.allStageDataCount; i++) {
            StageData stageData = Settings.allStageData[i];
            if (stageData.level == Settings.levelIndex) {
                stageCount++;
            }
        }
        // Rounds up so a partial page counts: 23 stages give 2.3, so 3 pages; 20 give 2; none give
        // 0.
        pageCount = MathUtils.ceil(stageCount / (float)STAGES_PER_PAGE);
    }

    private void showPage() {
        // totalIndex counts only stages of the current level, in allStageData order; those with
        // totalIndex in [start, end) go into stages, e.g. page index 1 takes totalIndex 10..19
        // into stages[0..9].
        int startIndex = Settings.pageIndex * STAGES_PER_PAGE;
        int endIndex = startIndex + STAGES_PER_PAGE;
        stageTable.clear();
        stages = new Button[STAGES_PER_PAGE];
        int totalIndex = 0;
        for (int stageIndex = 0; stageIndex < Settings.allStageDataCount; stageIndex++) {
            StageData stageData = Settings.allStageData[stageIndex];
            if (stageData.level == Settings.levelIndex) {
                if (totalIndex >= startIndex && totalIndex < endIndex) {
                    Button stageButton = new Button(new Button.ButtonStyle(stageButtonStyle));
                    // totalIndex is the number shown on the button; stageIndex is the position in
                    // allStageData, used for records, new flags and launching.
                    constructStageButton(stageButton, totalIndex, stageIndex); 
                    stages[totalIndex - startIndex] = stageButton;
                }
                totalIndex++;
            }
        }

        btnMatrix = new Button[MATRIX_ROWS][MATRIX_COLS];
        // Lays the ten slots out as two rows of five; an empty slot gets a placeholder cell sized
        // like stages[0], which the page's first stage always fills, and stays null in btnMatrix
        // so cursor moves skip it.
        for (int stageIndex = 0, row = 0, col = 0; stageIndex < STAGES_PER_PAGE; stageIndex++, col++) {
            Button stageButton = stages[stageIndex];
            if (stageButton == null) {
                stageTable.add().size(stages[0].getWidth(), stages[0].getHeight());
            } else {
                stageTable.add(stageButton);
            }
            btnMatrix[row][col] = stages[stageIndex];
            // After every fifth slot a new table row starts; col is set to -1 so the loop's col++
            // brings it back to 0.
            if ((stageIndex + 1) % MATRIX_COLS == 0) {
                stageTable.row();
                row++;
                col = -1;
            }
        }
        // bottom row of the cursor matrix holds the control buttons
        btnMatrix[2][0] = levelBtn;
        btnMatrix[2][1] = prevPageBtn;
        // The middle cell stays empty, so moving along the bottom row jumps from prevPageBtn
        // straight to nextPageBtn.
        btnMatrix[2][2] = null;
        btnMatrix[2][3] = nextPageBtn;
        btnMatrix[2][4] = optionsBtn;
        // A new page can leave the old cursor on an empty slot, e.g. column 4 of row 1 when the
        // page has only three stages; the cursor then goes back to the top-left.
        if (btnMatrix[cursorY][cursorX] == null) {
            cursorY = 0;
            cursorX = 0;
        }
        if (cursorY != 2) {
            toggleButtonStyle();
        }

        // The shown page number is the index plus one, joined to the page count by a slash and
        // drawn as digit images.
        String pageText = Utils.pad2(Settings.pageIndex + 1) + "/" + Utils.pad2(pageCount);
        Utils.stringOfDigits(pagination, pageText, "03_time", Assets.common);
    }

    private void constructStageButton(Button stageButton, int totalIndex, final int stageIndex) {
        stageButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // isNewFlags holds one character per entry of allStageData; the one at stageIndex
                // is replaced with NOT_NEW and saved before the game starts.
                Settings.stageIndex = stageIndex;
                String isNewFlags = Settings.isNewFlags;
                Settings.isNewFlags = isNewFlags.substring(0, stageIndex) + Settings.NOT_NEW + isNewFlags.substring(stageIndex + 1, isNewFlags.length());
                SaveLoad.saveNewStatus();
                newGame(Settings.allStageData[stageIndex]);
            }
        });
        StageRecord stageRecord = Settings.allStageRecords[stageIndex];
        Image boxImage = null;
        // A cleared box (any stars) takes precedence over the new box; with neither, no overlay is
        // added.
        if (stageRecord.stars > 0) {
            boxImage = new Image(atlas.findRegion("g_sl_box_clear" + labelPostfix));
        } else if (Settings.isNewFlags.charAt(stageIndex) == Settings.NEW) {
            boxImage = new Image(atlas.findRegion("g_sl_box_new" + labelPostfix));
        }
        Image stageImage = new Image(atlas.findRegion("g_sl_stage_n"));
        HorizontalGroup stageDigits = new HorizontalGroup();
        Utils.stringOfDigits(stageDigits, Utils.pad2(totalIndex + 1), "g_sl_bt", atlas);
        Image lbImage = new Image(atlas.findRegion("g_sl_bt_n"));
        Image trImage = new Image(atlas.findRegion("g_sl_tr_n"));
        HorizontalGroup timeDigits = new HorizontalGroup();
        // Best time from the stage record, as hours:minutes:seconds.
        String timeText = Utils.pad2(stageRecord.hours) + ":" + Utils.pad2(stageRecord.minutes) + ":" + Utils.pad2(stageRecord.seconds);
        Utils.stringOfDigits(timeDigits, timeText, "g_sl_bt", atlas);
        HorizontalGroup starGroup = new HorizontalGroup();
        // Always three star images: region index 1 for each earned star, 0 for the rest; e.g. 2
        // stars give filled, filled, empty.
        for (int i = 0; i < 3; i++) {
            if (i < stageRecord.stars) {
                starGroup.addActor(new Image(atlas.findRegion("g_sl_tr", 1)));
            } else {
                starGroup.addActor(new Image(atlas.findRegion("g_sl_tr", 0)));
            }
        }
        // Both branches build the same rows; with an overlay, trophy and stars share one
        // nested-table cell, and the box image is added as a free actor at (112, 2) outside the
        // table layout.
        if (boxImage != null) {
            Actor spacer = new Actor();
            spacer.setSize(5f, 28f);
            // Each insert goes to the front, so the result reads stage label, spacer, number
            // digits.
            stageDigits.addActorAt(0, spacer);
            stageDigits.addActorAt(0, stageImage);
            stageButton.add(stageDigits);
            stageButton.row().padTop(10f);
            stageButton.add(lbImage);
            stageButton.row().padTop(3f);
            stageButton.add(timeDigits);
            stageButton.row().padTop(10f);
            Table layeredTable = new Table();
            layeredTable.add(trImage);
            layeredTable.row();
            layeredTable.add(starGroup);
            stageButton.add(layeredTable);
            stageButton.row();
            boxImage.setPosition(112f, 2f);
            stageButton.addActor(boxImage);
        } else {
            Actor spacer = new Actor();
            spacer.setSize(5f, 28f);
            stageDigits.addActorAt(0, spacer);
            stageDigits.addActorAt(0, stageImage);
            stageButton.add(stageDigits);
            stageButton.row().padTop(10f);
            stageButton.add(lbImage);
            stageButton.row().padTop(3f);
            stageButton.add(timeDigits);
            stageButton.row().padTop(10f);
            stageButton.add(trImage);
            stageButton.row();
            stageButton.add(starGroup);
        }
    }

    @Override
    public void onNewOrientation() {
        // Rebuilds the whole stage: background first, then recount and redraw the current page,
        // then the two tables.
        game.stage.clear();
        game.stage.addActor(Assets.background);
        labelPostfix = "_wide";
        calculatePageCount();
        showPage();
        game.stage.setKeyboardFocus(rootTable);
        rootTable.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                // ENTER calls toggle on the button under the cursor, which changes its checked
                // state and fires the same ChangeListener a click would.
                int action = Utils.map(keycode);
                if (action >= Utils.UP && action <= Utils.RIGHT) {
                    Assets.ido.play();
                    processMove(action);
                } else if (action == Utils.ENTER) {
                    btnMatrix[cursorY][cursorX].toggle();
                } else if (action == Utils.BACK) {
                    onBackKey();
                }
                return super.keyDown(event, keycode);
            }
        });
        game.stage.addActor(rootTable);
        game.stage.addActor(controlsTable);
    }

    private void processMove(int action) {
        int deltaY = 0;
        int deltaX = 0;
        // Only one of deltaY and deltaX becomes nonzero; up and left step by -1, down and right by
        // +1.
        switch (action) {
            case Utils.UP: case Utils.DOWN:
                deltaY = 1;
                if (action == Utils.UP) {
                    deltaY = -1;
                }
                break;
            case Utils.LEFT: case Utils.RIGHT:
                deltaX = 1;
                if (action == Utils.LEFT) {
                    deltaX = -1;
                }
                break;
        }
        // Unhighlights the current cell, steps, keeps stepping in the same direction past empty
        // cells, then highlights the new cell.
        toggleButtonStyle();
        cursorX = Utils.clampWrap(cursorX + deltaX, 0, MATRIX_COLS - 1);
        cursorY = Utils.clampWrap(cursorY + deltaY, 0, MATRIX_ROWS - 1);
        // skip empty cells
        while (btnMatrix[cursorY][cursorX] == null) {
            cursorX = Utils.clampWrap(cursorX + deltaX, 0, MATRIX_COLS - 1);
            cursorY = Utils.clampWrap(cursorY + deltaY, 0, MATRIX_ROWS - 1);
        }
        toggleButtonStyle();
    }

    private void toggleButtonStyle() {
        // Swapping twice restores the original look; the cell at the cursor must be non-null.
        Button.ButtonStyle buttonStyle = btnMatrix[cursorY][cursorX].getStyle();
        Drawable temp = buttonStyle.up;
        buttonStyle.up = buttonStyle.down;
        buttonStyle.down = temp;
    }

    @Override
    public void onBackKey() {
        // The back key leaves for the title screen.
        Assets.kettei.play();
        game.setScreen(new TitleScreen(game));
    }
}
