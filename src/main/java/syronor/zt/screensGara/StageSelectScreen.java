/*
 * Builds the scene2d stage-selection menu: the title, a level indicator, a paged grid of stage
 * buttons with their best time and stars, a page counter, and buttons for page, level and options.
 * It reacts to both touches and mapped keys. Most of its state lives in static Settings fields
 * (levelIndex, pageIndex, stageIndex, isNewFlags) and in the static cursor fields, so they outlive
 * this screen. calculatePageCount must run before showPage, because showPage reads stagesPerPage
 * and pageCount and then rebuilds every button and the row and column limits that processMove
 * uses. Choosing a stage marks it as seen, saves that, and starts GameScreen with a new
 * GameInProgress.
 */
package syronor.zt.screensGara;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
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

	private NumberPlace game;

	private Skin buttonSkin;
	private Table rootTable;
	private Image titleImage;
	private HorizontalGroup level;
	private Button optionsBtn;
	private Image levelImage;

	private Table stageTable;
	private Button[] stages;
	private Image pageImage;
	private HorizontalGroup pagination;
	private Button prevPageBtn;
	private Button nextPageBtn;
	private Button levelBtn;

	private static final int LANDSCAPE_STAGES_PER_PAGE = 10;
	private static final int PORTRAIT_STAGES_PER_PAGE = 10;
	private int stagesPerPage;
	private int pageCount;

	/**
	 * cursorX is the column and cursorY the row of the highlighted slot, and cursorIndex equals
	 * cursorX + cursorY * cols; all three are copied into GameInProgress when a stage starts.
	 */
	public static int cursorX, cursorY, cursorIndex;
	private int cols;
	private static final int P_COLS = 2;
	private static final int P_ROWS = 5;
	private int rows;
	/**
	 * limX[r] counts the buttons present in row r and limY[c] those in column c; processMove uses
	 * them as bounds so the cursor stays on real buttons.
	 */
	private int[] limX;
	private int[] limY;

	private TextureAtlas atlas;

	/**
	 * The active style shows the "on" box when up and the other style shows the "off" box, so only
	 * the slot at cursorIndex looks lit and pressing flips the look.
	 */
	private ButtonStyle activeBtnStyle, otherBtnStyle;

	public StageSelectScreen(NumberPlace game) {
		this.game = game;

		Assets.playBGM(Assets.menuBGM);

		atlas = Assets.manager.get("selectStageScreen.atlas", TextureAtlas.class);
		buttonSkin = new Skin();
		buttonSkin.addRegions(atlas);

		rootTable = new Table();
		rootTable.setFillParent(true);

		titleImage = new Image(atlas.findRegion("02_stage_select_title"));

		level = new HorizontalGroup();
		optionsBtn = Utils.makeLocalizedButton(buttonSkin, "g_02_option_bt");
		optionsBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent changeEvent, Actor actor) {
				toTheOptions();
			}
		});
		levelImage = new Image(Assets.common.findRegion("03_level"));
		level.space(5);

		stageTable = new Table();

		pageImage = new Image(atlas.findRegion("g_sl_page_n"));
		pagination = new HorizontalGroup();
		prevPageBtn = Utils.makeLocalizedButton(buttonSkin, "g_02_prev_bt");
		prevPageBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent changeEvent, Actor actor) {
				changePage(-1);
			}
		});
		nextPageBtn = Utils.makeLocalizedButton(buttonSkin, "g_02_next_bt");
		nextPageBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent changeEvent, Actor actor) {
				changePage(1);
			}
		});
		levelBtn = Utils.makeLocalizedButton(buttonSkin, "g_02_lv_bt");
		levelBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent changeEvent, Actor actor) {
				changeLevelAllStages();
			}
		});

		activeBtnStyle = new ButtonStyle();
		activeBtnStyle.up = buttonSkin.getDrawable("g_sl_box_on");
		activeBtnStyle.down = buttonSkin.getDrawable("g_sl_box_off");

		otherBtnStyle = new ButtonStyle();
		otherBtnStyle.up = buttonSkin.getDrawable("g_sl_box_off");
		otherBtnStyle.down = buttonSkin.getDrawable("g_sl_box_on");

		showLevel(Assets.common, "03_level");

		// Every widget above must exist before this call, because it lays them out and builds the
		// first page.
		onNewOrientation();
	}

	private void toTheOptions() {
		Assets.kettei.play();
		game.setScreen(new OptionsScreen(game));
		OptionsScreen.previousScreen = OptionsScreen.SCREEN_STAGE_SELECTION;
	}

	private void newGame(StageData stageData) {
		Assets.kettei.play();
		// The level, page and cursor in use are recorded on the new game along with the chosen
		// stage data.
		Settings.gameInProgress = new GameInProgress(stageData);
		// update current level
		Settings.gameInProgress.levelIndex = Settings.levelIndex;
		Settings.gameInProgress.pageIndex = Settings.pageIndex;
		Settings.gameInProgress.cursorIndex = cursorIndex;
		Settings.gameInProgress.cursorX = cursorX;
		Settings.gameInProgress.cursorY = cursorY;
		// memo mode is off
		Settings.isMemoOff = true;
		game.setScreen(new GameScreen(game));
	}

	private void changePage(int n) {
		Assets.kettei.play();
		// The new page index is bounded to 0..pageCount-1 by Utils.clampWrap before the grid is
		// rebuilt.
		Settings.pageIndex = Utils.clampWrap(Settings.pageIndex + n, 0, pageCount - 1);
		showPage();
	}

	private void changeLevelAllStages() {
		Assets.kettei.play();
		Settings.changeLevel(+1);
		showLevel(Assets.common, "03_level");
		calculatePageCount();
		// The new level may have fewer pages; for example, page index 3 with a new level of 2
		// pages resets to 0.
		if (Settings.pageIndex >= pageCount) Settings.pageIndex = 0;
		showPage();
	}

	private void showLevel(TextureAtlas atlas, String base) {
		level.clear();
		// Four "off" images are added, then one "on" image is inserted at position levelIndex; for
		// levelIndex 2 the order is off, off, on, off, off.
		for (int i = 0; i < 4; i++) {
			level.addActor(new Image(atlas.findRegion(base + "_off")));
		}
		level.addActorAt(Settings.levelIndex, new Image(atlas.findRegion(base + "_on")));
	}

	private void calculatePageCount() {
		if (NumberPlace.orientation == NumberPlace.PORTRAIT) {
			stagesPerPage = PORTRAIT_STAGES_PER_PAGE;
		} else {
			stagesPerPage = LANDSCAPE_STAGES_PER_PAGE;
		}
		int num = 0;
		for (int i = 0; i < Settings.allStageDataCount; i++) {
			if (Settings.allStageData[i].level == Settings.levelIndex) {
				num += 1;
			}
		}
		// Only stages of the current level are counted; 23 such stages at 10 per page gives
		// ceil(2.3) = 3 pages, and none gives 0.
		pageCount = MathUtils.ceil(num / (0f + stagesPerPage));
	}

	private void showPage() {
		// start and end are positions among the current level's stages only, so page index 1
		// covers the 11th to 20th stages of that level.
		int start = Settings.pageIndex * stagesPerPage;
		int end = start + stagesPerPage;
		stageTable.clear();
		stages = new Button[stagesPerPage];
		int k;
		int counter;

		// The first pass only counts this page's buttons, so the cursor can be reset when it
		// points past the last one; for example, 3 stages and cursorIndex 7 reset the cursor to 0.
		k = 0;
		counter = 0;
		for (int i = 0; i < Settings.allStageDataCount; i++) {
			if (Settings.allStageData[i].level == Settings.levelIndex) {
				if (counter >= start && counter < end) {
					k++;
				}
				counter += 1;
			}
		}
		if (cursorIndex >= k) cursorIndex = cursorX = cursorY = 0;

		k = 0;
		counter = 0;
		for (int i = 0; i < Settings.allStageDataCount; i++) {
			if (Settings.allStageData[i].level == Settings.levelIndex) {
				if (counter >= start && counter < end) {
					// j is the slot within the page, which is compared with cursorIndex to pick
					// the highlighted style.
					int j = counter - start;
					final Button button = new Button(j == cursorIndex ? activeBtnStyle : otherBtnStyle);
					// i indexes allStageData, isNewFlags and allStageRecords, not the
					// level-relative number shown on the button.
					final int finalStageIndex = i;
					button.addListener(new ChangeListener() {
						@Override
						public void changed(ChangeEvent changeEvent, Actor actor) {
							Settings.stageIndex = finalStageIndex;
							// isNewFlags holds one character per stage, indexed like allStageData.
							// Opening a stage sets its character to NOT_NEW and saves that before
							// the game starts.
							String isNewFlags = Settings.isNewFlags;
							Settings.isNewFlags = isNewFlags.substring(0, finalStageIndex) + Settings.NOT_NEW
									+ isNewFlags.substring(finalStageIndex + 1, isNewFlags.length());
							SaveLoad.saveNewStatus();
							newGame(Settings.allStageData[finalStageIndex]);
						}
					});
					StageRecord record = Settings.allStageRecords[i];
					Image boxIndicator = null;
					// A cleared stage (stars > 0) shows the clear box even when its flag is still
					// NEW; with no indicator the button uses a second layout with different
					// padding.
					if (record.stars > 0) {
						boxIndicator = new Image(atlas.findRegion("g_sl_box_clear"));
					} else if (Settings.isNewFlags.charAt(i) == Settings.NEW) {
						boxIndicator = new Image(atlas.findRegion("g_sl_box_new"));
					}
					Image stageLabel = new Image(atlas.findRegion("g_sl_stage_n"));
					HorizontalGroup stageNumber = new HorizontalGroup();
					// The shown number is level-relative and padded to three digits, so the 12th
					// stage of this level shows 012.
					Utils.stringOfDigits(stageNumber, Utils.padNumber(counter + 1, 3), "g_sl_stno", atlas);
					Image timeLabel = new Image(atlas.findRegion("g_sl_bt_n"));
					Image starsLabel = new Image(atlas.findRegion("g_sl_tr_n"));
					HorizontalGroup time = new HorizontalGroup();
					Utils.stringOfDigits(time, Utils.pad2(record.hours) + ":" + Utils.pad2(record.minutes) + ":" + Utils.pad2(record.seconds), "g_sl_bt", atlas);
					HorizontalGroup stars = new HorizontalGroup();
					// There are three star slots: region index 1 for each star earned and 0
					// otherwise, so 2 stars draw 1, 1, 0.
					for (int l = 0; l < 3; l++) {
						if (l < record.stars) {
							stars.addActor(new Image(atlas.findRegion("g_sl_tr", 1)));
						} else {
							stars.addActor(new Image(atlas.findRegion("g_sl_tr", 0)));
						}
					}
					if (boxIndicator != null) {
						button.add(boxIndicator).padTop(-12).right();
						button.add(stageLabel).top().padTop(0).right();
						button.add(stageNumber).left().top().padTop(0).padLeft(5).expandX();
						button.row().padTop(-13);
						button.add(timeLabel).colspan(2);
						button.add(starsLabel).left();
						button.row();
						button.add(time).colspan(2);
						button.add(stars).left();
					} else {
						button.add(stageLabel).right().padLeft(70);
						button.add(stageNumber).left().padLeft(5).expandX();
						button.row().padTop(10);
						button.add(timeLabel);
						button.add(starsLabel).left();
						button.row();
						button.add(time);
						button.add(stars).left();
					}
					// k fills stages in order, so slots after the page's last stage remain null.
					stages[k++] = button;
				}
				counter += 1;
			}
		}
		if (NumberPlace.orientation == NumberPlace.PORTRAIT) {
			cols = P_COLS;
			rows = P_ROWS;
			for (int i = 0; i < stagesPerPage; i++) {
				Button stageSelectButton = stages[i];
				// Empty slots get a 300x120 spacer so the grid keeps its shape.
				if (stageSelectButton == null) {
					Actor spacer = new Actor();
					spacer.setSize(300, 120);
					stageTable.add(spacer);
				} else {
					stageTable.add(stageSelectButton);
				}
				// With two columns a row ends after each odd index, which pairs the buttons.
				if (i % cols > 0)
					stageTable.row();
			}
		}
		// For example, 7 buttons on a 2x5 page give limX = {2, 2, 2, 1, 0} and limY = {4, 3}.
		limX = new int[rows];
		limY = new int[cols];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++)
				limX[i] += stages[i * cols + j] == null ? 0 : 1;
		}
		for (int j = 0; j < cols; j++) {
			for (int i = 0; i < rows; i++)
				limY[j] += stages[i * cols + j] == null ? 0 : 1;
		}
		// For example, page index 0 of 3 pages gives "01/03", drawn with the common atlas digits.
		String pageString = Utils.pad2(Settings.pageIndex + 1) + "/" + Utils.pad2(pageCount);
		Utils.stringOfDigits(pagination, pageString, "03_time", Assets.common);
	}

	@Override
	public void onNewOrientation() {
		// The stage is emptied and the background re-added first, so that it is drawn beneath the
		// rebuilt layout.
		game.stage.clear();
		game.stage.addActor(Assets.background);

		rootTable.clear();
		calculatePageCount();
		showPage();
		if (NumberPlace.orientation == NumberPlace.PORTRAIT) {
			stagesPerPage = PORTRAIT_STAGES_PER_PAGE;

			rootTable.add(titleImage).colspan(2).padBottom(30);
			rootTable.row();
			rootTable.add(levelImage).right();
			rootTable.add(level).left();
			rootTable.row();
			rootTable.add(stageTable).colspan(2).padTop(15).padBottom(10);
			rootTable.row().padBottom(10);
			rootTable.add(pageImage).right();
			rootTable.add(pagination).left();
			rootTable.row();
			// Two empty 200x70 cells pad the bottom of rootTable.
			rootTable.add().size(200, 70).left();
			rootTable.add().size(200, 70).right();

			// The page, level and options buttons sit in a separate fill-parent table anchored to
			// the bottom.
			Table tbl = new Table();
			tbl.setFillParent(true);
			tbl.bottom().defaults().expandX().padLeft(10).padRight(10);
			tbl.add(prevPageBtn).left();
			tbl.add(nextPageBtn).right();
			tbl.row().padTop(10).padBottom(10);
			tbl.add(levelBtn).left();
			tbl.add(optionsBtn).right();
			game.stage.addActor(tbl);
		} else {
			stagesPerPage = LANDSCAPE_STAGES_PER_PAGE;

		}

		game.stage.addActor(rootTable);
		// rootTable needs keyboard focus for the keyDown listener below to receive keys.
		game.stage.setKeyboardFocus(rootTable);
		rootTable.addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				// Shoulder keys and ENTER call toggle(), which fires the button's ChangeListener
				// just as a tap would; ENTER acts on the button at cursorIndex.
				int mappedKeycode = Utils.map(keycode);
				switch (mappedKeycode) {
					case Utils.UP:
					case Utils.DOWN:
					case Utils.LEFT:
					case Utils.RIGHT:
						Assets.ido.play();
						processMove(mappedKeycode);
						break;
					case Utils.LT: prevPageBtn.toggle(); break;
					case Utils.RT: nextPageBtn.toggle(); break;
					case Utils.LB: levelBtn.toggle(); break;
					case Utils.RB: optionsBtn.toggle(); break;
					case Utils.ENTER: stages[cursorIndex].toggle(); break;
					case Utils.BACK: onBackKey(); break;
				}
				return super.keyDown(event, keycode);
			}
		});
	}

	private void processMove(int direction) {
		switch (direction) {
			// Vertical moves are bounded by the buttons in the current column and horizontal moves
			// by those in the current row; in a row holding one button, RIGHT stays within 0..0.
			case Utils.UP: cursorY = Utils.clampWrap(cursorY - 1, 0, limY[cursorX] - 1); break;
			case Utils.DOWN: cursorY = Utils.clampWrap(cursorY + 1, 0, limY[cursorX] - 1); break;
			case Utils.LEFT: cursorX = Utils.clampWrap(cursorX - 1, 0, limX[cursorY] - 1); break;
			case Utils.RIGHT: cursorX = Utils.clampWrap(cursorX + 1, 0, limX[cursorY] - 1); break;
		}
		// The page is rebuilt so the active style follows the new cursorIndex.
		cursorIndex = cursorX + cursorY * cols;
		showPage();
	}

	@Override
	public void onBackKey() {
		Assets.kettei.play();
		game.setScreen(new TitleScreen(game));
	}
}
