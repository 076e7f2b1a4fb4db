import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

final class Game extends FullCanvas implements Runnable {
    /** Central game-logic manager. */
    public static FifaManager manager;
    private static boolean drawEnabled;
    private static Thread thread;
    public static int idleTicks;
    private static int transitionFrame;
    private static int transitionLength;
    /** Sub-state entered once the current transition is over. */
    private static int nextSubState;
    private static int transitionStyle;
    public static int counter;
    private static int screenState;
    /** Sub-state for the main screen state machine. */
    private static int stateIndex;
    public static boolean muted;
    private static int lastSoundIndex = -1;
    public static int keyPressedCode;
    private static boolean isRunning;
    private static boolean dirty;
    private static boolean showHint;
    /** LCG state used in place of java.util.Random. */
    private static long randomSeed;
    public static boolean soundOn;
    private static boolean audioEnabled;
    /** Number of loaded sound samples. */
    private static int sampleCount;
    private static Sound[] sounds;
    /** Raw data for each sample. */
    private static byte[][] frameData;
    private static boolean soundActive;
    private static boolean playerIdle;
    private static Player player;
    private static String[] labels;
    /** Pending playback queue. */
    private static int[] soundQueue;
    private static int queueLength;
    private static byte[][] chosenSlots;
    private static int chunkSize;
    private static int lastSong;
    public static byte[][] playerStats;
    private static byte[][] awayTable;
    public static byte[] byteBuffer;
    public static byte[][] playerFlags;
    public static short[][] lineup;
    private static byte[][] squadData;
    private static short[][] cachedNodes;
    public static short[] currentEvent;
    public static short cursor;
    private static boolean dirtyFlag;
    public static boolean actionPending;
    public static byte[][] groupRoster;
    public static short[][][] roundMatches;
    public static byte[] matchesPerRound;
    private static short[][][] roundSchedule;
    public static byte[] roundCount;
    public static short[][][] leagueTable;
    public static short[][] groupStandings;
    public static int eventCount;
    public static short[][] bgMeta;
    public static byte titanRemain;
    public static byte currentTeam;
    public static byte curSlot;
    public static short[][] fixtureRows;
    public static byte selectedTeam;
    public static byte selectedSlot;
    private static short cameraX;
    private static long lastTickTime;
    public static byte roundIndex;
    public static short[] teamScores;
    public static byte matchPeriod;
    private static byte[][] cupData2;
    private static byte cupRound;
    public static short[][] teamHistory;
    private static short[] cupTeams;
    public static short pendingEvent;
    public static byte pendingSlot;
    public static short[][] cupResults;
    public static short[][] cupFixtures;
    private static byte[] ratingBands;
    private static byte[] ratingSteps;
    private static byte[] monthTable;
    private static byte[] tierTable;
    private static short[] headerValues;
    private static short[] dayOffsets;
    public static int matchCounter;
    public static short teamCount;
    public static byte leagueCount;
    private static int using;
    private static int headIndex2;
    public static byte eventIndex;
    public static int pendingCount;
    public static byte pendingFlag;
    public static byte[][] teamData;
    public static byte[] teamOrder;
    public static short[] playerPool;
    private static int[] thresholdPairs;
    public static int[] moneyTable;
    private static byte[] stageLimits;
    private static byte[] stageBonuses;
    public static short[] candidates;
    public static byte[][] cacheEntries;
    public static byte[] flagBytes;
    private static short[] transferList;
    private static short[][] using2;
    private static byte[] attributeTable;
    public static byte[][] eventScripts;
    private static byte[] positionTable;
    public static byte[][] formationSlots;
    public static byte[][] positionPairs;
    public static byte[][] cupPairs;
    private static short[] candidates2;
    private static byte[][] formationInfo;
    public static byte[] saveBuffer;
    private static Image backImage;
    private static int backMode;

    /* ============================================================ */
    /*                         RENDERING                            */
    /* ============================================================ */

