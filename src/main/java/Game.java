import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen canvas whose single worker thread runs the sound queue and the startup, loading,
 * pause and running state machine once per pass.
 */
final class Game extends FullCanvas implements Runnable
{
    public static FifaManager manager;

    private static boolean drawEnabled;

    private static Thread thread;

    private static byte[] keyMap;

    // action bits of the last pressed key
    public static int idleTicks;

    private static int stateTimer;

    private static int stateLimit;

    private static int nextState;

    private static int stateArg;

    /**
     * -1 means no pending target. Startup sets it to 1 before the first loading sequence.
     */
    private static int pendingState = -1;

    public static int counter;

    private static int gameState;

    private static int subState;

    private static boolean paused;

    public static boolean muted;

    private static int lastSoundIndex = -1;

    private static long frameStartTime;

    public static int keyPressedCode;

    private static String whistleSounds[] = {
        "whistle1", "whistle2"
    };

    private static boolean running;

    private static boolean loaded;

    // last ten keys pressed, used as a ring buffer
    private static int counts[];

    private static int keyHistoryIndex;

    private static int cheatCodeCount;

    private static boolean cheatUnlocked[];

    private static int cheatCodes[][];

    private static boolean dirty;

    private static long randomSeed;

    public static boolean soundOn;
    private static boolean audioEnabled;
    private static int sampleCount;

    private static Sound sounds[];
    private static byte frameData[][];
    private static boolean soundActive;

    private static boolean playerIdle;
    private static Player player;
    private static String labels[];

    private static int soundQueue[];
    private static int queueLength;

    private static byte chosenSlots[][];
    private static int chunkSize;
    private static int lastSong;

    private static byte chunkData[];

    public static byte playerStats[][];
    private static byte awayTable[][];

    public static byte byteBuffer[];
    public static byte playerFlags[][];
    public static short lineup[][];

    private static byte lineupBackup[][];
    private static short cachedNodes[][];

    public static short currentEvent[];

    public static int inputMode;

    public static short cursor;

    public static int difficulty;
    private static boolean dirtyFlag;
    public static boolean actionPending;

    public static byte groupRoster[][];
    public static short formations[][][];
    public static byte countsPerTeam[];
    private static short fixtures[][][];
    public static byte fixtureCounts[];
    public static short fixtureLinks[][][];
    private static byte bufferTable[][];
    public static short cupData[][];

    public static int formIndex;
    public static short pairScores[][];

    public static byte ballX;
    public static byte currentTeam;
    public static byte ballY;
    public static byte activeTeam;
    public static byte listPage;

    public static byte kickPower;
    public static byte cursorIndex;

    public static short activeSlots[][];
    private static byte moveIndex;
    private static byte moveX;

    private static byte moveY;
    public static byte curPage;

    public static byte curSlot;

    private static short cameraX;

    private static long lastTickTime;

    public static byte colorShift;

    public static short playerSlots[];

    public static byte halfTime;

    public static byte matchPeriod;

    private static byte cupData2[][];
    private static byte cupRound;

    public static short leagueTable[][];
    private static short fixtureList[];

    public static short difficultyLevel;

    public static byte focusedLine;

    public static short fixtures2[][];

    public static short bench[][];

    public static int balance;

    public static int attackRating;

    public static int goals;

    public static int defenseRating;

    public static int foulCount;

    public static int cornerCount;

    public static int passCount;

    public static short cursorPos;

    public static byte substitutions;

    public static byte yellowCards;

    public static int redCards;

    private static int minDelays[] = {
        1700, 1000, 300
    };

    private static int maxDelays[] = {
        400, 200, 100
    };

    private static byte bonusTable[];

    private static byte headerB[];
    private static byte blockC[];
    private static byte blockD[];
    private static short kickOffsets[] = {
        11559, 11591, 11623, 11655, 11304, 11336, 11368, 11400, 11432, 11464
    };

    private static short miscShorts[];

    private static short headingTable[];
    private static short paletteD[] = {
        29991, 8583, 12328, 1128, 3240
    };

    public static byte cameraMode;

    public static byte awayEnergy;
    private static int packedValue;

    public static int currentState;

    public static byte dayNight;

    public static byte homeTeam;

    public static byte awayPlayer;

    public static byte awayTeam;
    private static int kickoffIndex;

    public static int minuteMarker;

    public static int baseTime;

    public static int baseValue;

    private static long startTime;

