/*
 * Loads every game image from the jar and keeps the persistent game data (ranking scores and
 * names, option bytes, per-level training scores and the highest unlocked level) in a record
 * store, alongside the fixed UI text constants. Construction loads the images, opens the store,
 * and then either seeds it with five default records or reads those records back into static
 * fields. All data lives in static fields shared by every instance, and the ranking arrays are the
 * same arrays held by HighScoresScr, so edits made through the getters reach the save methods
 * directly. Each save method rewrites one record by its fixed ID and relies on the store opened
 * during construction.
 */
package arcadia.game.jetski;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 *
 * Loads record
 * Loads resources stored in jar
 */
public class ResourceManager
{

    /* Nome del record*/
    private final static String RECORD_STORE_NAME = "jetski";
    /* Record Store */
    private static RecordStore recordStore = null;
    /* Punteggi della classifica */
    private static int[] rankingScores = HighScoresScr.RANKINGSCORES;
    /* Nomi della classifica */
    private static String[] rankingNames = HighScoresScr.RANKINGNAMES;
    /* Valore delle opzioni */
    private static byte[] settings = FXManager.DEFAULTSETTINGS;
    /* Punteggi della modalita' addestramento */
    private static int[] trnScores = new int[Game.NUMLEVELS]; static {
        // Every training level starts at 5000. This is the value written to record 4 on a first
        // run, and it stays until loadRecords overwrites the entries.
        for (int i = 0; i < Game.NUMLEVELS; i++) {
            trnScores[i] = 5000;
        }
    }
    /* Valore del livello sbloccato */
    private static byte[] unlockedLevel = {1};
    /* Ids of records in the store */
    private final static byte RECORD_ID_1 = 1;
    /**
     * RMS numbers the records of a new store from 1 in the order they are added, so these IDs hold
     * only because initRecords adds scores, names, options, training scores and unlocked level in
     * exactly that order.
     */
    private final static byte RECORD_ID_2 = 2;
    private final static byte RECORD_ID_3 = 3;
    private final static byte RECORD_ID_4 = 4;
    private final static byte RECORD_ID_5 = 5;
    /**
     * openRecordStore treats any other non-zero record count as a different layout and rebuilds
     * the store empty, so this must change together with the records added by initRecords.
     */
    private final static int RECORD_COUNT = 5;

    /* Immagini */
    static Image IMG_PLYRSTRAIGHT;
    /**
     * Each image field is filled by initImages. It stays null when its resource cannot be read or
     * decoded, because loadImage logs and returns null.
     */
    static Image IMG_PLYRBOOST;
    static Image IMG_PLYRLEFT;
    static Image IMG_PLYRRIGHT;
    static Image IMG_PLYRJUMP;
    static Image IMG_PLYRWRECK;
    static Image IMG_PLYRDIVE;
    static Image IMG_GAMEBAR;
    static Image IMG_TILES;
    static Image IMG_ICNNEWGAME;
    static Image IMG_ICNHELP;
    static Image IMG_ICNHISCORES;
    static Image IMG_ICNOPTIONS;
    static Image IMG_ICNCREDITS;
    static Image IMG_ICNQUIT;
    static Image IMG_ADLOGO;
    static Image IMG_JSLOGO;
    static Image IMG_MENUWAVES;
    static Image IMG_ROCKMID;
    static Image IMG_ROCKSMALL;
    static Image IMG_BUOY;
    static Image IMG_BUOYSMALL;
    static Image IMG_STAKE;
    static Image IMG_RAMP;
    static Image IMG_MINE;
    static Image IMG_MINEBLAST;
    static Image IMG_MINEDEBRIS;
    static Image IMG_SHARKUL;
    static Image IMG_SHARKUR;
    static Image IMG_SHARKDL;
    static Image IMG_SHARKDR;
    static Image IMG_OCTLEFT;
    static Image IMG_OCTRIGHT;
    static Image IMG_OCTWATER;
    static Image IMG_BNSP1C;
    static Image IMG_BNSP2C;
    static Image IMG_BNSP3C;
    static Image IMG_BNSP4C;
    static Image IMG_BNSFUELC;
    static Image IMG_BNSLIFEC;
    static Image IMG_BNSSPEEDC;
    static Image IMG_BNSMULTIC1;
    static Image IMG_BNSMULTIC2;
    static Image IMG_BNSMULTIC3;
    static Image IMG_BNSP1;
    static Image IMG_BNSP2;
    static Image IMG_BNSP3;
    static Image IMG_BNSP4;
    static Image IMG_BNSFUEL;
    static Image IMG_BNSLIFE;
    static Image IMG_BNSSPEED;
    static Image IMG_BNSMULTI;
    static Image IMG_CONTROLS;
    static Image IMG_HELPLABELS;
    static Image IMG_ARROWS;
    static Image IMG_ALPHAGRID;
    static Image IMG_START;
    static Image IMG_TRAINING;
    static Image IMG_ENDGAME;

