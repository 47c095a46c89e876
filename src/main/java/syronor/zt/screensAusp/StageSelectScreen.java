package syronor.zt.screensAusp;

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

/**
 * This screen displays a list of stages with record achievements.
 */
public class StageSelectScreen extends ScreenAdapter implements NumberPlace.FancyScreen {

    public static final String TAG = "StageSelectScreen";

    private NumberPlace game;
	private TextureAtlas atlas;

	// generate these once for the whole screen
	private HorizontalGroup level;
	private Table stageTable;
	private HorizontalGroup pagination;

	private Table rootTable;
	private Table controlsTable;

	// stage button styles, one for portrait and one for landscape
	private Button.ButtonStyle portraitBtnStyle;
	private Button.ButtonStyle landscapeBtnStyle;

	// style in use for the current orientation
	private Button.ButtonStyle buttonStyle;

	// number of stage buttons per row, depends on orientation
	private int cols;
	private final static int L_COLS = 5;
	private final static int P_COLS = 2;

	// this is predetermined by layout (5x2)
	private final static int STAGES_PER_PAGE = 10;
	private int pageCount;

	// some labels have a different appearance in landscape
	private String labelPostfix;

	/**
	 * Builds every widget once. Per-orientation choices (columns, button style, label suffix) are
	 * applied later by onNewOrientation, so that call must stay last.
	 */
	public StageSelectScreen(NumberPlace game) {

		this.game = game;

		Assets.playBGM(Assets.menuBGM);
		atlas = Assets.manager.get("selectStageScreen.atlas", TextureAtlas.class);
		Skin skin = new Skin();
		skin.addRegions(atlas);

		Image title = new Image(atlas.findRegion("02_stage_select_title"));
		
		level = new HorizontalGroup();
		
		Button optionsBtn = Utils.makeLocalizedButton(skin, "02_option_bt");
		optionsBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				toTheOptions();
			}
		});
		
		Image levelLabel = new Image(Assets.common.findRegion("03_level"));

		level.space(5);
		
		stageTable = new Table();
		stageTable.defaults().space(5);

		Image pageLabel = new Image(atlas.findRegion("g_sl_page_n"));
		pagination = new HorizontalGroup();

		Button prevPageBtn = Utils.makeLocalizedButton(skin, "02_prev_bt");
		prevPageBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				changePage(-1);
			}
		});
		
		Button nextPageBtn = Utils.makeLocalizedButton(skin, "02_next_bt");
		nextPageBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				changePage(+1);
			}
		});
		
		// cycle through the levels
		Button levelBtn = Utils.makeLocalizedButton(skin, "02_lv_bt");
		levelBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				changeLevelAllStages();
			}
		});

		// stage button background for portrait
		portraitBtnStyle = new Button.ButtonStyle();
		portraitBtnStyle.up = skin.getDrawable("g_sl_box_off");
		portraitBtnStyle.down = skin.getDrawable("g_sl_box_on");

		// stage button background for landscape
		landscapeBtnStyle = new Button.ButtonStyle();
		landscapeBtnStyle.up = skin.getDrawable("g_sl_box_wide_off");
		landscapeBtnStyle.down = skin.getDrawable("g_sl_box_wide_on");

		rootTable = new Table();
		rootTable.setFillParent(true);

		// this layout does not change with orientation
		rootTable.add(title).colspan(2).padBottom(30);
		rootTable.row();
		rootTable.add(levelLabel).right();
		rootTable.add(level).left();
		rootTable.row();
		rootTable.add(stageTable).colspan(2).padTop(15).padBottom(10);
		rootTable.row().padBottom(10);
		rootTable.add(pageLabel).right();
		rootTable.add(pagination).left();
		
		// reserve room for the corner buttons
		rootTable.row();
		rootTable.add().size(98, 98).left();
		rootTable.add().size(98, 98).right();

		controlsTable = new Table();
		controlsTable.setFillParent(true);
		controlsTable.bottom().defaults().space(10).padBottom(10);
		controlsTable.add(levelBtn).padLeft(10);
		controlsTable.add(prevPageBtn).expandX().left();
		controlsTable.add(nextPageBtn).expandX().right();
		controlsTable.add(optionsBtn).padRight(10);

		// Fills the level group before the first layout so the lit level label is already in
		// place.
		showLevel(Assets.common, "03_level");

		onNewOrientation();
	}

	private void toTheOptions() {
		Assets.kettei.play();
		game.setScreen(new OptionsScreen(game));
		OptionsScreen.previousScreen = OptionsScreen.SCREEN_STAGE_SELECTION;
	}

	private void newGame(StageData sd) {
		Assets.kettei.play();

		// The new game stores the level and page it was started from, so continuing from the title
		// screen can restore this selection.
		Settings.gameInProgress = new GameInProgress(sd);
		
		Settings.gameInProgress.levelIndex = Settings.levelIndex;
		Settings.gameInProgress.pageIndex = Settings.pageIndex;

		Settings.isMemoOff = true;

		// do switching in the end when all world state is updated
		game.setScreen(new GameScreen(game));
	}

	// dir: -1 for prev, +1 for next
	private void changePage(int dir) {
		Assets.kettei.play();
		// pageCount - 1 is the highest valid page index.
		Settings.pageIndex = Utils.clampWrap(Settings.pageIndex + dir, 0, pageCount -1);
		showPage();
	}

	// update Settings's level value and all dependent GUIs
	private void changeLevelAllStages() {
		Assets.kettei.play();

		// A different level can have fewer pages, so the page index is checked again after the
		// count is recomputed.
		Settings.changeLevel(+1);

		showLevel(Assets.common, "03_level");
		
		// different level means different number of pages
		calculatePageCount();
		// For example, on page index 2 of a level switching to a level with 2 pages, the index
		// falls back to 0.
		if (Settings.pageIndex >= pageCount) {
			Settings.pageIndex = 0;
		}
		
		showPage();
	}

	private void showLevel(TextureAtlas atlas, String labelPrefix) {
		final int LEVEL_LABEL_COUNT = 4;
		// Four "off" labels are added, then one "on" label is inserted at position levelIndex,
		// ahead of the "off" label that was there.
		level.clear();
		for(int i=0; i<LEVEL_LABEL_COUNT; i++) {
			level.addActor(new Image(atlas.findRegion(labelPrefix + "_off")));
		}
		level.addActorAt(Settings.levelIndex,
				new Image(atlas.findRegion(labelPrefix + "_on")));
	}

	// sets up pageCount for the current level
	private void calculatePageCount() {
		int stagesPerLevel = 0;
		for (int i = 0; i< Settings.allStageDataCount; i++) {
			if (Settings.allStageData[i].level == Settings.levelIndex) {
				stagesPerLevel++;
			}
		}
		// For example, 23 stages in this level give ceil(2.3) = 3 pages.
		pageCount = MathUtils.ceil(stagesPerLevel / (float)STAGES_PER_PAGE);
	}

	// display one "page" of stages of the current level
	private void showPage() {
		// 10 up to 19 are on the second page
		int lowerBound = Settings.pageIndex * STAGES_PER_PAGE;
		// Exclusive bound. Page index 1 covers level positions 10 to 19.
		int upperBound = lowerBound + STAGES_PER_PAGE;

		stageTable.clear();

		Button[] prepared = new Button[STAGES_PER_PAGE];

		// cursor is the stage's position within the current level, counted in allStageData order.
		// i is its index into all stage data.
		int cursor = 0;
		for (int i=0; i < Settings.allStageDataCount; i++) {
			if (Settings.allStageData[i].level == Settings.levelIndex) {
				if ((cursor >= lowerBound) && (cursor < upperBound)){
					Button stageBtn = new Button(buttonStyle);

					constructStageButton(stageBtn, cursor, i);

					// stage# - page# * 10 is the stage's index on this page
					prepared[cursor - lowerBound] = stageBtn;
				}
				cursor++;
			}
		}

		// uniform grid layout; empty slots keep the size of the first button
		for (int row = 0; row < STAGES_PER_PAGE; row++) {
			Button stageBtn = prepared[row];    // could be null

			if (stageBtn == null) {
				// Empty slots take the first button's size so the grid keeps its shape on a partly
				// filled last page.
				stageTable.add().size(prepared[0].getWidth(), prepared[0].getHeight());
			} else {
				stageTable.add(stageBtn);
			}

			// A row break every cols buttons gives 5 rows of 2 in portrait and 2 rows of 5 in
			// landscape.
			if ((row + 1) % cols == 0) {
				stageTable.row();
			}
		}

		// Shows the current page (1-based) over the page count.
		String pgLabel = Utils.pad2(Settings.pageIndex + 1 ) + "/" + Utils.pad2(pageCount);
		Utils.stringOfDigits(pagination, pgLabel, "03_time", Assets.common);
	}

	// matchedPos: position of the stage within its level, stageIndex: index into all stage data
	private void constructStageButton(Button btn, final int matchedPos, final int stageIndex) {

		// One index is shared by allStageData, allStageRecords and the characters of isNewFlags.
		// isNewFlags must be longer than stageIndex.

		btn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent ev, Actor actor) {
				// The order is: select the stage, clear and save its "new" flag, and only then
				// switch screens in newGame.
				Settings.stageIndex= stageIndex;

				// clear the stage's "new" flag
				String isNewFlags = Settings.isNewFlags;
				Settings.isNewFlags = isNewFlags.substring(0, stageIndex) + Settings.NOT_NEW
						+ isNewFlags.substring(stageIndex + 1, isNewFlags.length());

				SaveLoad.saveNewStatus();

				newGame(Settings.allStageData[stageIndex]);
			} });

		StageRecord rc = Settings.allStageRecords[stageIndex];

		Image overlay = null;
		// A cleared stage (any stars) shows the "clear" overlay even if its "new" flag is still
		// set.
		if (rc.stars > 0) {
			overlay = new Image(atlas.findRegion("g_sl_box_clear" + labelPostfix));
		} else if (Settings.isNewFlags.charAt(stageIndex) == Settings.NEW) {
			overlay = new Image(atlas.findRegion("g_sl_box_new" + labelPostfix));
		} // else no overlay

		Image stageBm = new Image(atlas.findRegion("g_sl_stage_n"));
		HorizontalGroup mainLabel = new HorizontalGroup();
		// The displayed number is 1-based within the level, not the global stage index.
		Utils.stringOfDigits(mainLabel, Utils.pad2(matchedPos + 1), "g_sl_bt", atlas);

		Image b_bar = new Image(atlas.findRegion("g_sl_bt_n"));
		Image tr_bar = new Image(atlas.findRegion("g_sl_tr_n"));

		HorizontalGroup timeLabel = new HorizontalGroup();
		// hh:mm:ss
		String timeStr = Utils.pad2(rc.hours) + ":" + Utils.pad2(rc.minutes) + ":" + Utils.pad2(rc.seconds);
		Utils.stringOfDigits(timeLabel, timeStr, "g_sl_bt", atlas);

		// change visible stars according to record
		HorizontalGroup trLabel = new HorizontalGroup();
		// Always three star slots. Region index 1 is a lit star and 0 is an unlit one, so stars of
		// 3 or more light all three.
		for (int i=0; i<3; i++) {
			if (i < rc.stars) {
				trLabel.addActor(new Image(atlas.findRegion("g_sl_tr", 1)));
			} else {
				// explicitly "turn off" star
				trLabel.addActor(new Image(atlas.findRegion("g_sl_tr", 0)));
			}
		}

		if ( overlay != null ) {
			if (cols == P_COLS) {
				// The negative padding lets the overlay extend above and below its cell without
				// making the first row taller.
				btn.add(overlay).padTop(-17).padBottom(-25).right();
				btn.add(stageBm).right();
				btn.add(mainLabel).padLeft(5).left().expandX();

				btn.row().padTop(10);
				btn.add(b_bar).colspan(2);
				btn.add(tr_bar).left();

				btn.row();
				btn.add(timeLabel).colspan(2);
				btn.add(trLabel).left();
			} else {
				// to center items, add an actor to match number box's height
				Actor spacer = new Actor();
				spacer.setSize(5, 28);
				// Inserting at 0 twice leaves the order stageBm, spacer, digits.
				mainLabel.addActorAt(0, spacer);
				mainLabel.addActorAt(0, stageBm);

				// add rows to button
				btn.add(mainLabel);

				btn.row().padTop(10);
				btn.add(b_bar);

				btn.row().padTop(3);
				btn.add(timeLabel);

				btn.row().padTop(10);
				Table starColumn = new Table();
				starColumn.add(tr_bar);
				starColumn.row();
				starColumn.add(trLabel);
				btn.add(starColumn);

				// the overlay is placed freely, outside the table layout
				btn.row();
				// The position is local to the button. As a plain child rather than a cell, the
				// overlay does not affect the table layout.
				overlay.setPosition(112, 2);
				btn.addActor(overlay);
			}
		} else {	// no overlay
			if (cols == P_COLS) {
				btn.add(stageBm).right().padLeft(70);
				btn.add(mainLabel).left().padLeft(5).expandX();

				btn.row().padTop(10);
				btn.add(b_bar);
				btn.add(tr_bar).left();

				btn.row();
				btn.add(timeLabel);
				btn.add(trLabel).left();
			} else {
				// to center items, add an actor to match number box's height
				Actor spacer = new Actor();
				spacer.setSize(5, 28);
				mainLabel.addActorAt(0, spacer);
				mainLabel.addActorAt(0, stageBm);

				// add rows to button
				btn.add(mainLabel);

				btn.row().padTop(10);
				btn.add(b_bar);

				btn.row().padTop(3);
				btn.add(timeLabel);

				btn.row().padTop(10);
				btn.add(tr_bar);

				btn.row();
				btn.add(trLabel);
			}
		}
	}

	@Override
	public void onNewOrientation() {
		// The whole stage is rebuilt on each orientation change. The background is added first so
		// it is drawn behind everything else.
		game.stage.clear();

		game.stage.addActor(Assets.background);

		// These three fields must be set before showPage, because the stage buttons are built with
		// them.
		if (NumberPlace.orientation == NumberPlace.PORTRAIT) {
			cols = P_COLS;
			buttonStyle = portraitBtnStyle;
			labelPostfix = "";
		} else {
			cols = L_COLS;
			buttonStyle = landscapeBtnStyle;
			labelPostfix = "_wide";
		}

		calculatePageCount();
		showPage();

		game.stage.addActor(rootTable);
		game.stage.addActor(controlsTable);
	}

	@Override
	public void onBackKey() {
		Assets.kettei.play();
		game.setScreen(new TitleScreen(game));
	}

}
