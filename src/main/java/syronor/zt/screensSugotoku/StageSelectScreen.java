/*
 * Shows a paged grid of stage buttons for the selected level, with a level indicator, a page
 * counter, previous and next paging, a level-change button and a way to the options. Stages come
 * from Settings.allStageData filtered by level, ten per page, and the chosen level and page are
 * kept in Settings.levelIndex and Settings.pageIndex. onNewOrientation picks the column count,
 * button style and label suffix, recomputes the page count and rebuilds the grid; rootTable and
 * controlsTable are built once and re-added each time. Pressing a stage marks it seen, saves that
 * flag and starts a GameScreen.
 */
package syronor.zt.screensSugotoku;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import syronor.zt.Assets;
import syronor.zt.GameInProgress;
import syronor.zt.NumberPlace;
import syronor.zt.SaveLoad;
import syronor.zt.Settings;
import syronor.zt.Utils;
import syronor.zt.entities.StageData;
import syronor.zt.entities.StageRecord;

public class StageSelectScreen extends ScreenAdapter implements NumberPlace.FancyScreen {
    public static final String TAG = "StageSelectScreen";

    /**
     * Grid columns per orientation: a page of ten stages makes five rows of two in portrait and
     * two rows of five in landscape.
     */
    private static final int P_COLS = 2;
    private static final int L_COLS = 5;

    private static final int STAGES_PER_PAGE = 10;

    private NumberPlace game;
    private Button.ButtonStyle portraitBtnStyle;
    private Button.ButtonStyle landscapeBtnStyle;
    private HorizontalGroup level;
    private Table stageTable;
    private HorizontalGroup pagination;

    private TextureAtlas atlas;
    private Button.ButtonStyle buttonStyle;
    /**
     * Empty in portrait and _wide in landscape; appended to the region names of the clear and new
     * labels.
     */
    private String labelPostfix;

    /**
     * Set by onNewOrientation; showPage ends a row after this many cells, and constructStageButton
     * compares it with P_COLS to choose the portrait layout.
     */
    private int cols;

    /**
     * Page count for the current level, recomputed whenever the level or the orientation changes.
     */
    private int pageCount;

    private Table rootTable;
    private Table controlsTable;

