/*
 * Keeps game options, per-volume progress, flat stage data and records, known update entries and a
 * game in progress in one libGDX Preferences store, turning objects into JSON and back with one
 * shared Json instance. load reads all of it at startup. When the newer keys are missing, it
 * converts older preference entries and local byte files and writes the result back, so the
 * conversion runs once. lighterLoad reads only part of it. The update helpers compare, merge and
 * store a comma-separated list of entries whose key is the text before the first underscore. Every
 * value lives in static fields of Settings, and each save method flushes at once.
 */
package syronor.zt;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import syronor.zt.entities.StageData;
import syronor.zt.entities.StageRecord;
import syronor.zt.entities.Volume;
import syronor.zt.interfaces.RequestManager;

public class SaveLoad {
    public static final String TAG = "SaveLoad";
    public static final String VOLUMES_PATH = "volumes/";

    // preference file and its keys
    private static final String SAVE_LOAD = "saveload";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_BGM = "bgm";
    private static final String KEY_THEME = "theme";
    private static final String KEY_GUIDE = "guide";
    private static final String KEY_HIGHLIGHT = "highlight";
    private static final String KEY_USED_UP_NUMBERS = "usedUpNumbers";
    private static final String KEY_ORIENTATION = "orientation";
    private static final String KEY_VOLUMES = "volumes";
    private static final String KEY_RECORDS = "records";
    private static final String KEY_STAGES = "stages";
    private static final String KEY_IS_NEW_FLAGS = "isNew";
    private static final String KEY_UPDATE_DATES = "dates";
    private static final String KEY_GAME_IN_PROGRESS = "gameInProgress";

    // legacy files for migration or compatibility
    private static final String LEGACY_OPTIONS = "space_save_2";
    private static final String LEGACY_LANGUAGE = "nb";
    private static final String LEGACY_DATA = "data";
    private static final String LEGACY_BILLING_DATA = "syronor.zt";
    private static final String LEGACY_BILLING_DATA_KEY = "DLDATA";

    /**
     * Separates the key of an update entry from the rest of it, so two entries with the same
     * prefix before the first underscore count as the same update.
     */
    private static final String SPLITTER = "_";
    private static final Json json = new Json();
    /**
     * Created when the class is initialised, through Gdx.app, so this class must not be touched
     * before the libGDX application exists.
     */
    private static final Preferences saveLoad = Gdx.app.getPreferences(SAVE_LOAD);

