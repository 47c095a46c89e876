/*
 * Static registry around one libGDX AssetManager. loadCommon must run first because it creates the
 * manager and the common atlas. loadPart with group 0 must precede onLoaded, which takes the cell
 * regions and sound effects. playBGM and stopBGM keep one music track loaded at a time, loadTheme
 * swaps the background atlas, and dispose releases everything.
 */
package syronor.zt;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class Assets
{
    private static final String TAG = "Assets";

    public static final String menuBGM = "sound/menu.mp3";
    public static final String titleBGM = "sound/title.mp3";
    /**
     * Indexed by Settings.bgm in the no-argument playBGM.
     */
    public static final String[] bgms = new String[] {
        "sound/song1.mp3",
        "sound/song2.mp3",
        "sound/song3.mp3",
    };
    /**
     * Parallel to the landscape names and indexed by Settings.theme, so both arrays must keep the
     * same order.
     */
    private static final String[] backgroundTextureNames = new String[] {
        "01_bg_b", "01_bg_o", "01_bg_p"
    };
    private static final String[] landscapeBackgroundTextureNames = new String[] {
        "01_bg_b_l", "01_bg_o_l", "01_bg_p_l"
    };

    private static final String fanfareName = "sound/fanfare.mp3";
    private static final String idoName = "sound/ido.mp3";
    private static final String ketteiName = "sound/kettei.mp3";

    public static AssetManager manager;
    public static TextureAtlas common;
    public static TextureAtlas.AtlasRegion[] cellDefaults;
    public static Image background;

    public static String locale;

    private static Music currentBGM;
    private static String currentBGMName;
    private static String currentBackground;

    private static String prevBackground;

    /**
     * finishLoading blocks until everything queued is loaded, so the assets can be fetched as soon
     * as the call returns.
     */
    public static void loadPart (int group, String[] packName) {
        if (group == 0) {
            manager.load(fanfareName, Sound.class);
            manager.load(idoName, Sound.class);
            manager.load(ketteiName, Sound.class);
        }

        for (String pack : packName) {
            manager.load(pack, TextureAtlas.class);
        }
        manager.finishLoading();
    }

    public static void loadCommon() {
        manager = new AssetManager();
        manager.load("common.atlas", TextureAtlas.class);
        manager.finishLoading();
        common = manager.get("common.atlas", TextureAtlas.class);
    }

    public static void onLoaded() {
        // Index 1 of each "03_grid_s_0N" region, for N from 1 to 5.
        cellDefaults = new TextureAtlas.AtlasRegion[5];
        cellDefaults[0] = common.findRegion("03_grid_s_01", 1);
        cellDefaults[1] = common.findRegion("03_grid_s_02", 1);
        cellDefaults[2] = common.findRegion("03_grid_s_03", 1);
        cellDefaults[3] = common.findRegion("03_grid_s_04", 1);
        cellDefaults[4] = common.findRegion("03_grid_s_05", 1);

        // get throws if the sound is not loaded, so loadPart(0, ...) must have run first.
        fanfare = manager.get(fanfareName, Sound.class);
        ido = manager.get(idoName, Sound.class);
        kettei = manager.get(ketteiName, Sound.class);
    }

    public static void playBGM(final String bgm) {
        // Asking for the track already playing returns early, so it continues without restarting.
        if (currentBGMName != null && currentBGMName.equals(bgm))
            return;

        // The old track is stopped and unloaded first, so at most one music file stays loaded.
        stopBGM();
        currentBGMName = bgm;
        manager.load(bgm, Music.class);
        manager.finishLoading();
        currentBGM = manager.get(bgm, Music.class);
        currentBGM.setLooping(true);
        currentBGM.play();
    }
    public static void playBGM() {
        playBGM(bgms[Settings.bgm]);
    }

    public static void stopBGM() {
        if (currentBGM != null) {
            if (currentBGM.isPlaying())
                currentBGM.stop();
            // Guarded because unloading a name the manager does not hold throws.
            if (manager.isLoaded(currentBGMName))
                manager.unload(currentBGMName);
            currentBGM = null;
        }
        // Cleared even when no track exists, so the next playBGM always loads.
        currentBGMName = null;
    }

    public static void loadTheme() {
        // Portrait picks the portrait names, and Settings.theme must be 0 to 2. The atlas file
        // and its region share a name, e.g. "01_bg_b.atlas" with region "01_bg_b".
        currentBackground = NumberPlace.orientation == NumberPlace.PORTRAIT ? backgroundTextureNames[Settings.theme] : landscapeBackgroundTextureNames[Settings.theme];
        // The atlas is reloaded only when the name changes. Example: rotating to landscape on
        // theme 1 turns "01_bg_o" into "01_bg_o_l", so the old atlas is unloaded and the new one
        // loaded.
        if (!currentBackground.equals(prevBackground)) {
            if (prevBackground != null) {
                manager.unload(prevBackground + ".atlas");
            }

            manager.load(currentBackground + ".atlas", TextureAtlas.class);
            manager.finishLoading();
            prevBackground = currentBackground;
        }
        // A new Image is built on every call, even when the atlas is reused.
        background = new Image(manager.get(currentBackground + ".atlas", TextureAtlas.class).findRegion(currentBackground));
    }


    public static Sound fanfare;
    public static Sound ido;
    public static Sound kettei;

    public static void dispose() {
        // Clearing the names makes the next loadTheme and playBGM load from scratch.
        currentBackground = null;
        prevBackground = null;
        stopBGM();
        // Disposed last because stopBGM still uses the manager to unload the track.
        manager.dispose();
    }
}
