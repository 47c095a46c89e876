/*
 * Shows a four-page help viewer. Each page is a title image and two help images chosen by
 * pageNumber and the locale, with arrow images to turn pages, a row of page markers and a back
 * button to the menu. Keys arrive on titleTable, which holds keyboard focus. UP or DOWN moves the
 * focus mode between the pages and the back button, and page turns are ignored while the button
 * has it. showPage refreshes images, arrows and markers after each change, and onNewOrientation
 * rebuilds the stage from the same widgets.
 */
package syronor.zt.screensStb;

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
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import syronor.zt.Assets;
import syronor.zt.NumberPlace;
import syronor.zt.Utils;

public class HelpScreen extends ScreenAdapter implements NumberPlace.FancyScreen {

    public static final String TAG = "HelpScreen";

    private static final int FOCUS_PAGES = 0;
    private static final int FOCUS_BUTTON = 1;
    /**
     * Either FOCUS_PAGES or FOCUS_BUTTON; the expression 1 - focus flips between them.
     */
    private int focus;

    private NumberPlace game;
    private TextureAtlas atlas;
    /**
     * One entry per page in each image array; pageNumber is clamped to 0–3.
     */
    private static final int PAGES = 4;
    private int pageNumber;
    /**
     * The last two pages use the same title image.
     */
    private static final String[] TITLE_IMAGES = {
        "06_help_title_01",
        "06_help_title_02",
        "06_help_title_03",
        "06_help_title_03"
    };
    private static final String[] HELP_IMAGES_TOP = {
        "06_help_01", "06_help_03", "06_help_05", "06_help_07"
    };
    private static final String[] HELP_IMAGES_BOTTOM = {
        "06_help_02", "06_help_04", "06_help_06", "06_help_08"
    };

    private Button backButton;
    private Image prevPage, nextPage;
    private Image titleImage, helpImageTop, helpImageBottom;
    private HorizontalGroup levelWidget;
    private Table titleTable;

    public HelpScreen(NumberPlace game) {
        pageNumber = 0;
        focus = FOCUS_PAGES;

        this.game = game;

        Assets.playBGM(Assets.menuBGM);
        atlas = Assets.manager.get("helpScreen.atlas", TextureAtlas.class);

        Skin skin = new Skin();
        skin.addRegions(Assets.common);
        Button.ButtonStyle backBtnStyle = new Button.ButtonStyle();
        backBtnStyle.up = skin.getDrawable("04_back_bt_off_" + Assets.locale);
        backBtnStyle.down = skin.getDrawable("04_back_bt_on_" + Assets.locale);
        backButton = new Button(backBtnStyle);
        backButton.addListener(
            new ChangeListener() {

                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    prevScreen();
                }
            });