    public static void load(HashSet<String> purchasedVolumeIds) {
        // True only where local file storage exists; the legacy language file is read only then.
        boolean isDesktop = Gdx.files.isLocalStorageAvailable();
        // The number of entries in the internal volumes directory sets how many volumes the arrays
        // below must hold.
        Settings.volumeCount = Gdx.files.internal(VOLUMES_PATH).list().length;
        // The language key marks that new-format options were saved; without it the legacy options
        // are converted once and written back below.
        if (saveLoad.contains(KEY_LANGUAGE)) {
            String language = saveLoad.getString(KEY_LANGUAGE, "");
            if (!language.equals("")) {
                Assets.locale = language;
            }
            Settings.bgm = saveLoad.getInteger(KEY_BGM);
            Settings.theme = saveLoad.getInteger(KEY_THEME);
            Settings.isGuideOn = saveLoad.getBoolean(KEY_GUIDE);
            Settings.isSameDigitsOn = saveLoad.getBoolean(KEY_HIGHLIGHT);
            Settings.isUsedUpDigitsOn = saveLoad.getBoolean(KEY_USED_UP_NUMBERS);
            // Orientation may be missing from older saves, so it falls back to -1, the same value
            // resetOptions gives.
            Settings.orientation = saveLoad.getInteger(KEY_ORIENTATION, -1);
        } else {
            // legacy options
            Preferences prefLegacy = Gdx.app.getPreferences(LEGACY_OPTIONS);
            // The legacy options sit under a key with the same name as their preference file.
            if (prefLegacy.contains(LEGACY_OPTIONS)) {
                data_load_option(prefLegacy.getString(LEGACY_OPTIONS));
                if (isDesktop) {
                    FileHandle languageData = Gdx.files.local(LEGACY_LANGUAGE);
                    if (languageData.exists()) {
                        data_language_load(languageData); // override options
                    }
                }
            } else {
                resetOptions();
            }
            // Writing the options now means the language key exists on the next start, so this
            // branch is not taken again.
            saveOptions();
        }
        if (!saveLoad.contains(KEY_VOLUMES)) {
            // no volumes saved yet: migrate legacy data files if there are any
            boolean hasDesktopData = false;
            // One legacy data file is enough to run the migration, which then reads every volume
            // index and resets volumes whose file is missing.
            for (int i = 0; i < Settings.volumeCount; i++) {
                FileHandle file = Gdx.files.local(LEGACY_DATA + i);
                if (file.exists()) {
                    hasDesktopData = true;
                    break;
                }
            }
            if (hasDesktopData) {
                data_load2();
            } else {
                Settings.volumes = new Volume[Settings.volumeCount];
                for (int i = 0; i < Settings.volumeCount; i++) {
                    Settings.volumes[i] = new Volume();
                }
                resetRecords(true);
            }
            // Saves the volumes whether they were migrated or freshly reset, so this branch runs
            // only on the first start.
            saveRecords(true);
        } else {
            Settings.volumes = json.fromJson(Volume[].class, saveLoad.getString(KEY_VOLUMES));

            // fill up added stages (in case new updates contain added volumes)
            if (Settings.volumes.length < Settings.volumeCount) {
                Volume[] volumes = new Volume[Settings.volumeCount];
                for (int i = 0; i < Settings.volumeCount; i++) {
                    if (i < Settings.volumes.length) {
                        volumes[i] = Settings.volumes[i];
                    } else {
                        volumes[i] = new Volume();
                        volumes[i].reset();
                    }
                }
                Settings.volumes = volumes;
            }
        }

        // The legacy billing store is read only when the purchase set is empty, holds just an
        // empty id, or has two ids one of which is that marker. Every other set goes to
        // Settings.unlockVolumes. Settings.volumes must already be filled at this point.
        if (purchasedVolumeIds.isEmpty() ||
            (purchasedVolumeIds.size() == 1 && purchasedVolumeIds.contains("")) ||
            (purchasedVolumeIds.size() == 2 && purchasedVolumeIds.contains("DATA1OK"))) {
            Preferences prefLegacy = Gdx.app.getPreferences(LEGACY_BILLING_DATA);
            // With no legacy billing entry, only the first volume is unlocked, on top of whatever
            // the saved volumes already hold.
            if (prefLegacy.contains(LEGACY_BILLING_DATA_KEY)) {
                // legacy billing data
                loadBuyData(prefLegacy.getString(LEGACY_BILLING_DATA_KEY));
            } else {
                // no billing data
                Settings.volumes[0].isUnlocked = true;
            }
        } else {
            Settings.unlockVolumes(purchasedVolumeIds);
        }

        if (saveLoad.contains(KEY_GAME_IN_PROGRESS)) {
            Settings.gameInProgress = json.fromJson(GameInProgress.class, saveLoad.getString(KEY_GAME_IN_PROGRESS));
        }

        // Records and new flags are read only together with the stage key, because loadAllStages
        // and addNewStages always save all three together.
        if (saveLoad.contains(KEY_STAGES)) {
            Settings.allStageData = json.fromJson(StageData[].class, saveLoad.getString(KEY_STAGES));
            Settings.allStageRecords = json.fromJson(StageRecord[].class, saveLoad.getString(KEY_RECORDS));
            Settings.isNewFlags = saveLoad.getString(KEY_IS_NEW_FLAGS);
        }
    }

