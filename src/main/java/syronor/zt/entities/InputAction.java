/*
 * Holds a board cell's row, column and region with a value and memo string; processUndo reselects
 * the cell it names.
 */
package syronor.zt.entities;

public class InputAction {
    public int row;
    public int column;
    public int region;
    public String data;
    public String memo;

    public InputAction() {
    }

    public InputAction(int row, int column, int region, String data, String memo) {
        this.row = row;
        this.column = column;
        this.region = region;
        this.data = data;
        this.memo = memo;
    }
}