    public final void paint(Graphics g) {
        // Published before any drawing, because drawEntry below takes no Graphics argument.
        GameMenu.graphics = g;
        // In this class only setScreenState(1) sets drawEnabled, and nothing clears it; until then
        // nothing is painted.
        if (drawEnabled) {
            switch (screenState) {
                case 2:
                    switch (stateIndex) {
                        case 1:
                            // setSubState(1) resets backMode to -1 and backImage to null, so
                            // sub-state 1 starts with a plain white screen.
                            if (backMode == 2) {
                                g.setColor(51, 74, 14);
                                g.setClip(0, 0, 128, 128);
                                g.fillRect(0, 0, 128, 128);
                                if (backImage != null) {
                                    // Anchor 3 is HCENTER|VCENTER, so the image is centred on the
                                    // 128x128 screen.
                                    g.drawImage(backImage, 64, 64, 3);
                                    return;
                                }
                            } else {
                                g.setGrayScale(255);
                                g.setClip(0, 0, 128, 128);
                                g.fillRect(0, 0, 128, 128);
                                if (backImage != null) {
                                    g.drawImage(backImage, 64, 64, 3);
                                }
                            }
                            return;
                        // Transition sub-states draw a bar from the frame and length that
                        // setSubState seeded.
                        case 2:
                        case 4:
                        case 6:
                            g.setColor(0);
                            g.setClip(0, 0, 128, 128);
                            g.fillRect(0, 0, 128, 128);
                            GameMenu.drawProgressBar(g, transitionFrame, transitionLength);
                            return;
                        case 3:
                        case 5:
                            // Exceptions from render are swallowed only in sub-states 3 and 5;
                            // sub-state 9 lets them propagate.
                            try {
                                GameMenu.render(g);
                            } catch (Exception e) {
                            }
                            return;
                        case 8:
                            GameMenu.drawEntry(0, 0, 255, 4);
                            break;
                        case 9:
                            GameMenu.render(g);
                            return;
                        default:
                            break;
                    }
                    break;
                // Any screen state other than 2 paints the whole screen black.
                default:
                    g.setColor(0);
                    g.setClip(0, 0, 128, 128);
                    g.fillRect(0, 0, 128, 128);
                    return;
            }
        }
    }

    public static void setScreenState(int screen) {
        // Clears the idle count and the last key so the new screen starts without input from the
        // previous one.
        idleTicks = 0;
        keyPressedCode = 0;
        screenState = screen;
        switch (screenState) {
            case 0:
                return;
            case 1:
                drawEnabled = true;
                break;
            default:
                break;
        }
    }

    /**
     * Sets the main-screen sub-state.
     */
    public static void setSubState(int state) {
        idleTicks = 0;
        keyPressedCode = 0;
        stateIndex = state;
        switch (stateIndex) {
            case 1:
                backMode = -1;
                backImage = null;
                return;
            case 2:
                transitionFrame = -2;
                transitionStyle = 2;
                transitionLength = 4;
                nextSubState = 3;
                return;
            case 4:
                transitionFrame = -2;
                transitionStyle = 1;
                transitionLength = 4;
                nextSubState = 5;
                return;
            case 6:
                transitionFrame = -2;
                transitionStyle = 3;
                transitionLength = 16;
                nextSubState = 7;
                return;
            case 8:
                // -1 means no page was recorded. muted is cleared even when nothing is reopened.
                if (muted && lastSoundIndex != -1) {
                    GameMenu.openPage(lastSoundIndex, false);
                }
                muted = false;
                break;
            case 9:
                return;
            default:
                break;
        }
    }

    public static void vibrate() {
        if (!soundOn) {
            return;
        }
        try {
            // Exceptions are ignored so a device without vibration does not abort the caller.
            DeviceControl.startVibra(1, 500);
        } catch (Exception e) {
            return;
        }
    }

    public static int nextRandom() {
        // 64-bit LCG that wraps on long overflow. From seed 0 the first call stores 12345 and
        // returns 0. The result is bits 16–47 and can be negative, so callers taking a modulo must
        // allow for that.
        randomSeed = randomSeed * 1103515245L + 12345L;
        return (int) (randomSeed >> 16);
    }

