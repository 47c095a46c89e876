/*
 * Runs one puzzle session: it builds the board through GameField, a stats panel (used-up digit
 * markers, level, elapsed time), memo/undo/delete/menu buttons and a 3x3 keypad. Each input button
 * forwards to gameField and then redraws the used-up digit row from Settings.gameInProgress. A
 * forever action on the board table advances and redraws the clock every second. GameField's
 * WinWaiter callbacks move state from GAME to WINNING_ANIMATION (input locked, clock stopped) and
 * then to WON (best time and stars saved, game in progress cleared, full-screen tap leads to stage
 * selection). onNewOrientation rebuilds the stage from the same widgets, so the constructor calls
 * it only after every widget exists.
 */
package syronor.zt.screensAusp;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import syronor.zt.Assets;
import syronor.zt.GameInProgress;
import syronor.zt.NumberPlace;
import syronor.zt.SaveLoad;
import syronor.zt.Settings;
import syronor.zt.Utils;
import syronor.zt.entities.GameField;
import syronor.zt.entities.StageRecord;

public class GameScreen extends ScreenAdapter implements NumberPlace.FancyScreen {

    public static final String TAG="GameScreen";

    /**
     * State codes: onBackKey acts only in GAME and WON, so the back key does nothing while the win
     * animation plays.
     */
    private static final int GAME = 0, WINNING_ANIMATION = 1, WON = 2;
    private HorizontalGroup usedUpNumbersGroup;
    /**
     * Count of board cells holding each digit, indexed by digit-1; a count of 9 means that digit
     * is fully placed.
     */
    private int [] usedUpDigits;
    private NumberPlace game;
    private HorizontalGroup level;
    private HorizontalGroup time;
    private GameField gameField;
    private TextureAtlas atlas;

    /**
     * 状態intで管理。
     */
    private int state;
    /**
     * Forever action attached to gameField.table; finishGame removes it from that same table to
     * stop the clock.
     */
    private Action timer;
    private Button memoBtn;
    private Button undoBtn;
    private Button deleteBtn;
    private Button menuBtn;
    /**
     * Memo mode is read by comparing the button's current style reference against memoOffStyle, so
     * both styles must stay these same objects.
     */
    private Button.ButtonStyle memoOffStyle;
    private Button.ButtonStyle memoOnStyle;
    /**
     * winTable is created only in unlockScreen and stays null until the state is WON.
     */
    private Table rootTable, winTable;
    private Table inputTable;
    private Table controlsTable;
    private Image levelImage;
    private Image timeImage;

    @Override
    public void onNewOrientation() {
        // clear removes every actor, so the background is added back first to stay behind
        // everything else.
        game.stage.clear();
        game.stage.addActor(Assets.background);

        rootTable = new Table();
        rootTable.setFillParent(true);
        // The same controls table and buttons are reused on each rotation; clearing it lets the
        // buttons be added again in the new order.
        controlsTable.clearChildren();

        Table statisticsTable = new Table();

        statisticsTable.add(usedUpNumbersGroup).colspan(2).padTop(13).padBottom(8).padLeft(5).left();
        statisticsTable.row();
        statisticsTable.add(levelImage).left().padLeft(5).width(118);
        statisticsTable.add(level).left();
        statisticsTable.row();
        statisticsTable.add(timeImage).left().padTop(10).padLeft(5).width(118);
        statisticsTable.add(time).left().padTop(10);

        // Portrait puts the board on top with stats and keypad side by side below; otherwise
        // the board sits left of a stacked right panel.
        if (NumberPlace.orientation == NumberPlace.PORTRAIT) {
            rootTable.add(gameField.table).colspan(2);
            rootTable.row();
            // The extra row puts the controls below the time row, spanning both stats columns.
            statisticsTable.row();

            // Portrait: memo, undo and delete in one row, with menu below spanning all three.
            controlsTable.add(memoBtn);
            controlsTable.add(undoBtn);
            controlsTable.add(deleteBtn);
            controlsTable.row();
            controlsTable.add(menuBtn).colspan(3);

            statisticsTable.add(controlsTable).colspan(2).left().padTop(15);
            rootTable.add(statisticsTable);
            rootTable.add(inputTable).padTop(16);
        } else {
            rootTable.add(gameField.table).padTop(14).padLeft(14).padRight(22);

            Table rightPanel = new Table();
            rightPanel.add(statisticsTable);
            rightPanel.row();

            // Landscape reverses that order: menu on top spanning three columns, then memo, undo
            // and delete.
            controlsTable.add(menuBtn).colspan(3);
            controlsTable.row();
            controlsTable.add(memoBtn);
            controlsTable.add(undoBtn);
            controlsTable.add(deleteBtn);

            rightPanel.add(controlsTable).padTop(13);
            rightPanel.row();
            rightPanel.add(inputTable).padTop(10);

            rootTable.add(rightPanel);
        }
        game.stage.addActor(rootTable);

        gameField.onNewOrientation();
        // After a win the touch catcher goes back on top.
        if (state == WON) game.stage.addActor(winTable);
    }

