/*
 * Shows a four-page help viewer with a title image and a help image per page, left and right
 * cursors that step between pages, a row of dots marking the current page, and a back button to
 * the menu screen. The constructor builds the widgets once, and showPage swaps their drawables to
 * match pageNumber. onNewOrientation then lays those same widgets out again in fresh tables for
 * portrait or landscape, so the current page survives a rotation.
 */
package syronor.zt.screensGplay;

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

public class HelpScreen extends ScreenAdapter implements NumberPlace.FancyScreen
{
	public static final String TAG = "HelpScreen";
	
	/**
	 * Indexed by pageNumber together with HELP_IMAGES. Each name gets "_" plus Assets.locale
	 * appended before lookup in the help atlas, so both arrays need at least PAGES entries.
	 */
	private static final String[] TITLE_IMAGES = {
		"07_help_title_01",
		"07_help_title_02",
		"07_help_title_03",
		"07_help_title_03"
	};

	private static final String[] HELP_IMAGES = {
		"07_help_01",
		"07_help_02",
		"07_help_03",
		"07_help_04"
	};
	
	private static final int PAGES = 4;
	
	private NumberPlace game;
	private TextureAtlas atlas;
	private Table titleTable;
	private Image prevPage;
	private Image nextPage;
	private Image titleImage;
	private Image helpImage;
	private HorizontalGroup levelWidget;
	/**
	 * Zero-based page index. Only the cursors change it, and showPage reads it to pick the images
	 * and the lit dot.
	 */
	private int pageNumber = 0;
	
	public HelpScreen(NumberPlace game)
	{
		this.game = game;

		Assets.playBGM(Assets.menuBGM);

		this.atlas = Assets.manager.get("helpScreen.atlas", TextureAtlas.class);
		Skin core = new Skin();
		core.addRegions( Assets.common);
		
		Button.ButtonStyle backBtnStyle = new Button.ButtonStyle();
		backBtnStyle.up = core.getDrawable("04_back_bt_off_" + Assets.locale);
		backBtnStyle.down = core.getDrawable("04_back_bt_on_" + Assets.locale);
		Button backBtn = new Button(backBtnStyle);
		backBtn.addListener(new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				prevScreen();
			}
		});
		
		// Touching a cursor plays a sound and steps one page. The touch is then passed on to the
		// default InputListener handling.
		prevPage = new Image(Assets.common.findRegion("02_cursor_l"));
		prevPage.addListener(new InputListener() 
		{
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				Assets.ido.play();
				changePage(-1);
				return super.touchDown(event, x, y, pointer, button);
			}
		});
		
		nextPage = new Image(Assets.common.findRegion("02_cursor_r"));
		nextPage.addListener(new InputListener()
		{
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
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
		// Empty fixed-width cell padded like the back button, so the expanded title cell sits
		// between two side cells.
		titleTable.add().width(98f).pad(10f);
		
		// Gives the images their first drawables before the tables lay them out, since an Image
		// takes its preferred size from its drawable.
		showPage();
		onNewOrientation();
	}

	private void prevScreen()
	{
		Assets.kettei.play();
		game.setScreen(new MenuScreen(game));
	}

	private void changePage(int diff)
	{
		// No bounds check here. pageNumber stays within 0..PAGES-1 only because showPage hides the
		// cursor that would leave that range, and hidden actors get no touches.
		pageNumber += diff;
		showPage();
	}
		
	private void showPage()
	{
		titleImage.setDrawable(new TextureRegionDrawable(atlas.findRegion(TITLE_IMAGES[pageNumber] + "_" + Assets.locale)));
		helpImage.setDrawable(new TextureRegionDrawable(atlas.findRegion(HELP_IMAGES[pageNumber] + "_" + Assets.locale)));
		
		// At either end only the cursor pointing outward is hidden. With four pages, an end is
		// always reached from a middle page where both cursors were made visible.
		if(pageNumber == 0) prevPage.setVisible(false);
		else if(pageNumber == PAGES-1) nextPage.setVisible(false);
		else
		{
			prevPage.setVisible(true);
			nextPage.setVisible(true);
		}
		// Rebuilds the dots: PAGES-1 "off" images, then an "on" image inserted at pageNumber,
		// giving PAGES dots. For page 2 the row reads off, off, on, off.
		levelWidget.clear();
		for(int i = 0; i < PAGES-1; i++) levelWidget.addActor(new Image(Assets.common.findRegion("03_level_off")));
		levelWidget.addActorAt(pageNumber , new Image(Assets.common.findRegion("03_level_on")));
	}
	
	@Override
	public void onNewOrientation() {
		// Clears the stage and re-adds the background and the reused titleTable. The content, dot
		// and pager tables are created anew on every call, while the widgets inside them persist.
		game.stage.clear();
		game.stage.addActor(Assets.background);

		float bottomPad;
		float verticalPad;
		// Portrait lifts the dots 100 units off the bottom and gives the cursors no padding.
		// Landscape uses 5 units and a pad of one cursor height.
		if (NumberPlace.orientation == NumberPlace.PORTRAIT) {
			bottomPad = 100f;
			verticalPad = 0.f;
		} else {
			bottomPad = 5f;
			verticalPad = 1.f;
		}

		game.stage.addActor(titleTable);
		
		Table content = new Table();
		content.center();
		content.setFillParent(true);
		// In landscape the help image is forced to 512 by 495 and pushed 75 units down below the
		// title. In portrait it keeps its own size.
		if (NumberPlace.orientation == NumberPlace.PORTRAIT)
			content.add(helpImage);
		else
			content.add(helpImage).width(512).height(495).padTop(75f);
		game.stage.addActor(content);
		
		Table levelWidgetTable = new Table();
		levelWidgetTable.setFillParent(true);
		levelWidgetTable.bottom();
		levelWidgetTable.add(levelWidget).padBottom(bottomPad);
		game.stage.addActor(levelWidgetTable);
		
		Table pager = new Table();
		pager.setFillParent(true);
		// This is a percentage of the cell actor's height: no padding in portrait, and one cursor
		// height otherwise.
		pager.defaults().expandX().pad(Value.percentHeight(verticalPad));
		pager.add(prevPage).left();
		pager.add(nextPage).right();
		game.stage.addActor(pager);
	}
	
	@Override
	public void onBackKey() {
		prevScreen();
	}
}
