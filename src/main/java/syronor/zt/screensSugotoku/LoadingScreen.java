/*
 * Runs the startup sequence. The constructor loads the common assets and starts a chain of
 * loadNextPart calls that load one group of atlases each. It then reads saved data and asks the
 * server for missing stage updates. Each disk animation ends by calling loadNextPart again, so the
 * groups load one after another, and after the last group a timed logo sequence hands over to a
 * TitleScreen. isLoading tells onNewOrientation whether the themed background still belongs on the
 * stage.
 */
package syronor.zt.screensSugotoku;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import syronor.zt.Assets;
import syronor.zt.NumberPlace;
import syronor.zt.SaveLoad;
import syronor.zt.Settings;
import syronor.zt.interfaces.RequestListener;

/**
 * Loads the assets part by part while showing the progress, then shows the logo and moves on to the title screen.
 */
public class LoadingScreen extends ScreenAdapter implements NumberPlace.FancyScreen {
	public static final String TAG = "TitleScreen";

	private static final String
			CHECK_URL = "https://numbers.example/number_place/check.php",
			GET_URL = "https://numbers.example/number_place/get.php";
	/**
	 * Each group gets one disk, so DISK_COUNT has to be at least the number of groups; both are
	 * five here.
	 */
	private static final String[][] FILENAMES = new String[][]{
			{"titleScreen.atlas"},
			{"selectStageScreen.atlas"},
			{"helpScreen.atlas"},
			{"gameScreen.atlas", "menuScreen.atlas"},
			{"optionsScreen.atlas"}
	};

	private boolean isLoading = true;
	/**
	 * Index of the next group to load and of its disk; it equals FILENAMES.length once every group
	 * is loaded.
	 */
	private int diskIndex;
	private static final int DISK_COUNT = 5;

	private NumberPlace game;
	private Image whiteBackground;
	private Table loadingProgress;
	private Image[] disks;

	public LoadingScreen(NumberPlace game) {
		Gdx.app.log(TAG, "LoadingScreen");
		this.game = game;

		Assets.loadCommon();
		Assets.loadTheme();

		whiteBackground = new Image(Assets.common.findRegion("whiteDot"));
		whiteBackground.setFillParent(true);
		whiteBackground.setVisible(false);
		loadingProgress = new Table();
		loadingProgress.setFillParent(true);
		loadingProgress.defaults().space(20f);
		disks = new Image[DISK_COUNT];
		for (int i = 0; i < DISK_COUNT; i++) {
			Image disk = new Image(Assets.common.findRegion("03_level_on"));
			disk.setVisible(false);
			disk.setOrigin(Align.center);
			disks[i] = disk;
			loadingProgress.add(disk);
		}
		loadNextPart();
		onNewOrientation();

		//Load game info
		SaveLoad.lighterLoad();
		Settings.loadAllStages();
		checkForNewData();
	}

	private void loadNextPart() {
		// After groups 0 to 4: wait 0.5 s, swap the themed background for white and the disks for
		// the logo, wait 2 s, then move to the title screen.
		if (diskIndex == FILENAMES.length) {//Done loading everything
			isLoading = false;
			Assets.onLoaded();
			loadingProgress.addAction(Actions.sequence(
					Actions.delay(0.5f),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							Assets.background.remove();
							whiteBackground.setVisible(true);
							loadingProgress.clearChildren();
							loadingProgress.add(new Image(Assets.common.findRegion("syronor_logo")));
						}
					}),
					Actions.delay(2f),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							game.setScreen(new TitleScreen(game));
							game.gcmManager.getRegId();
						}
					})
			));
		} else {
			Assets.loadPart(diskIndex, FILENAMES[diskIndex]);
			// Each disk grows from half size to 1.2 in 0.25 s and settles at 1 in 0.125 s, so each
			// group adds 0.375 s before the next loadNextPart call.
			disks[diskIndex].setScale(0.5f);
			disks[diskIndex].setVisible(true);
			disks[diskIndex].addAction(Actions.sequence(
					Actions.scaleTo(1.2f, 1.2f, 0.25f, Interpolation.sineIn),
					Actions.scaleTo(1f, 1f, 0.125f, Interpolation.sineOut),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							loadNextPart();
						}
					})
			));
			// Incremented after the action is built, so the chained call handles the next group.
			diskIndex++;
		}
	}

	private void checkForNewData() {
		Gdx.app.log(TAG, "CHECK_URL Params=" + game.requestManager.getExtraParams());
		game.requestManager.makeRequest(CHECK_URL + "?" + game.requestManager.getExtraParams(), new RequestListener() {
			@Override
			public void onRequestResult(String result) {
				// Only a non-empty result triggers the second request, which sends those dates
				// back as the date parameter.
				final String missingUpdateDates = SaveLoad.getMissingUpdateDates(result);
				if (!missingUpdateDates.equals("")) {
					//New data, fetch it
					downloadNewData(missingUpdateDates);
				}
			}
		});
	}

	private void downloadNewData(final String missingUpdateDates) {
		game.requestManager.makeRequest(GET_URL + "?date=" + missingUpdateDates + "&" + game.requestManager.getExtraParams(), new RequestListener() {
			@Override
			public void onRequestResult(String result) {
				//Try to add the new stages..
				boolean success = SaveLoad.addNewStages(result, missingUpdateDates);

				//.. and save their dates
				if (success) {
					// Dates are stored only when the stages were added, so a failed add leaves
					// them unrecorded.
					SaveLoad.saveUpdateDates(missingUpdateDates, game.requestManager);
				}
			}
		});
	}

	@Override
	public void onNewOrientation() {
		game.stage.clear();
		// Once loading ends, the themed background has been removed, so a rotation must not put it
		// back.
		if (isLoading) {
			game.stage.addActor(Assets.background);
		}
		game.stage.addActor(whiteBackground);
		game.stage.addActor(loadingProgress);
	}

	@Override
	public void onBackKey() {
		//Do nothing
	}
}