    @Override
    public void onBackKey() {
        // GAME goes to the menu and WON to stage selection; WINNING_ANIMATION matches neither
        // branch and is ignored.
        if (state == GAME) {
            toTheMenu();
        } else if (state == WON) {
            toTheStageSelectionScreen();
        }
    }

    public GameScreen(final NumberPlace game) {
        this.game = game;

        Assets.playBGM();

        atlas = Assets.manager.get("gameScreen.atlas", TextureAtlas.class);

        // 画面内容の初期化。盤面外観=Widgetレイアウト、データ=実レコード値&状態値
        gameField = GameField.makeGameField(atlas, new GameField.WinWaiter() {
            @Override
            public void onGameFinished() {
                finishGame();
            }

            @Override
            public void onWinAnimationFinished() {
                unlockScreen();
            }
        });
        gameField.initWithData();

        //ゲームの現在のstatus状況をクラス変数で保持
        state = GAME;

        //init widgets : 使用済の数字を表示するウィジェット
        usedUpNumbersGroup = new HorizontalGroup();
        usedUpNumbersGroup.space(21);
        usedUpDigits = new int[9];
        showUsedUpDigits();

        //level image initialization
        level = new HorizontalGroup();
        level.space(5);
        // Four "off" markers, then the "on" one inserted at levelIndex, give five markers; e.g.
        // levelIndex 2 yields off, off, on, off, off.
        for (int i = 0; i < 4; ++i)
            level.addActor(new Image(Assets.common.findRegion("03_level_off")));
        level.addActorAt(Settings.levelIndex, new Image(Assets.common.findRegion("03_level_on")));

        //経過時間表示領域の描画
        time = new HorizontalGroup();
        time.space(0.5f);
        // Elapsed time is drawn as digit images built from gameInProgress's time string; the timer
        // below redraws it the same way.
        Utils.stringOfDigits(time, Settings.gameInProgress.getTimeString(), "03_time", Assets.common);
        //時間進行用の処理をActionとして登録
        timer =
                Actions.forever(
                        Actions.sequence(
// 登録したループ処理は、1秒ごと繰り返しにおいて、実時間を加算する処理をgameInProgress経由してCall
                                Actions.delay(1f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        Settings.gameInProgress.advanceTime();
                                        Utils.stringOfDigits(time, Settings.gameInProgress.getTimeString(), "03_time", Assets.common);
                                    }
                                })));
        //　盤面にタイマーループ処理を紐づけ(後で解除)
        gameField.table.addAction(timer);

        //init Memo|Undo|Delete|Menu buttons
        Skin buttonSkin = new Skin();
        buttonSkin.addRegions(atlas);
        memoOffStyle = new Button.ButtonStyle();
        memoOffStyle.up = buttonSkin.getDrawable("03_memo_bt_off_off_" + Assets.locale);
        memoOffStyle.down = buttonSkin.getDrawable("03_memo_bt_off_on_" + Assets.locale);
        memoOnStyle = new Button.ButtonStyle();
        memoOnStyle.up = buttonSkin.getDrawable("03_memo_bt_on_off_" + Assets.locale);
        memoOnStyle.down = buttonSkin.getDrawable("03_memo_bt_on_on_" + Assets.locale);
        // The starting style comes from Settings.isMemoOff, so memo mode carries over from the
        // previous session.
        memoBtn = new Button(Settings.isMemoOff ? memoOffStyle : memoOnStyle);
        memoBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onPressMode();
            }
        });
        //undo Button作成
        undoBtn = Utils.makeLocalizedButton(buttonSkin, "03_undo_bt");
        undoBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onPressUndo();
            }
        });
        //Delete button Widget設置
        deleteBtn = Utils.makeLocalizedButton(buttonSkin, "03_delete_bt");
        deleteBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onPressDelete();
            }
        });
        //menu Button設置
        menuBtn = Utils.makeLocalizedButton(buttonSkin, "03_menu_bt");
        menuBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                toTheMenu();
            }
        });

        //init数字入力テーブル操作パネル
        inputTable = new Table();
        inputTable.defaults().space(2);
        // Breaks the row before indices 3 and 6 to form a 3x3 keypad; button i enters digit i+1.
        for (int i = 0; i < 9; ++i) {
            if (i > 0 && i % 3 == 0) {
                inputTable.row();
            }
            Button btn = Utils.makeButton(buttonSkin, "03_keypad_" + Utils.pad2(i + 1));
            // Copied into a final local so each listener keeps its own index rather than the loop
            // variable.
            final int index = i;
            btn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    onPressDigit(index);
                }
            });
            inputTable.add(btn);
        }

        //init images on the left side of the table時計とラベルのイメージ
        levelImage = new Image(Assets.common.findRegion("03_level"));
        // Index -1 selects the "03_time" region that has no index, not the numbered regions that
        // share that name.
        timeImage = new Image(atlas.findRegion("03_time", -1));

        //init controlsTable
        controlsTable = new Table();
        controlsTable.defaults().space(2);

        // 画面回転方向に合わせて画面パーツを配置
        onNewOrientation();
    }
    /** Show user what digits are used up (9 times). */
    private void showUsedUpDigits(){
        // The row is rebuilt from scratch on every call, so the old images are dropped first.
        usedUpNumbersGroup.clearChildren();
        if (! Settings.isUsedUpDigitsOn){
            // just put empty box:
            usedUpNumbersGroup.addActor(new Image(atlas.findRegion("03_rem_nothing")));
        }else{
            // compute usedUpDigits:
            if (Settings.gameInProgress == null){
                for (int i=0; i<9; ++i){
                    usedUpDigits[i] = 9;
                }
            }else{
                for (int i=0; i<9; ++i){
                    usedUpDigits[i]=0;
                }
                // Counts each non-"0" cell of the 9x9 grid under its digit; "0" marks an empty
                // cell. E.g. five cells holding "4" give usedUpDigits[3] = 5.
                for (int row=0; row<9; ++row){
                    for (int col=0; col<9; ++col){
                        String stringVal = Settings.gameInProgress.data[row][col];
                        if (! stringVal.equals("0")){
                            usedUpDigits[Integer.parseInt(stringVal)-1] += 1;
                        }
                    }
                }
            }
            // display whatever is in usedUpDigits:
            for (int i=0; i<9; ++i){
                // Fewer than 9 placements shows that digit's "03_rem" image (index i+1); 9 or more
                // shows the empty box in its place.
                if (usedUpDigits[i] < 9){
                    usedUpNumbersGroup.addActor(new Image(atlas.findRegion("03_rem", i + 1)));
                }else{
                    usedUpNumbersGroup.addActor(new Image(atlas.findRegion("03_rem_nothing")));
                }
            }
        }
    }


    /** A digit button event. */
    private void onPressDigit(int index){ // index=digit-1
        Assets.kettei.play();
        gameField.processInput(index);
        showUsedUpDigits();
    }

    /** A delete button event. */
    private void onPressDelete(){
        Assets.kettei.play();
        gameField.processDelete();
        showUsedUpDigits();
    }

    /** A memo mode button event. */
    private void onPressMode(){
        Assets.kettei.play();
        // Flips to the other style, then stores the result so Settings follows the button.
        if (memoBtn.getStyle() == memoOffStyle){
            memoBtn.setStyle(memoOnStyle);
        }else{
            memoBtn.setStyle(memoOffStyle);
        }
        Settings.isMemoOff = (memoBtn.getStyle() == memoOffStyle);
    }

    /** A undo button event. */
    private void onPressUndo(){
        Assets.kettei.play();
        gameField.processUndo();
        showUsedUpDigits();
    }

    /** 操作を無効にしてタイマーを止め、勝利アニメ状態へ移る。 */
    // called in state=GAME
    private void finishGame() {
        Assets.stopBGM();
        Assets.fanfare.play();

        // Board, keypad and controls stop taking touches, and rootTable loses its listeners, so no
        // input reaches the finished board.
        gameField.table.setTouchable(Touchable.disabled);
        inputTable.setTouchable(Touchable.disabled);
        controlsTable.setTouchable(Touchable.disabled);
        rootTable.clearListeners();

        state = WINNING_ANIMATION; // 勝利アニメ状態へ遷移

        // Stopping the clock here fixes the time that unlockScreen compares against the stored
        // record.
        gameField.table.removeAction(timer);
    }

    //Unlock the second part of the scene. once win animation is over.
    //called in state=WINNING_ANIMATION
    private void unlockScreen() {
        state = WON;

        //画面タッチでステージ選択画面へ
        winTable = new Table();
        // Fills the stage and is added last, so any tap lands on it and goes to stage selection.
        winTable.setFillParent(true);
        winTable.setTouchable(Touchable.enabled);
        winTable.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                toTheStageSelectionScreen();
                return true;
            }
        });
        game.stage.addActor(winTable);

        // Total seconds, e.g. 0 h 5 m 30 s gives 330.
        int total_time = Settings.gameInProgress.hours * 60 * 60 + Settings.gameInProgress.minutes * 60
                + Settings.gameInProgress.seconds;
        StageRecord record = Settings.allStageRecords[Settings.gameInProgress.stageIndex];
        int record_time = record.hours * 60 * 60 + record.minutes * 60 + record.seconds;
        // A record time of 0 means no record yet; otherwise only a strictly faster time replaces
        // it, so ties keep the old record.
        if (record_time == 0 || total_time < record_time) {
            record.hours = Settings.gameInProgress.hours;
            record.minutes = Settings.gameInProgress.minutes;
            record.seconds = Settings.gameInProgress.seconds;

            //number of minutes rounded up.
            int minutes = Settings.gameInProgress.hours * 60 + Settings.gameInProgress.minutes;
            if (Settings.gameInProgress.seconds > 0) {
                ++minutes;
            }

            //star rating
            if (minutes <= Settings.gameInProgress.goldTime) {
                record.stars = 3;
            } else if (minutes > Settings.gameInProgress.silverTime) {
                record.stars = 1;
            } else {
                record.stars = 2;
            }
            //記録を保存
            SaveLoad.saveRecords(false);
        }

        Gdx.app.log("GameScreen:finishGame", "stageIndex=" + Settings.gameInProgress.stageIndex);

        if (Settings.gameInProgress.stageIndex==0) {
            game.greeAdsManager.GreeAdsProcess();
        }
        //進行中ゲームを消去して保存
        Settings.gameInProgress = null;
        SaveLoad.saveGameInProgress();
    }

    /**
     * ステージ選択画面に戻す
     */
    private void toTheStageSelectionScreen() {
        Assets.kettei.play();
        game.setScreen(new StageSelectScreen(game));
    }

    private void toTheMenu() {
        Assets.kettei.play();
        game.setScreen(new MenuScreen(game));
    }
}
