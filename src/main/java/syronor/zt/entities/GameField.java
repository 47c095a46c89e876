/*
 * Builds and drives a 9x9 sudoku grid as scene2d tables: a 3x3 table of region tables, each
 * holding nine cell stacks. Each stack layers a guide highlight, a cell background, a blinking
 * selection and either a digit or memo marks. The input methods edit Settings.gameInProgress, the
 * shared state holding the board, memo, selection and history, and then redraw through selectCell,
 * which rebuilds every cell's stack from that state. The two static factories set the image arrays
 * before init builds the tables. makeGameField gives a playable field and makeStageSelectField a
 * touch-free preview that initWithData(AtlasRegion) fills. After a digit is placed the board is
 * checked, and a solved board starts the win animation and the WinWaiter callbacks.
 */
package syronor.zt.entities;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;

import syronor.zt.Assets;
import syronor.zt.Settings;
import syronor.zt.Utils;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;

public class GameField {
    private static final String TAG = "GameField";

    /**
     * Each array holds five cell images picked through positionToImageIndex. makeStageSelectField
     * sets only defaults, and a null fixed is how addCell tells the preview from the playable
     * field.
     */
    private TextureAtlas.AtlasRegion[] defaults;
    private TextureAtlas.AtlasRegion[] fixed;
    private TextureAtlas.AtlasRegion[] guide;
    private TextureAtlas.AtlasRegion[] selected;

    //theme codes: b, o, p
    private static final String[] THEME_CODES = {"b", "o", "p"};

    /**
     * Keyed by the digit strings "1" to "9", the same strings stored in the board data: plain
     * digits, bold digits for same-digit highlighting, and small memo marks.
     */
    private ObjectMap<String, TextureAtlas.AtlasRegion> numbers;
    private ObjectMap<String, TextureAtlas.AtlasRegion> boldNumbers;
    private ObjectMap<String, TextureAtlas.AtlasRegion> memoNumbers;


    /**
     * Holds the grid last drawn or checked. That is the stage's data in the preview and
     * originalData in initWithData(), then Settings.gameInProgress.data once selectCell runs;
     * checkForWinningCondition reads it.
     */
    private String[][] data;
    public Table table;
    private Image clearImage;
    private WinWaiter winWaiter;

    /**
     * Maps a cell's position inside its region (0 to 8, row-major as addCell lays them out) to an
     * image index. Corner cells 0, 2, 6 and 8 get 1 to 4, and every other cell gets 0.
     */
    private static final int[] positionToImageIndex = {
            1, 0, 2, 0, 0, 0, 3, 0, 4
    };

    /**
     * Holds one shared selection image per position index. scene2d takes an actor out of its old
     * group when it is added to a new one, so each image shows in one cell at a time and keeps its
     * fade loop across redraws.
     */
    private Image[] blinkingSelect;

    /**
     * Marks an empty cell in the board data; digits are stored as the strings "1" to "9".
     */
    private static final String EMPTY = "0";
    /**
     * Digit cycled by the Enter key, where 0 means delete; hasMoved makes the next Enter reuse it
     * after an arrow move.
     */
    private int currentEnterDigit = 0;
    private boolean hasMoved = false;
    private static final int SIZE = 9;

    /**
     * Indexed [row][col] across the whole board, though addCell creates the cells region by
     * region.
     */
    private RegionCell[][] cells = new RegionCell[SIZE][SIZE];

    /**
     * One board cell, located both by region and position within it and by absolute row and
     * column. Its stack is rebuilt from scratch on each redraw, so the order images are added is
     * the draw order, with later images on top.
     */
    public class RegionCell {
        public boolean isFixed;
        public int regionIndex;
        public int cellIndex;
        public int row;
        public int col;
        public Stack stack;
        public boolean isLighted;
        public boolean isSameDigit;

