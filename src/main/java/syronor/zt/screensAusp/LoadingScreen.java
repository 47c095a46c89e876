/*
 * Shows a loading animation while asset groups load one by one, then a logo on white for two
 * seconds, then opens the title screen. The constructor loads the common assets, builds a row of
 * five hidden disk images and calls loadNextPart. loadNextPart loads one group and animates one
 * disk, and the end of that animation calls loadNextPart again, so the groups load in order, paced
 * by the animation and tracked by diskIndex. In parallel it asks a server for missing stage
 * updates and downloads them through request callbacks.
 */
package syronor.zt.screensAusp;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import syronor.zt.Assets;
import syronor.zt.NumberPlace;
import syronor.zt.SaveLoad;
import syronor.zt.Settings;
import syronor.zt.interfaces.RequestListener;

public class LoadingScreen extends ScreenAdapter implements NumberPlace.FancyScreen {
    public static final String TAG = "TitleScreen";

    /**
     * Cleared once every part has loaded, so a later orientation rebuild stops re-adding the
     * shared loading background that the finish step removes.
     */
    private boolean isLoading = true;
    /**
     * Index of the next asset part and of its disk; it counts up to FILENAMES.length, which must
     * not exceed DISK_COUNT or disks[diskIndex] goes out of bounds.
     */
    private int diskIndex;
    private static final int DISK_COUNT = 5;
    private NumberPlace game;
    private Table loadingProgress;
    private Image whiteBackground;
    private Image[] disks;

    /**
     * One row per loading step; each row's files go together to Assets.loadPart along with the row
     * index.
     */
    private static final String[][] FILENAMES = new String[][] {
        new String[] { "titleScreen.atlas" },
        new String[] { "selectStageScreen.atlas" },
        new String[] { "helpScreen.atlas" },
        new String[] { "gameScreen.atlas", "menuScreen.atlas" },
        new String[] { "optionsScreen.atlas" }
    };

    private static final String
    CHECK_URL = "https://data.example/number_place/check.php",
    GET_URL = "https://data.example/number_place/get.php";

    public LoadingScreen(NumberPlace game) {
        Gdx.app.log(TAG, "LoadingScreen");
        this.game = game;

        // These must load first, because the white background and the disk images take their
        // regions from Assets.common.
        Assets.loadCommon();
        Assets.loadTheme();

        whiteBackground = new Image(Assets.common.findRegion("whiteDot"));
        whiteBackground.setFillParent(true);
        whiteBackground.setVisible(false);
        
        loadingProgress = new Table();
        loadingProgress.setFillParent(true);
        loadingProgress.defaults().space(20);

        disks = new Image[DISK_COUNT];
        for (int i = 0; i < DISK_COUNT; i++) {
            Image disk = new Image(Assets.common.findRegion("03_level_on"));
            disk.setVisible(false);
            disk.setOrigin(Align.center);
            disks[i] = disk;
            loadingProgress.add(disk);
        }

        // Starts the chain: this loads part 0, and its disk's animation ends by loading the next
        // part.
        loadNextPart();

        // Puts the background and widgets on the cleared stage; the disk actions queued above run
        // as the stage acts.
        onNewOrientation();

        // Stage data and the update check start alongside the animation; their replies come back
        // through callbacks, and the switch to the title screen does not wait for them.
        SaveLoad.lighterLoad();
        Settings.loadAllStages();
        checkForNewData();
    }

    /**
     * Each call loads one part and animates its disk: the disk grows from 0.5 to 1.2 in 0.25 s,
     * settles at 1 in 0.125 s, then calls this method again, so the parts start about 0.375 s
     * apart; when diskIndex reaches 5 it finishes instead.
     */
    private void loadNextPart() {
        if (diskIndex == FILENAMES.length) {
            // Cleared before the actions below, so an orientation change during the logo delay
            // leaves Assets.background out.
            isLoading = false;
            Assets.onLoaded();

            // Waits 0.5 s, swaps the disks for the logo on white, holds that for 2 s, then opens
            // the title screen.
            loadingProgress.addAction(
                sequence(
                    delay(0.5f),
                    run(new Runnable() {
                        @Override
                        public void run() {
                            Assets.background.remove();
                            whiteBackground.setVisible(true);

                            loadingProgress.clearChildren();
                            loadingProgress.add(
                                new Image(Assets.common.findRegion("syronor_logo")));
                        }
                    }),
                    delay(2),
                    run(new Runnable() {
                        @Override
                        public void run() {
                            game.setScreen(new TitleScreen(game));
                            game.gcmManager.getRegId();
                        }
                    })
                )
            );
        } else {
            Assets.loadPart(diskIndex, FILENAMES[diskIndex]);

            disks[diskIndex].setScale(0.5f);
            disks[diskIndex].setVisible(true);
            disks[diskIndex].addAction(
                sequence(
                    scaleTo(1.2f, 1.2f, 0.25f, Interpolation.sineIn),
                    scaleTo(1f, 1f, 0.125f, Interpolation.sineOut),
                    run(new Runnable() {
                        @Override
                        public void run() {
                            loadNextPart();
                        }
                    })
                )
            );

            // Advanced after the action is queued; the callback fires on a later frame, so by then
            // the index already points at the next part.
            ++diskIndex;
        }
    }

    /**
     * Asks the server which update sets are missing; the download request is made only when the
     * parsed answer is non-empty.
     */
    private void checkForNewData() {
        game.requestManager.makeRequest(
            CHECK_URL + "?" + game.requestManager.getExtraParams(),
            new RequestListener() {
                @Override
                public void onRequestResult(String result) {
                    final String missingUpdateDates = SaveLoad.getMissingUpdateDates(result);
                    if (!missingUpdateDates.equals("")) {
                        downloadNewData(missingUpdateDates);
                    }
                }
            }
        );
    }

    private void downloadNewData(final String missingUpdateDates) {

        final String url = GET_URL + "?date=" + missingUpdateDates + "&"
                           + game.requestManager.getExtraParams();

        game.requestManager.makeRequest(url, new RequestListener() {
            @Override
            public void onRequestResult(String result) {
                // The sets are recorded only when adding the stages succeeds, so a failed add
                // leaves them unrecorded.
                if (SaveLoad.addNewStages(result, missingUpdateDates)) {
                    SaveLoad.saveUpdateDates(missingUpdateDates, game.requestManager);
                }
            }
        });

    }

    /**
     * Rebuilds the stage from scratch; the white background goes in before the table so the disks
     * or logo draw over it.
     */
    @Override
    public void onNewOrientation() {
        game.stage.clear();
        if (isLoading) {
            game.stage.addActor(Assets.background);
        }
        
        game.stage.addActor(whiteBackground);
        game.stage.addActor(loadingProgress);
    }

    /**
     * The back key is ignored on this screen.
     */
    @Override
    public void onBackKey() {
    }
}