    /* Identifying codes for localization */
    public static final byte LOC_ITA = 0;
    public static final byte LOC_ENG = 1;
    public static final byte LOC_FRA = 2;
    public static final byte LOC_GER = 3;
    /* Localization static initialization */
    public static final byte LOCALIZATION = LOC_ENG;

    /* Localized Strings */
    public static final String STR_OVRLEVEL = "\u5173\u5361 ";
    public static final String STR_GETREADY = "\u51c6 \u5907 \uff01";
    public static final String STR_OUTGAS = "\u6c7d \u6cb9 \u4e0d \u8db3 \uff01";
    public static final String STR_GAMEOVER = "\u6e38 \u620f \u7ed3 \u675f";
    public static final String STR_ENDLEVEL = "\u5b8c \u6210 \uff01";
    public static final String STR_SCOREFUEL = "\u5269\u4f59\u6c7d\u6cb9";
    public static final String STR_SCOREPTS = "\u5206\u6570";
    public static final String STR_SCORELEVEL = "\u8fc7\u5173\u5f97\u5206";
    public static final String STR_CMDNEXT = "\u4e0b\u4e00\u9875";
    public static final String STR_ENDGAME1 = "\u606d\u559c!";
    public static final String STR_ENDGAME2 = "\u6e38\u620f\u901a\u5173\u4e86";
    public static final String STR_WRECK = "\u4f60 \u9047 \u96be \u4e86\uff01";
    public static final String STR_LOADING = "\u8f7d\u5165...";
    public static final String STR_LEVEL = "\u5173\u5361 ";
    public static final String STR_CMDMENU = "\u83dc\u5355";
    public static final String STR_TRNHISCORE = "\u7ec3\u4e60\u5206\u6570";
    public static final String STR_CMDOK = "\u786e\u5b9a";
    public static final String STR_TRNLEVEL1 = "\u8bf7";
    public static final String STR_TRNLEVEL2 = "\u9009\u62e9\u5173\u5361";
    public static final String STR_CONTROL1 = "\u52a0\u901f";
    public static final String STR_CONTROL2 = "\u8df3\u8dc3";
    public static final String STR_CONTROL3 = "\u6f5c\u6c34";
    public static final String STR_CONTROL4 = "\u5de6";
    public static final String STR_CONTROL5 = "\u53f3";
    public static final String STR_ON = "\u5f00 ";
    public static final String STR_OFF = "\u5173";
    public static final String[] STR_INGAMEMENU = {
        "\u7ee7\u7eed",
        "\u653e\u5f03",
        "\u97f3\u4e50",
        "\u58f0\u97f3"
    };

    public static final String[] STR_MAINMENU = {
        "\u65b0\u6e38\u620f",
        "\u5e2e\u52a9",
        "\u5206\u6570\u6392\u884c",
        "\u9009\u9879",
        "\u5173\u4e8e",
        "\u9000\u51fa"
    };

