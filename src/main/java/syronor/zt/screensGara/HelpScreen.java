/*
 * Shows a five-page help viewer: each page is a title image and two help images chosen by
 * pageNumber from three parallel arrays, with the locale appended to each name. Arrow taps and
 * LEFT/RIGHT keys call changePage, which clamps the page and calls showPage to swap images, arrow
 * visibility and the page dots. onNewOrientation rebuilds the stage from the same widgets, and the
 * back button, BACK or LB returns to MenuScreen.
 */
package syronor.zt.screensGara;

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
import syronor.zt.Utils;

public class HelpScreen extends ScreenAdapter implements NumberPlace.FancyScreen {
	public static final String TAG = "HelpScreen";

	/**
	 * The three arrays must stay the same length; this one's length sets the page count. Pages 2
	 * and 3 share a title, as do pages 4 and 5.
	 */
	private static final String TITLE_IMAGES[] = {"06_help_title_01","06_help_title_02","06_help_title_02","06_help_title_03","06_help_title_03"};
	private static final String HELP_IMAGES_TOP[] = {"06_help_01","06_help_03","06_help_05","06_help_07","06_help_09"};
	private static final String HELP_IMAGES_BOTTOM[] = {"06_help_02","06_help_04","06_help_06","06_help_08","06_help_10"};

	private NumberPlace game;
	private TextureAtlas atlas;

	private Image prevPage;
	private Image nextPage;
	private Image titleImage;
	private Image helpImageTop;
	private Image helpImageBottom;
	private HorizontalGroup levelWidget;
	private Table footerTable;

	private int pageNumber = 0;

	public HelpScreen(NumberPlace game) {
		this.game = game;
		Assets.playBGM(Assets.menuBGM);

		atlas = Assets.manager.get("helpScreen.atlas",TextureAtlas.class);

		Skin skin = new Skin();
		skin.addRegions(Assets.common);

		Button.ButtonStyle btnStyle = new Button.ButtonStyle();
		btnStyle.up = skin.getDrawable("g_04_back_bt_off_" + Assets.locale);
		btnStyle.down = skin.getDrawable("g_04_back_bt_on_" + Assets.locale);
		Button back = new Button(btnStyle);
		back.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				prevScreen();
			}
		});

		prevPage = new Image(atlas.findRegion("06_cursor_l"));
		prevPage.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				changePage(-1);
				// The default returns false, so the touch stays unhandled; the page has already
				// changed by then.
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		nextPage = new Image(atlas.findRegion("06_cursor_r"));
		nextPage.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				changePage(1);
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		// Set again by showPage; this gives the image its first drawable.
		titleImage = new Image(atlas.findRegion(TITLE_IMAGES[pageNumber] + "_" + Assets.locale));

		helpImageTop = new Image();
		helpImageBottom = new Image();
		levelWidget = new HorizontalGroup();

		footerTable = new Table();
		footerTable.setFillParent(true);
		footerTable.bottom();
		footerTable.add(back).pad(10);
		footerTable.add(levelWidget).expandX();
		footerTable.add().size(200,70).pad(10);
		footerTable.addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				// Codes as mapped by Utils.map
				int mappedKeycode = Utils.map(keycode);
				// LEFT and RIGHT turn pages; LB and BACK both leave the screen.
				switch (mappedKeycode) {
					case Utils.LEFT:
						changePage(-1);
						break;
					case Utils.RIGHT:
						changePage(1);
						break;
					case Utils.BACK:
					case Utils.LB:
						onBackKey();
						break;
				}
				return super.keyDown(event, keycode);
			}
		});

		showPage();

		onNewOrientation();
	}

	private void prevScreen() {
		Assets.kettei.play();
		game.setScreen(new MenuScreen(game));
	}

	private void changePage(int delta) {
		Assets.ido.play();
		// At an end the page stays put, but the sound still plays and the page is redrawn; for
		// example, page 0 with delta -1 stays 0.
		pageNumber = Utils.clamp(pageNumber+delta,0,TITLE_IMAGES.length-1);
		showPage();
	}

	private void showPage() {
		titleImage.setDrawable(new TextureRegionDrawable(atlas.findRegion(TITLE_IMAGES[pageNumber] + "_" + Assets.locale)));
		helpImageTop.setDrawable(new TextureRegionDrawable(atlas.findRegion(HELP_IMAGES_TOP[pageNumber] + "_" + Assets.locale)));
		helpImageBottom.setDrawable(new TextureRegionDrawable(atlas.findRegion(HELP_IMAGES_BOTTOM[pageNumber] + "_" + Assets.locale)));

		// Moves are one step at a time, so each end page is reached from a middle page where both
		// arrows were shown; only the arrow at that end needs hiding.
		if (pageNumber == 0) {
			prevPage.setVisible(false);
		}
		else if (pageNumber == (TITLE_IMAGES.length-1)) {
			nextPage.setVisible(false);
		}
		else {
			prevPage.setVisible(true);
			nextPage.setVisible(true);
		}

		levelWidget.clear();

		// Four unlit dots, then the lit one inserted at pageNumber; for example, page 3 gives off,
		// off, off, on, off.
		for (int i = 0; i < (TITLE_IMAGES.length-1); i++) {
			levelWidget.addActor(new Image(Assets.common.findRegion("03_level_off")));
		}

		levelWidget.addActorAt(pageNumber,new Image(Assets.common.findRegion("03_level_on")));
	}

	@Override
	public void onNewOrientation() {
		game.stage.clear();
		game.stage.addActor(Assets.background);

		Table table = new Table();
		table.setFillParent(true);
		// Value.percentHeight without an actor measures the cell's actor, so the gap below the
		// title is twice the title's height.
		table.add(titleImage).padBottom(Value.percentHeight(2));
		table.row();
		table.add(helpImageTop);
		table.row();
		table.add(helpImageBottom);

		game.stage.addActor(table);
		game.stage.addActor(footerTable);

		Table arrowTable = new Table();
		arrowTable.setFillParent(true);
		// Each arrow is padded by half its own height.
		arrowTable.defaults().expandX().pad(Value.percentHeight(0.5f));

		arrowTable.add(prevPage).left();
		arrowTable.add(nextPage).right();
		game.stage.addActor(arrowTable);

		// Stage.clear removed focus; the footer's key listener hears keys only while it holds
		// focus.
		game.stage.setKeyboardFocus(footerTable);
	}

	@Override
	public void onBackKey() {
		prevScreen();
	}
}
