/*
 * Loads the game's assets in five steps, one per row of FILENAMES, popping in one disk per step,
 * then shows a logo on white and moves to the title screen. Each disk's animation ends by calling
 * loadNextPart again, so the steps are chained through stage actions rather than a loop, with
 * diskIndex counting them. The constructor also starts a restore of purchased volumes, loads saved
 * volume settings and progress, and applies any stored orientation.
 */
package syronor.zt.screensGplay;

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
import syronor.zt.interfaces.BillingListener;

public class LoadingScreen extends ScreenAdapter implements NumberPlace.FancyScreen
{
	/**
	 * Each row is one loading step, passed with its index to Assets.loadPart. The row count must
	 * equal DISK_COUNT, because disks is indexed by the same counter.
	 */
	private static final String[][] FILENAMES = {
		{"titleScreen.atlas"},
		{"selectStageScreen.atlas"},
		{"helpScreen.atlas"},
		{"gameScreen.atlas", "menuScreen.atlas"},
		{"optionsScreen.atlas", "volumesScreen.atlas"},
	};
	
	public static final String TAG = "TitleScreen";
	private static final int DISK_COUNT = 5;
	private NumberPlace game;
	private Image whiteBackground;
	private Table loadingProgress;
	private Image[] disks;
	private int diskIndex;
	/**
	 * Cleared once all steps finish. After that, onNewOrientation leaves out the themed background
	 * so the white logo screen survives a rotation.
	 */
	private boolean isLoading = true;

	public LoadingScreen(NumberPlace game)
	{		
		this.game = game;		

		// Common assets must be loaded first, because the white dot and the disk images below come
		// from Assets.common.
		Assets.loadCommon();
		Assets.loadTheme();
		
		whiteBackground = new Image( Assets.common.findRegion( "whiteDot"));
		whiteBackground.setFillParent(true);
		whiteBackground.setVisible(false);
		
		loadingProgress = new Table();
		loadingProgress.setFillParent(true);
		loadingProgress.defaults().space(20f);
		
		disks = new Image[DISK_COUNT];
		for(int i = 0; i < DISK_COUNT; i++)
		{
			Image disk = new Image( Assets.common.findRegion("03_level_on"));
			disk.setVisible(false);
			disk.setOrigin(Align.center);
			disks[i] = disk;
			loadingProgress.add(disk);
		}
		
		// Restore purchased volumes
		game.billingManager.setListener(new BillingListener()
		{
			@Override
			public void onBillingFinished(boolean success)
			{
				Gdx.app.log(TAG, "onBillingFinished " + success + ", " + game.billingManager.getEntitledItems().size() + " volumes");
				if (success)
					Settings.unlockVolumes(game.billingManager.getEntitledItems());
			}
		});
		game.billingManager.requestRestore();

		loadNextPart();

		onNewOrientation();
		Settings.loadVolume();
		SaveLoad.load(game.billingManager.getEntitledItems());
		// A negative stored orientation leaves the orientation manager as it is.
		if (Settings.orientation >= 0) {
			Gdx.app.log("OPTION", "loading with orientation "+Settings.orientation);
			game.orientationManager.SetCurrentOrientation(Settings.orientation);
		}

	}

	private void loadNextPart() {
		// Finishing branch: after 0.5 s the themed background gives way to the white one and the
		// disks to the logo. Two seconds later the title screen opens, about 2.5 s after the last
		// disk.
		if (diskIndex == FILENAMES.length) {
			isLoading = false;
			Assets.onLoaded();

			loadingProgress.addAction(Actions.sequence(
				Actions.delay( 0.5f),
				Actions.run( new Runnable()
				{
					@Override
					public void run()
					{
						Assets.background.remove();
						whiteBackground.setVisible(true);
						loadingProgress.clearChildren();
						loadingProgress.add(new Image(Assets.common.findRegion("syronor_logo")));
					}
				}),
				Actions.delay( 2f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						game.setScreen(new TitleScreen(game));
						game.gcmManager.getRegId();
					}
				} )
			));
		}
		else {
			Assets.loadPart( diskIndex, FILENAMES[diskIndex]);
			// The disk grows from half size to 1.2 in 0.25 s, then settles to 1.0 in 0.125 s
			// around its centre. Only then does the next step begin, so each step lasts at least
			// 0.375 s.
			disks[diskIndex].setScale(0.5f);
			disks[diskIndex].setVisible(true);
			disks[diskIndex].addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.25f, Interpolation.sineIn),
					Actions.scaleTo(1f, 1f, 0.125f, Interpolation.sineOut),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							loadNextPart();
						}
					})));

			// Incremented now, before the action fires, so the chained call sees the next index.
			// With five rows, the sixth call reaches the finishing branch.
			diskIndex++;
		}
	}

	@Override
	public void onNewOrientation() {
		game.stage.clear();
		if (isLoading)
			game.stage.addActor(Assets.background);
		game.stage.addActor(whiteBackground);
		game.stage.addActor(loadingProgress);
	}

	/**
	 * The back key does nothing while this screen is showing.
	 */
	@Override
	public void onBackKey() {

	}
}