    // loads options, the game in progress and stage data, without the volumes and billing data
    public static void lighterLoad() {
        // Works like load, but it does not read orientation, does not convert legacy options, and
        // leaves the volumes and billing state untouched unless legacy files are migrated.
        boolean isDesktop = Gdx.files.isLocalStorageAvailable();
        Settings.volumeCount = Gdx.files.internal(VOLUMES_PATH).list().length;
        if (saveLoad.contains(KEY_LANGUAGE)) {
            String language = saveLoad.getString(KEY_LANGUAGE, "");
            if (!language.equals("")) {
                Assets.locale = language;
            }
            Settings.bgm = saveLoad.getInteger(KEY_BGM);
            Settings.theme = saveLoad.getInteger(KEY_THEME);
            Settings.isGuideOn = saveLoad.getBoolean(KEY_GUIDE);
            Settings.isSameDigitsOn = saveLoad.getBoolean(KEY_HIGHLIGHT);
            Settings.isUsedUpDigitsOn = saveLoad.getBoolean(KEY_USED_UP_NUMBERS);
        } else {
            resetOptions();
            saveOptions();
        }

        if (saveLoad.contains(KEY_GAME_IN_PROGRESS)) {
            Settings.gameInProgress = json.fromJson(GameInProgress.class, saveLoad.getString(KEY_GAME_IN_PROGRESS));
        }

        if (saveLoad.contains(KEY_STAGES)) {
            // stage data present
            Settings.allStageData = json.fromJson(StageData[].class, saveLoad.getString(KEY_STAGES));
            Settings.allStageRecords = json.fromJson(StageRecord[].class, saveLoad.getString(KEY_RECORDS));
            Settings.isNewFlags = saveLoad.getString(KEY_IS_NEW_FLAGS);
        } else {
            // Without saved stage data, legacy files are migrated only where local storage is
            // available. data_load2 fills Settings.volumes, not the flat stage arrays.
            if (isDesktop) {
                boolean hasDesktopData = false;
                for (int i = 0; i < Settings.volumeCount; i++) {
                    FileHandle file = Gdx.files.local(LEGACY_DATA + i);
                    if (file.exists()) {
                        hasDesktopData = true;
                        break;
                    }
                }
                if (hasDesktopData) {
                    // legacy data files exist
                    data_load2();
                }
            }
            return;
        }
    }

    // returns the comma-separated update dates from the server that are not saved yet
    public static String getMissingUpdateDates(String fromServer) {
        // Entries are compared whole, including the part after the underscore. So a saved "a_1"
        // does not cover a server entry "a_2", and that entry is reported as missing.
        ArrayList<String> dateList = new ArrayList<String>();
        if (saveLoad.contains(KEY_UPDATE_DATES)) {
            dateList = new ArrayList<String>(Arrays.asList(saveLoad.getString(KEY_UPDATE_DATES).split(",")));
        }
        ArrayList<String> serverList = new ArrayList<String>(Arrays.asList(fromServer.split(",")));
        ArrayList<String> notRegisteredList = new ArrayList<String>();

        for (String serverDate : serverList) {
            // Empty entries are skipped, so a trailing comma or an empty server string adds
            // nothing. For example, saved "a,b" and server "a,c," give "c".
            if (!dateList.contains(serverDate) && !serverDate.equals("")) {
                notRegisteredList.add(serverDate);
            }
        }

        String missingDates = "";
        int missingNum = notRegisteredList.size();
        for (int i = 0; i < missingNum; i++) {
            missingDates += notRegisteredList.get(i);
            if (i < missingNum - 1) {
                missingDates += ",";
            }
        }

        return missingDates;
    }