        prevPage = new Image(atlas.findRegion("06_cursor_l"));
        prevPage.addListener(
            new InputListener() {

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    Assets.ido.play();
                    // Touching an arrow turns the page, subject to the same focus check as the
                    // keys.
                    changePage(-1);
                    return super.touchDown(event, x, y, pointer, button);
                }
            });
        nextPage = new Image(atlas.findRegion("06_cursor_r"));
        nextPage.addListener(
            new InputListener() {

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    Assets.ido.play();
                    changePage(1);
                    return super.touchDown(event, x, y, pointer, button);
                }
            });

        titleImage = new Image();
        helpImageTop = new Image();
        helpImageBottom = new Image();
        levelWidget = new HorizontalGroup();

        titleTable = new Table();
        titleTable.setFillParent(true);
        titleTable.top();
        // Blank cells 98 wide on both sides keep the title image centred.
        titleTable.add().width(98).pad(10);
        titleTable.add(titleImage).expandX().padTop(40);
        titleTable.add().width(98).pad(10);

        titleTable.addListener(
            new InputListener() {
                @Override
                public boolean keyDown(InputEvent event, int keycode) {
                    // LEFT and RIGHT turn pages. UP and DOWN flip focus between the pages and the
                    // back button. ENTER presses back only when the button has focus, while BACK
                    // always does.
                    int kc = Utils.map(keycode);
                    if (kc == Utils.LEFT) {
                        changePage(-1);
                    } else if (kc == Utils.RIGHT) {
                        changePage(1);
                    } else if ((kc == Utils.UP) || (kc == Utils.DOWN)) {
                        // switch focus between the pages and the back button
                        focus = 1 - focus;
                        // The back button's highlight is shown by swapping its up and down
                        // drawables; a second swap restores them.
                        Drawable temp = backButton.getStyle().up;
                        backButton.getStyle().up = backButton.getStyle().down;
                        backButton.getStyle().down = temp;
                    } else if (((kc == Utils.ENTER) && (focus == FOCUS_BUTTON)) || (kc == Utils.BACK)) {
                        // toggle fires the ChangeListener, which plays the sound and returns to
                        // the menu.
                        backButton.toggle();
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

    /**
     * Ignored while the back button has focus. Otherwise it steps and clamps, so RIGHT on the last
     * page stays on page 3, then redraws.
     */
    private void changePage(int change) {
        if (focus == FOCUS_BUTTON) {
            return;
        }
        pageNumber = Utils.clamp(pageNumber + change, 0, 3);
        showPage();
    }

    private void showPage() {
        titleImage.setDrawable(
            new TextureRegionDrawable(
                atlas.findRegion(TITLE_IMAGES[pageNumber] + "_" + Assets.locale)));
        helpImageTop.setDrawable(
            new TextureRegionDrawable(
                atlas.findRegion(HELP_IMAGES_TOP[pageNumber] + "_" + Assets.locale)));
        helpImageBottom.setDrawable(
            new TextureRegionDrawable(
                atlas.findRegion(HELP_IMAGES_BOTTOM[pageNumber] + "_" + Assets.locale)));
        // Page 0 hides only the left arrow and page 3 only the right one. Middle pages show both,
        // which brings back whichever arrow was hidden, since pages move one step at a time.
        if (pageNumber == 0) {
            prevPage.setVisible(false);
        } else if (pageNumber == 3) {
            nextPage.setVisible(false);
        } else {
            prevPage.setVisible(true);
            nextPage.setVisible(true);
        }
        levelWidget.clear();
        // Three off markers plus one on marker at pageNumber give four markers, e.g. page 1 lights
        // the second.
        for (int i = 0; i < 3; ++i) {
            levelWidget.addActor(new Image(Assets.common.findRegion("03_level_off")));
        }
        levelWidget.addActorAt(pageNumber, new Image(Assets.common.findRegion("03_level_on")));
    }

    @Override
    public void onNewOrientation() {
        game.stage.clear();

        game.stage.addActor(Assets.background);
        game.stage.addActor(titleTable);
        // titleTable holds the key listener, so it must get focus again after the stage is
        // cleared.
        game.stage.setKeyboardFocus(titleTable);

        Table imagesTable = new Table();
        imagesTable.setFillParent(true);
        // Top padding equals the title image's height, so the help images start below the title.
        imagesTable.add(helpImageTop).padTop(Value.percentHeight(1f, titleImage));
        imagesTable.row();
        imagesTable.add(helpImageBottom);
        imagesTable.row();
        imagesTable.add(backButton).padTop(20);
        game.stage.addActor(imagesTable);

        Table levelTable = new Table();
        levelTable.setFillParent(true);
        levelTable.bottom();
        levelTable.add(levelWidget).padBottom(5);
        game.stage.addActor(levelTable);

        // Arrows sit at the left and right edges of a full-screen table.
        Table pager = new Table();
        pager.setFillParent(true);
        pager.defaults().expandX().pad(Value.percentHeight(1f));
        pager.add(prevPage).left();
        pager.add(nextPage).right();
        game.stage.addActor(pager);
    }

    @Override
    public void onBackKey() {
        prevScreen();
    }
}
