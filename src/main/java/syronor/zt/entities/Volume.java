/*
 * Groups 30 stage records with an unlock flag; the array slots stay null until reset fills them
 * with zeroed records.
 */
package syronor.zt.entities;

public class Volume {
    public static final int STAGE_COUNT = 30;
    public StageRecord[] stageRecords;
    public boolean isUnlocked;

    {
        stageRecords = new StageRecord[STAGE_COUNT];
        isUnlocked = false;
    }

    public void reset() {
        for (int i = 0; i < STAGE_COUNT; ++i) {
            stageRecords[i] = new StageRecord();
        }
    }
}