    public static Image loadImageFromBlock(byte[] image, byte[] g0Blocks, int width, int index) {
        byte[] bs = g0Blocks;
        int pixelIndex = (bs[4] & 0xff) | ((bs[5] & 0xff) << 8);
        // The header's bytes 0–1 give the offset inside image where a block is written, and bytes
        // 4–5 give the block length; blocks follow from byte 8. With length 200, block 3 is read
        // from byte 608. The patched image array is then decoded using its first width bytes.
        System.arraycopy(bs, 8 + (pixelIndex * index), image, (bs[0] & 0xff) | ((bs[1] & 0xff) << 8), pixelIndex);
        return Image.createImage(image, 0, width);
    }

    /**
     * Converts a String to a simple one-byte-per-char byte array.
     */
    public static byte[] stringToBytes(String str) {
        byte[] bytes = new byte[str.length()];
        for (int i = 0; i < str.length(); i++) {
            bytes[i] = (byte) str.charAt(i);
        }
        return bytes;
    }

    public static void setAudioEnabled(boolean b) {
        audioEnabled = b;
    }

    public static boolean isAudioEnabled() {
        return audioEnabled;
    }

    private static void loadSounds(String[] jarResNames, int numSounds) {
        try {
            sounds = new Sound[2];
            frameData = new byte[2][];
            labels = new String[2];
            soundQueue = new int[4];
            for (int i = 0; i < 2; i++) {
                frameData[i] = readResource(new StringBuffer().append("/").append(jarResNames[i]).append(".bin").toString());
                // Type 1 is Sound.FORMAT_TONE.
                sounds[i] = new Sound(frameData[i], 1);
            }

            // Set only after both samples load. Any exception leaves sampleCount at 0, so
            // queueSound then rejects every index.
            sampleCount = 2;
        } catch (Exception exception) {
        }
    }

    /**
     * Queues a sound for playback.
     */
    public static void queueSound(int i) {
        // Requests are dropped silently when the index is out of range, audio is off, or four are
        // already queued. Duplicates are allowed.
        if (i >= 0 && i < sampleCount && audioEnabled && queueLength < 4) {
            soundQueue[queueLength] = i;
            queueLength++;
        }
    }

    public static void startPlayback() {
        soundActive = true;
        playerIdle = false;
    }

    /**
     * Stops playback and closes the active {@link Player}, discarding any pending queue.
     */
    public static void stopPlayback() {
        if (player != null) {
            try {
                player.stop();
                // Errors while closing are ignored, and the player reference is dropped
                // regardless.
                player.close();
            } catch (Exception exception) {
            }
        }
        player = null;
        soundActive = false;
        playerIdle = true;
        // Any pending queue is discarded.
        queueLength = 0;
        soundActive = true;
        playerIdle = false;
    }

    private static byte[] readResource(String name) {
        try {
            // Needs manager to be assigned. A null manager or a missing resource throws inside the
            // try, and the method returns null.
            InputStream is = manager.getClass().getResourceAsStream(name);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int ch = is.read();
            while (ch >= 0) {
                baos.write(ch);
                ch = is.read();
            }
            return baos.toByteArray();
        } catch (Exception ex) {
            return null;
        }
    }