        public RegionCell(int regionIndex, int cellIndex) {
            this.regionIndex = regionIndex;
            this.cellIndex = cellIndex;
            // Converts region-local coordinates to board coordinates: region 5, cell 7 gives row
            // 1*3 + 2 = 5 and col 2*3 + 1 = 7.
            row = (regionIndex / 3) * 3 + cellIndex / 3;
            col = (regionIndex % 3) * 3 + cellIndex %3;
            stack = new Stack();
        }

        /**
         * Shows the background only; the preview grid uses this before initWithData adds
         * placeholder digits.
         */
        public void simpleReset() {
            stack.clearChildren();
            stack.add(new Image(defaults[positionToImageIndex[cellIndex]]));
        }

        /**
         * Redraws a cell that processDelete just cleared, keeping the current guide highlight and
         * the selection and showing no digit or memo. The default background fits because fixed
         * cells return before reaching this.
         */
        public void fullReset() {
            stack.clearChildren();
            int positionIndex = positionToImageIndex[cellIndex];
            if (isLighted) {
                stack.add(new Image(guide[positionIndex]));
            }
            stack.add(new Image(defaults[positionIndex]));
            stack.add(blinkingSelect[positionIndex]);
        }

        /**
         * Full redraw: guide under the background, fixed or default background, selection, then
         * memo marks when digit is EMPTY or the digit otherwise. The digit is drawn bold when it
         * matches the selected cell's digit. Stores isLighted and isSameDigit for later redraws
         * such as fullReset.
         */
        public void setEverything(boolean isLighted, boolean isSelected, boolean isSameDigit, String digit) {
            int positionIndex = positionToImageIndex[cellIndex];
            stack.clearChildren();
            this.isLighted = isLighted;
            if (isLighted) {
                stack.add(new Image(guide[positionIndex]));
            }
            if (isFixed) {
                stack.add(new Image(fixed[positionIndex]));
            } else {
                stack.add(new Image(defaults[positionIndex]));
            }
            if (isSelected) {
                stack.add(blinkingSelect[positionIndex]);
            }
            this.isSameDigit = isSameDigit;
            if (digit.equals(EMPTY)) {
                String currentMemo = Settings.gameInProgress.memo[row][col];
                showMemo(currentMemo);
            } else {
                if (isSameDigit) {
                    stack.add(new Image(boldNumbers.get(digit)));
                } else {
                    stack.add(new Image(numbers.get(digit)));
                }
            }
        }

        /**
         * Applies a typed digit to gameInProgress, not to the stack, so the caller must redraw
         * afterwards. The digit goes into the memo instead of the board when memo mode is on
         * (isMemoOff false), when it equals the digit already shown, or when the cell is empty and
         * the memo has it. Example with memo mode off: a cell showing "5" gets "5" typed, so memo
         * "2" becomes "25" and the cell turns empty. Typing "2" into that empty cell then removes
         * the mark, leaving "5".
         */
        public void setDigit(String digit, String currentDigit) {
            String memo = Settings.gameInProgress.memo[row][col];
            if (digit.equals(currentDigit) || (memo.contains(digit) && currentDigit.equals(EMPTY))
                    || !Settings.isMemoOff) {
                // Toggles the mark: an existing one is removed and a missing one is appended.
                if (memo.contains(digit)) {
                    memo = memo.replaceAll(digit, "");
                } else {
                    memo += digit;
                }
                // Putting a memo mark also empties the board value, so a cell shows a digit or
                // marks, not both.
                Settings.gameInProgress.data[row][col] = EMPTY;
                Settings.gameInProgress.memo[row][col] = memo;
            } else {
                Settings.gameInProgress.data[row][col] = digit;
            }
        }

        /**
         * Adds one small image per digit 1 to 9 found in the memo, in digit order whatever the
         * memo string's order.
         */
        private void showMemo(String memo) {
            for (int i = 1; i < 10; ++i) {
                String key = "" + i;
                if (memo.contains(key)) {
                    stack.add(new Image(memoNumbers.get(key)));
                }
            }
        }

    }



