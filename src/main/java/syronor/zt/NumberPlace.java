/*
 * Runs the libGDX game loop for several distribution variants: each constructor takes a different
 * set of platform managers, and create builds one Stage whose first loading screen depends on the
 * Version. The Stage is the input processor and passes the back key to the current screen. resize
 * swaps between the portrait and landscape viewports when the window's aspect flips, reloads the
 * theme and tells the screen. Every screen set here must implement FancyScreen, because both of
 * these paths cast getScreen() to it.
 */
package syronor.zt;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import syronor.zt.interfaces.BillingManager;
import syronor.zt.interfaces.EulaManager;
import syronor.zt.interfaces.GCMManager;
import syronor.zt.interfaces.GreeAdsManager;
import syronor.zt.interfaces.LocaleManager;
import syronor.zt.interfaces.MailManager;
import syronor.zt.interfaces.NewsManager;
import syronor.zt.interfaces.OrientationManager;
import syronor.zt.interfaces.RequestManager;
import syronor.zt.screensGplay.LoadingScreen;

public class NumberPlace extends Game {
    public Version version;

    public static final int LANDSCAPE = 1;
    public static final int PORTRAIT = 0;
    /**
     * Static, and 0 (PORTRAIT) until a constructor or resize changes it.
     */
    public static int orientation;
    /**
     * Starts at -1 so the first resize always takes the orientation-change branch and notifies the
     * screen.
     */
    private int prevOrientation = -1;
    private int diffScreen = 1;
    private Viewport portraitViewport;
    private Viewport landscapeViewport;

    public static final String TAG = "NumberPlace";

    public LocaleManager localeManager;

    public BillingManager billingManager;
    public GCMManager gcmManager;
    public NewsManager newsManager;
    public MailManager mailManager;
    public OrientationManager orientationManager;
    public EulaManager eulaManager;
    public RequestManager requestManager;
    public GreeAdsManager greeAdsManager;

    /**
     * Left false by the first constructor, so in that setup the back key is not forwarded to
     * screens.
     */
    private boolean screenSpecificBackKey;

    public Stage stage;

    private SpriteBatch batch;

    /**
     * STB sets landscape before the first resize, so a landscape window keeps that value and gets
     * the landscape viewport on the first resize.
     */
    public NumberPlace(Version version, RequestManager requestManager, int[] keyMapping, LocaleManager localeManager) {
        super();
        this.version = version;
        if(version == Version.STB){
            orientation = LANDSCAPE;
        }
        this.requestManager = requestManager;
        Utils.setKeyMapping(keyMapping);
        this.localeManager = localeManager;
        // Assets.locale is static and is set in every constructor, before create runs.
        Assets.locale = localeManager.getLocale();
    }

    public NumberPlace(Version version, RequestManager requestManager, LocaleManager localeManager, GCMManager gcmManager, NewsManager newsManager) {
        super();
        this.version = version;
        this.requestManager = requestManager;
        this.localeManager = localeManager;
        this.gcmManager = gcmManager;
        this.newsManager = newsManager;

        screenSpecificBackKey = true;
        Assets.locale = localeManager.getLocale();
    }


    public NumberPlace(Version version, LocaleManager localeManager, BillingManager billingManager, GCMManager gcmManager, NewsManager newsManager, MailManager mailManager,
                       OrientationManager orientationManager, EulaManager eulaManager) {
        super();
        this.version = version;
        this.localeManager = localeManager;
        this.billingManager = billingManager;
        this.gcmManager = gcmManager;
        this.newsManager = newsManager;
        this.mailManager = mailManager;
        this.orientationManager = orientationManager;
        this.eulaManager = eulaManager;

        this.screenSpecificBackKey = true;
        Assets.locale = localeManager.getLocale();
    }

    public NumberPlace(Version version, RequestManager requestManager, LocaleManager localeManager, GCMManager gcmManager, NewsManager newsManager, GreeAdsManager greeAdsManager) {
        super();
        this.version = version;
        this.requestManager = requestManager;
        this.localeManager = localeManager;
        this.gcmManager = gcmManager;
        this.newsManager = newsManager;
        this.greeAdsManager = greeAdsManager;

        this.screenSpecificBackKey = true;
        Assets.locale = localeManager.getLocale();
    }

    @Override
    public void create() {
        batch = new SpriteBatch();
        // ExtendViewport keeps at least 640x960 world units and extends the long side up to 1136;
        // for example, a 640x1000 window shows 640x1000 units at scale 1, and any space beyond
        // 1136 is left as bars.
        portraitViewport = new ExtendViewport(640.0F, 960.0F, 640.0F, 1136.0F, new OrthographicCamera());
        landscapeViewport = new ExtendViewport(960.0F, 640.0F, 1136.0F, 640.0F, new OrthographicCamera());
        // The override still passes every key, BACK included, to super.keyDown after the screen's
        // onBackKey, so actors receive it too.
        stage = new Stage(portraitViewport, batch) {
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Input.Keys.BACK && screenSpecificBackKey) {
                    ((FancyScreen) getScreen()).onBackKey();
                }
                return super.keyDown(keyCode);
            }
        };
        Gdx.input.setInputProcessor(stage);
        // Catching BACK stops Android from handling it itself, so the Stage override sees it.
        Gdx.input.setCatchBackKey(true);

        switch (version){
            case STB:{
                setScreen(new syronor.zt.screensStb.LoadingScreen(this));
            }break;
            case SUGOTOKU:{
                setScreen(new syronor.zt.screensSugotoku.LoadingScreen(this));
            }break;
            case GPLAY:{
                setScreen(new LoadingScreen(this));
            }break;
            case GARA:{
                setScreen(new syronor.zt.screensGara.LoadingScreen(this));
            }break;
            case AUSP:{
                setScreen(new syronor.zt.screensAusp.LoadingScreen(this));
            }break;
        }
    }

    @Override
    public void render() {
        // act runs before the clear and the draw, so actions applied in this frame show in it.
        stage.act();
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.draw();
        Gdx.gl.glFlush();
    }

    @Override
    public void resize(int width, int height) {
        // Only an aspect that contradicts the current value flips orientation; a square window,
        // with width equal to height, keeps the current value.
        if (width > height && orientation == PORTRAIT) {
            orientation = LANDSCAPE;
        } else if (width < height && orientation == LANDSCAPE) {
            orientation = PORTRAIT;
        }

        if (prevOrientation != orientation) {
            stage.setViewport(orientation == LANDSCAPE ? landscapeViewport : portraitViewport);
            // The true argument recentres the camera on the new world size.
            stage.getViewport().update(width, height, true);

            // The theme is reloaded before the screen is told, so the screen can use it inside
            // onNewOrientation.
            Assets.loadTheme();

            ((FancyScreen) getScreen()).onNewOrientation();

            prevOrientation = orientation;
            // The billing manager uses the opposite numbering to this class: 0 for landscape and 1
            // for portrait.
            if (billingManager != null)
                billingManager.setOrientation((prevOrientation == LANDSCAPE) ? 0 : 1);
        } else {
            stage.getViewport().update(width, height, true);
        }
    }

    @Override
    public void dispose() {
        stage.dispose();
        batch.dispose();
        Assets.dispose();
    }

    public interface FancyScreen {
        void onBackKey();

        void onNewOrientation();
    }

    /**
     * Chooses the loading screen in create; STB also fixes the starting orientation.
     */
    public enum Version{
        GPLAY,
        GARA,
        AUSP,
        STB,
        SUGOTOKU
    }

}