    /**
     * Each inner array is one credits block, and every string in it opens with a single marker
     * character (H, N or 0) ahead of its text.
     */
    public static final String[][] STR_CREDITS = {
        {
            "H\u6e38\u620f\u7f16\u7a0b",
            "NAlex Porter"
        },
        {
            "H\u5173\u5361\u8bbe\u8ba1",
            "NSam Rivera"
        },
        {
            "H\u56fe\u7247\u5236\u4f5c",
            "NJamie Brooks"
        },
        {
            "H\u7a0b\u5e8f\u6d4b\u8bd5",
            "NChris Lane",
            "0Robin Hale",
            "0Taylor Reed"
        },
        {
            "N\u8bf7\u8bbf\u95ee",
            "0\u6e38\u620f\u4e3b\u9875:",
            "Hwww.studio.example"
        }
    };

    public static final String[] STR_OPTIONS = {
        "\u97f3\u4e50",
        "\u58f0\u97f3"
    };

    public static final String[] STR_HELPTEXT = {
        "\u6e38\u620f\u603b\u5171\u6709\u5341\u4e2a\u5173\u5361",
        "\u5728\u6bcf\u4e2a\u5173\u5361\u4f60\u4e3a\u4e86\u5230\u8fbe",
        "\u7ec8\u70b9.\u5fc5\u987b\u907f\u5f00\u6240\u6709\u7684",
        "\u969c\u788d\u7269\u4ee5\u53ca\u4e00\u4e9b\u5f88\u5371\u9669",
        "\u7684\u751f\u7269.",
        "\u4f46\u662f\u4f60\u4e0d\u9700\u8981\u62c5\u5fc3 \uff01",
        "\u4f60\u6709\u4e00\u8f86\u5f88\u5389\u5bb3\u7684\u53ef\u4ee5",
        "\u53ef\u4ee5\u8d77\u8df3\u6216\u8005\u6f5c\u6c34\u7684\u5feb",
        "\u8247.\u4e00\u4e9b\u969c\u788d\u7269\u53ea\u80fd\u9760 ",
        "\u8df3\u8d77\u6216\u8005\u6f5c\u6c34\u6765\u907f\u5f00.",
        "\u4f60\u7684\u5feb\u8247\u8fd8\u88c5\u5907\u4e86\u6da1\u8f6e  ",
        "\u55b7\u6c14\u5f15\u64ce,\u5b83\u5e38\u5e38\u53ef\u4ee5",
        "\u5e2e\u52a9\u4f60\u89e3\u51b3\u4e00\u4e9b\u95ee\u9898. ",
        "\u4f46\u662f\u8981\u5c0f\u5fc3\u9a7e\u9a76,\u5f00\u5f97",
        "\u592a\u5feb\u5f88\u5bb9\u6613\u4f7f\u4f60\u649e\u4e0a",
        "\u7901\u77f3. ",
        "\u53e6\u5916\u8981\u6ce8\u610f\u4f60\u7684\u6c7d\u6cb9\u91cf",
        "\u6bcf\u4e2a\u5173\u5361\u4f60\u670910000\u70b9",
        "\u6c7d\u6cb9\u53ef\u4ee5\u6d88\u8017.",
        " ",
        "\u6c49\u5316\u7248\u7531ACME\u624b\u673a\u6e38\u620f",
        "\u6c49\u5316\u5c0f\u7ec4SAMPLE\u6c49\u5316",
        "\u66f4\u591a\u7cbe\u54c1\u6e38\u620f\u8bf7\u8bbf\u95ee\uff1a",
        " www.localizer.example"
    };

    public static final String[] STR_HELPBONUS = {
        "100  \u5206",
        "250  \u5206",
        "500  \u5206",
        "1000 \u5206",
        "\u6c7d\u6cb9",
        "\u751f\u547d",
        "\u52a0\u901f",
        "\u52a0\u500d"
    };

