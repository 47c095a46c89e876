/*
 * Holds one puzzle in play: the working grid, a memo grid, an untouched copy of the starting grid,
 * the cursor position, the elapsed time, the gold and silver times and the stage's indexes. Edits
 * are undone through a stack: saveHistory records the cursor cell before a change, undoHistory
 * pops that record and restores the cell, and advanceTime moves the clock forward one second per
 * call.
 */
package syronor.zt;

import com.badlogic.gdx.utils.Array;

import syronor.zt.entities.InputAction;
import syronor.zt.entities.StageData;

public class GameInProgress {
    public String[][] data;
    public String[][] memo;
    public String[][] originalData;
    public Array<InputAction> history;

    public int goldTime;
    public int silverTime;

    public int cursorX;
    public int cursorY;
    public int seconds;
    public int minutes;
    public int hours;

    public int row;
    public int column;
    public int region;

    public int cursorIndex;
    public int volumeIndex;
    public int levelIndex;
    public int pageIndex;
    public int stageIndex;


    public GameInProgress() {
    }

    public GameInProgress(StageData stageData) {
        // The row count sizes both dimensions, so stage data must be square.
        int blockSize = stageData.data.length;

        // These indexes come from the static Settings values at construction time, not from
        // stageData.
        volumeIndex = Settings.volumeIndex;
        stageIndex = Settings.stageIndex;

        data = new String[blockSize][blockSize];
        originalData = new String[blockSize][blockSize];
        memo = new String[blockSize][blockSize];

        for (int row = 0; row < blockSize; row++) {
            for (int column = 0; column < blockSize; column++) {
                // The chained assignment puts the same String into both arrays; because Strings
                // are immutable, replacing a cell in data leaves originalData unchanged.
                originalData[row][column] = data[row][column] = stageData.data[row][column];
                memo[row][column] = "";
            }
        }

        history = new Array<>();

        seconds = 0;
        minutes = 0;
        hours = 0;

        row = 4;
        column = 4;
        region = 4;
        goldTime = stageData.goldTime;
        silverTime = stageData.silverTime;

    }


    /**
     * Call this before the cell at the cursor changes, since it stores the values the cell holds
     * now.
     */
    public void saveHistory() {
        history.add(new InputAction(this.row, this.column, region, data[row][column], memo[row][column]));
    }

    /**
     * Restores both the data and the memo of the popped cell, returns null when the history is
     * empty, and never moves the cursor.
     */
    public InputAction undoHistory() {
        InputAction inputAction;
        if (history.size > 0) {
            inputAction = history.pop();
            data[inputAction.row][inputAction.column] = inputAction.data;
            memo[inputAction.row][inputAction.column] = inputAction.memo;
        } else inputAction = null;
        return inputAction;
    }

    /**
     * One call per elapsed second: for example 00:59:59 becomes 01:00:00, and hours grow without
     * limit.
     */
    public void advanceTime() {
        seconds++;
        if (seconds == 60) {
            seconds = 0;
            minutes++;
            if (minutes >= 60) {
                minutes = 0;
                hours++;
            }
        }
    }

    public String getTimeString() {
        return Utils.pad2(hours) + ":" + Utils.pad2(minutes) + ":" + Utils.pad2(seconds);
    }
}
