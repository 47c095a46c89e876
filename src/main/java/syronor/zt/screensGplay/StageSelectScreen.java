/*
 * Shows the stage select menu: the current volume and stage number, a sample field, the level
 * picker, the best time and star trophies for the stage, and buttons for volumes, options and
 * start. The cursor and level images call changeStage or changeLevel, which move the shared
 * indexes in Settings and then call showStage to refresh every changing widget from those indexes
 * and the stored StageRecord. Widgets are built once in the constructor and kept in fields, so
 * onNewOrientation can clear the stage and lay the same actors out again in a portrait or
 * landscape table. Start copies the chosen level and page into a new GameInProgress before
 * switching to GameScreen.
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

import syronor.zt.Assets;
import syronor.zt.GameInProgress;
import syronor.zt.NumberPlace;
import syronor.zt.Settings;
import syronor.zt.Utils;
import syronor.zt.entities.GameField;
import syronor.zt.entities.StageData;
import syronor.zt.entities.StageRecord;

public class StageSelectScreen extends ScreenAdapter implements NumberPlace.FancyScreen {

    private static final String TAG = "StageSelectScreen";

    private NumberPlace game;
    private TextureAtlas atlas;
    private Skin buttonSkin;

    private Table rootTable;

    private Image titleImage;
    private HorizontalGroup level;
    private Button optionsBtn;
    private HorizontalGroup volume;
    private Image prevStage;
    private GameField gameField;
    private Image nextStage;
    private Image prevLevel;
    private Image levelImage;
    private Image nextLevel;
    private HorizontalGroup time;
    private HorizontalGroup trophy;
    private Button volSelectBtn;
    private Button startBtn;
    private Image timeImage;
    private Image trophyImage;

    public StageSelectScreen(NumberPlace game) {
        this.game = game;
        Assets.playBGM(Assets.menuBGM);
        // The atlas must already be loaded in Assets.manager, since AssetManager.get fails for an
        // asset that is not loaded.
        atlas = Assets.manager.get("selectStageScreen.atlas", TextureAtlas.class);

        // The skin is filled with this atlas's regions so the button helpers below can be given it
        // together with region prefixes such as 02_option_bt.
        buttonSkin = new Skin();
        buttonSkin.addRegions(atlas);

        rootTable = new Table();
        rootTable.setFillParent(true);

        titleImage = new Image(atlas.findRegion("02_stage_select_title"));
        level = new HorizontalGroup();
        optionsBtn = Utils.makeLocalizedButton(buttonSkin, "02_option_bt");
        optionsBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                toTheOptions();
            }
        });
        volume = new HorizontalGroup();
        prevStage = new Image(Assets.common.findRegion("02_cursor_l"));
        prevStage.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Assets.ido.play();
                changeStage(-1);
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        gameField = GameField.makeStageSelectField();
        nextStage = new Image(Assets.common.findRegion("02_cursor_r"));
        nextStage.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Assets.ido.play();
                changeStage(1);
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        prevLevel = new Image(atlas.findRegion("02_level_minus"));
        prevLevel.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Assets.ido.play();
                changeLevel(-1);
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        levelImage = new Image(atlas.findRegion("02_level"));
        // Sets a 14 pixel gap between the level images that showLevel puts in this group.
        level.space(14f);
        nextLevel = new Image(atlas.findRegion("02_level_plus"));
        nextLevel.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Assets.ido.play();
                changeLevel(1);
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        time = new HorizontalGroup();
        trophy = new HorizontalGroup();
        volSelectBtn = Utils.makeLocalizedButton(buttonSkin, "02_vol_bt");
        volSelectBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.kettei.play();
                game.setScreen(new VolumesScreen(game));
            }
        });
        startBtn = Utils.makeButton(buttonSkin, "02_start_bt");
        startBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The stage index is read when the button is clicked, not when it is built, so it
                // follows changes made with the cursors.
                newGame(Settings.stageData[Settings.stageIndex]);
            }
        });
        timeImage = new Image(atlas.findRegion("02_best_time"));
        trophyImage = new Image(atlas.findRegion("02_trophy"));

        // showStage fills the groups with content before onNewOrientation places them in the
        // layout.
        showStage();
        onNewOrientation();
    }

    /**
     * Sets OptionsScreen.previousScreen to the stage selection marker, recording where the options
     * screen was opened from.
     */
    private void toTheOptions() {
        Assets.kettei.play();
        game.setScreen(new OptionsScreen(game));
        OptionsScreen.previousScreen = OptionsScreen.SCREEN_STAGE_SELECTION;
    }

    /**
     * Settings.gameInProgress is the slot TitleScreen checks to offer a continue, so starting here
     * replaces any saved game with a fresh one for this stage, stamped with the level and page
     * chosen in Settings.
     */
    private void newGame(StageData stageData) {
        Assets.kettei.play();
        Settings.gameInProgress = new GameInProgress(stageData);
        Settings.gameInProgress.levelIndex = Settings.levelIndex;
        Settings.gameInProgress.pageIndex = Settings.pageIndex;
        Settings.isMemoOff = true;
        game.setScreen(new GameScreen(game));
        game.gcmManager.localNotification(game.gcmManager.isOk());
    }

    /**
     * Settings.changeStage decides how the index moves; this screen only redraws afterwards.
     * direction is -1 from the left cursor and 1 from the right.
     */
    private void changeStage(int direction) {
        Settings.changeStage(direction);
        showStage();
    }

    private void changeLevel(int direction) {
        Settings.changeLevel(direction);
        showStage();
    }

    /**
     * The widgets hold no link to Settings, so this must run after any change to volumeIndex,
     * stageIndex or levelIndex to rebuild the volume label, the sample field, the best record and
     * the level row.
     */
    private void showStage() {
        // The label is one-based: volumeIndex 0 and stageIndex 2 give the text 1-3, drawn with
        // 02_number digit images; the 02_vol image is then put in front at index 0.
        Utils.stringOfDigits(volume, (Settings.volumeIndex + 1) + "-" + (Settings.stageIndex + 1), "02_number", atlas);
        volume.addActorAt(0, new Image(atlas.findRegion("02_vol")));
        gameField.initWithData(atlas.findRegion("02_sample_number", 0));

        // The record is looked up by volume and then by stage, so both indexes must be in range
        // for the loaded volumes.
        StageRecord bestRecord = Settings.volumes[Settings.volumeIndex].stageRecords[Settings.stageIndex];
        // Built as hours:minutes:seconds with each part passed through Utils.pad2; the local
        // String shadows the field, so the next line uses this.time for the group.
        String time = Utils.pad2(bestRecord.hours) + ":" + Utils.pad2(bestRecord.minutes) + ":" + Utils.pad2(bestRecord.seconds);
        Utils.stringOfDigits(this.time, time, "02_number", atlas);
        // Cleared first so the three stars replace the previous stage's; with stars equal to 2 the
        // row is on, on, off, and a value of 3 or more lights all three.
        trophy.clear();
        for (int i = 0; i < 3; i++) {
            if (i < bestRecord.stars) {
                trophy.addActor(new Image(atlas.findRegion("02_trophy_star_on")));
            } else {
                trophy.addActor(new Image(atlas.findRegion("02_trophy_star_off")));
            }
        }
        showLevel(atlas, "02_level");
    }

    /**
     * Adds four off images, then inserts one on image at levelIndex, so the row holds five images
     * with the lit one at that position; levelIndex 2 gives off, off, on, off, off.
     */
    private void showLevel(TextureAtlas atlas, String regionPrefix) {
        level.clear();
        for (int i = 0; i < 4; ++i) {
            level.addActor(new Image(atlas.findRegion(regionPrefix + "_off")));
        }
        level.addActorAt(Settings.levelIndex, new Image(atlas.findRegion(regionPrefix + "_on")));
    }

    @Override
    public void onNewOrientation() {
        // Clears the whole shared game stage and adds the background first so it is drawn behind
        // rootTable; the sub-tables below are made fresh on each call while the widgets keep their
        // content.
        game.stage.clear();
        game.stage.addActor(Assets.background);
        rootTable.clear();

        // Any orientation other than portrait takes the landscape branch.
        if (NumberPlace.orientation == NumberPlace.PORTRAIT) {
            rootTable.defaults().space(20f);
            rootTable.add(titleImage);
            rootTable.row();
            rootTable.add(volume);
            rootTable.row();
            Table stage = new Table();
            // percentWidth with no actor argument is measured on the cell's own actor, so each
            // cursor is padded away from the field by a quarter of its own width.
            stage.add(prevStage).padRight(Value.percentWidth(0.25f));
            stage.add(gameField.table);
            stage.add(nextStage).padLeft(Value.percentWidth(0.25f));
            rootTable.add(stage);
            rootTable.row();
            rootTable.add(levelImage).spaceBottom(5f);
            rootTable.row();
            Table levelTable = new Table();
            // Each level button gets a space of half its own width toward the level row.
            levelTable.add(prevLevel).space(Value.percentWidth(0.5f));
            levelTable.add(level);
            levelTable.add(nextLevel).space(Value.percentWidth(0.5f));
            rootTable.add(levelTable).spaceTop(5f);
            rootTable.row();
            Table bestPlay = new Table();
            bestPlay.defaults().spaceRight(20f);
            bestPlay.add(timeImage);
            bestPlay.add(trophyImage);
            bestPlay.row();
            bestPlay.add(time);
            bestPlay.add(trophy.space(10f));
            rootTable.add(bestPlay).spaceBottom(40f);
            rootTable.row();
            HorizontalGroup bottomButtons = new HorizontalGroup();
            bottomButtons.addActor(volSelectBtn);
            bottomButtons.addActor(startBtn);
            bottomButtons.addActor(optionsBtn);
            rootTable.add(bottomButtons.space(10f));
        } else { // LANDSCAPE
            // Landscape puts the stage browser and the center column on the first row and the
            // level picker and start button on the second; center uses colspan 3 so its single
            // widgets span the three cells of the trophy, volumes and options row.
            Table stage = new Table();
            stage.add(prevStage);
            stage.add(gameField.table);
            stage.add(nextStage);
            rootTable.add(stage);
            Table center = new Table();
            center.add(titleImage).colspan(3);
            center.row();
            center.add(volume).colspan(3).padTop(20f);
            center.row();
            center.add(timeImage).colspan(3).padTop(46f);
            center.row();
            center.add(time).colspan(3);
            center.row();
            Table centerTrophy = new Table();
            centerTrophy.add(trophyImage);
            centerTrophy.row();
            centerTrophy.add(trophy.space(14));
            center.add(centerTrophy).padTop(55f);
            center.add(volSelectBtn).padTop(46f).padLeft(20f);
            center.add(optionsBtn).padTop(46f).padLeft(20f);
            rootTable.add(center);
            rootTable.row();
            Table right = new Table();
            right.add(levelImage);
            right.row();
            Table levels = new Table();
            levels.add(prevLevel).padRight(27f);
            levels.add(level);
            levels.add(nextLevel).padLeft(27f);
            right.add(levels);
            rootTable.add(right).bottom().padTop(20f);
            rootTable.add(startBtn).padTop(20f);
        }
        game.stage.addActor(rootTable);
    }

    @Override
    public void onBackKey() {
        Assets.kettei.play();
        game.setScreen(new TitleScreen(game));
    }
}
