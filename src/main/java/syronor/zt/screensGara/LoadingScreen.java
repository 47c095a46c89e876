/*
 * Runs the startup splash: it loads the common and theme assets, then requests the atlas groups in
 * FILENAMES one step at a time, showing one growing disk per step. Each disk animation ends by
 * calling loadNextPart again, so the disk actions drive the loading order. After the last step it
 * shows a logo on white and then opens TitleScreen. While this runs, saved data and stage settings
 * are loaded, and a check request asks for update dates; if any are missing, a second request
 * downloads them.
 */
package syronor.zt.screensGara;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import java.util.HashSet;

import syronor.zt.Assets;
import syronor.zt.NumberPlace;
import syronor.zt.SaveLoad;
import syronor.zt.Settings;
import syronor.zt.interfaces.RequestListener;

public class LoadingScreen extends ScreenAdapter implements NumberPlace.FancyScreen {
	public static final String TAG = "TitleScreen";
	/**
	 * Each inner array is one loading step whose atlases go to Assets.loadPart together; the step
	 * index also picks the disk in disks, so there must be no more groups than DISK_COUNT.
	 */
	private static final String[][] FILENAMES = new String[][] {{"titleScreen.atlas"}, {"selectStageScreen.atlas"}, {"helpScreen.atlas"}, {"gameScreen.atlas", "menuScreen.atlas"}, {"optionsScreen.atlas"}};
	private static final String GET_URL = "https://api.publisher.example/number_place/get.php";
	private static final String CHECK_URL = "https://api.publisher.example/number_place/check.php";
	private static final int DISK_COUNT = 5;
	/**
	 * Cleared once every group is requested; onNewOrientation re-adds Assets.background only while
	 * this is true, so a rotation during the logo phase does not bring it back.
	 */
	private boolean isLoading = true;
	private NumberPlace game;
	private int diskIndex;
	private Image[] disks;
	private Image whiteBackground;
	private Table loadingProgress;
	
	public LoadingScreen(final NumberPlace game) {
		this.game = game;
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
			Image diskImage = new Image(Assets.common.findRegion("03_level_on"));
			diskImage.setVisible(false);
			diskImage.setOrigin(Align.center);
			disks[i] = diskImage;
			loadingProgress.add(disks[i]);
		}
		// Starts the chain, but the disk actions only run once loadingProgress is on game.stage,
		// which onNewOrientation does next.
		loadNextPart();
		onNewOrientation();
		SaveLoad.load(new HashSet<String>());
		Settings.loadAllStages();
		// The reply is handled in a listener, and nothing on this screen waits for it before
		// moving to TitleScreen.
		checkForNewData();
	}
	
	private void loadNextPart() {
		// With the five groups shown, the fifth call leaves diskIndex at 5 and the sixth call
		// lands here.
		if (diskIndex == FILENAMES.length) { // finished loading
			isLoading = false;
			Assets.onLoaded();
			// Half a second after the last disk settles, the background is swapped for white and
			// the disks for the logo; two seconds later TitleScreen takes over.
			loadingProgress.addAction(sequence(delay(.5f), run(new Runnable() {
				public void run() {
					Assets.background.remove();
					whiteBackground.setVisible(true);
					loadingProgress.clearChildren();
					loadingProgress.add(new Image(Assets.common.findRegion("syronor_logo")));
				}
			}), delay(2), run(new Runnable() {
				public void run() {
					game.setScreen(new TitleScreen(game));
				}
			})));
		} else {
			Assets.loadPart(diskIndex, FILENAMES[diskIndex]);
			disks[diskIndex].setScale(.5f);
			disks[diskIndex].setVisible(true);
			// The disk grows from 0.5 to 1.2 in 0.25 s and settles to 1 in 0.125 s; only then is
			// the next group requested.
			disks[diskIndex].addAction(sequence(scaleTo(1.2f, 1.2f, .25f, Interpolation.sineIn), scaleTo(1, 1, .125f, Interpolation.sineOut), run(new Runnable() {
				public void run() {
					loadNextPart();
				}
			})));
			// Raised before the Runnable above runs, so the chained call sees the next step.
			diskIndex++;
		}
	}
	
	private void checkForNewData() {
		game.requestManager.makeRequest(CHECK_URL + "?" + game.requestManager.getExtraParams(), new RequestListener() {
			public void onRequestResult(String result) {
				String missingUpdateDates = SaveLoad.getMissingUpdateDates(result);
				// An empty result means no dates are missing, and no download request is made.
				if (!missingUpdateDates.equals("")) {
					downloadNewData(missingUpdateDates);
				}
			}
		});
	}
	
	private void downloadNewData(final String missingUpdateDates) {
		game.requestManager.makeRequest(GET_URL + "?date=" + missingUpdateDates + "&" + game.requestManager.getExtraParams(), new RequestListener() {
			public void onRequestResult(String result) {
				// Update dates are stored only when addNewStages reports success.
				if (SaveLoad.addNewStages(result, missingUpdateDates)) {
					SaveLoad.saveUpdateDates(missingUpdateDates, game.requestManager);
				}
			}
		});
	}
	
	@Override
	public void onNewOrientation() {
		// Rebuilds the stage back to front; whiteBackground is added even while hidden so the logo
		// phase only has to make it visible.
		game.stage.clear();
		if (isLoading) {
			game.stage.addActor(Assets.background);
		}
		game.stage.addActor(whiteBackground);
		game.stage.addActor(loadingProgress);
	}
	
	@Override
	public void onBackKey() {
		// do nothing
	}
}