    public StageSelectScreen(NumberPlace game) {
        this.game = game;

        Assets.playBGM(Assets.menuBGM);
        atlas = Assets.manager.get("selectStageScreen.atlas", TextureAtlas.class);

        Skin skin = new Skin();
        skin.addRegions(atlas);

        Image title = new Image(atlas.findRegion("02_stage_select_title"));

        // Holds the level indicator images built by showLevel.
        level = new HorizontalGroup();
        Button options = Utils.makeLocalizedButton(skin, "02_option_bt");
        options.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                toTheOptions();
            }
        });

        Image levelImage = new Image(Assets.common.findRegion("03_level"));

        level.space(5);

        stageTable = new Table();
        stageTable.defaults().space(5);

        Image pg_n = new Image(atlas.findRegion("g_sl_page_n"));

        pagination = new HorizontalGroup();

        Button prev = Utils.makeLocalizedButton(skin, "02_prev_bt");
        prev.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                changePage(-1);
            }
        });

        Button next = Utils.makeLocalizedButton(skin, "02_next_bt");
        next.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                changePage(1);
            }
        });

        Button levelButton = Utils.makeLocalizedButton(skin, "02_lv_bt");
        levelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                changeLevelAllStages();
            }
        });

        // Both box styles are made once; onNewOrientation decides which one new stage buttons get.
        portraitBtnStyle = new Button.ButtonStyle();
        portraitBtnStyle.up = skin.getDrawable("g_sl_box_off");
        portraitBtnStyle.down = skin.getDrawable("g_sl_box_on");

        landscapeBtnStyle = new Button.ButtonStyle();
        landscapeBtnStyle.up = skin.getDrawable("g_sl_box_wide_off");
        landscapeBtnStyle.down = skin.getDrawable("g_sl_box_wide_on");

        // Column layout: title, level indicator, stage grid and page counter, then a last row of
        // two empty 98-by-98 cells below the counter.
        rootTable = new Table();
        rootTable.setFillParent(true);
        rootTable.add(title).colspan(2).padBottom(30);
        rootTable.row();
        rootTable.add(levelImage).right();
        rootTable.add(level).left();
        rootTable.row();
        rootTable.add(stageTable).colspan(2).padTop(15).padBottom(10);
        rootTable.row().padBottom(10);
        rootTable.add(pg_n).right();
        rootTable.add(pagination).left();
        rootTable.row();
        rootTable.add().size(98, 98).left();
        rootTable.add().size(98, 98).right();

        // A separate fill-parent table anchored to the bottom edge holds the level, previous, next
        // and options buttons.
        controlsTable = new Table();
        controlsTable.setFillParent(true);
        controlsTable.bottom().defaults().space(10).padBottom(10);
        controlsTable.add(levelButton).padLeft(10);
        controlsTable.add(prev).expandX().left();
        controlsTable.add(next).expandX().right();
        controlsTable.add(options).padRight(10);

        // The indicator is filled before the first layout; onNewOrientation then computes the page
        // count and builds the first page.
        showLevel(Assets.common, "03_level");
        onNewOrientation();
    }

    /**
     * previousScreen is set after the OptionsScreen is constructed, which works because
     * OptionsScreen reads it only when leaving.
     */
    private void toTheOptions() {
        Assets.kettei.play();
        game.setScreen(new OptionsScreen(game));
        OptionsScreen.previousScreen = OptionsScreen.SCREEN_STAGE_SELECTION;
    }

    /**
     * The new GameInProgress stores the level and page in use when the game starts, and memo mode
     * starts off.
     */
    private void newGame(StageData stageData) {
        Assets.kettei.play();

        Settings.gameInProgress = new GameInProgress(stageData);
        Settings.gameInProgress.levelIndex = Settings.levelIndex;
        Settings.gameInProgress.pageIndex = Settings.pageIndex;

        Settings.isMemoOff = true;
        game.setScreen(new GameScreen(game));
    }

    /**
     * i is -1 for the previous button and +1 for the next one; the moved index goes to
     * Utils.clampWrap with the range 0 to pageCount - 1 before the grid is redrawn.
     */
    private void changePage(int i) {
        Assets.kettei.play();

        Settings.pageIndex = Utils.clampWrap(Settings.pageIndex + i, 0, pageCount - 1);
        showPage();
    }

    /**
     * Each level has its own stage count, so the page count is recomputed, and a page index past
     * the new last page falls back to the first page; e.g. page index 3 with a new level of 2
     * pages becomes page index 0.
     */
    private void changeLevelAllStages() {
        Assets.kettei.play();

        Settings.changeLevel(1);

        showLevel(Assets.common, "03_level");

        calculatePageCount();
        if (Settings.pageIndex >= pageCount)
            Settings.pageIndex = 0;
        showPage();
    }

    /**
     * Rebuilds the indicator from scratch: four _off images, then an _on image inserted at
     * position Settings.levelIndex, so the lit marker sits at the selected level's place in the
     * row.
     */
    private void showLevel(TextureAtlas atlas, String name) {
        level.clear();

        for (int i = 0; i < 4; i++) {
            level.addActor(new Image(atlas.findRegion(name + "_off")));
        }
        level.addActorAt(Settings.levelIndex, new Image(atlas.findRegion(name + "_on")));

    }

    /**
     * Counts the stages whose level equals Settings.levelIndex and rounds up to whole pages; e.g.
     * 23 stages give 23 / 10 = 2.3, so 3 pages, and a level with no stages gives 0.
     */
    private void calculatePageCount() {
        int levelStageCount = 0;
        for (int i = 0; i < Settings.allStageDataCount; i++) {
            StageData stageData = Settings.allStageData[i];
            if (stageData.level == Settings.levelIndex) {
                levelStageCount++;
            }
        }

        pageCount = MathUtils.ceil(levelStageCount / (float) STAGES_PER_PAGE);
    }

    /**
     * Slots are numbered within the current level, not by global stage index. The loop counts the
     * level's stages in order and puts those whose count falls in [page * 10, page * 10 + 10) into
     * slot count minus first; e.g. on page index 1 the level's 13th stage (count 12) goes to slot
     * 2.
     */
    private void showPage() {
        int firstStageInPageIndex = Settings.pageIndex * STAGES_PER_PAGE;
        int lastStageInPageIndex = firstStageInPageIndex + STAGES_PER_PAGE;

        int levelStageCount = 0;

        stageTable.clear();
        Button[] buttons = new Button[STAGES_PER_PAGE];
        for (int stageI = 0; stageI < Settings.allStageDataCount; stageI++) {
            StageData stageData = Settings.allStageData[stageI];
            if (stageData.level == Settings.levelIndex) {
                // stage of the current level
                if (levelStageCount >= firstStageInPageIndex && levelStageCount < lastStageInPageIndex) {
                    Button stageButton = new Button(buttonStyle);

                    constructStageButton(stageButton, levelStageCount, stageI);

                    buttons[levelStageCount - firstStageInPageIndex] = stageButton;
                }

                levelStageCount++;
            }

        }

        // All ten slots are added so the grid keeps its shape on a short last page; an empty slot
        // takes the size of the first button.
        for (int i = 0; i < STAGES_PER_PAGE; i++) {
            Button b = buttons[i];
            if (b == null)
                stageTable.add().size(buttons[0].getWidth(), buttons[0].getHeight());
            else
                stageTable.add(b);

            if ((i + 1) % cols == 0)
                stageTable.row();
        }

        // Page numbers are shown starting from 1, e.g. page index 0 of 3 pages reads as 1 over 3,
        // drawn as digit images from the common atlas.
        String pageString = Utils.pad2(Settings.pageIndex + 1) + "/" + Utils.pad2(pageCount);
        Utils.stringOfDigits(pagination, pageString, "03_time", Assets.common);
    }

    /**
     * stageLevelIndex is the stage's position within its level and only sets the displayed number;
     * stageI is its index into the global Settings arrays, which the press handler, the new flags
     * and the records use.
     */
    private void constructStageButton(Button stageButton, final int stageLevelIndex, final int stageI) {
        stageButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Settings.stageIndex = stageI;

                // set stage seen
                String isNewFlags = Settings.isNewFlags;
                // isNewFlags holds one character per stage. Writing NOT_NEW at stageI marks the
                // stage as seen, the string keeps its length, and the change is saved before the
                // game starts.
                Settings.isNewFlags = isNewFlags.substring(0, stageI) + Settings.NOT_NEW + isNewFlags.substring(stageI + 1, isNewFlags.length());
                SaveLoad.saveNewStatus();

                newGame(Settings.allStageData[stageI]);
            }
        });

        StageRecord stageRecord = Settings.allStageRecords[stageI];

        // A cleared stage (stars above 0) gets the clear label even if its new flag is still set;
        // otherwise a NEW flag gives the new label. labelPostfix selects the wide variant in
        // landscape.
        Image topLabelImage;
        if (stageRecord.stars > 0) {
            // display clear label
            topLabelImage = new Image(atlas.findRegion("g_sl_box_clear" + labelPostfix));
        } else if (Settings.isNewFlags.charAt(stageI) == Settings.NEW) {
            // display new label
            topLabelImage = new Image(atlas.findRegion("g_sl_box_new" + labelPostfix));
        } else {
            // no label
            topLabelImage = null;
        }

        Image sgText = new Image(atlas.findRegion("g_sl_stage_n"));
        HorizontalGroup stageNumber = new HorizontalGroup();
        // The shown number counts from 1 within the level, e.g. stageLevelIndex 0 shows stage 1.
        Utils.stringOfDigits(stageNumber, Utils.pad2(stageLevelIndex + 1), "g_sl_bt", atlas);
        Image bt_n = new Image(atlas.findRegion("g_sl_bt_n"));
        Image tr_n = new Image(atlas.findRegion("g_sl_tr_n"));
        HorizontalGroup timeGroup = new HorizontalGroup();
        // The recorded time is drawn as hours:minutes:seconds from the stage's StageRecord.
        Utils.stringOfDigits(timeGroup, Utils.pad2(stageRecord.hours) + ":" + Utils.pad2(stageRecord.minutes) + ":" + Utils.pad2(stageRecord.seconds), "g_sl_bt", atlas);
        HorizontalGroup starsHorizontal = new HorizontalGroup();
        // Three star slots: region index 1 for each earned star and 0 for the rest, e.g. 2 stars
        // give 1, 1, 0.
        for (int starI = 0; starI < 3; starI++) {
            if (starI < stageRecord.stars)
                starsHorizontal.addActor(new Image(atlas.findRegion("g_sl_tr", 1)));
            else
                starsHorizontal.addActor(new Image(atlas.findRegion("g_sl_tr", 0)));
        }

        if (topLabelImage != null) {
            if (cols == P_COLS) {
                // Negative top and bottom padding lets the label reach past its row without making
                // the row taller.
                stageButton.add(topLabelImage).padTop(-17).padBottom(-25).right();
                stageButton.add(sgText).right();
                stageButton.add(stageNumber).padLeft(5).left().expandX();

                stageButton.row().padTop(10);
                stageButton.add(bt_n).colspan(2);
                stageButton.add(tr_n).left();

                stageButton.row();
                stageButton.add(timeGroup).colspan(2);
                stageButton.add(starsHorizontal).left();
            } else {
                // In the landscape box the stage text and a 5-wide spacer are each inserted at
                // index 0 of the number group, so the final order is text, spacer, digits.
                Actor spacer = new Actor();
                spacer.setSize(5, 28);
                stageNumber.addActorAt(0, spacer);
                stageNumber.addActorAt(0, sgText);
                stageButton.add(stageNumber);
                stageButton.row().padTop(10);
                stageButton.add(bt_n);
                stageButton.row().padTop(3);
                stageButton.add(timeGroup);
                stageButton.row().padTop(10);

                Table starsTable = new Table();
                starsTable.add(tr_n);
                starsTable.row();
                starsTable.add(starsHorizontal);
                stageButton.add(starsTable);

                stageButton.row();

                // Added as a free child at a fixed position instead of as a cell, so the label
                // overlays the box without taking part in the table layout.
                topLabelImage.setPosition(112, 2);
                stageButton.addActor(topLabelImage);
            }
        } else {
            if (cols == P_COLS) {
                // With no label column, the stage text takes padLeft(70) in its place.
                stageButton.add(sgText).right().padLeft(70);
                stageButton.add(stageNumber).left().padLeft(5).expandX();

                stageButton.row().padTop(10);
                stageButton.add(bt_n);
                stageButton.add(tr_n).left();

                stageButton.row();
                stageButton.add(timeGroup);
                stageButton.add(starsHorizontal).left();
            } else {
                Actor spacer = new Actor();
                spacer.setSize(5, 28);
                stageNumber.addActorAt(0, spacer);
                stageNumber.addActorAt(0, sgText);
                stageButton.add(stageNumber);
                stageButton.row().padTop(10);
                stageButton.add(bt_n);
                stageButton.row().padTop(3);
                stageButton.add(timeGroup);
                stageButton.row().padTop(10);
                stageButton.add(tr_n);

                stageButton.row();
                stageButton.add(starsHorizontal);
            }
        }
    }

    @Override
    public void onNewOrientation() {
        game.stage.clear();
        game.stage.addActor(Assets.background);

        // cols, buttonStyle and labelPostfix must be set before showPage, which uses all three
        // while building the buttons.
        if (NumberPlace.orientation == NumberPlace.PORTRAIT) {
            // portrait mode
            cols = P_COLS;
            buttonStyle = portraitBtnStyle;
            labelPostfix = "";
        } else {
            // landscape mode
            cols = L_COLS;
            buttonStyle = landscapeBtnStyle;
            labelPostfix = "_wide";
        }

        calculatePageCount();
        showPage();

        // controlsTable is added after rootTable, so it is drawn on top of it.
        game.stage.addActor(rootTable);
        game.stage.addActor(controlsTable);
    }

    @Override
    public void onBackKey() {
        // The back key returns to TitleScreen.
        Assets.kettei.play();
        game.setScreen(new TitleScreen(game));
    }
}