    private static void loadGameData2() {
        lastSong = -1;
        byte[] buffer = loadChunk(0);
        // Chunk 0 starts with the big-endian team count and chunk size.
        teamCount = (short) ((buffer[0] & 0xff) << 8 | buffer[1] & 0xff);
        chunkSize = (buffer[2] & 0xff) << 8 | buffer[3] & 0xff;
        byteBuffer = new byte[31];
        playerStats = new byte[20][31];
        for (int i = 0; i < 20; i++) {
            for (int j = 0; j < 31; j++) {
                playerStats[i][j] = 0;
            }
        }
        awayTable = new byte[20][31];
        playerFlags = new byte[teamCount][1];
        cacheEntries = new byte[8][20];
        candidates = new short[teamCount];
        // Collect between stages so earlier temporaries can be reclaimed before the next large
        // load.
        System.gc();
        loadTableData("/leagueandteamdata.bin");
        String treePath = "/treedata.fmx";
        int offset = 0;
        byte[] buffer2 = ResourceLoader.loadBytes(treePath);
        using = (buffer2[3] & 0xff) << 24 | (buffer2[2] & 0xff) << 16 | (buffer2[1] & 0xff) << 8 | buffer2[0] & 0xff;
        offset += 4;
        headIndex2 = (buffer2[7] & 0xff) << 24 | (buffer2[6] & 0xff) << 16 | (buffer2[5] & 0xff) << 8 | buffer2[4] & 0xff;
        offset += 4;
        using2 = new short[using][12];
        // Each node starts with a little-endian word whose top bit selects one of two layouts.
        for (int i = 0; i < using; i++) {
            // Both layouts read fields 2 and 1 from bits 0–9 and 10–19 of a little-endian word; a
            // set top bit means 8 bytes per node, a clear one 10 bytes.
            int entry = (buffer2[offset + 3] & 0xff) << 24 | (buffer2[offset + 2] & 0xff) << 16
                    | (buffer2[offset + 1] & 0xff) << 8 | buffer2[offset] & 0xff;
            offset += 4;
            if ((entry & 0x80000000) != 0) {
                using2[i][0] = 1;
                using2[i][2] = (short) (entry & 1023);
                using2[i][1] = (short) (entry >> 10 & 1023);
                using2[i][3] = (short) (entry >> 20 & 63);
                // The second word splits into field 4 (low 16 bits) and field 5 (high 16 bits, as
                // a signed short).
                int skipIdx = (buffer2[offset + 3] & 0xff) << 24 | (buffer2[offset + 2] & 0xff) << 16
                        | (buffer2[offset + 1] & 0xff) << 8 | buffer2[offset] & 0xff;
                offset += 4;
                using2[i][4] = (short) skipIdx;
                using2[i][5] = (short) (skipIdx >> 16);
            } else {
                using2[i][0] = 0;
                using2[i][4] = (short) (entry & 63);
                using2[i][9] = (short) (entry >> 6 & 127);
                using2[i][7] = (short) (entry >> 13 & 31);
                using2[i][10] = (short) (entry >> 18 & 63);
                using2[i][11] = (short) (entry >> 24 & 63);
                int links = (buffer2[offset + 3] & 0xff) << 24 | (buffer2[offset + 2] & 0xff) << 16
                        | (buffer2[offset + 1] & 0xff) << 8 | buffer2[offset] & 0xff;
                offset += 4;
                using2[i][2] = (short) (links & 1023);
                using2[i][1] = (short) (links >> 10 & 1023);
                // Field 5 holds 12 bits here, but only the value 1023 becomes -1 below.
                using2[i][5] = (short) (links >> 20 & 4095);
                int extra = (buffer2[offset + 1] & 0xff) << 8 | buffer2[offset] & 0xff;
                offset += 2;
                using2[i][8] = (short) (extra & 31);
                using2[i][6] = (short) (extra >> 5 & 31);
                using2[i][3] = (short) (extra >> 10 & 3);
                // All-ones field values mark an absent entry.
                if (using2[i][5] == 1023) {
                    using2[i][5] = -1;
                }
                if (using2[i][10] == 63) {
                    using2[i][10] = -1;
                }
                if (using2[i][11] == 63) {
                    using2[i][11] = -1;
                }
            }
            // Applies to both layouts: 1023 in fields 2 or 1 means no link and is stored as -1.
            if (using2[i][2] == 1023) {
                using2[i][2] = -1;
            }
            if (using2[i][1] == 1023) {
                using2[i][1] = -1;
            }
        }

        System.gc();
        String miscPath = "/misc.bin";
        int pos = 0;
        // misc.bin is big-endian, unlike the little-endian treedata.fmx, and is read strictly in
        // sequence, so reordering any read shifts every later table. For example, moneyTable
        // starts at byte 126 and eventScripts at byte 457.
        byte[] buffer3 = ResourceLoader.loadBytes(miscPath);
        headerValues = new short[3];
        for (int i = 0; i < 3; i++) {
            headerValues[i] = (short) ((buffer3[pos++] & 0xff) << 8 | buffer3[pos++] & 0xff);
        }
        dayOffsets = new short[46];
        for (int i = 0; i < 46; i++) {
            dayOffsets[i] = (short) ((buffer3[pos++] & 0xff) << 8 | buffer3[pos++] & 0xff);
        }
        pos = copyBytes(ratingBands = new byte[3], buffer3, pos, 3);
        pos = copyBytes(ratingSteps = new byte[3], buffer3, pos, 3);
        pos = copyBytes(monthTable = new byte[12], buffer3, pos, 12);
        pos = copyBytes(tierTable = new byte[10], buffer3, pos, 10);
        moneyTable = new int[13];
        for (int i = 0; i < 13; i++) {
            moneyTable[i] = (buffer3[pos++] & 0xff) << 24 | (buffer3[pos++] & 0xff) << 16 | (buffer3[pos++] & 0xff) << 8
                    | buffer3[pos++] & 0xff;
        }
        pos = copyBytes(stageLimits = new byte[5], buffer3, pos, 5);
        pos = copyBytes(stageBonuses = new byte[5], buffer3, pos, 5);
        pos = copyBytes(attributeTable = new byte[54], buffer3, pos, 54);
        pos = copyBytes(positionTable = new byte[11], buffer3, pos, 11);
        formationSlots = new byte[12][20];
        for (int i = 0; i < 12; i++) {
            for (int j = 0; j < 20; j++) {
                // Only 11 slot bytes per formation are stored; slots 11–19 are filled with 10.
                if (j < 11) {
                    formationSlots[i][j] = buffer3[pos++];
                } else {
                    formationSlots[i][j] = 10;
                }
            }
        }
        formationInfo = new byte[12][6];
        for (int i = 0; i < 12; i++) {
            pos = copyBytes(formationInfo[i], buffer3, pos, 6);
        }
        eventScripts = new byte[50][];
        for (int i = 0; i < 50; i++) {
            // Each script is prefixed by a signed length byte, so lengths must be 0–127; a larger
            // stored length reads as negative and the allocation throws.
            byte length = buffer3[pos++];
            eventScripts[i] = new byte[length];
            pos = copyBytes(eventScripts[i], buffer3, pos, length);
        }
        // Each stored word holds a 31-bit value and a flag in its top bit.
        thresholdPairs = new int[36];
        for (int i = 0; i < 18; i++) {
            int packed = (buffer3[pos++] & 0xff) << 24 | (buffer3[pos++] & 0xff) << 16 | (buffer3[pos++] & 0xff) << 8
                    | buffer3[pos++] & 0xff;
            // Example: the word 0x80000064 gives the value 100 at the even index and the flag 1 at
            // the odd index. The shift is arithmetic, so the mask is needed to get 1 rather than
            // -1.
            thresholdPairs[i << 1] = packed & 0x7fffffff;
            thresholdPairs[(i << 1) + 1] = packed >> 31 & 1;
        }
        System.gc();
        positionPairs = new byte[11][2];
        cupPairs = new byte[3][2];
        teamScores = new short[5];
        candidates2 = new short[100];
        cursor = 21735;
        transferList = new short[560];
        playerPool = new short[125];
        chosenSlots = new byte[2][50];
        matchCounter = 0;
        keyPressedCode = 0;
        pendingEvent = -1;
        pendingSlot = -1;
        flagBytes = new byte[2];
        teamOrder = new byte[20];
        cachedNodes = new short[1024][];
        groupStandings = new short[5][5];
        bgMeta = new short[20][12];
        currentEvent = new short[8];
        lineup = new short[20][5];
        saveBuffer = new byte[6144];
        pendingCount = 0;
        pendingFlag = 0;
        for (int i = 0; i < 20; i++) {
            lineup[i][0] = (short) i;
        }
        squadData = new byte[20][];
        groupRoster = new byte[5][3];
        // leagueCount and teamData must already be filled at this point.
        roundCount = new byte[leagueCount];
        roundSchedule = new short[leagueCount][][];
        for (int i = 0; i < leagueCount; i++) {
            // For n teams a league gets 2n-2 rounds of n/2 matches; with n = 20 that is 38 rounds
            // of 10. The byte cast limits n to 64, and an odd n loses one team per round.
            roundCount[i] = (byte) ((teamData[i][16] << 1) - 2);
            roundSchedule[i] = new short[roundCount[i]][2];
        }
        leagueTable = new short[leagueCount][][];
        for (int i = 0; i < leagueCount; i++) {
            leagueTable[i] = new short[teamData[i][16]][6];
        }
        matchesPerRound = new byte[leagueCount];
        roundMatches = new short[leagueCount][][];
        for (int i = 0; i < leagueCount; i++) {
            matchesPerRound[i] = (byte) (teamData[i][16] >> 1);
            roundMatches[i] = new short[matchesPerRound[i]][9];
        }
        cupFixtures = new short[3][9];
        cupData2 = new byte[75][4];
        for (int i = 0; i < 75; i++) {
            for (int j = 0; j < 4; j++) {
                cupData2[i][j] = -1;
            }
        }
        cupRound = 0;
        teamHistory = new short[31][];
        cupResults = new short[5][];
        cupTeams = new short[5];
        fixtureRows = new short[46][9];
        // Must stay last, because resetState writes into arrays allocated above.
        resetState();
    }