    // save update dates received from the server
    public static void saveUpdateDates(String fromServer, RequestManager requestManager) {
        // The list is built from the saved string each time, so the merged result holds the stored
        // entries followed by any new keys, in server order.
        ArrayList<String> dateList = new ArrayList<String>();
        if (saveLoad.contains(KEY_UPDATE_DATES)) {
            dateList = new ArrayList<String>(Arrays.asList(saveLoad.getString(KEY_UPDATE_DATES).split(",")));
        }
        ArrayList<String> serverList = new ArrayList<String>(Arrays.asList(fromServer.split(",")));

        for (String serverDate : serverList) {
            // Only the part before the first underscore is used as the key. An entry with no
            // underscore uses the whole entry as its key.
            String key = serverDate.split(SPLITTER)[0];
            boolean isRegistered = false;
            int indexRegistered = -1;
            for (String dateTime : dateList) {
                String testKey = dateTime.split(SPLITTER)[0];
                if (key.equals(testKey)) {
                    isRegistered = true;
                    indexRegistered = dateList.indexOf(dateTime);
                    break;
                }
            }
            // A known key is replaced at the same index, so the list keeps its order. For example,
            // saved "k_1,m_1" and server "k_2" store "k_1" replaced by "k_2", giving "k_2,m_1".
            if ((!isRegistered) || indexRegistered < 0) {
                // register into List if not registered
                dateList.add(serverDate);
            } else {
                // replace the registered entry with the same key
                dateList.remove(indexRegistered);
                dateList.add(indexRegistered, serverDate);
            }
        }

        String allDateText = "";
        int totalNum = dateList.size();
        for (int i = 0; i < totalNum; i++) {
            allDateText += dateList.get(i);
            if (i < totalNum - 1) {
                allDateText += ",";
            }
        }
        saveLoad.putString(KEY_UPDATE_DATES, allDateText);
        saveLoad.flush();

        // show the month and day of the last update
        String validLastDate = "";
        // The newest entry is taken to be the last non-empty one in the server string, scanning
        // from the end.
        String[] serverListReverse = fromServer.split(",");
        for (int i = serverListReverse.length - 1; i >= 0; i--) {
            if (!serverListReverse[i].equals("")) {
                validLastDate = serverListReverse[i];
                break;
            }
        }
        // The message is shown only for an entry exactly 11 characters long. Characters 4–5 and
        // 6–7 are read as month and day, and one leading zero is dropped, so "03" becomes "3".
        if (!validLastDate.equals("") && validLastDate.length() == 11) {
            String publishedMonthWithZero = validLastDate.substring(4, 6);
            String publishedMonth = publishedMonthWithZero.startsWith("0") ? publishedMonthWithZero.substring(1, publishedMonthWithZero.length()) : publishedMonthWithZero;
            String publishedDayWithZero = validLastDate.substring(6, 8);
            String publishedDay = publishedDayWithZero.startsWith("0") ? publishedDayWithZero.substring(1, publishedDayWithZero.length()) : publishedDayWithZero;
            String confirmationMessage = "【毎週更新！】" + publishedMonth + "/" + publishedDay + "に問題を追加しました";
            requestManager.showConfirmationMessage(confirmationMessage);
        }
    }

