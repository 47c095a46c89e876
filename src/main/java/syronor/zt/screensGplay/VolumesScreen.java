/*
 * Shows a grid of purchasable puzzle volumes inside a scroll pane, under a title bar with a back
 * button and a purchase-restore button. The constructor builds every reusable actor, fills the
 * volume table, then calls onNewOrientation to lay out the stage. Tapping an open volume stores
 * its index, loads it and opens stage select, while tapping a locked one starts a billing request.
 * When billing finishes with an entitlement, the listener unlocks the entitled volumes in Settings
 * and rebuilds the table, so lock icons and button actions switch over.
 */
package syronor.zt.screensGplay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import syronor.zt.Assets;
import syronor.zt.NumberPlace;
import syronor.zt.Settings;
import syronor.zt.Utils;
import syronor.zt.interfaces.BillingListener;

public class VolumesScreen extends ScreenAdapter implements NumberPlace.FancyScreen {
    public static final String TAG = "VolumesScreen";
    /**
     * Passed as a whole to requestBilling whenever any locked volume is tapped, so no entry is
     * chosen by volume index.
     */
    private static final String[] skus = new String[] {
        "kemcoit00030001",
        "kemcoit00030002",
        "kemcoit00030003",
        "kemcoit00030004",
        "kemcoit00030005",
        "kemcoit00030006",
        "kemcoit00030007",
        "kemcoit00030008",
        "kemcoit00030009",
        "kemcoit00030010",
        "kemcoit00030011",
        "kemcoit00030012",
        "kemcoit00030013",
        "kemcoit00030014",
        "kemcoit00030015",
        "kemcoit00030016",
        "kemcoit00030017",
        "kemcoit00030018",
        "kemcoit00030019",
        "kemcoit00030020",
        "kemcoit00030021",
        "kemcoit00030022",
        "kemcoit000300230",
        "kemcoit00030024",
        "kemcoit00030025",
        "kemcoit00030026",
        "kemcoit00030027",
        "kemcoit00030028",
        "kemcoit00030029",
        "kemcoit00030030",
        "kemcoit00030031",
        "kemcoit00030032",
        "kemcoit00030033",
        "kemcoit00030034",
        "kemcoit00030035",
        "kemcoit00030036",
        "kemcoit00030037",
        "kemcoit00030038",
        "kemcoit00030039",
        "kemcoit00030040",
        "kemcoit00030041",
        "kemcoit00030042",
        "kemcoit00030043",
        "kemcoit00030044",
        "kemcoit00030045"
    };

    private NumberPlace game;

    private TextureAtlas atlas;
    private Button backBtn, verifyBtn;
    private Table volumeTable;
    /**
     * Shared by every volume button, so it must be set before populateVolumeTable runs.
     */
    private Button.ButtonStyle volumeButtonStyle;
    private Image titleImage;
    private TextureRegionDrawable scrollbar, knob;