    /* Initialize the Resource Manager */
    public ResourceManager()
    {
        // Images are loaded before the store is touched, so a store failure in the try below still
        // leaves the images available.
        initImages();
        try {
            /* Open the RMS Store*/
            openRecordStore();
            /* Check for records and create them if necessary */
            if (recordStore.getNumRecords() == 0) {
                // An empty store means either a first run or a store that openRecordStore has just
                // rebuilt, so the defaults are written from the current static values.
                initRecords();
            } else {
                // Any other count has already been checked against RECORD_COUNT by
                // openRecordStore, so IDs 1 to 5 are expected to exist.
                loadRecords();
            }
        } catch (Exception r) {
            // Also a store that could be neither opened nor rebuilt, whose field stays null.
            DebugScreen.log("Unable to load Ranking Store");
        }
    }

    /* Load all images */
    private void initImages()
    {
        // Paths begin with '/' so they resolve from the root of the jar; a missing file only
        // leaves its field null, and loading carries on with the next one.
        IMG_PLYRSTRAIGHT = loadImage("/player.png");
        IMG_PLYRBOOST = loadImage("/playerrun.png");
        IMG_PLYRLEFT = loadImage("/playerleft.png");
        IMG_PLYRRIGHT = loadImage("/playerright.png");
        IMG_PLYRJUMP = loadImage("/playerjump.png");
        IMG_PLYRWRECK = loadImage("/playerwreck.png");
        IMG_PLYRDIVE = loadImage("/playerdive.png");
        IMG_GAMEBAR = loadImage("/gamebar.png");
        IMG_TILES = loadImage("/tiles.png");
        IMG_ICNNEWGAME = loadImage("/icons/menuNewGame.png");
        IMG_ICNHELP = loadImage("/icons/menuHelp.png");
        IMG_ICNHISCORES = loadImage("/icons/menuHighScores.png");
        IMG_ICNOPTIONS = loadImage("/icons/menuOptions.png");
        IMG_ICNCREDITS = loadImage("/icons/menuCredits.png");
        IMG_ICNQUIT = loadImage("/icons/menuQuit.png");
        IMG_ADLOGO = loadImage("/adlogo.png");
        IMG_JSLOGO = loadImage("/jslogo.png");
        IMG_MENUWAVES = loadImage("/menuWaves.png");
        IMG_ROCKMID = loadImage("/rockmid.png");
        IMG_ROCKSMALL = loadImage("/rocksmall.png");
        IMG_BUOY = loadImage("/buoy.png");
        IMG_BUOYSMALL = loadImage("/buoysmall.png");
        IMG_STAKE = loadImage("/stake.png");
        IMG_RAMP = loadImage("/ramp.png");
        IMG_MINE = loadImage("/mine.png");
        IMG_MINEBLAST = loadImage("/mineblast.png");
        IMG_MINEDEBRIS = loadImage("/minedebris.png");
        IMG_SHARKUL = loadImage("/sharkul.png");
        IMG_SHARKUR = loadImage("/sharkur.png");
        IMG_SHARKDL = loadImage("/sharkdl.png");
        IMG_SHARKDR = loadImage("/sharkdr.png");
        IMG_OCTLEFT = loadImage("/octleft.png");
        IMG_OCTRIGHT = loadImage("/octright.png");
        IMG_OCTWATER = loadImage("/octwater.png");
        IMG_BNSP1C = loadImage("/bnspoint1c.png");
        IMG_BNSP2C = loadImage("/bnspoint2c.png");
        IMG_BNSP3C = loadImage("/bnspoint3c.png");
        IMG_BNSP4C = loadImage("/bnspoint4c.png");
        IMG_BNSFUELC = loadImage("/bnsfuelc.png");
        IMG_BNSLIFEC = loadImage("/bnslifec.png");
        IMG_BNSSPEEDC = loadImage("/bnsspeedc.png");
        IMG_BNSMULTIC1 = loadImage("/bnsmulti1c.png");
        IMG_BNSMULTIC2 = loadImage("/bnsmulti2c.png");
        IMG_BNSMULTIC3 = loadImage("/bnsmulti3c.png");
        IMG_BNSP1 = loadImage("/bnspoint1.png");
        IMG_BNSP2 = loadImage("/bnspoint2.png");
        IMG_BNSP3 = loadImage("/bnspoint3.png");
        IMG_BNSP4 = loadImage("/bnspoint4.png");
        IMG_BNSFUEL = loadImage("/bnsfuel.png");
        IMG_BNSLIFE = loadImage("/bnslife.png");
        IMG_BNSSPEED = loadImage("/bnsspeed.png");
        IMG_BNSMULTI = loadImage("/bnssurprise.png");
        IMG_CONTROLS = loadImage("/controls.png");
        IMG_HELPLABELS = loadImage("/helplabel.png");
        IMG_ARROWS = loadImage("/arrows.png");
        IMG_ALPHAGRID = loadImage("/alphagrid.png");
        IMG_START = loadImage("/start.png");
        IMG_TRAINING = loadImage("/training.png");
        IMG_ENDGAME = loadImage("/endgame.png");
    }

