/*
 * Parses a stage's 9x9 grid from lines of text, one board row per line with values separated by
 * single spaces, along with its level and silver and gold times.
 */
package syronor.zt.entities;

public class StageData {
    private static final String TAG = "StageData";
    public String[][] data;
    public int level;
    public int silverTime;
    public int goldTime;
    public String version;
    public static final int SIZE = 9;

    public StageData() {
    }

    /**
     * Reads grid rows from data[startIndex] through data[startIndex + 8].
     */
    public StageData(String[] data, int startIndex, int level, int silverTime, int goldTime, String version) {
        this.data = new String[SIZE][SIZE];
        for (int i = 0; i < SIZE; ++i) {
            this.data[i] = data[i + startIndex].split(" ");
        }
        this.level = level;
        this.silverTime = silverTime;
        this.goldTime = goldTime;
        this.version = version;
    }

    /**
     * Reads a header first: a 1-based level stored 0-based ("4" becomes 3), then two lines whose
     * second space-separated token is the silver and the gold time. The nine grid lines follow
     * from startIndex + 3, and version stays null.
     */
    public StageData(String[] data, int startIndex) {
        this.level = Integer.parseInt(data[startIndex]) - 1;
        this.silverTime = Integer.parseInt(data[startIndex + 1].split(" ")[1]);
        this.goldTime = Integer.parseInt(data[startIndex + 2].split(" ")[1]);
        this.data = new String[SIZE][SIZE];
        for (int i = 0; i < SIZE; ++i) {
            this.data[i] = data[i + startIndex + 3].split(" ");
        }
    }

    /**
     * Replaces only the grid, keeping level, times and version.
     */
    public void update(String[] data, int startIndex) {
        this.data = new String[SIZE][SIZE];
        for (int i = 0; i < SIZE; ++i) {
            this.data[i] = data[i + startIndex].split(" ");
        }
    }
}