    public VolumesScreen(NumberPlace game) {
        this.game = game;
        Assets.playBGM(Assets.menuBGM);

        atlas = Assets.manager.get("volumesScreen.atlas", TextureAtlas.class);

        Skin commonSkin = new Skin();
        commonSkin.addRegions(Assets.common);

        // Back button
        Button.ButtonStyle bs = new Button.ButtonStyle();
        // The drawable names end in Assets.locale, so each locale needs its own back-button
        // regions in the common atlas.
        bs.up = commonSkin.getDrawable("04_back_bt_off_" + Assets.locale);
        bs.down = commonSkin.getDrawable("04_back_bt_on_" + Assets.locale);
        this.backBtn = new Button(bs);
        this.backBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                VolumesScreen.this.game.setScreen(new StageSelectScreen(VolumesScreen.this.game));
            }
        });

        Skin skin = new Skin();
        skin.addRegions(atlas);

        // Verify Purchase button
        Button.ButtonStyle vs = new Button.ButtonStyle();
        vs.up = skin.getDrawable("04_purchase_bt_off_" + Assets.locale);
        vs.down = skin.getDrawable("04_purchase_bt_on_" + Assets.locale);
        this.verifyBtn = new Button(vs);
        this.verifyBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                // The restore result comes back through the BillingListener registered at the end
                // of the constructor.
                game.billingManager.requestRestore();
            }
        });

        this.volumeTable = new Table();
        // The 25-pixel spacing applies to every cell, both between columns and between rows.
        this.volumeTable.defaults().space(25f);

        // Volume button
        this.volumeButtonStyle = new Button.ButtonStyle();
        this.volumeButtonStyle.up = skin.getDrawable("04_vol_bt_off");
        this.volumeButtonStyle.down = skin.getDrawable("04_vol_bt_on");

        populateVolumeTable();

        // Misc
        this.titleImage = new Image(atlas.findRegion("04_vol_select_title"));

        this.scrollbar = new TextureRegionDrawable(atlas.findRegion("04_scrollbar"));
        this.knob = new TextureRegionDrawable(atlas.findRegion("04_scrollbar_nob"));

        // onNewOrientation reads backBtn, verifyBtn, titleImage, scrollbar and knob, so this call
        // must stay after all of them are assigned.
        onNewOrientation();

        // The listener is set on the shared billing manager, so any earlier listener is replaced
        // by this screen's.
        game.billingManager.setListener(new BillingListener() {
            @Override
            public void onBillingFinished(boolean hasEntitlement) {
                Gdx.app.log(TAG, "onBillingFinished " + hasEntitlement + ", " +
                        game.billingManager.getEntitledItems().size() + " volumes");
                if (hasEntitlement) {
                    Settings.unlockVolumes(game.billingManager.getEntitledItems());
                    // Rebuilding recomputes each button's lock image and listener from the updated
                    // Settings.
                    populateVolumeTable();
                }
            }
        });
        // Scroll events sent to the table bubble up to the ScrollPane that wraps it, so the list
        // scrolls without a click first.
        game.stage.setScrollFocus(volumeTable);
    }

    private void populateVolumeTable() {
        // Without this, each rebuild would append a second set of buttons and rows.
        this.volumeTable.clearChildren();

        for (int i = 0; i < Settings.volumeCount; i++) {
            // A new row starts before every index that is a nonzero multiple of four, so four
            // buttons share a row; with 10 volumes the rows hold 4, 4 and 2.
            if (i > 0 && i % 4 == 0)
                this.volumeTable.row();
            this.volumeTable.add(makeVolumeButton(this.volumeButtonStyle, i));
        }
    }

    private Group makeVolumeButton(Button.ButtonStyle s, int id) {
        Group myGroup = new Group();
        // Final copy so the listeners below can capture the index.
        final int volumeIndex = id;
        Button myVolumeButton = new Button(s);

        // Volume 0 is always open; any other volume opens only if unlocked or the play pass flag
        // is set.
        if (volumeIndex == 0 || Settings.volumes[volumeIndex].isUnlocked ||
                Settings.isPlayPass) {
            myVolumeButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Assets.kettei.play();

                    // The chosen index is stored in Settings before loadVolume runs and before the
                    // stage select screen is built.
                    Settings.volumeIndex = volumeIndex;
                    Settings.loadVolume();
                    VolumesScreen.this.game.setScreen(new StageSelectScreen(VolumesScreen.this.game));
                }
            });
        } else {
            myVolumeButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Assets.kettei.play();
                    // Every locked button requests the same full SKU list rather than a single
                    // product.
                    game.billingManager.requestBilling(skus);
                }
            });
        }

        myVolumeButton.add(new Image(atlas.findRegion("04_vol")));

        HorizontalGroup hg = new HorizontalGroup();
        // The label shows the one-based number padded to two digits, so index 4 is drawn as "05"
        // from per-digit images.
        Utils.stringOfDigits(hg, Utils.pad2(volumeIndex + 1), "04_vol_no", atlas);
        myVolumeButton.add(hg);

        // The same test as above, negated, so the lock image appears exactly on buttons wired to
        // billing.
        if (volumeIndex != 0 && !Settings.volumes[volumeIndex].isUnlocked && !Settings.isPlayPass)
            myGroup.addActor(new Image(atlas.findRegion("04_vol_bt_rock")));
        myGroup.addActor(myVolumeButton);

        // A plain Group has no preferred size, so this fixed size is what the table cell uses to
        // lay it out.
        myGroup.setSize(112, 112);
        return myGroup;
    }

    @Override
    public void onNewOrientation() {
        // Clearing removes every actor, so the background and both tables are re-added below,
        // reusing the actors built in the constructor.
        game.stage.clear();

        game.stage.addActor(Assets.background);

        Table titleTable = new Table();
        titleTable.setFillParent(true);
        titleTable.top();
        // The title row has three cells: back on the left, an expanding title, and verify on the
        // right.
        titleTable.add(this.backBtn).left().pad(10f);
        titleTable.add(this.titleImage).expandX().padTop(20f);
        titleTable.add(this.verifyBtn).right().pad(10f);

        titleTable.row();

        ScrollPane.ScrollPaneStyle sps = new ScrollPane.ScrollPaneStyle();
        sps.vScroll = this.scrollbar;
        sps.vScrollKnob = this.knob;

        ScrollPane scrollPane = new ScrollPane(volumeTable, sps);
        scrollPane.setFadeScrollBars(false);
        // Overscroll is allowed only vertically, matching the vertical-only scrollbar style.
        scrollPane.setOverscroll(false, true);
        scrollPane.setVariableSizeKnobs(false);
        // colspan 3 lets the scroll pane span all three title-row columns.
        titleTable.add(scrollPane).colspan(3).fillX().pad(10f);

        game.stage.addActor(titleTable);
    }

    @Override
    public void onBackKey() {
        Assets.kettei.play();
        // Has the same effect as the on-screen back button.
        game.setScreen(new StageSelectScreen(game));
    }
}