    /**
     * With no fixed images, cells get a fixed 44x44 size and no touch listener, and the whole
     * table ignores touches.
     */
    public static GameField makeStageSelectField() {
        GameField gf = new GameField();
        gf.defaults = Assets.cellDefaults;
        gf.init();
        gf.table.setTouchable(Touchable.disabled);
        return gf;
    }

    /**
     * Loads the images for fixed cells, guide, selection, numbers, bold numbers and memo marks,
     * plus the hidden clearImage shown after a win. Settings.theme picks the THEME_CODES entry for
     * the guide images. init runs last because addCell checks fixed to decide whether to attach
     * touch listeners.
     */
    public static GameField makeGameField(TextureAtlas atlas, WinWaiter winWaiter) {
        GameField gf = new GameField();
        gf.winWaiter = winWaiter;
        gf.defaults = Assets.cellDefaults;
        gf.fixed = new TextureAtlas.AtlasRegion[] {
                atlas.findRegion("03_grid_s_01", 2),
                atlas.findRegion("03_grid_s_02", 2),
                atlas.findRegion("03_grid_s_03", 2),
                atlas.findRegion("03_grid_s_04", 2),
                atlas.findRegion("03_grid_s_05", 2)
        };

        String themeCode = THEME_CODES[Settings.theme];
        gf.guide = new TextureAtlas.AtlasRegion[]{
                atlas.findRegion("03_grid_s_" + themeCode + "_01", 3),
                atlas.findRegion("03_grid_s_" + themeCode + "_02", 3),
                atlas.findRegion("03_grid_s_" + themeCode + "_03", 3),
                atlas.findRegion("03_grid_s_" + themeCode + "_04", 3),
                atlas.findRegion("03_grid_s_" + themeCode + "_05", 3),
        };

        gf.selected = new TextureAtlas.AtlasRegion[]{
                atlas.findRegion("03_grid_s_01", 5),
                atlas.findRegion("03_grid_s_02", 5),
                atlas.findRegion("03_grid_s_03", 5),
                atlas.findRegion("03_grid_s_04", 5),
                atlas.findRegion("03_grid_s_05", 5)
        };


        // Each selection image fades out and in over one second in a loop;
        // checkForWinningCondition stops it by clearing the actions.
        gf.blinkingSelect = new Image[gf.selected.length];
        for (int i = 0; i < gf.blinkingSelect.length; ++i) {
            gf.blinkingSelect[i] = new Image(gf.selected[i]);
            gf.blinkingSelect[i].addAction(forever(sequence(fadeOut(0.5f), fadeIn(0.5f))));
        }

        gf.numbers = new OrderedMap<String, TextureAtlas.AtlasRegion>();
        gf.boldNumbers = new OrderedMap<String, TextureAtlas.AtlasRegion>();
        for (int i = 1; i < 10; ++i) {
            gf.numbers.put("" + i, atlas.findRegion("03_no_s", i));
        }

        for (int i = 1; i < 10; ++i) {
            gf.boldNumbers.put("" + i, atlas.findRegion(
                    "03_no_s_" + Utils.pad2(i) + "_b"
            ));
        }

        gf.memoNumbers = new OrderedMap<String, TextureAtlas.AtlasRegion>();
        for (int i = 1; i < 10; ++i) {
            gf.memoNumbers.put("" + i, atlas.findRegion("03_no_ss", i));
        }

        // Stays hidden and off-stage until onNewOrientation places it and the win sequence makes
        // it visible.
        gf.clearImage = new Image(atlas.findRegion("03_clear"));
        gf.clearImage.setVisible(false);

        gf.init();
        return gf;
    }

    /**
     * Puts 7 units between regions and 2 between cells; each call replaces table and refills
     * cells.
     */
    private void init() {
        table = new Table();
        table.defaults().space(7);
        for (int i = 0; i < 9; ++i) {
            addRegion(i);
        }
    }