    private static long lastEventTime = 0L;

    private static int bufferCount;

    public static int ballTimer;

    public static int cursorY;

    private static int eventFlags;

    private static int eventPayload;

    private static int eventCursor;

    public static int commandCount;

    public static byte activeSide;

    public static short teamCount;

    public static byte blinkPhase;

    private static long frameTime;

    private static int stepIndex;

    private static int slotCount;

    public static byte teamCount2;

    public static byte primaryTactic;

    public static byte secondaryTactic;

    public static short candidateCount;

    private static int tickA;

    private static int headIndex;

    private static int currentSide;

    public static byte pageIndex;

    private static byte lastKey;

    public static int optionCursor;

    public static byte cursorFlag;

    public static int frameDelay;

    private static int loadTimeout;

    private static short groupTable[][];

    public static byte teamData[][];

    public static byte byteScratch[];

    public static short attributeTable[];

    public static byte ballHeight;

    public static byte ballSpin;

    public static byte coachTable[];

    private static int actionFlags[];

    public static int offsetTable[];

    private static byte eventQueue[];

    private static byte eventTypes[];

    public static byte refereeData[];

    public static short candidates[];

    public static byte cacheEntries[][];

    public static byte flagBytes[];

    public static byte contractTable[];
    private static short ageTable[];

    private static short eventLimits[];

    private static short moveTable[][];

    private static byte costTable[];

    public static byte formationData[][];

    private static byte actionTypes[] = {
        0, 1, 1, 1, 1, 1, 1, 1, 1, 2,
        2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
        2, 2, 2, 2, 2, 2, 2, 2, 2, 3,
        3, 3, 3, 3, 5, 6, 6, 6, 7, 7,
        8, -1, -1, -1, -1, -1, -1, -1, -1, -1
    };

    private static byte extraBytes[];

    public static byte commentaryLines[][];

    public static byte chantData[][];

    public static byte bounds[][];

    private static short candidates2[];

    private static byte coefA[][] = {
        {
            2, 0, 2, 2, 3, 1, 2, 2, 1, 3
        }, {
            2, 0, 2, 2, 3, 1, -1, 2, 1, -3
        }, {
            -4, 5, 2, 3, 0, 0, -2, 1, 4, -3
        }, {
            -2, 3, 2, -2, 1, -2, -2, 3, 1, -3
        }, {
            -5, 4, 2, 3, 0, -1, 0, 3, -2, 2
        }, {
            5, 2, 2, 1, 5, 4, 3, -3, 0, 3
        }, {
            1, 2, 2, 3, 2, 1, 0, 1, -3, 1
        }, {
            3, 2, 2, 1, 4, 4, 2, 0, -1, -2
        }, {
            3, 1, 2, -1, 1, 3, -2, -2, 1, 2
        }, {
            3, 1, 2, -1, 1, 3, -2, 2, 1, -3
        }, {
            3, 1, 2, -1, 1, 3, 0, -2, 1, 1
        }, {
            1, 1, 2, -2, 1, 1, -4, 3, -1, 1
        }
    },
            coefB[][] = {
                {
                    -5, 5, 2, -5, 0, -3, -3, 3, 3, 2
                }, {
                    1, 0, 4, 0, 2, 2, 0, 1, 1, 2
                }, {
                    3, 3, 2, -3, 0, 3, 3, -3, -2, 2
                }, {
                    3, 2, 2, 4, 2, 0, -3, 2, 1, 3
                }, {
                    0, 1, 2, 5, 2, 0, -1, -2, 1, 2
                }, {
                    -5, 5, 2, -1, 3, -3, 2, 2, 1, -1
                }
            };

    private static int tableIndex;

    private static byte extraTables[][];

    private static int angleTable[][] = {
        {
            45, 90, 135, 0
        }, {
            45, 75, 85, 95, 135
        }, {
            45, 90, 135, 0
        }, {
            45, 90, 135, 0
        }, {
            45, 90, 135, 0
        }, {
            45, 90, 135, 0
        }, {
            45, 90, 135, 0
        }, {
            45, 90, 135, 0
        }, {
            45, 90, 125, 140
        }, {
            45, 90, 125, 140
        }, {
            45, 90, 115, 135
        }, {
            45, 90, 115, 135
        }
    };

    private static byte formationBias[][];

    public static byte dataStream[];

    public static byte spriteSequence[];

    private static short storedShort;

