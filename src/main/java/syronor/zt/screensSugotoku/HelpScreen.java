/*
 * Shows a four-page help viewer with left and right arrows, a row of page dots and a back button
 * that opens a new MenuScreen. The constructor builds the widgets once, fills them for page zero
 * through showPage and lays them out through onNewOrientation. The arrows call changePage, which
 * moves pageNumber and calls showPage again to swap the drawables and the dots. onNewOrientation
 * rebuilds the stage around the same widgets, so the current page and arrow visibility survive a
 * rotation.
 */
package syronor.zt.screensSugotoku;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import syronor.zt.Assets;
import syronor.zt.NumberPlace;

public class HelpScreen extends ScreenAdapter implements NumberPlace.FancyScreen {

	public static final String TAG = "HelpScreen";
	private static final int PAGES = 4;
	/**
	 * Both arrays are indexed by pageNumber, so each needs PAGES entries; showPage appends the
	 * locale suffix to each name.
	 */
	private static final String[] TITLE_IMAGES = {"07_help_title_01", "07_help_title_02", "07_help_title_03", "07_help_title_03"};
	private static final String[] HELP_IMAGES = {"07_help_01", "07_help_02", "07_help_03", "07_help_04"};
	/**
	 * Stays within 0 to PAGES-1 only because showPage hides the arrow that would step past either
	 * end.
	 */
	private int pageNumber = 0;

	private NumberPlace game;
	private TextureAtlas atlas;
	private Image prevPage, nextPage, titleImage, helpImage;
	private HorizontalGroup levelWidget;
	private Table titleTable;

	public HelpScreen(final NumberPlace game) {
		this.game = game;

		Assets.playBGM(Assets.menuBGM);
		atlas = Assets.manager.get("helpScreen.atlas", TextureAtlas.class);
		Skin skin = new Skin();
		skin.addRegions(Assets.common);

		//Title Widget
		Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
		buttonStyle.up = skin.getDrawable("04_back_bt_off_" + Assets.locale);
		buttonStyle.down = skin.getDrawable("04_back_bt_on_" + Assets.locale);
		Button backBtn = new Button(buttonStyle);
		backBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				prevScreen();
			}
		});
		prevPage = new Image(Assets.common.findRegion("02_cursor_l"));
		prevPage.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				Assets.ido.play();
				changePage(-1);
				return super.touchDown(event, x, y, pointer, button);
			}
		});
		nextPage = new Image(Assets.common.findRegion("02_cursor_r"));
		nextPage.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				Assets.ido.play();
				changePage(1);
				return super.touchDown(event, x, y, pointer, button);
			}
		});
		titleImage = new Image();
		helpImage = new Image();
		levelWidget = new HorizontalGroup();
		titleTable = new Table();
		titleTable.setFillParent(true);
		titleTable.top();
		titleTable.add(backBtn).pad(10f);
		titleTable.add(titleImage).expandX().padTop(40f);
		// An empty fixed-width cell opposite the back button, so the expanded title cell sits
		// between two side columns.
		titleTable.add().width(98f).pad(10f);

		// The drawables and dots must be filled before the first layout builds the tables around
		// these widgets.
		showPage();
		onNewOrientation();
	}

	private void prevScreen() {
		Assets.kettei.play();
		game.setScreen(new MenuScreen(game));
	}

	private void changePage(int value) {
		pageNumber += value;
		showPage();
	}

	private void showPage() {
		titleImage.setDrawable(new TextureRegionDrawable(atlas.findRegion(TITLE_IMAGES[pageNumber] + "_" + Assets.locale)));
		helpImage.setDrawable(new TextureRegionDrawable(atlas.findRegion(HELP_IMAGES[pageNumber] + "_" + Assets.locale)));
		// Only the arrow at the end just reached is hidden; the middle branch restores both, so
		// leaving an end shows the hidden arrow again.
		if (pageNumber == 0) {
			prevPage.setVisible(false);
		} else if (pageNumber == PAGES - 1) {
			nextPage.setVisible(false);
		} else {
			prevPage.setVisible(true);
			nextPage.setVisible(true);
		}
		// Rebuilt each time: three dim dots, then a lit dot inserted at pageNumber, giving four
		// dots; on page 2 the row reads off, off, on, off.
		levelWidget.clear();
		for (int i = 0; i < PAGES - 1; i++) {
			levelWidget.addActor(new Image(Assets.common.findRegion("03_level_off")));
		}
		levelWidget.addActorAt(pageNumber, new Image(Assets.common.findRegion("03_level_on")));
	}

	@Override
	public void onNewOrientation() {
		// Clearing drops every actor, so the background and all tables are added again; titleTable
		// and the image widgets are reused, while the other tables are new.
		game.stage.clear();
		game.stage.addActor(Assets.background);

		float levelPad, buttonPad;
		// Portrait lifts the page dots 100 units off the bottom and gives the arrows no padding;
		// landscape uses 5 units and pads each arrow by its own full height.
		if (NumberPlace.orientation == NumberPlace.PORTRAIT) {
			levelPad = 100f;
			buttonPad = 0f;
		} else {
			levelPad = 5f;
			buttonPad = 1f;
		}

		game.stage.addActor(titleTable);
		Table contentTable = new Table();
		contentTable.center();
		contentTable.setFillParent(true);
		if (NumberPlace.orientation == NumberPlace.PORTRAIT) {
			contentTable.add(helpImage);
		} else {
			// Landscape forces the help image to 512 by 495 and starts it 75 units lower; portrait
			// keeps its natural size.
			contentTable.add(helpImage).width(512f).height(495f).padTop(75f);
		}
		game.stage.addActor(contentTable);
		Table bottomTable = new Table();
		bottomTable.setFillParent(true);
		bottomTable.bottom();
		bottomTable.add(levelWidget).padBottom(levelPad);
		game.stage.addActor(bottomTable);
		Table buttonTable = new Table();
		buttonTable.setFillParent(true);
		buttonTable.defaults().expandX().pad(Value.percentHeight(buttonPad));
		buttonTable.add(prevPage).left();
		buttonTable.add(nextPage).right();
		game.stage.addActor(buttonTable);
	}

	@Override
	public void onBackKey() {
		// The device back key behaves like the on-screen back button.
		prevScreen();
	}
}
