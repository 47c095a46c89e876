/*
 * Holds the game's global state as static fields and loads stage definitions from the internal
 * text files under the volumes path. loadVolume fills stageData for the volume at volumeIndex and
 * resets the current stage. loadAllStages builds flat arrays of every stage and record, 30 per
 * volume, and saves them through SaveLoad. changeStage and changeLevel move the current position
 * inside the loaded volume. unlockVolumes marks volumes from purchase ids and needs volumes to be
 * filled first.
 */
package syronor.zt;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.util.HashSet;

import syronor.zt.entities.StageData;
import syronor.zt.entities.StageRecord;
import syronor.zt.entities.Volume;

public class Settings {
    private final static String TAG = "Settings";
    private final static String BASE_NAME = "stg_vol";
    public static final int MAX_LEVEL = 5;
    public final static char NEW = '1';
    public final static char NOT_NEW = '0';
    private final static String EXT = ".txt";
    private final static int STAGES_PER_VOLUME = 30;
    private final static int STAGES_PER_LEVEL = 6;
    private final static int LINES_PER_STAGE = 12;

    public static StageData[] stageData; //stages of the current volume
    public static StageData[] allStageData; //stages of all volumes
    public static StageRecord[] allStageRecords; //records of all stages
    /**
     * One character per flat stage, NEW or NOT_NEW, in the same order as allStageData.
     */
    public static String isNewFlags;
    /**
     * Number of entries in the flat stage arrays. addNewStages reads it to copy the existing
     * stages.
     */
    public static int allStageDataCount;
    /**
     * -1 is the default that resetOptions and legacy conversion set.
     */
    public static int orientation;
    public static int theme;
    public static int bgm;
    public static int stageIndex;
    public static int volumeIndex;
    public static int stageCount;
    public static int levelIndex;
    public static int pageIndex;
    public static int volumeCount;
    public static boolean isSameDigitsOn = true;
    public static boolean isUsedUpDigitsOn = true;
    public static boolean isGuideOn = true;
    public static boolean isMemoOff = true;
    public static boolean isPlayPass;

    public static GameInProgress gameInProgress;

    public static Volume[] volumes;

    public static void loadVolume() {
        FileHandle file;
        String text;
        String[] lines;
        int i;

        Settings.stageIndex = 0;

        // The file number is volumeIndex+1 passed through Utils.pad2, with the base name before it
        // and ".txt" after it.
        file = Gdx.files.internal(SaveLoad.VOLUMES_PATH + BASE_NAME + Utils.pad2(Settings.volumeIndex +1) + EXT);
        text = file.readString();
        lines = text.split("[\\r\\n]+");
        Settings.stageCount = Integer.parseInt(lines[0]);
        Settings.stageData = new StageData[Settings.stageCount];
        for (i=0; i<Settings.stageCount; i++) {
            Settings.stageData[i] = new StageData(lines, 1 + i * LINES_PER_STAGE);
        }

        // The level follows the first stage, because stageIndex was just set to 0.
        Settings.levelIndex = Settings.stageData[Settings.stageIndex].level;
    }

    public static void loadAllStages() {
        // Builds the flat arrays only once. Saved stage data loaded earlier is kept, and only its
        // length is used for the count.
        if (Settings.allStageData == null) {
            FileHandle file;
            String text;
            String[] lines;
            int i;

            // Assumes every volume file holds exactly 30 stages. Stage j of volume i goes to index
            // i*30+j, so volume 2, stage 5 lands at 65.
            Settings.allStageDataCount = STAGES_PER_VOLUME * volumeCount;
            Settings.allStageData = new StageData[Settings.allStageDataCount];
            Settings.allStageRecords = new StageRecord[Settings.allStageDataCount];

            for (i=0; i<volumeCount; i++) {
                file = Gdx.files.internal(SaveLoad.VOLUMES_PATH + BASE_NAME + Utils.pad2(i +1) + EXT);
                text = file.readString();
                lines = text.split("[\\r\\n]+");

                for (int j=0; j<STAGES_PER_VOLUME; j++) {
                    Settings.allStageData[i*STAGES_PER_VOLUME + j] = new StageData(lines, 1 + j * LINES_PER_STAGE);
                }
            }

            if (Settings.volumes == null) {
                for (i=0; i<volumeCount; i++) {
                    for (int j=0; j<STAGES_PER_VOLUME; j++) {
                        allStageRecords[i*STAGES_PER_VOLUME + j] = new StageRecord();
                    }
                }
            } else {
                // take over the records of the volumes
                for (i=0; i<volumeCount; i++) {
                    for (int j=0; j<STAGES_PER_VOLUME; j++) {
                        // Records are shared with the volumes, not rebuilt, so earlier per-volume
                        // progress carries over into the flat array.
                        allStageRecords[i*STAGES_PER_VOLUME + j] = Settings.volumes[i].stageRecords[j];
                    }
                }
            }
            // Every bundled stage starts as not new. Only stages added later by updates are
            // flagged NEW.
            Settings.isNewFlags = Utils.stringOfSymbol(NOT_NEW, allStageDataCount);
            SaveLoad.saveAllStageData();
            SaveLoad.saveNewStatus();
            SaveLoad.saveRecords(false);

        } else {
            Settings.allStageDataCount = Settings.allStageData.length;
        }
    }

    public static void changeStage(int value) {
        Settings.stageIndex += value;
        // Wraps from the last stage to the first when moving forward and from the first to the
        // last when moving back.
        if (Settings.stageIndex == Settings.stageCount) {
            Settings.stageIndex = 0;
        } else if (Settings.stageIndex < 0) {
            Settings.stageIndex = Settings.stageCount-1;
        }

        Settings.levelIndex = Settings.stageData[Settings.stageIndex].level;
    }

    public static void changeLevel(int extraLevelAmount) {
        Settings.levelIndex = Utils.clampWrap(Settings.levelIndex + extraLevelAmount, 0, MAX_LEVEL-1);
        // The level wraps within 0 to MAX_LEVEL-1 and jumps to that level's first stage. For
        // example, level 3 goes to stage 18.
        Settings.stageIndex = Settings.levelIndex * STAGES_PER_LEVEL;
    }

    public static void unlockVolumes(HashSet<String> consumedItemIds) {
        // Each id is handled on its own, so a malformed id or an out-of-range volume is skipped
        // without stopping the others.
        for (String consumedItemId : consumedItemIds) {
            try {
                if (consumedItemId.startsWith("kemcoit")) {
                    // The volume number comes from the last four characters. For 16-character ids
                    // the last character is dropped first, so "012x" becomes 12 and unlocks
                    // volumes[11].
                    String index = consumedItemId.substring(consumedItemId.length() - 4);
                    if (consumedItemId.length() == 16) {
                        index = index.substring(0, index.length() -1);
                    }
                    Settings.volumes[Integer.parseInt(index)-1].isUnlocked = true;
                }
            } catch (Exception e) {
                // ignore malformed item ids
            }
        }

        // One particular id also sets isPlayPass, apart from any volume it unlocks.
        if (consumedItemIds.contains("kemcoit00030000p")) {
            Settings.isPlayPass = true;
        }
    }

}