    /* Initialize RMS with default values */
    public void initRecords()
    {
        // If an add fails partway, the store holds fewer than RECORD_COUNT records; on the next
        // open that count is treated as a different layout, and the store is rebuilt and reseeded.
        try {
            /* Ranking */
            byte[] standings = serialize(rankingScores);
            // Each int becomes four bytes, so n ranking scores take 4n bytes; this record gets ID
            // 1.
            recordStore.addRecord(standings, 0, standings.length);
            // Names are joined with no separator or length, which is why loadRecords splits them
            // by a fixed width.
            standings = serialize(rankingNames);
            recordStore.addRecord(standings, 0, standings.length);
            /* Options */
            recordStore.addRecord(settings, 0, settings.length);
            /* Training score */
            standings = serialize(trnScores);
            // Training scores use the same four-bytes-per-int layout as the ranking, so a store
            // seeded on a first run holds 5000 for every level.
            recordStore.addRecord(standings, 0, standings.length);
            /* unlockedlevel */
            recordStore.addRecord(unlockedLevel, 0, unlockedLevel.length);
        } catch (RecordStoreException r) {
            DebugScreen.log("Unable to add records to Ranking Store");
        } catch (Exception e) {
            DebugScreen.log("Problems initializing records");
        }
    }

    /* Load saved values */
    private void loadRecords() throws RecordStoreException
    {
        // A failure at any step is only logged: fields read before it keep their loaded values,
        // and the rest keep their defaults.
        try {
            /* Ranking */
            byte[] standings = recordStore.getRecord(RECORD_ID_1);
            // Values are written into the shared ranking array in place, so HighScoresScr sees
            // them without any copy.
            deserialize(rankingScores, standings);
            standings = recordStore.getRecord(RECORD_ID_2);
            /* Recover names, all of the same fixed length */
            int len = HighScoresScr.RANKINGNAMES[0].length();
            // The width is the character count of the first default name, used as a byte count, so
            // each name must encode to exactly len bytes. With len 3, name i is read from bytes 3i
            // to 3i+2; for example, name 2 comes from bytes 6 to 8.
            for (int i = 0; i < rankingNames.length; i++) {
                // Each element of the shared names array is replaced by a string decoded with the
                // platform default encoding. A record shorter than rankingNames.length * len
                // throws, and the loop stops there.
                rankingNames[i] = new String(standings, i * len, len);
            }
            /* Options */
            settings = recordStore.getRecord(RECORD_ID_3);
            /* Load training score */
            standings = recordStore.getRecord(RECORD_ID_4);
            // Reads exactly trnScores.length ints and ignores any extra bytes. A shorter record
            // throws EOFException, leaving later levels at their previous values.
            deserialize(trnScores, standings);
            /* Load unlockedlevel */
            unlockedLevel = recordStore.getRecord(RECORD_ID_5);
        } catch (Exception e) {
            DebugScreen.log("Problems loading records");
        }
    }