    /**
     * Needs the arrays allocated by loadGameData2; called earlier it throws a
     * NullPointerException.
     */
    public static void resetState() {
        dirtyFlag = false;
        roundIndex = 0;
        eventIndex = 0;
        for (int i = 0; i < teamCount; i++) {
            playerFlags[i][0] = 0;
        }
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                groupStandings[i][j] = -1;
            }
        }
        eventCount = 0;
        for (int i = 0; i < 20; i++) {
            for (int j = 0; j < 12; j++) {
                bgMeta[i][j] = -1;
            }
        }
        titanRemain = 0;
        flagBytes[0] = 0;
        flagBytes[1] = 1;
        for (int i = 0; i < 5; i++) {
            groupStandings[i][4] = -1;
        }
        eventCount = 0;
        lastTickTime = System.currentTimeMillis();
        cursor = 21735;
        cameraX = 20680;
        actionPending = false;
        cursor = normalizeDay(cursor, 1);
        enterPhase(3);
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 3; j++) {
                groupRoster[i][j] = -1;
            }
        }

        for (int i = 0; i < 75; i++) {
            for (int j = 0; j < 4; j++) {
                cupData2[i][j] = -1;
            }
        }
        cupRound = 0;
        // Dropping every cached node lets the collector reclaim them.
        for (int i = 0; i < 1024; i++) {
            cachedNodes[i] = null;
        }

        System.gc();
    }

    public static void resetPlayerStats() {
        for (int i = 0; i < 20; i++) {
            lineup[i][0] = (short) i;
            lineup[i][1] = 600;
            lineup[i][3] = 1000;
            // Derived columns: 1000/10 = 100 and 600/100 = 6. Any new starting values must keep
            // both quotients within a byte (at most 127).
            playerStats[i][27] = (byte) (lineup[i][3] / 10);
            playerStats[i][28] = (byte) (lineup[i][1] / 100);
            playerStats[i][29] = 0;
            playerStats[i][30] = 0;
        }

        for (int i = 0; i < teamCount; i++) {
            playerFlags[i][0] = 0;
        }

        eventIndex = 0;
        enterPhase(3);
        matchPeriod = 5;
    }

    public static void resetLeague() {
        currentTeam = selectedTeam;
        curSlot = selectedSlot;
        // The selection is copied before loading. The loop below then overwrites columns 27 and 28
        // of the loaded rows, but unlike resetPlayerStats it leaves columns 29 and 30 as loaded.
        loadSlotData(playerStats, teamData, currentTeam, curSlot);

        for (int i = 0; i < 20; i++) {
            lineup[i][0] = (short) i;
            lineup[i][1] = 600;
            lineup[i][3] = 1000;
            playerStats[i][27] = (byte) (lineup[i][3] / 10);
            playerStats[i][28] = (byte) (lineup[i][1] / 100);
        }

        for (int i = 0; i < teamCount; i++) {
            playerFlags[i][0] = 0;
        }
        queueTimedEvent(8, 0, 24, 0, cursor, (short) 0, (short) 0, (short) 0, (short) 0);
        setupMatch((short) 21735, true);
        dirtyFlag = true;
    }

}
