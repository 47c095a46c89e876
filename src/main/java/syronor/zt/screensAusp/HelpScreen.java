/*
 * Pages through four help images, each with a title, using left and right arrows, plus a back
 * button that returns to the menu. pageNumber indexes the parallel TITLE_IMAGES and HELP_IMAGES
 * arrays. showPage swaps the drawables on existing Images and rebuilds the page indicator, so
 * turning a page needs no relayout. onNewOrientation rebuilds the stage tables around those same
 * widgets. The constructor calls showPage first, so the images have drawables before they are laid
 * out.
 */
package syronor.zt.screensAusp;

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

    private static final int PAGES = 4;
    public static final String TAG = "HelpScreen";

    /**
     * Indexed by pageNumber alongside HELP_IMAGES; pages three and four share a title. A "_" plus
     * locale suffix is added when looking up each region.
     */
    private static final String[] TITLE_IMAGES = {"07_help_title_01", "07_help_title_02", "07_help_title_03", "07_help_title_03"};
    private static final String[] HELP_IMAGES = {"07_help_01", "07_help_02", "07_help_03", "07_help_04"};

    private NumberPlace game;
    private int pageNumber;

    private TextureAtlas atlas;
    private Image prevPage;
    private Image nextPage;
    private Image titleImage;
    private Image helpImage;
    private HorizontalGroup levelWidget;
    private Table titleTable;

    public HelpScreen(NumberPlace game) {
        this.game = game;

        pageNumber = 0;

        Assets.playBGM(Assets.menuBGM);

        atlas = Assets.manager.get("helpScreen.atlas", TextureAtlas.class);

        Skin skin = new Skin();
        skin.addRegions(Assets.common);

        Button.ButtonStyle backStyle = new Button.ButtonStyle();
        backStyle.up = skin.getDrawable("04_back_bt_off_" + Assets.locale);
        backStyle.down = skin.getDrawable("04_back_bt_on_" + Assets.locale);
        Button backBtn = new Button(backStyle);
        backBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                prevScreen();
            }
        });

        prevPage = new Image(Assets.common.findRegion("02_cursor_l"));
        prevPage.addListener(new InputListener() {
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                Assets.ido.play();
                changePage(-1);
                // Returns the base InputListener result, which is false, so the arrow does not
                // keep the touch for later events.
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        nextPage = new Image(Assets.common.findRegion("02_cursor_r"));
        nextPage.addListener(new InputListener() {
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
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
        titleTable.add(backBtn).pad(10);
        titleTable.add(titleImage).expandX().padTop(40);
        titleTable.add().width(98).pad(10);

        showPage();
        onNewOrientation();
    }

    private void prevScreen() {
        Assets.kettei.play();
        game.setScreen(new MenuScreen(game));
    }

    /**
     * The step is not clamped; paging stays in range because showPage hides the arrow at each end.
     */
    private void changePage(int by) {
        pageNumber += by;
        showPage();
    }

    private void showPage() {
        titleImage.setDrawable(new TextureRegionDrawable(
            atlas.findRegion(TITLE_IMAGES[pageNumber] + "_" + Assets.locale)));
        helpImage.setDrawable(new TextureRegionDrawable(
            atlas.findRegion(HELP_IMAGES[pageNumber] + "_" + Assets.locale)));

        // Only a middle page shows both arrows again; with four pages each end page is reached
        // only from a middle one, so the other arrow is already visible.
        if (pageNumber == 0) { // "prev" button not needed
            prevPage.setVisible(false);
        } else if (pageNumber == PAGES - 1) { // "next" button not needed
            nextPage.setVisible(false);
        } else {
            prevPage.setVisible(true);
            nextPage.setVisible(true);
        }

        // PAGES-1 "off" markers plus an "on" one inserted at pageNumber; e.g. page 2 gives off,
        // off, on, off.
        levelWidget.clear();

        for(int i = 0; i < PAGES - 1; i++)
            levelWidget.addActor(new Image(Assets.common.findRegion("03_level_off")));

        levelWidget.addActorAt(pageNumber, new Image(Assets.common.findRegion("03_level_on")));
    }

    @Override
    public void onNewOrientation() {
        // clear removes every actor, so the background is added first to stay at the back.
        game.stage.clear();

        game.stage.addActor(Assets.background);

        float levelTablePad, prevNextTablePad;

        // Portrait lifts the page indicator 100 units off the bottom; landscape uses 5.
        if (NumberPlace.orientation == NumberPlace.PORTRAIT) {
            levelTablePad = 100;
            prevNextTablePad = 0;
        } else {
            levelTablePad = 5;
            prevNextTablePad = 1;
        }

        game.stage.addActor(titleTable);

        Table helpTable = new Table();
        helpTable.center();
        helpTable.setFillParent(true);
        if (NumberPlace.orientation == NumberPlace.PORTRAIT) {
            helpTable.add(helpImage);
        } else {
            // Landscape gives the help image a fixed 512x495 cell set 75 units down, below the
            // title row.
            helpTable.add(helpImage).width(512).height(495).padTop(75);
        }
        game.stage.addActor(helpTable);

        Table levelTable = new Table();
        levelTable.setFillParent(true);
        levelTable.bottom();
        levelTable.add(levelWidget).padBottom(levelTablePad);
        game.stage.addActor(levelTable);

        Table nextPrevTable = new Table();
        nextPrevTable.setFillParent(true);
        // Arrow padding is 0 in portrait, otherwise equal to the arrow's own height.
        nextPrevTable.defaults().expandX().pad(Value.percentHeight(prevNextTablePad));
        nextPrevTable.add(prevPage).left();
        nextPrevTable.add(nextPage).right();
        game.stage.addActor(nextPrevTable);
    }

    @Override
    public void onBackKey() {
        prevScreen();
    }
}