    /* Read a string in RMS */
    private String readRecordString(int id) throws RecordStoreException
    {
        // In MIDP an empty record comes back as null, which becomes an empty string instead of
        // being passed on.
        byte[] data = recordStore.getRecord(id);
        return (data != null) ? new String(data) : "";
    }

    /* Persistence */
    private byte[] serialize(int[] data) throws Exception
    {
        // writeInt emits each value big-endian in four bytes, so the result is always 4 *
        // data.length bytes long, for example 40 bytes for ten scores.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        for (int i = 0; i < data.length; i++) {
            dos.writeInt(data[i]);
        }
        return baos.toByteArray();
    }

    private byte[] serialize(String[] data) throws Exception
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i++) {
            // getBytes uses the platform default encoding, and the strings are joined back to back
            // with nothing marking where one ends.
            baos.write(data[i].getBytes());
        }
        return baos.toByteArray();
    }

    private void deserialize(int[] data, byte[] stream) throws Exception
    {
        // Ints are read in the order serialize wrote them and stored into the caller's array in
        // place. Fewer than 4 * data.length bytes make readInt throw EOFException to the caller.
        ByteArrayInputStream bais = new ByteArrayInputStream(stream);
        DataInputStream dis = new DataInputStream(bais);
        for (int i = 0; i < data.length; i++) {
            data[i] = dis.readInt();
        }
    }

    //  ============  Record Store Management  ============  \\

    static void openRecordStore()
    {
        // Does nothing when a store is already open, so repeated calls reuse the same handle until
        // closeRecordStore clears it.
        if (recordStore == null) {
            try {
                // The true flag creates the store when it does not exist yet, so a first run gets
                // an empty store with zero records.
                recordStore = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
                /* Check the number of records of the store in case the structure has been updated */
                int nr = recordStore.getNumRecords();
                // Zero records is left alone for the constructor to seed; any other count
                // different from RECORD_COUNT, for example 4 after an interrupted seeding,
                // triggers a rebuild.
                if (nr != RECORD_COUNT && nr != 0) {
                    /* Unexpected structure: recreate an empty store */
                    recordStore.closeRecordStore();
                    // RMS will not delete a store that is still open, hence the close just before.
                    // The reopened store is empty, so the constructor then seeds it with defaults.
                    RecordStore.deleteRecordStore(RECORD_STORE_NAME);
                    recordStore = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
                }
            } catch (RecordStoreException r1) {
                /* Something could have gone wrong, rebuild the store */
                try {
                    // Deleting first makes the reopen yield an empty store; if either call fails,
                    // only a log entry is made and the field keeps whatever it held.
                    RecordStore.deleteRecordStore(RECORD_STORE_NAME);
                    recordStore = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
                } catch (Exception r2) {
                    DebugScreen.log("Unable to rebuild Store");
                }
            }
        }
    }

    static void closeRecordStore()
    {
        try {
            // The field is reset to null only after a successful close, which lets a later
            // openRecordStore open the store again.
            if (recordStore != null) {
                recordStore.closeRecordStore();
                recordStore = null;
            }
        } catch (RecordStoreException r) {
            DebugScreen.log("Unable to close Record Store");
        }

    }

    static void deleteRecordStore()
    {
        try {
            // Acts on the store by name and leaves the field untouched. RMS refuses to delete a
            // store this MIDlet still has open, so closeRecordStore is meant to run first.
            RecordStore.deleteRecordStore(RECORD_STORE_NAME);
        } catch (RecordStoreException r) {
            DebugScreen.log("Unable to delete Record Store");
        }
    }

    //  ============  Running Updates  ============  \\

    /*Update ranking */
    public void saveRanking()
    {
        try {
            // Names are serialized from the shared array, so changes made through getRankingNames
            // are what get written to record 2.
            byte[] standings = serialize(rankingNames);
            recordStore.setRecord(RECORD_ID_2, standings, 0, standings.length);
            standings = serialize(rankingScores);
            // setRecord replaces the whole record, so the stored length simply follows the current
            // array size.
            recordStore.setRecord(RECORD_ID_1, standings, 0, standings.length);
        } catch (Exception r) {
            DebugScreen.log("Unable to save Ranking Store");
        }
    }

    /* Update settings */
    public void saveSettings()
    {
        try {
            // The option bytes are taken fresh from the FX manager, and the cache is updated
            // before the write, so getOptions reflects them even if the write fails.
            settings = JetSkiMIDlet.getFXManager().getSettings();
            recordStore.setRecord(RECORD_ID_3, settings, 0, settings.length);
        } catch (Exception r) {
            DebugScreen.log("Unable to set a record in the Record Store");
        }
    }

    /* Update saved unlockedlevel */
    public void saveUnlockedLevel(int unlocked)
    {
        // The in-memory value changes before the write, so getUnlockedLevel returns it even if
        // saving fails. The cast keeps only the low eight bits, so 130 would be stored as -126.
        unlockedLevel[0] = (byte) unlocked;
        try {
            recordStore.setRecord(RECORD_ID_5, unlockedLevel, 0, unlockedLevel.length);
        } catch (Exception r) {
            DebugScreen.log("Unable to set unlockedlevel in the Store");
        }
    }

    /* Update saved value of training high scores */
    public void saveTrnHiScores()
    {
        try {
            // Writes the current contents of the array returned by getTrnScores, in the same
            // layout initRecords used for record 4.
            byte[] standings = serialize(trnScores);
            recordStore.setRecord(RECORD_ID_4, standings, 0, standings.length);
        } catch (Exception r) {
            DebugScreen.log("Unable to set unlockedlevel in the Store");
        }
    }

    //  ============  Loading resources from jar  ============  \\

    /* Opens an InputStream to an object serialized in a file */
    public InputStream loadStream(String name, int id)
    {
        // The id becomes a leading folder: id 2 and name "map" give "/2/map", resolved from the
        // jar root. The stream is null when no such resource exists.
        name = "/" + id + '/' + name;
        return getClass().getResourceAsStream(name);
    }

    /* Loads files from the jar */
    public static byte[] load(String name)
    {
        try {
            // name.getClass() is String's class, used only to reach getResourceAsStream; the
            // leading '/' in each name resolves it from the jar root.
            InputStream is = name.getClass().getResourceAsStream(name);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            /* Copy the resource bytes into the buffer */
            int i; // Used with I/O to store bytes read
            // Bytes are copied one at a time until read returns -1 at the end of the stream.
            while ((i = is.read()) != -1) { // Read and check all bytes
                baos.write(i); // Write all bytes read...
            }
            is.close();
            baos.close();
            return baos.toByteArray();
        } catch (IOException e) {
            DebugScreen.log("Error loading " + name);
            // Callers get null on a read error, and loadImage handles that through its own catch.
            return null;
        }
    }

    /* Loads a file from the jar and converts it to an image */
    public static Image loadImage(String str)
    {
        Image img = null;
        try {
            byte[] png = load(str);
            // A null or undecodable byte array makes createImage throw, which lands in the catch
            // below and leaves img null for the caller.
            img = Image.createImage(png, 0, png.length);
        } catch (Exception e) {
            DebugScreen.log("Unable to load image " + str);
        }
        return img;
    }

    /* Accessors vari */
    public String[] getRankingNames()
    {
        // The shared array itself is returned, so a caller's edits are persisted once saveRanking
        // runs.
        return rankingNames;
    }

    public int[] getRankingScores()
    {
        return rankingScores;
    }

    public byte[] getOptions()
    {
        // Returns whichever array is cached: the defaults, the bytes read from record 3, or the
        // last set saved by saveSettings.
        return settings;
    }

    public byte getUnlockedLevel()
    {
        // Only the first byte is read, the one saveUnlockedLevel writes.
        return unlockedLevel[0];
    }

    public int[] getTrnScores()
    {
        // The shared array itself is returned; entries changed here are persisted by
        // saveTrnHiScores.
        return trnScores;
    }
}