    private static int storedValue;

    private static int storedLimit;

    private static int resetCount;

    private static Image backImage;

    private static int backMode;

    private static int logoTime;

    static
    {
        (new String[1])[0] = "music";
        running = false;
        loaded = false;
        // Ring of the last ten key codes. Its size must match the % 10 arithmetic in
        // recordCheatKey.
        counts = new int[10];
        // -1 means the key ring is cleared on the next recordCheatKey call.
        keyHistoryIndex = -1;
        // -1 means the cheats have not been counted yet.
        cheatCodeCount = -1;
        cheatUnlocked = null;
        // Each row is one key sequence ended by -1. A row whose first entry is -1 ends the table,
        // and recordCheatKey counts rows up to it. Sequences must be at most ten keys long, the
        // size of the key ring.
        cheatCodes = (new int[][] {
            {
                35, 51, 54, 48, 56, 42, 48, 49, -1
            }, {
                35, 51, 54, 48, 56, 42, 48, 50, -1
            }, {
                35, 51, 54, 48, 56, 42, 48, 51, -1
            }, {
                35, 51, 54, 48, 56, 42, 48, 52, -1
            }, {
                35, 51, 54, 48, 56, 42, 48, 53, -1
            }, {
                35, 51, 54, 48, 56, 42, 48, 54, -1
            }, {
                35, 51, 54, 48, 56, 42, 48, 55, -1
            }, {
                35, 51, 54, 48, 56, 42, 48, 56, -1
            }, {
                35, 51, 54, 48, 56, 42, 48, 57, -1
            }, {
                35, 51, 54, 48, 56, 42, 49, 48, -1
            }, {
                35, 51, 54, 48, 56, 42, 49, 49, -1
            }, {
                35, 51, 54, 48, 56, 42, 49, 50, -1
            }, {
                35, 51, 54, 48, 56, 42, 49, 51, -1
            }, {
                35, 51, 54, 48, 56, 42, 49, 52, -1
            }, {
                -1
            }
        });
        soundActive = false;
        playerIdle = true;
        queueLength = 0;
        lastSong = -1;
        moveIndex = 0;
        halfTime = 0;
        matchPeriod = 0;
        cursorPos = 0;
        substitutions = 0;
        yellowCards = 0;
        redCards = 0;
        lastEventTime = 0L;
        bufferCount = 0;
        ballTimer = 0;
        cursorY = 0;
        eventFlags = 0;
        eventPayload = 0;
        eventCursor = 0;
        blinkPhase = 0;
        lastKey = 0;
        frameDelay = 50;
        loadTimeout = 500;
        formationBias = (new byte[][] {
            {
                -20, -20, -20, -20, -20
            }, {
                0, 0, 0, 0, 0, 0
            }, {
                20, 20, 20, 20, 20, 20
            }, {
                -10, -5, 10, 10, 10, 10
            }, {
                0, 0, 0, 0, 0, 0
            }, {
                0, 15, 20, 20, 20, 5
            }
        });
        spriteSequence = (new byte[] {
            26, 5, -1, -1, -1, 19, 19, -1, -1, -1,
            18, 18, 18, 18, 18, -1, -1, -1, -1, -1,
            26, 55, -1, -1, -1
        });
        resetCount = 0;
    }

    /**
     * Requests state 1, which run() handles as the one-time startup pass.
     */
    public Game(FifaManager manager)
    {
        this.manager = manager;

        new ResourceLoader();
        ResourceLoader.recordTransition(manager);
        setScreenState(1);
        sampleCount = 0;
        audioEnabled = true;
    }