    // add new stages by weekly update
    // @param fromServer: new stage data
    // @param knownUpdateDates: comma-separated update dates
    // returns true when successfully added new stages
    public static boolean addNewStages(String fromServer, String knownUpdateDates) {
        // Removes HTML line breaks and splits on runs of CR/LF characters, so blank lines never
        // take up an index in lines.
        String[] lines = fromServer.replace("<br />", "").split("[\\r\\n]+");
        ArrayList<StageData> allStageDataList = new ArrayList<StageData>();
        ArrayList<StageRecord> allStageRecordsList = new ArrayList<StageRecord>();
        // Copies only the first allStageDataCount entries, so that count must match the loaded
        // arrays before this is called.
        for (int i = 0; i < Settings.allStageDataCount; i++) {
            allStageDataList.add(Settings.allStageData[i]);
            allStageRecordsList.add(Settings.allStageRecords[i]);
        }
        // Default times for each position in a five-stage update block, indexed by that position.
        int[] standardGoldTimes = {8, 9, 8, 14, 9};
        int[] standardSilverTimes = {20, 20, 20, 25, 25};

        ArrayList<String> knownUpdateDateList = new ArrayList<String>();

        if (saveLoad.contains(KEY_UPDATE_DATES)) {
            // Registration is checked against the saved update list, not against knownUpdateDates,
            // so updates already stored are overwritten in place instead of being appended.
            knownUpdateDateList = new ArrayList<String>(Arrays.asList(saveLoad.getString(KEY_UPDATE_DATES).split(",")));
        }
        String[] updateDates = knownUpdateDates.split(",");

        // Any exception while parsing or indexing leaves Settings unchanged and returns false,
        // because the lists are assigned to Settings only after the loop.
        boolean newlyAdded = true;
        int addedStageNum = 0;
        try {
            for (int indexUpdate = 0; indexUpdate < updateDates.length; indexUpdate++) {
                String updateDate = updateDates[indexUpdate];
                String updateDateShort = updateDate.split(SPLITTER)[0];
                boolean isRegistered = false;
                for (String dateTimeShort : knownUpdateDateList) {
                    String dateTime = dateTimeShort.split(SPLITTER)[0];
                    if (updateDateShort.equals(dateTime)) {
                        isRegistered = true;
                        break;
                    }
                }

                if (isRegistered) {
                    for (int indexStageData = 0; indexStageData < allStageDataList.size(); indexStageData++) {
                        StageData stageData = allStageDataList.get(indexStageData);

                        // Stages without a version come from the bundled volume files and are
                        // never overwritten here.
                        if (stageData.version == null) {
                            // skip regular stages

                        } else {
                            // The first stage whose version matches and the four stages after it
                            // are treated as that update's block.
                            if (stageData.version.equals(updateDateShort)) {
                                // overwrite the stages of the same version
                                for (int i = 0; i < 5; i++) {
                                    StageData newStageData = allStageDataList.get(indexStageData + i);
                                    newStageData.update(lines, indexUpdate * 5 * 9 + i * 9);
                                }
                                break;
                            }
                        }
                    }
                } else {
                    // An unknown update appends five new stages with empty records, using the same
                    // line offsets as the overwrite branch.
                    for (int i = 0; i < 5; i++) {
                        addedStageNum++;
                        int indexStage = i % 5;
                        allStageDataList.add(new StageData(lines, indexUpdate * 5 * 9 +
                                i * 9, indexStage, standardSilverTimes[indexStage], standardGoldTimes[indexStage], updateDateShort));
                        allStageRecordsList.add(new StageRecord());
                    }
                }
            }

        } catch (Exception e) {
            newlyAdded = false;
        }

        if (newlyAdded) {
            // Only appended stages raise the count and add NEW flags, one per stage. Overwritten
            // stages keep their flags and records.
            Settings.allStageDataCount += addedStageNum;
            Settings.allStageData = allStageDataList.toArray(new StageData[allStageDataList.size()]);
            Settings.allStageRecords = allStageRecordsList.toArray(new StageRecord[allStageRecordsList.size()]);
            Settings.isNewFlags += Utils.stringOfSymbol(Settings.NEW, addedStageNum);
            // Saves stage data, flags and records together, which is what load and lighterLoad
            // expect when they read the stage key.
            SaveLoad.saveAllStageData();
            SaveLoad.saveNewStatus();
            SaveLoad.saveRecords(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Restores default options and saves them. When isResetVolume is true, it also resets every
     * volume and saves the volumes; when false, it saves the flat stage records without changing
     * them.
     */
    public static void reset(boolean isResetVolume) {
        resetOptions();
        saveOptions();
        resetRecords(isResetVolume);
        saveRecords(isResetVolume);
    }

    /**
     * The default values used when no saved options exist, or on reset.
     */
    private static void resetOptions() {
        Settings.bgm = 0;
        Settings.theme = 0;
        Settings.isGuideOn = true;
        Settings.isSameDigitsOn = true;
        Settings.isUsedUpDigitsOn = true;
        Settings.orientation = -1;
    }

    public static void saveOptions() {
        saveLoad.putString(KEY_LANGUAGE, Assets.locale);
        saveLoad.putInteger(KEY_BGM, Settings.bgm);
        saveLoad.putInteger(KEY_THEME, Settings.theme);
        saveLoad.putBoolean(KEY_GUIDE, Settings.isGuideOn);
        saveLoad.putBoolean(KEY_HIGHLIGHT, Settings.isSameDigitsOn);
        saveLoad.putBoolean(KEY_USED_UP_NUMBERS, Settings.isUsedUpDigitsOn);
        saveLoad.putInteger(KEY_ORIENTATION, Settings.orientation);
        saveLoad.flush();
    }

    /**
     * Has an effect only when clearVolumes is true. The flat stage records are not touched here.
     */
    private static void resetRecords(boolean clearVolumes) {
        if (clearVolumes) {
            for (int i = 0; i < Settings.volumeCount; i++) {
                Settings.volumes[i].reset();
            }
        }
    }

    // true saves the volumes, false saves the records of all stages
    public static void saveRecords(boolean saveVolume) {
        // Each call writes only one of the two keys, so callers pick whether volumes or flat
        // records are saved.
        if (saveVolume) {
            String volumeText = json.toJson(Settings.volumes);
            saveLoad.putString(KEY_VOLUMES, volumeText);
        } else {
            String allStageText = json.toJson(Settings.allStageRecords);
            saveLoad.putString(KEY_RECORDS, allStageText);
        }
        saveLoad.flush();
    }

    public static void saveAllStageData() {
        String allStageDataText = json.toJson(Settings.allStageData);
        saveLoad.putString(KEY_STAGES, allStageDataText);
        saveLoad.flush();
    }

    public static void saveNewStatus() {
        saveLoad.putString(KEY_IS_NEW_FLAGS, Settings.isNewFlags);
        saveLoad.flush();
    }

    public static void saveGameInProgress() {
        if (Settings.gameInProgress == null) {
            // Removing the key when there is no game makes load and lighterLoad skip it, so they
            // leave gameInProgress unset.
            saveLoad.remove(KEY_GAME_IN_PROGRESS); // cannot be null
        } else {
            String gipText = json.toJson(Settings.gameInProgress);
            saveLoad.putString(KEY_GAME_IN_PROGRESS, gipText);
        }
        saveLoad.flush();
    }

    /**
     * Reads a big-endian int from bytes 4–7 of the legacy language file. A value of 0 selects "en"
     * and any other value selects "jp".
     */
    private static void data_language_load(FileHandle file) {
        byte[] buffer = file.readBytes();
        int languageCode = ((buffer[4] & 0xff) << 24) + ((buffer[5] & 0xff) << 16) + ((buffer[6] & 0xff) << 8) + ((buffer[7] & 0xff) << 0);
        Assets.locale = languageCode == 0 ? "en" : "jp";
    }

    private static void data_load_option(String s) {
        // Only indices 0–35 are filled; the rest of the buffer stays zero.
        byte[] buffer = new byte[1000];
        String[] sWords = s.split("\\,");

        for (int i = 0; i <= 35; ++i) {
            // A string without commas fills the first 36 bytes with zero. Otherwise every one of
            // those indices must exist in the split words for parseInt to succeed.
            if (sWords.length == 1) {
                buffer[i] = 0;
            } else {
                buffer[i] = (byte) (Integer.parseInt(sWords[i])); // truncated to a signed byte
            }
        }

        // Each option is a big-endian 4-byte int at offsets 8, 16, 20, 24 and 28. For example,
        // bytes 0,0,1,2 give 258.
        int bgm = ((buffer[8] & 0xff) << 24) + ((buffer[9] & 0xff) << 16) + ((buffer[10] & 0xff) << 8) + ((buffer[11] & 0xff) << 0);
        int theme = ((buffer[16] & 0xff) << 24) + ((buffer[17] & 0xff) << 16) + ((buffer[18] & 0xff) << 8) + ((buffer[19] & 0xff) << 0);
        int isGuideOn = ((buffer[20] & 0xff) << 24) + ((buffer[21] & 0xff) << 16) + ((buffer[22] & 0xff) << 8) + ((buffer[23] & 0xff) << 0);
        int isSameDigitsOn = ((buffer[24] & 0xff) << 24) + ((buffer[25] & 0xff) << 16) + ((buffer[26] & 0xff) << 8) + ((buffer[27] & 0xff) << 0);
        int isUsedUpDigitsOn = ((buffer[28] & 0xff) << 24) + ((buffer[29] & 0xff) << 16) + ((buffer[30] & 0xff) << 8) + ((buffer[31] & 0xff) << 0);

        Settings.bgm = bgm;
        Settings.theme = theme;
        // Orientation is not part of this data: no lock, as resetOptions gives.
        Settings.orientation = -1;

        // In the legacy format 0 means on, so an all-zero buffer turns every option on.
        Settings.isGuideOn = (isGuideOn == 0);
        Settings.isSameDigitsOn = (isSameDigitsOn == 0);
        Settings.isUsedUpDigitsOn = (isUsedUpDigitsOn == 0);
    }

    /**
     * Rebuilds every volume from the legacy byte files named with LEGACY_DATA plus the volume
     * index. A volume whose file is missing is reset.
     */
    private static void data_load2() {
        Settings.volumes = new Volume[Settings.volumeCount];

        for (int i = 0; i < Settings.volumeCount; i++) {
            Settings.volumes[i] = new Volume();
            FileHandle file = Gdx.files.local(LEGACY_DATA + i);
            if (file.exists()) {
                byte[] buffer = file.readBytes();
                // 4 bytes per stage: times from byte 0, ranks from byte 125

                Settings.volumeIndex = i;
                Settings.loadVolume();

                for (int j = 0; j < Volume.STAGE_COUNT; j++) {
                    // Time and rank are big-endian ints: the time at bytes j*4 to j*4+3 and the
                    // rank at j*4+125 to j*4+128.
                    int newTime = ((buffer[j * 4 + 0] & 0xff) << 24) + ((buffer[j * 4 + 1] & 0xff) << 16) + ((buffer[j * 4 + 2] & 0xff) << 8) + ((buffer[j * 4 + 3] & 0xff) << 0);
                    int currentRank = ((buffer[j * 4 + 125] & 0xff) << 24) + ((buffer[j * 4 + 126] & 0xff) << 16) + ((buffer[j * 4 + 127] & 0xff) << 8) + ((buffer[j * 4 + 128] & 0xff) << 0);

                    if (currentRank > 0) { //backward compatibility
                        // Stored ranks count the other way: old 1 becomes 3, 2 stays 2, and 3
                        // becomes 1.
                        currentRank = 4 - currentRank; //converting old ranks
                    } else if (newTime > 0 && currentRank == 0) {
                        // With a time but no rank, the rank comes from the stage's gold and silver
                        // times scaled by 60000. For example, a goldTime of 8 gives a limit of
                        // 480000.
                        if (newTime <= Settings.stageData[j].goldTime * 1000 * 60) {
                            currentRank = 3;
                        } else if (newTime <= Settings.stageData[j].silverTime * 1000 * 60) {
                            currentRank = 2;
                        } else {
                            currentRank = 1;
                        }
                    }

                    Settings.volumes[i].stageRecords[j] = new StageRecord(newTime, currentRank);
                }
            } else {
                Settings.volumes[i].reset();
            }
        }
    }

    /**
     * Locks every volume and then unlocks the first one, so the result depends only on this
     * string.
     */
    private static void loadBuyData(String s_buy) {
        //set data:
        for (int i = 0; i < Settings.volumeCount; i++) {
            Settings.volumes[i].isUnlocked = false;
        }

        Settings.volumes[0].isUnlocked = true;

        // Further volumes are unlocked only when the string starts with the seven-character prefix
        // checked here.
        if (s_buy.length() >= 7 && s_buy.substring(0, 7).equals("DATAOK1")) {
            // Reads a two-digit volume number at positions 21, 37, 53 and so on, and subtracts 1.
            // For example, "03" at position 21 unlocks volumes[2].
            for (int i = 21; i < s_buy.length(); i += 16) {
                int part = Integer.parseInt(s_buy.substring(i, i + 2)) - 1;
                Settings.volumes[part].isUnlocked = true;
            }
        }
    }

}