    private void addRegion(final int regionIndex) {
        //if it's the second or the third row of regions,
        //then start a new row at the table
        if (regionIndex > 0 && regionIndex % 3 == 0) {
            table.row();
        }
        Table innerTable = new Table();
        innerTable.defaults().space(2);
        //make region
        for (int i = 0; i < 9; ++i) {
            addCell(innerTable, regionIndex, i);
        }
        table.add(innerTable);
    }

    private void addCell(Table innerTable, final int regionIndex, int cellIndex) {
        if (cellIndex > 0 && cellIndex % 3 == 0) {
            innerTable.row();
        }
        final RegionCell cell = new RegionCell(regionIndex, cellIndex);
        //need to add them to the cells array because I need the location information
        cells[cell.row][cell.col] = cell;
        if (fixed == null) {
            innerTable.add(cell.stack).width(44).height(44);
        } else {
            innerTable.add(cell.stack);
            // A tap plays the tap sound and selects the cell; selectCell ignores a tap on the cell
            // already selected.
            cell.stack.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    Assets.ido.play();
                    selectCell(cell.row, cell.col, regionIndex);
                    return super.touchDown(event, x, y, pointer, button);
                }
            });
        }
    }

    /**
     * Fills the preview from Settings.stageData[Settings.stageIndex]. Every given cell gets the
     * same placeholder image, so only the pattern of givens shows, not the digits.
     */
    public void initWithData(TextureAtlas.AtlasRegion emptyDigit) {
        data = Settings.stageData[Settings.stageIndex].data;
        for (int i = 0; i < data.length; ++i) {
            for (int j = 0; j < data[0].length; ++j) {
                cells[i][j].simpleReset();
                if (!data[i][j].equals(EMPTY)) {
                    cells[i][j].stack.add(new Image(emptyDigit));
                }
            }
        }
    }

    /**
     * Marks cells with a non-empty original value as fixed, so the input methods skip them, then
     * redraws. updateField reselects the stored cell, so gameInProgress row and column must
     * already name a board cell.
     */
    public void initWithData() {
        data = Settings.gameInProgress.originalData;
        for (int i = 0; i < data.length; ++i) {
            for (int j = 0; j < data[0].length; ++j) {
                cells[i][j].isFixed = !data[i][j].equals(EMPTY);
            }
        }
        updateField();
    }

    /**
     * Stores the new selection in gameInProgress and redraws all 81 cells. It returns at once if
     * the cell is already selected, which is why other methods set row and column to -1 first to
     * force a redraw. Guide lighting covers the selected row, column and region when
     * Settings.isGuideOn. Same-digit bolding covers cells equal to the selected value when
     * Settings.isSameDigitsOn.
     */
    private void selectCell(int row, int col, int region) {
        if (Settings.gameInProgress.row == row && Settings.gameInProgress.column == col) {
            return;
        }
        Settings.gameInProgress.row = row;
        Settings.gameInProgress.column = col;
        Settings.gameInProgress.region = region;
        String theDigit = Settings.gameInProgress.data[row][col];
        data = Settings.gameInProgress.data;

        for (int i = 0; i < cells.length; ++i) {
            for (int j = 0; j < cells[0].length; ++j) {
                RegionCell cell = cells[i][j];
                String digit = data[i][j];
                boolean isLighted = Settings.isGuideOn ? (row == i || col == j || cell.regionIndex == region) : false;
                boolean isSelected = (row == i) && (col == j);
                boolean isSameDigit = Settings.isSameDigitsOn ? theDigit.equals(digit) : false;
                cell.setEverything(isLighted, isSelected, isSameDigit, digit);
            }
        }
    }

    /**
     * input is a zero-based digit index, so 0 enters "1" and 8 enters "9". History is saved before
     * setDigit so undo has the previous value and memo.
     */
    public void processInput(int input) {
        int row = Settings.gameInProgress.row;
        int col = Settings.gameInProgress.column;
        RegionCell cell = cells[row][col];
        if (cell.isFixed) {
            return;
        }
        data = Settings.gameInProgress.data;
        String currentDigit = Settings.gameInProgress.data[row][col];
        Settings.gameInProgress.saveHistory();
        cell.setDigit("" + (input +1), currentDigit);
        updateField();
        checkForWinningCondition();
    }

    /**
     * Redraws the whole board while keeping the current selection.
     */
    public void updateField() {
        int region = Settings.gameInProgress.region;
        int row = Settings.gameInProgress.row;
        int col = Settings.gameInProgress.column;
        //clear the selection so that selectCell redraws the whole field
        Settings.gameInProgress.row = Settings.gameInProgress.column = Settings.gameInProgress.region = -1;
        selectCell(row, col, region);
    }

    /**
     * Scans each row, column and 3x3 block, building a string of the digits seen and failing on
     * EMPTY or a repeat; the first failure ends the scan. The block check skips EMPTY, but every
     * empty cell also lies in a row that gets checked.
     */
    private void checkForWinningCondition() {
        boolean gameFinished = true;

        for (int i = 0; i < SIZE; ++i) {
            //every row must hold each digit once
            String rowLookup = "";
            for (int j = 0; j < SIZE; ++j) {
                if (data[i][j].equals(EMPTY) || rowLookup.contains(data[i][j])) {
                    gameFinished = false;
                    break;
                }
                rowLookup += data[i][j];
            }

            if (!gameFinished) {
                break;
            }

            //every column must hold each digit once
            String columnLookup = "";
            for (int j = 0; j < SIZE; ++j) {
                if (data[j][i].equals(EMPTY) || columnLookup.contains(data[j][i])) {
                    gameFinished = false;
                    break;
                }
                columnLookup += data[j][i];
            }

            if (!gameFinished) {
                break;
            }

            //every region must hold each digit once
            String regionLookup = "";
            // Block i starts at row (i%3)*3 and column (i/3)*3, so i = 5 covers rows 6 to 8 and
            // columns 3 to 5. The nine values of i cover all nine blocks.
            int rowStart = (i % 3) * 3;
            int colStart = (i / 3) * 3;
            for (int j = rowStart; j < rowStart + 3; ++j) {
                for (int k = colStart; k < colStart + 3; ++k) {
                    if (regionLookup.contains(data[j][k])) {
                        gameFinished = false;
                        break;
                    }
                    regionLookup += data[j][k];
                }
                if (!gameFinished) {
                    break;
                }
            }
            if (!gameFinished) {
                break;
            }
        }

        // On a win, the selection stops blinking, cells drop their tap listeners so the board
        // stops responding, and the table fades to 20% opacity over 1.5 s.
        if (gameFinished) {
            for (int i = 0; i < blinkingSelect.length; ++i) {
                blinkingSelect[i].clearActions();
            }

            for (int i = 0; i < cells.length; ++i) {
                for (int j = 0; j < cells[0].length; ++j) {
                    cells[i][j].stack.clearListeners();
                }
            }

            table.addAction(alpha(0.2f, 1.5f));
            // Calls onGameFinished at once, then after 1.5 s shows clearImage and calls
            // onWinAnimationFinished. These actions only advance while clearImage is in the stage,
            // which onNewOrientation arranges.
            clearImage.addAction(sequence(run(new Runnable() {
                @Override
                public void run() {
                    winWaiter.onGameFinished();
                }
            }), delay(1.5f), visible(true), run(new Runnable() {
                @Override
                public void run() {
                    winWaiter.onWinAnimationFinished();
                }
            })));
        }
    }

    /**
     * Clears both the value and the memo of the selected non-fixed cell. An already blank cell
     * returns before saveHistory, so it adds no undo step.
     */
    public void processDelete() {
        int row = Settings.gameInProgress.row;
        int col = Settings.gameInProgress.column;
        RegionCell cell = cells[row][col];
        if (cell.isFixed) {
            return;
        }
        if (Settings.gameInProgress.data[row][col].equals(EMPTY)
                && Settings.gameInProgress.memo[row][col].equals("")) {
            return;
        }
        Settings.gameInProgress.saveHistory();
        Settings.gameInProgress.data[row][col] = EMPTY;
        Settings.gameInProgress.memo[row][col] = "";
        cells[row][col].fullReset();
    }

    /**
     * Direction codes are Utils.UP, DOWN, LEFT and RIGHT. Any other code keeps the position but
     * still redraws. hasMoved tells the Enter key to reuse its digit.
     */
    public void processMove(int direction) {
        hasMoved = true;
        int row = Settings.gameInProgress.row;
        int col = Settings.gameInProgress.column;
        switch (direction) {
            case Utils.LEFT:
                --col;
                break;
            case Utils.RIGHT:
                ++col;
                break;
            case Utils.UP:
                --row;
                break;
            case Utils.DOWN:
                ++row;
                break;
        }

        // Passes row and col through Utils.clampWrap with the grid bounds 0 and 8 before they
        // index cells.
        row = Utils.clampWrap(row, 0, 8);
        col = Utils.clampWrap(col, 0, 8);
        // Clearing the selection forces selectCell to redraw even when the position did not
        // change; the region comes from the target cell.
        Settings.gameInProgress.row = Settings.gameInProgress.column = -1;
        selectCell(row, col, cells[row][col].regionIndex);
    }

    /**
     * Enter cycles the selected cell through 1 to 9 and then delete. Without a move in between,
     * each press advances currentEnterDigit: 3 becomes 4, and 9 becomes 0, which deletes. After an
     * arrow move a nonzero digit is reused, so 3 is written to the new cell, while a zero is
     * advanced to 1.
     */
    public void processEnterKey() {
        int row = Settings.gameInProgress.row;
        int col = Settings.gameInProgress.column;
        RegionCell cell = cells[row][col];
        if (cell.isFixed) {
            return;
        }

        if (!hasMoved || currentEnterDigit == 0) {
            currentEnterDigit = (currentEnterDigit +1) % 10;
        }

        // Clears hasMoved so the next press on this cell advances the digit again.
        if (hasMoved) {
            hasMoved = false;
        }

        if (currentEnterDigit == 0) {
            processDelete();
        } else {
            Settings.gameInProgress.saveHistory();
            Settings.gameInProgress.data[row][col] = currentEnterDigit + "";
            updateField();
            checkForWinningCondition();
        }
    }

    /**
     * A non-null InputAction gives the cell to reselect. Clearing the selection first forces a
     * full redraw from gameInProgress.
     */
    public void processUndo() {
        InputAction prevAction = Settings.gameInProgress.undoHistory();
        if (prevAction != null) {
            Settings.gameInProgress.row = Settings.gameInProgress.column = -1;
            selectCell(prevAction.row, prevAction.column, prevAction.region);
        }
    }

    /**
     * Validating the parent table updates the grid's position and preferred size before clearImage
     * is centered over it and added to the grandparent group. This needs the table to sit in a
     * Table that has a parent itself. Example: a grid at x 20 with preferred width 440 and a
     * 200-wide image gives x = 20 + 120 = 140.
     */
    public void onNewOrientation() {
        ((Table) table.getParent()).validate();
        float x = table.getX() + (table.getPrefWidth() - clearImage.getWidth()) / 2f;
        float y = table.getY() + (table.getPrefHeight() - clearImage.getHeight()) / 2f;
        table.getParent().getParent().addActor(clearImage);
        clearImage.setPosition(x, y);
    }

    /**
     * Called by the win sequence: onGameFinished as soon as the solved board is found,
     * onWinAnimationFinished 1.5 s later once clearImage is shown.
     */
    public interface WinWaiter {
        public void onGameFinished();
        public void onWinAnimationFinished();
    }
}