    /**
     * The null check under the lock means repeated showNotify calls start at most one worker
     * thread.
     */
    public final synchronized void startThread()
    {
        if (thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * The thread is not interrupted; run() only leaves its loop when it next checks the field.
     */
    public static synchronized void stopThread()
    {
        thread = null;
    }

    /**
     * Going to the background while running switches to state 3, mutes sound, and sets stateTimer
     * to -4 for four idle frames when loading resumes. paused is cleared so an old resume request
     * is not acted on.
     */
    public final void hideNotify()
    {
        paused = false;
        if (gameState == 2)
        {
            setScreenState(3);
            muted = true;
            stateTimer = -4;
            unloadBackgroundAssets();
        }
    }

    /**
     * Held-key state is cleared because release events can be lost while hidden. In state 3,
     * paused acts as the resume request that run() checks after its pause sleep.
     */
    public final void showNotify()
    {
        startThread();
        idleTicks = 0;
        keyPressedCode = 0;
        GameMenu.animTimer = 10;
        if (gameState == 3)
        {
            paused = true;
        }
    }

    /**
     * Stores each positive key code in a ten-slot ring and, after every store, checks every cheat
     * against the most recent keys. The first call only does lazy setup: it counts the cheats,
     * allocates the unlock flags and fills the ring with -1. A gameKey of 0 or less returns after
     * that setup and is never stored, which keeps -1 free to mean both "empty slot" and "end of
     * cheat".
     */
    public static void recordCheatKey(int gameKey)
    {
        int i = 0;
        int j = 0;
        int k = 0;

        if (cheatCodeCount == -1)
        {
            cheatCodeCount = 0;
            while (cheatCodes[cheatCodeCount][0] != -1)
            {
                cheatCodeCount++;
            }
            cheatUnlocked = new boolean[cheatCodeCount];
        }

        if (keyHistoryIndex == -1)
        {
            keyHistoryIndex = 0;
            for (i = 0; i < 10; i++)
            {
                counts[i] = -1;
            }
            for (i = 0; i < cheatCodeCount; i++)
            {
                cheatUnlocked[i] = false;
            }
        }

        if (gameKey <= 0)
        {
            return;
        }

        counts[keyHistoryIndex] = gameKey;

        for (i = 0; i < cheatCodeCount; i++)
        {            // check each cheat
            int l;

            for (l = 0; cheatCodes[i][l] != -1; l++)
            {
            }
            // position of the first key to compare in the history
            int i1 = (keyHistoryIndex - l + 1 + 10) % 10;
            // Stops at the terminator or at the first mismatch. Empty history slots hold -1, which
            // never equals a stored key, so a history shorter than the cheat cannot match.
            for (j = 0; cheatCodes[i][j] != -1 && cheatCodes[i][j] == counts[i1]; j++)
            {
                if (++i1 >= 10)
                {
                    i1 = 0;
                }
            }
            // check all keys were equal
            if (cheatCodes[i][j] == -1)
            {
                cheatUnlocked[i] = true;
                // After the increment at the end this becomes 0, so the next key starts writing at
                // slot 0. The older ring entries are not cleared here, because the -1 reset above
                // only runs when the index is still -1 on entry.
                keyHistoryIndex = -1;
            }
        }

        if (++keyHistoryIndex >= 10)
        {
            keyHistoryIndex = 0;
        }
    }

    public final void keyRepeated(int gameKey)
    {
    }

    public final void keyReleased(int gameKey)
    {
        idleTicks = 0;
        keyPressedCode = 0;
    }

    public final void keyPressed(int gameKey)
    {
        keyPressedCode = gameKey;
        // Only the low 8 bits index the table, so negative device codes land at 256 + code. keyMap
        // must already have been built by the startup pass in run().
        idleTicks = keyMap[gameKey & 0xff] & 0xff;

        if (GameMenu.colorIndex == 52)
        {
            idleTicks = Decoder.decodeKey(gameKey, idleTicks);
            GameMenu.animTimer = 1;
        }

        if (gameKey == 48)
        {
            if (inputMode == 3)
            {
                if (GameMenu.colorIndex == 5)
                {
                    GameMenu.dataBuffer[6] = (byte) GameMenu.cursor;
                    GameMenu.enterState(36);
                }
                else
                if (GameMenu.colorIndex == 36)
                {
                    GameMenu.leaveState();
                    GameMenu.openPage(5, false);
                }
            }
            else
            if (GameMenu.colorIndex == 34
                    || GameMenu.colorIndex == 33
                    || GameMenu.colorIndex == 35
                    || GameMenu.colorIndex == 28)
            {
                // On page 35 the two-way toggle is ignored while bonus is 0.
                if (GameMenu.colorIndex == 35
                        && GameMenu.bonus == 0)
                {
                    return;
                }

                if (GameMenu.cursor > 0)
                {
                    GameMenu.cursor = 0; // toggle between the two options
                }
                else
                {
                    GameMenu.cursor = 1;
                }

                GameMenu.animTimer = 1;
            }
        }

        if (gameKey == 57)
        {
            // Pages forward by gameFlag items, but only when there are more items than one page.
            // Example: with bonus 12 and gameFlag 5, offset 5 becomes 10 and is clamped to 7, so
            // the last page stays full.
            if (GameMenu.colorIndex == 24 && GameMenu.bonus > GameMenu.gameFlag)
            {
                GameMenu.cursorOffset += GameMenu.gameFlag;
                if (GameMenu.cursorOffset > GameMenu.bonus - GameMenu.gameFlag)
                {
                    GameMenu.cursorOffset = GameMenu.bonus - GameMenu.gameFlag;
                }

                GameMenu.cursorIndex = GameMenu.cursorOffset;
                GameMenu.cursor = GameMenu.actionCount;
                GameMenu.refreshItems();
                GameMenu.animTimer = 1;
                GameMenu.composeLine(GameMenu.colorIndex, 0);
                return;
            }
        }
        else
        if (gameKey == 51)
        {
            if (GameMenu.colorIndex == 24)
            {
                // Pages back by gameFlag items and clamps at 0. Unlike the forward case there is
                // no early return.
                GameMenu.cursorOffset -= GameMenu.gameFlag;
                if (GameMenu.cursorOffset < 0)
                {
                    GameMenu.cursorOffset = 0;
                }

                GameMenu.cursorIndex = GameMenu.cursorOffset;
                GameMenu.refreshItems();
                GameMenu.animTimer = 1;
                GameMenu.cursor = GameMenu.actionCount;
                GameMenu.composeLine(GameMenu.colorIndex, 0);
            }
        }
    }

    public final void run()
    {
        while (thread != null)
        {
            Object temp = null;
            // Only one sound action happens per pass: consume a pause request, stop a finished
            // player, or start the next queued item. A stop is always handled before the next item
            // can start.
            if (paused)
            {
                paused = false;
            }
            else if (soundActive && !playerIdle)
            {
                // Stop and close failures are ignored, and the fields are reset either way so the
                // queue is not blocked.
                if (player != null)
                {
                    try
                    {
                        player.stop();
                        player.close();
                    }
                    catch (Exception exception)
                    {
                    }
                }
                player = null;
                soundActive = false;
                playerIdle = true;
            }
            else if (queueLength > 0 && playerIdle)
            {
                // The queue is first in, first out; removal shifts every remaining entry down by
                // one.
                int soundIndex = soundQueue[0];
                if (queueLength > 1)
                {
                    for (int i = 1; i < queueLength; i++)
                    {
                        soundQueue[i - 1] = soundQueue[i];
                    }
                }
                queueLength--;
                // Indices below sampleCount are preloaded Sound samples, played once at gain 255.
                // Higher indices name MIDI resources in labels and start a Player. playerIdle
                // stays false from then on, so no further queued item starts until something sets
                // it true again.
                if (soundIndex < sampleCount)
                {
                    if (sounds[soundIndex] != null)
                    {
                        sounds[soundIndex].setGain(255);

                        sounds[soundIndex].play(1);
                    }
                }
                else
                {
                    try
                    {
                        playerIdle = false;

                        player = Manager.createPlayer(manager.getClass().getResourceAsStream(labels[soundIndex]), "audio/midi");

                        player.addPlayerListener(new MusicEndListener());
                        player.prefetch();
                        player.start();
                    }
                    catch (Exception exception1)
                    {
                    }
                }
            }
            // One-time startup: builds the key table, seeds the random generator, reads the
            // application properties, loads whistle sounds and data, then enters the loading
            // sequence with pendingState 1.
            if (gameState == 1)
            {
                int i;      // initial game state

                // map key codes to action bits
                keyMap = new byte[256];
                for (i = 0; i < 256; i++)
                {
                    keyMap[i] = 0;
                }

                keyMap[50] = 4;
                keyMap[56] = 8;
                keyMap[52] = 1;
                keyMap[54] = 2;
                keyMap[53] = 16;
                keyMap[48] = -128;

                // Codes -3, -4, -1, -2 and -5 get the same bits as keys 4, 6, 2, 8 and 5. Codes -6
                // and -7 get bits of their own. The -128 for key 0 reads back as 0x80 after the &
                // 0xff in keyPressed.
                keyMap[253] = 1;
                keyMap[252] = 2;
                keyMap[255] = 4;
                keyMap[254] = 8;
                keyMap[251] = 16;
                keyMap[250] = 64;
                keyMap[249] = 32;

                // warm up the random generator
                randomSeed = -739132197L;
                int j = (int) System.currentTimeMillis() & 0xff;

                while (j > 0)
                {
                    nextRandom();
                    j--;
                }

                randomSeed = (int) System.currentTimeMillis();

                new GameMenu();

                GameMenu.bitmapData = new byte[3];

                GameMenu.entries = new String[3][2];
                dirty = true;

                String implType;
                String s2;

                if ((s2 = ((MIDlet) manager).getAppProperty("MG_Impl")) == null)
                {
                    implType = "off";
                }
                else if (!(implType = s2.toLowerCase()).equals("static") && !implType.equals("wap") && !implType.equals("wapstatic"))
                {
                    implType = "off";
                }
                else
                {
                    ((MIDlet) manager).getAppProperty("MoreGames_WAP_URI");
                    implType.equals("wap");

                    // dirty was set true just above, so wapstatic is never downgraded to static on
                    // this path.
                    if (implType.equals("wapstatic") && !dirty)
                    {
                        implType = "static";
                    }
                }

                if (implType.equals("off"))
                {
                    GameMenu.balance = -1;
                }
                else
                {
                    String s6, s7;
                    int k, l, i1, j1;
                    if ((s6 = ((MIDlet) manager).getAppProperty("MG_PRODUCTS")) == null || s6.trim().equals(""))
                    {
                        GameMenu.balance = -1;
                    }
                    else
                    {
                        j1 = 0;
                        k = 0;
                        s6 = s6.trim();
                        i1 = 0;

                        // MG_PRODUCTS is a comma-separated list, and each entry is lowercased and
                        // compared with GameMenu.appNames. Entries are not trimmed, so "a, b"
                        // yields " b", which has a leading space. Example: for "a,b", the first
                        // pass reads "a" and sets i1 to 2; the second finds no comma, reads "b"
                        // and sets i1 to -1, which ends the loop. A repeated name matches again,
                        // and the whole list may give at most three matches because bitmapData has
                        // three slots.
                        while (i1 >= 0)
                        {

                            if ((l = s6.indexOf(',', i1)) > 0)
                            {
                                s7 = s6.substring(i1, l).toLowerCase();
                            }
                            else
                            {
                                s7 = s6.substring(i1).toLowerCase();
                            }

                            if (l == -1)
                            {
                                i1 = -1;
                            }
                            else
                            {
                                i1 = l + 1;
                            }

                            for (l = 0; l < 3; l++)
                            {
                                if (!s7.equals(GameMenu.appNames[l]))
                                {
                                    continue;
                                }

                                GameMenu.bitmapData[j1] = (byte) l;

                                String s8;
                                // A missing or blank MG_BUYURI_ or MG_CATURI_ property for a
                                // product is stored as null.
                                if ((s8 = ((MIDlet) manager).getAppProperty(new StringBuffer().append("MG_BUYURI_").append(s7.toUpperCase()).toString())
                                        ) == null
                                        || s8.trim().equals(""))
                                {
                                    GameMenu.entries[l][0] = null;
                                }
                                else
                                {
                                    GameMenu.entries[l][0] = s8.trim();
                                }

                                String s9;
                                if ((s9 = ((MIDlet) manager).getAppProperty(new StringBuffer().append("MG_CATURI_").append(s7.toUpperCase()).toString())
                                        ) == null
                                        || s9.trim().equals(""))
                                {
                                    GameMenu.entries[l][1] = null;
                                }
                                else
                                {
                                    GameMenu.entries[l][1] = s9.trim();
                                }

                                j1++;
                            }

                            for (int k1 = j1; k1 < 3; k1++)
                            {
                                GameMenu.bitmapData[k1] = -1;
                            }

                        }

                        GameMenu.boardSize = (byte) j1;

                        // balance ends as -1 when the feature is off or no product matched, 1 for
                        // wap, and 0 otherwise. In static mode both URIs of every product are
                        // cleared.
                        if (j1 == 0)
                        {
                            GameMenu.balance = -1;
                        }
                        else if (implType.equals("wap"))
                        {
                            GameMenu.balance = 1;
                        }
                        else
                        {
                            if (implType.equals("static"))
                            {
                                for (int l1 = 0; l1 < 3; l1++)
                                {
                                    GameMenu.entries[l1][0] = null;
                                    GameMenu.entries[l1][1] = null;
                                }

                            }
                            GameMenu.balance = 0;
                        }
                    }
                }
                loadSounds(whistleSounds, 2);
                loadGameData2();
                System.gc();
                setSubState(2);
                pendingState = 1;
                setScreenState(2);
            }

            // Cleanup runs first, and clearing the thread then ends the loop after this pass.
            if (gameState == 6)    // exit
            {
                manager.cleanup();
                stopThread();
            }

            if (gameState == 3)    // paused
            {
                // The short sleep keeps the paused loop from spinning.
                try
                {
                    Thread.sleep(10L);
                }
                catch (Exception exception2)
                {
                }
                if (paused)
                {
                    paused = false;
                    setScreenState(2);
                }
            }

            if (gameState == 2)    // running
            {
                long i;                // ms to wait
                frameStartTime = System.currentTimeMillis();

                switch (subState)
                {
                    case 1:    // logos
                        i = -1;
                        // Each logo stays up for 2000 ms, and a negative backMode forces an
                        // immediate step. Subtracting the int-truncated clock values stays correct
                        // across int wraparound as long as the real gap fits in an int. Since
                        // logoTime starts at 0, the first pass steps at once to logo 1. When
                        // backMode reaches 3 the sequence moves on to substate 4.
                        if ((int) System.currentTimeMillis() - logoTime > 2000 || backMode < 0)
                        {
                            backMode++;
                            backImage = null;
                            System.gc();
                            if (backMode >= 3)
                            {
                                i = 4;
                            }
                        
                            else
                            {
                                if (backMode == 1)
                                {
                                    ResourceLoader.loadImage("/logo3.png");
                                }

                                backImage = ResourceLoader.loadImage(new StringBuffer().append("/logo").append(backMode).append(".png").toString());
                            }

                            logoTime = (int) System.currentTimeMillis();
                        }

                        if (i >= 0)
                        {
                            setSubState(4);
                        }

                        break;

                    case 2:
                    case 4:
                    case 6:
                        // Loading sequence. stateTimer advances once per frame, and negative start
                        // values give that many idle frames first. At 0 menu resources are
                        // released and counter is cleared. While counter is nonzero the timer is
                        // held at -2. Only stateTimer 0..3 call loadStage, with step stateTimer %
                        // 4. The switch to nextState happens at stateLimit + 2. Example: with
                        // stateLimit 4, frames 0 to 3 load, 4 and 5 idle, and frame 6 switches.
                        if (++stateTimer == 0)
                        {
                            GameMenu.releaseResources();
                            counter = 0;
                        }

                        if (counter != 0)
                        {
                            stateTimer = -2;
                        }
                        else
                        {
                            if (stateTimer == stateLimit + 2)
                            {
                                // Clearing pendingState before switching means the next loading
                                // sequence starts with no target unless one is set again.
                                pendingState = -1;
                                setSubState(nextState);
                            }
                            else if (stateTimer >= 0 && stateTimer < stateLimit)
                            {
                                switch (stateTimer / 4)
                                {
                                    case 0:
                                        GameMenu.loadStage(stateArg, stateTimer % 4, pendingState);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }

                        break;

                    // Falls through into the input cases after forcing a redraw.
                    case 9:
                        GameMenu.animTimer = 1;
                    case 3:
                    case 5:
                        try
                        {
                            GameMenu.processInput(idleTicks);
                            // Input is cleared after processing so each press is handled once; an
                            // exception is printed and the loop carries on.
                            keyPressedCode = 0;
                            idleTicks = 0;
                        }
                        catch (Exception exception3)
                        {
                            exception3.printStackTrace();
                        }
                        break;

                    case 7:
                        setSubState(8);
                        break;

                    default:
                        break;
                }
                repaint();
                // Blocks until the paint finishes, so the timing below includes drawing.
                serviceRepaints();

                System.currentTimeMillis();
                if (subState == 8)
                {
                    // Substate 8 is paced to 66 ms per frame. If the work took 20 ms, the thread
                    // sleeps 46 ms; if it took more than 66 ms, the negative result is clamped to
                    // 0 and no sleep follows. Every other substate sleeps 1 ms so the thread still
                    // yields.
                    i = 66L - (System.currentTimeMillis() - frameStartTime);
                }
                else
                {
                    i = 1L;
                }

                if (i < 0L)
                {
                    i = 0L;
                }

                if (i > 0L)            // thread sleep
                {
                    try
                    {
                        Thread.sleep(i);
                    }
                    catch (Exception exception4)
                    {
                    }
                }
            }
        }
    }

}
