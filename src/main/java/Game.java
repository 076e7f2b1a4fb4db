import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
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
    public static int keyActions;

    private static int stateTimer;

    private static int stateLimit;

    private static int nextState;

    private static int loadMenuId;

    /**
     * -1 means no pending target. Startup sets it to 1 before the first loading sequence.
     */
    private static int pendingPage = -1;

    public static int errorState;

    private static int gameState;

    private static int subState;

    private static boolean resumeRequested;

    public static boolean wasHidden;

    private static int resumePage = -1;

    private static long frameStartTime;

    public static int keyPressedCode;

    private static String whistleSounds[] = {
        "whistle1", "whistle2"
    };

    private static boolean acceptAllBids;

    private static boolean refuseAllBids;

    // last ten keys pressed, used as a ring buffer
    private static int keyHistory[];

    private static int keyHistoryIndex;

    private static int cheatCodeCount;

    private static boolean cheatUnlocked[];

    private static int cheatCodes[][];

    private static boolean wapSupported;

    private static long randomSeed;

    public static boolean vibrationEnabled;
    private static boolean audioEnabled;
    private static int sampleCount;

    private static Sound sounds[];
    private static byte soundData[][];
    private static boolean stopRequested;

    private static boolean playerIdle;
    private static Player player;
    private static String musicFiles[];

    private static int soundQueue[];
    private static int queueLength;

    private static byte chosenSlots[][];
    private static int chunkSize;
    private static int loadedChunk;

    private static byte chunkData[];

    public static byte playerStats[][];
    private static byte opponentStats[][];

    public static byte playerRecord[];
    public static byte playerFlags[][];
    public static short lineup[][];

    private static byte lineupBackup[][];
    // the squad's ids and role holders (club bytes 13 to 60) as backupLineup found them
    private static byte lineupIds[];
    private static short calendarNodes[][];

    public static short currentEvent[];

    public static int gamePhase;

    public static short currentDate;

    public static int quickMatch;
    private static boolean dirtyFlag;
    public static boolean matchPending;

    public static byte seasonHistory[][];
    public static short roundMatches[][][];
    public static byte roundMatchCount[];
    private static short fixtures[][][];
    public static byte fixtureCounts[];
    public static short standings[][][];
    private static byte ratingBounds[][];
    public static short recentResults[][];

    public static int formIndex;
    public static short inbox[][];

    public static byte inboxHead;
    public static byte userLeague;
    public static byte userClub;
    public static byte secondGroup;
    public static byte secondMember;

    public static byte firstGroup;
    public static byte firstMember;

    public static short myFixtures[][];
    private static byte takerIndex;
    private static byte homeTaker;

    private static byte awayTaker;
    public static byte selectedGroup;

    public static byte selectedMember;

    private static short seasonEndDate;

    private static long lastTickTime;

    public static byte seasonIndex;

    public static short substitutedIds[];

    public static byte substitutionCount;

    public static byte substitutionLimit;

    private static byte swaps[][];
    private static byte swapCount;

    public static short cupMatches[][];
    private static short cupRoundDates[];

    public static short cupStage;

    public static byte cupRound;

    public static short myCupMatches[][];

    public static short friendlies[][];

    public static int balance;

    public static int openingFunds;

    public static int gateIncome;

    public static int sponsorIncome;

    public static int salesIncome;

    public static int wageExpense;

    public static int transferExpense;

    public static short offerPlayer;

    public static byte offerLeague;

    public static byte offerClub;

    public static int offerFee;

    private static int eventDelays[] = {
        1700, 1000, 300
    };

    private static int minuteDelays[] = {
        400, 200, 100
    };

    private static byte startBudgetFactors[];

    private static byte sponsorFactors[];
    private static byte monthTable[];
    private static byte ordinalSuffixIndex[];
    private static short monthlyFormDates[] = {
        11559, 11591, 11623, 11655, 11304, 11336, 11368, 11400, 11432, 11464
    };

    private static short friendlyDates[];

    private static short leagueDates[];
    private static short cupDates[] = {
        29991, 8583, 12328, 1128, 3240
    };

    public static byte homeFormation;

    public static byte awayFormation;
    private static int packedValue;

    public static int currentState;

    public static byte homeClub;

    public static byte homeLeague;

    public static byte awayClub;

    public static byte awayLeague;
    private static int matchKind;

    public static int matchPeriod;

    public static int periodStart;

    public static int periodMinute;

    private static long lastStepTime;

    private static long lastEventTime = 0L;

    private static int ballTarget;

    public static int ballPosition;

    public static int commentLine;

    private static int eventFlags;

    private static int eventPayload;

    private static int eventCursor;

    public static int commandCount;

    public static byte activeSide;

    public static short playerCount;

    public static byte blinkPhase;

    private static long lastBlinkTime;

    private static int slotIndex;

    private static int freePlayerCapacity;

    public static byte leagueCount;

    public static byte homeColor;

    public static byte awayColor;

    public static short candidateCount;

    private static int moveCount;

    private static int firstRoot;

    private static int currentSide;

    public static byte styleIndex;

    private static byte forcedResult;

    public static int bufferPos;

    public static byte chunkIndex;

    public static int frameDelay;

    private static int dayLength;

    private static short freePlayers[][];

    public static byte teamData[][];

    public static byte matchStats[];

    public static short commandLog[];

    public static byte totalGroups;

    public static byte touringGroup;

    public static byte countryNames[];

    private static int actionMasks[];

    public static int palette[];

    private static byte periodEndMinutes[];

    private static byte periodStartMinutes[];

    public static byte searchFilter[];

    public static short candidates[];

    public static byte searchRows[][];

    public static byte modifiers[];

    public static byte exportData[];
    private static short periodEvents[];

    private static short eventBuffer[];

    private static short moveTable[][];

    private static byte pitchPositions[];

    public static byte playerWords[][];

    private static byte wordRoles[] = {
        0, 1, 1, 1, 1, 1, 1, 1, 1, 2,
        2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
        2, 2, 2, 2, 2, 2, 2, 2, 2, 3,
        3, 3, 3, 3, 5, 6, 6, 6, 7, 7,
        8, -1, -1, -1, -1, -1, -1, -1, -1, -1
    };

    private static byte positionGroups[];

    public static byte formationSlots[][];

    public static byte positionPairs[][];

    public static byte lineEnds[][];

    private static short weightedMoves[];

    private static byte formationBonus[][] = {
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
            styleBonus[][] = {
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

    private static int ratingBonus;

    private static byte formationRows[][];

    private static int rowOffsets[][] = {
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

    public static byte saveBuffer[];

    public static byte periodEndPages[];

    private static short pitchPosition;

    private static int primaryPlayer;

    private static int secondaryPlayer;

    private static int foulerSlot;

    private static Image backImage;

    private static int logoIndex;

    private static int logoTime;

    // set to open the in-match menu (page 38) over the live match
    public static boolean eventPending;

    // 0: the match pages show the alert label on the right soft key
    public static int overlayMode;

    // colour scheme of the live match page
    public static int theme;

    // second argument of the player search
    public static int pendingFlags;

    private static final int LIMIT = 1024;

    private static final int NODE_WIDTH = 12;


    static
    {
        // Ring of the last ten key codes. Its size must match the % 10 arithmetic in
        // recordCheatKey.
        keyHistory = new int[10];
        // -1 means the key ring is cleared on the next recordCheatKey call.
        keyHistoryIndex = -1;
        // -1 means the cheats have not been counted yet.
        cheatCodeCount = -1;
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
        playerIdle = true;
        loadedChunk = -1;
        frameDelay = 50;
        dayLength = 500;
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
        periodEndPages = (new byte[] {
            26, 5, -1, -1, -1, 19, 19, -1, -1, -1,
            18, 18, 18, 18, 18, -1, -1, -1, -1, -1,
            26, 55, -1, -1, -1
        });
    }

    /**
     * Requests state 1, which run() handles as the one-time startup pass.
     */
    public Game(FifaManager manager)
    {
        this.manager = manager;

        ResourceLoader.setManager(manager);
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
     * to -4 for four idle frames when loading resumes. resumeRequested is cleared so an old resume request
     * is not acted on.
     */
    public final void hideNotify()
    {
        resumeRequested = false;
        if (gameState == 2)
        {
            setScreenState(3);
            wasHidden = true;
            stateTimer = -4;
            stopPlayback();
        }
    }

    /**
     * Held-key state is cleared because release events can be lost while hidden. In state 3,
     * resumeRequested acts as the resume request that run() checks after its pause sleep.
     */
    public final void showNotify()
    {
        startThread();
        keyActions = 0;
        keyPressedCode = 0;
        GameMenu.redrawFrames = 10;
        if (gameState == 3)
        {
            resumeRequested = true;
        }
    }

    /**
     * Stores each positive key code in a ten-slot ring and, after every store, checks every cheat
     * against the most recent keys. The first call only does lazy setup: it counts the cheats,
     * allocates the unlock flags and fills the ring with -1. A keyCode of 0 or less returns after
     * that setup and is never stored, which keeps -1 free to mean both "empty slot" and "end of
     * cheat".
     */
    public static void recordCheatKey(int keyCode)
    {
        int i = 0;
        int j = 0;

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
                keyHistory[i] = -1;
            }
            for (i = 0; i < cheatCodeCount; i++)
            {
                cheatUnlocked[i] = false;
            }
        }

        if (keyCode <= 0)
        {
            return;
        }

        keyHistory[keyHistoryIndex] = keyCode;

        for (i = 0; i < cheatCodeCount; i++)
        {            // check each cheat
            int length;

            for (length = 0; cheatCodes[i][length] != -1; length++)
            {
            }
            // position of the first key to compare in the history
            int pos = (keyHistoryIndex - length + 1 + 10) % 10;
            // Stops at the terminator or at the first mismatch. Empty history slots hold -1, which
            // never equals a stored key, so a history shorter than the cheat cannot match.
            for (j = 0; cheatCodes[i][j] != -1 && cheatCodes[i][j] == keyHistory[pos]; j++)
            {
                if (++pos >= 10)
                {
                    pos = 0;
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

    public final void keyRepeated(int keyCode)
    {
    }

    public final void keyReleased(int keyCode)
    {
        keyActions = 0;
        keyPressedCode = 0;
    }

    public final void keyPressed(int keyCode)
    {
        keyPressedCode = keyCode;
        // Only the low 8 bits index the table, so negative device codes land at 256 + code. keyMap
        // must already have been built by the startup pass in run().
        keyActions = keyMap[keyCode & 0xff] & 0xff;

        if (GameMenu.currentPage == 52)
        {
            keyActions = TextEditor.handleKey(keyCode, keyActions);
            GameMenu.redrawFrames = 1;
        }

        if (keyCode == 48)
        {
            if (gamePhase == 3)
            {
                if (GameMenu.currentPage == 5)
                {
                    GameMenu.menuRecord[6] = (byte) GameMenu.cursor;
                    GameMenu.enterOverlay(36);
                }
                else
                if (GameMenu.currentPage == 36)
                {
                    GameMenu.leaveOverlay();
                    GameMenu.openPage(5, false);
                }
            }
            else
            if (GameMenu.currentPage == 34
                    || GameMenu.currentPage == 33
                    || GameMenu.currentPage == 35
                    || GameMenu.currentPage == 28)
            {
                // On page 35 the two-way toggle is ignored while GameMenu.listLength is 0.
                if (GameMenu.currentPage == 35
                        && GameMenu.listLength == 0)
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

                GameMenu.redrawFrames = 1;
            }
        }

        if (keyCode == 57)
        {
            // Pages forward by pageRows items, but only when there are more items than one page.
            // Example: with listLength 12 and pageRows 5, offset 5 becomes 10 and is clamped to 7,
            // so the last page stays full.
            if (GameMenu.currentPage == 24 && GameMenu.listLength > GameMenu.pageRows)
            {
                GameMenu.cursorOffset += GameMenu.pageRows;
                if (GameMenu.cursorOffset > GameMenu.listLength - GameMenu.pageRows)
                {
                    GameMenu.cursorOffset = GameMenu.listLength - GameMenu.pageRows;
                }

                GameMenu.cursorIndex = GameMenu.cursorOffset;
                GameMenu.cursor = GameMenu.firstListItem;
                GameMenu.refreshItems();
                GameMenu.redrawFrames = 1;
                GameMenu.composeLine(GameMenu.currentPage, 0);
                return;
            }
        }
        else
        if (keyCode == 51)
        {
            if (GameMenu.currentPage == 24)
            {
                // Pages back by pageRows items and clamps at 0. Unlike the forward case there is
                // no early return.
                GameMenu.cursorOffset -= GameMenu.pageRows;
                if (GameMenu.cursorOffset < 0)
                {
                    GameMenu.cursorOffset = 0;
                }

                GameMenu.cursorIndex = GameMenu.cursorOffset;
                GameMenu.refreshItems();
                GameMenu.redrawFrames = 1;
                GameMenu.cursor = GameMenu.firstListItem;
                GameMenu.composeLine(GameMenu.currentPage, 0);
            }
        }
    }

    public final void run()
    {
        while (thread != null)
        {
            // Only one sound action happens per pass: consume a resume request, stop a finished
            // player, or start the next queued item. A stop is always handled before the next item
            // can start.
            if (resumeRequested)
            {
                resumeRequested = false;
            }
            else if (stopRequested && !playerIdle)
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
                stopRequested = false;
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
                // Higher indices name MIDI resources in musicFiles and start a Player. playerIdle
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

                        player = Manager.createPlayer(manager.getClass().getResourceAsStream(musicFiles[soundIndex]), "audio/midi");

                        player.addPlayerListener(new MusicEndListener());
                        player.prefetch();
                        player.start();
                    }
                    catch (Exception exception1)
                    {
                        // the next pass closes the player and frees the queue
                        stopRequested = true;
                    }
                }
            }
            // One-time startup: builds the key table, seeds the random generator, reads the
            // application properties, loads whistle sounds and data, then enters the loading
            // sequence with pendingPage 1.
            if (gameState == 1)
            {
                int i;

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

                GameMenu.productSlots = new byte[3];

                GameMenu.productLinks = new String[3][2];
                wapSupported = true;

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

                    // wapSupported was set true just above, so wapstatic is never downgraded to
                    // static on this path.
                    if (implType.equals("wapstatic") && !wapSupported)
                    {
                        implType = "static";
                    }
                }

                if (implType.equals("off"))
                {
                    GameMenu.moreGamesMode = -1;
                }
                else
                {
                    String s6, s7;
                    int k, l, i1, j1;
                    if ((s6 = ((MIDlet) manager).getAppProperty("MG_PRODUCTS")) == null || s6.trim().equals(""))
                    {
                        GameMenu.moreGamesMode = -1;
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
                        // pass reads "a" and sets i1 to 2; the second finds no comma, reads "b" and
                        // sets i1 to -1, which ends the loop. A repeated name matches again, and
                        // the whole list may give at most three matches because productSlots has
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

                                GameMenu.productSlots[j1] = (byte) l;

                                String s8;
                                // A missing or blank MG_BUYURI_ or MG_CATURI_ property for a
                                // product is stored as null.
                                if ((s8 = ((MIDlet) manager).getAppProperty(new StringBuffer().append("MG_BUYURI_").append(s7.toUpperCase()).toString())
                                        ) == null
                                        || s8.trim().equals(""))
                                {
                                    GameMenu.productLinks[l][0] = null;
                                }
                                else
                                {
                                    GameMenu.productLinks[l][0] = s8.trim();
                                }

                                String s9;
                                if ((s9 = ((MIDlet) manager).getAppProperty(new StringBuffer().append("MG_CATURI_").append(s7.toUpperCase()).toString())
                                        ) == null
                                        || s9.trim().equals(""))
                                {
                                    GameMenu.productLinks[l][1] = null;
                                }
                                else
                                {
                                    GameMenu.productLinks[l][1] = s9.trim();
                                }

                                j1++;
                            }

                            for (int k1 = j1; k1 < 3; k1++)
                            {
                                GameMenu.productSlots[k1] = -1;
                            }

                        }

                        GameMenu.productCount = (byte) j1;

                        // balance ends as -1 when the feature is off or no product matched, 1 for
                        // wap, and 0 otherwise. In static mode both URIs of every product are
                        // cleared.
                        if (j1 == 0)
                        {
                            GameMenu.moreGamesMode = -1;
                        }
                        else if (implType.equals("wap"))
                        {
                            GameMenu.moreGamesMode = 1;
                        }
                        else
                        {
                            if (implType.equals("static"))
                            {
                                for (int l1 = 0; l1 < 3; l1++)
                                {
                                    GameMenu.productLinks[l1][0] = null;
                                    GameMenu.productLinks[l1][1] = null;
                                }

                            }
                            GameMenu.moreGamesMode = 0;
                        }
                    }
                }
                loadSounds(whistleSounds, 2);
                loadGameData();
                System.gc();
                setSubState(2);
                pendingPage = 1;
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
                if (resumeRequested)
                {
                    resumeRequested = false;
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
                        // Each logo stays up for 2000 ms, and a negative logoIndex forces an
                        // immediate step. Subtracting the int-truncated clock values stays correct
                        // across int wraparound as long as the real gap fits in an int. Since
                        // setSubState(1) sets logoIndex to -1, the first pass steps at once to
                        // logo 0, whatever the clock. When logoIndex reaches 3 the sequence moves
                        // on to substate 4.
                        if ((int) System.currentTimeMillis() - logoTime > 2000 || logoIndex < 0)
                        {
                            logoIndex++;
                            backImage = null;
                            System.gc();
                            if (logoIndex >= 3)
                            {
                                i = 4;
                            }
                        
                            else
                            {
                                if (logoIndex == 1)
                                {
                                    ResourceLoader.loadImage("/logo3.png");
                                }

                                backImage = ResourceLoader.loadImage(new StringBuffer().append("/logo").append(logoIndex).append(".png").toString());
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
                        // released and errorState is cleared. While errorState is nonzero the
                        // timer is held at -2. Only stateTimer 0..3 call loadStage, with step
                        // stateTimer % 4. The switch to nextState happens at stateLimit + 2.
                        // Example: with stateLimit 4, frames 0 to 3 load, 4 and 5 idle, and frame 6
                        // switches.
                        if (++stateTimer == 0)
                        {
                            GameMenu.releaseResources();
                            errorState = 0;
                        }

                        if (errorState != 0)
                        {
                            stateTimer = -2;
                        }
                        else
                        {
                            if (stateTimer == stateLimit + 2)
                            {
                                // Clearing pendingPage before switching means the next loading
                                // sequence starts with no target unless one is set again.
                                pendingPage = -1;
                                setSubState(nextState);
                            }
                            else if (stateTimer >= 0 && stateTimer < stateLimit)
                            {
                                switch (stateTimer / 4)
                                {
                                    case 0:
                                        GameMenu.loadStage(loadMenuId, stateTimer % 4, pendingPage);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }

                        break;

                    // Falls through into the input cases after forcing a redraw.
                    case 9:
                        GameMenu.redrawFrames = 1;
                    case 3:
                    case 5:
                        try
                        {
                            GameMenu.processInput(keyActions);
                            // Input is cleared after processing so each press is handled once; an
                            // exception is printed and the loop carries on.
                            keyPressedCode = 0;
                            keyActions = 0;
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

    /* ============================================================ */
    /*                         RENDERING                            */
    /* ============================================================ */

    public final void paint(Graphics g) {
        // Published before any drawing, because drawSoftkeys below takes no Graphics argument.
        GameMenu.graphics = g;
        // In this class only setScreenState(1) sets drawEnabled, and nothing clears it; until then
        // nothing is painted.
        if (drawEnabled) {
            switch (gameState) {
                case 2:
                    switch (subState) {
                        case 1:
                            // setSubState(1) resets logoIndex to -1 and backImage to null, so
                            // sub-state 1 starts with a plain white screen.
                            if (logoIndex == 2) {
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
                            GameMenu.drawProgressBar(g, stateTimer, stateLimit);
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
                            GameMenu.drawSoftkeys(0, 0, 255, 4);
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
        keyActions = 0;
        keyPressedCode = 0;
        gameState = screen;
        switch (gameState) {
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
        keyActions = 0;
        keyPressedCode = 0;
        subState = state;
        switch (subState) {
            case 1:
                logoIndex = -1;
                backImage = null;
                return;
            case 2:
                stateTimer = -2;
                loadMenuId = 2;
                stateLimit = 4;
                nextState = 3;
                return;
            case 4:
                stateTimer = -2;
                loadMenuId = 1;
                stateLimit = 4;
                nextState = 5;
                return;
            case 6:
                stateTimer = -2;
                loadMenuId = 3;
                stateLimit = 16;
                nextState = 7;
                return;
            case 8:
                // -1 means no page was recorded. wasHidden is cleared even when nothing is
                // reopened.
                if (wasHidden && resumePage != -1) {
                    GameMenu.openPage(resumePage, false);
                }
                wasHidden = false;
                break;
            case 9:
                return;
            default:
                break;
        }
    }

    public static void vibrate() {
        if (!vibrationEnabled) {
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

    public static Image loadImageFromBlock(byte[] image, byte[] blockData, int length, int frame) {
        int blockLength = (blockData[4] & 0xff) | ((blockData[5] & 0xff) << 8);
        // The header's bytes 0–1 give the offset inside image where a block is written, and bytes
        // 4–5 give the block length; blocks follow from byte 8. With a block length of 200, block
        // 3 is read from byte 608. The patched image array is then decoded using its first length
        // bytes.
        System.arraycopy(blockData, 8 + (blockLength * frame), image, (blockData[0] & 0xff) | ((blockData[1] & 0xff) << 8), blockLength);
        return Image.createImage(image, 0, length);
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

    public static void setSoundEnabled(boolean on) {
        audioEnabled = on;
    }

    public static boolean isAudioEnabled() {
        return audioEnabled;
    }

    private static void loadSounds(String[] jarResNames, int numSounds) {
        try {
            sounds = new Sound[2];
            soundData = new byte[2][];
            musicFiles = new String[2];
            soundQueue = new int[4];
            for (int i = 0; i < 2; i++) {
                soundData[i] = readResource(new StringBuffer().append("/").append(jarResNames[i]).append(".bin").toString());
                // Type 1 is Sound.FORMAT_TONE.
                sounds[i] = new Sound(soundData[i], 1);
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
    public static void queueSound(int sound) {
        // Requests are dropped silently when the index is out of range, audio is off, or four are
        // already queued. Duplicates are allowed.
        if (sound >= 0 && sound < sampleCount && audioEnabled && queueLength < 4) {
            soundQueue[queueLength] = sound;
            queueLength++;
        }
    }

    public static void requestPlayerStop() {
        stopRequested = true;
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
        stopRequested = false;
        playerIdle = true;
        // Any pending queue is discarded.
        queueLength = 0;
        stopRequested = true;
        playerIdle = false;
    }

    static byte[] readResource(String name) {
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

    private static void loadGameData() {
        loadedChunk = -1;
        byte[] firstChunk = loadChunk(0);
        // Chunk 0 starts with the big-endian player count and chunk size.
        playerCount = (short) ((firstChunk[0] & 0xff) << 8 | firstChunk[1] & 0xff);
        chunkSize = (firstChunk[2] & 0xff) << 8 | firstChunk[3] & 0xff;
        playerRecord = new byte[31];
        playerStats = new byte[20][31];
        for (int i = 0; i < 20; i++) {
            for (int j = 0; j < 31; j++) {
                playerStats[i][j] = 0;
            }
        }
        opponentStats = new byte[20][31];
        playerFlags = new byte[playerCount][1];
        searchRows = new byte[8][20];
        candidates = new short[playerCount];
        // Collect between stages so earlier temporaries can be reclaimed before the next large
        // load.
        System.gc();
        loadTeamData("/leagueandteamdata.bin");
        String treePath = "/treedata.fmx";
        int offset = 0;
        byte[] treeData = ResourceLoader.loadBytes(treePath);
        moveCount = (treeData[3] & 0xff) << 24 | (treeData[2] & 0xff) << 16 | (treeData[1] & 0xff) << 8 | treeData[0] & 0xff;
        offset += 4;
        firstRoot = (treeData[7] & 0xff) << 24 | (treeData[6] & 0xff) << 16 | (treeData[5] & 0xff) << 8 | treeData[4] & 0xff;
        offset += 4;
        moveTable = new short[moveCount][12];
        // Each node starts with a little-endian word whose top bit selects one of two layouts.
        for (int i = 0; i < moveCount; i++) {
            // Both layouts read fields 2 and 1 from bits 0–9 and 10–19 of a little-endian word; a
            // set top bit means 8 bytes per node, a clear one 10 bytes.
            int entry = (treeData[offset + 3] & 0xff) << 24 | (treeData[offset + 2] & 0xff) << 16
                    | (treeData[offset + 1] & 0xff) << 8 | treeData[offset] & 0xff;
            offset += 4;
            if ((entry & 0x80000000) != 0) {
                moveTable[i][0] = 1;
                moveTable[i][2] = (short) (entry & 1023);
                moveTable[i][1] = (short) (entry >> 10 & 1023);
                moveTable[i][3] = (short) (entry >> 20 & 63);
                // The second word splits into field 4 (low 16 bits) and field 5 (high 16 bits, as
                // a signed short).
                int mask = (treeData[offset + 3] & 0xff) << 24 | (treeData[offset + 2] & 0xff) << 16
                        | (treeData[offset + 1] & 0xff) << 8 | treeData[offset] & 0xff;
                offset += 4;
                moveTable[i][4] = (short) mask;
                moveTable[i][5] = (short) (mask >> 16);
            } else {
                moveTable[i][0] = 0;
                moveTable[i][4] = (short) (entry & 63);
                moveTable[i][9] = (short) (entry >> 6 & 127);
                moveTable[i][7] = (short) (entry >> 13 & 31);
                moveTable[i][10] = (short) (entry >> 18 & 63);
                moveTable[i][11] = (short) (entry >> 24 & 63);
                int links = (treeData[offset + 3] & 0xff) << 24 | (treeData[offset + 2] & 0xff) << 16
                        | (treeData[offset + 1] & 0xff) << 8 | treeData[offset] & 0xff;
                offset += 4;
                moveTable[i][2] = (short) (links & 1023);
                moveTable[i][1] = (short) (links >> 10 & 1023);
                // Field 5 holds 12 bits here, but only the value 1023 becomes -1 below.
                moveTable[i][5] = (short) (links >> 20 & 4095);
                int extra = (treeData[offset + 1] & 0xff) << 8 | treeData[offset] & 0xff;
                offset += 2;
                moveTable[i][8] = (short) (extra & 31);
                moveTable[i][6] = (short) (extra >> 5 & 31);
                moveTable[i][3] = (short) (extra >> 10 & 3);
                // All-ones field values mark an absent entry.
                if (moveTable[i][5] == 1023) {
                    moveTable[i][5] = -1;
                }
                if (moveTable[i][10] == 63) {
                    moveTable[i][10] = -1;
                }
                if (moveTable[i][11] == 63) {
                    moveTable[i][11] = -1;
                }
            }
            // Applies to both layouts: 1023 in fields 2 or 1 means no link and is stored as -1.
            if (moveTable[i][2] == 1023) {
                moveTable[i][2] = -1;
            }
            if (moveTable[i][1] == 1023) {
                moveTable[i][1] = -1;
            }
        }

        System.gc();
        String miscPath = "/misc.bin";
        int pos = 0;
        // misc.bin is big-endian, unlike the little-endian treedata.fmx, and is read strictly in
        // sequence, so reordering any read shifts every later table. For example, palette
        // starts at byte 126 and playerWords at byte 457.
        byte[] miscData = ResourceLoader.loadBytes(miscPath);
        friendlyDates = new short[3];
        for (int i = 0; i < 3; i++) {
            friendlyDates[i] = (short) ((miscData[pos++] & 0xff) << 8 | miscData[pos++] & 0xff);
        }
        leagueDates = new short[46];
        for (int i = 0; i < 46; i++) {
            leagueDates[i] = (short) ((miscData[pos++] & 0xff) << 8 | miscData[pos++] & 0xff);
        }
        pos = copyBytes(startBudgetFactors = new byte[3], miscData, pos, 3);
        pos = copyBytes(sponsorFactors = new byte[3], miscData, pos, 3);
        pos = copyBytes(monthTable = new byte[12], miscData, pos, 12);
        pos = copyBytes(ordinalSuffixIndex = new byte[10], miscData, pos, 10);
        palette = new int[13];
        for (int i = 0; i < 13; i++) {
            palette[i] = (miscData[pos++] & 0xff) << 24 | (miscData[pos++] & 0xff) << 16 | (miscData[pos++] & 0xff) << 8
                    | miscData[pos++] & 0xff;
        }
        pos = copyBytes(periodEndMinutes = new byte[5], miscData, pos, 5);
        pos = copyBytes(periodStartMinutes = new byte[5], miscData, pos, 5);
        pos = copyBytes(pitchPositions = new byte[54], miscData, pos, 54);
        pos = copyBytes(positionGroups = new byte[11], miscData, pos, 11);
        formationSlots = new byte[12][20];
        for (int i = 0; i < 12; i++) {
            for (int j = 0; j < 20; j++) {
                // Only 11 slot bytes per formation are stored; slots 11–19 are filled with 10.
                if (j < 11) {
                    formationSlots[i][j] = miscData[pos++];
                } else {
                    formationSlots[i][j] = 10;
                }
            }
        }
        formationRows = new byte[12][6];
        for (int i = 0; i < 12; i++) {
            pos = copyBytes(formationRows[i], miscData, pos, 6);
        }
        playerWords = new byte[50][];
        for (int i = 0; i < 50; i++) {
            // Each script is prefixed by a signed length byte, so lengths must be 0–127; a larger
            // stored length reads as negative and the allocation throws.
            byte length = miscData[pos++];
            playerWords[i] = new byte[length];
            pos = copyBytes(playerWords[i], miscData, pos, length);
        }
        // Each stored word holds a 31-bit value and a flag in its top bit.
        actionMasks = new int[36];
        for (int i = 0; i < 18; i++) {
            int packed = (miscData[pos++] & 0xff) << 24 | (miscData[pos++] & 0xff) << 16 | (miscData[pos++] & 0xff) << 8
                    | miscData[pos++] & 0xff;
            // Example: the word 0x80000064 gives the value 100 at the even index and the flag 1 at
            // the odd index. The shift is arithmetic, so the mask is needed to get 1 rather than
            // -1.
            actionMasks[i << 1] = packed & 0x7fffffff;
            actionMasks[(i << 1) + 1] = packed >> 31 & 1;
        }
        System.gc();
        positionPairs = new byte[11][2];
        lineEnds = new byte[3][2];
        substitutedIds = new short[5];
        weightedMoves = new short[100];
        currentDate = 21735;
        eventBuffer = new short[560];
        commandLog = new short[125];
        chosenSlots = new byte[2][50];
        commandCount = 0;
        keyPressedCode = 0;
        cupStage = -1;
        cupRound = -1;
        modifiers = new byte[2];
        matchStats = new byte[20];
        calendarNodes = new short[LIMIT][];
        recentResults = new short[5][5];
        inbox = new short[20][12];
        currentEvent = new short[8];
        lineup = new short[20][5];
        saveBuffer = new byte[6144];
        bufferPos = 0;
        chunkIndex = 0;
        for (int i = 0; i < 20; i++) {
            lineup[i][0] = (short) i;
        }
        lineupBackup = new byte[20][];
        lineupIds = new byte[48];
        seasonHistory = new byte[5][3];
        // leagueCount and teamData must already be filled at this point.
        fixtureCounts = new byte[leagueCount];
        fixtures = new short[leagueCount][][];
        for (int i = 0; i < leagueCount; i++) {
            // For n teams a league gets 2n-2 rounds of n/2 matches; with n = 20 that is 38 rounds
            // of 10. The byte cast limits n to 64, and an odd n loses one team per round.
            fixtureCounts[i] = (byte) ((teamData[i][16] << 1) - 2);
            fixtures[i] = new short[fixtureCounts[i]][2];
        }
        standings = new short[leagueCount][][];
        for (int i = 0; i < leagueCount; i++) {
            standings[i] = new short[teamData[i][16]][6];
        }
        roundMatchCount = new byte[leagueCount];
        roundMatches = new short[leagueCount][][];
        for (int i = 0; i < leagueCount; i++) {
            roundMatchCount[i] = (byte) (teamData[i][16] >> 1);
            roundMatches[i] = new short[roundMatchCount[i]][9];
        }
        friendlies = new short[3][9];
        swaps = new byte[75][4];
        for (int i = 0; i < 75; i++) {
            for (int j = 0; j < 4; j++) {
                swaps[i][j] = -1;
            }
        }
        swapCount = 0;
        cupMatches = new short[31][];
        myCupMatches = new short[5][];
        cupRoundDates = new short[5];
        myFixtures = new short[46][9];
        // Must stay last, because resetState writes into arrays allocated above.
        resetState();
    }

    /**
     * Needs the arrays allocated by loadGameData; called earlier it throws a
     * NullPointerException.
     */
    public static void resetState() {
        dirtyFlag = false;
        seasonIndex = 0;
        styleIndex = 0;
        for (int i = 0; i < playerCount; i++) {
            playerFlags[i][0] = 0;
        }
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                recentResults[i][j] = -1;
            }
        }
        formIndex = 0;
        for (int i = 0; i < 20; i++) {
            for (int j = 0; j < 12; j++) {
                inbox[i][j] = -1;
            }
        }
        inboxHead = 0;
        modifiers[0] = 0;
        modifiers[1] = 1;
        lastTickTime = System.currentTimeMillis();
        currentDate = 21735;
        seasonEndDate = 20680;
        matchPending = false;
        currentDate = addDays(currentDate, 1);
        enterPhase(3);
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 3; j++) {
                seasonHistory[i][j] = -1;
            }
        }

        for (int i = 0; i < 75; i++) {
            for (int j = 0; j < 4; j++) {
                swaps[i][j] = -1;
            }
        }
        swapCount = 0;
        // Dropping every cached node lets the collector reclaim them.
        for (int i = 0; i < LIMIT; i++) {
            calendarNodes[i] = null;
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

        for (int i = 0; i < playerCount; i++) {
            playerFlags[i][0] = 0;
        }

        styleIndex = 0;
        enterPhase(3);
        substitutionLimit = 5;
    }

    public static void startCareer() {
        userLeague = selectedGroup;
        userClub = selectedMember;
        // The selection is copied before loading. The loop below then overwrites columns 27 and 28
        // of the loaded rows, but unlike resetPlayerStats it leaves columns 29 and 30 as loaded.
        loadSlotData(playerStats, teamData, userLeague, userClub);

        for (int i = 0; i < 20; i++) {
            lineup[i][0] = (short) i;
            lineup[i][1] = 600;
            lineup[i][3] = 1000;
            playerStats[i][27] = (byte) (lineup[i][3] / 10);
            playerStats[i][28] = (byte) (lineup[i][1] / 100);
        }

        for (int i = 0; i < playerCount; i++) {
            playerFlags[i][0] = 0;
        }
        queueMessage(8, 0, 24, 0, currentDate, (short) 0, (short) 0, (short) 0, (short) 0);
        setupSeason((short) 21735, true);
        dirtyFlag = true;
        // the tactics page's copy starts from the club's formation and style
        GameMenu.menuRecord[4] = teamData[userLeague][18 + userClub * 61 + 11];
        GameMenu.menuRecord[5] = styleIndex;
    }

    /**
     * Marks the match set up in currentEvent as pending, as a match node from the calendar is.
     */
    public static void queueEvent() {
        matchPending = true;
    }

    private static void setupSeason(short startDate, boolean freshStart) {
        // Each record is 61 bytes after an 18-byte prefix. For userClub = 2 this is 18+122+12 =
        // 152.
        int ratingIndex = 18 + userClub * 61 + 12;
        byte rating = teamData[userLeague][ratingIndex];

        short slot;
        short team;
        short date;
        short[][] teamFixtures;
        int j;
        int i;
        // Every slot points back to its own index, with all counters zeroed.
        for (i = 0; i < leagueCount; ++i) {
            for (j = 0; j < teamData[i][16]; ++j) {
                standings[i][slot = (short) j][0] = (short) j;
                standings[i][slot][1] = 0;
                standings[i][slot][2] = 0;
                standings[i][slot][4] = 0;
                standings[i][slot][3] = 0;
                standings[i][slot][5] = 0;
            }
        }

        selectedGroup = userLeague;

        for (i = 0; i < 3; ++i) {
            // dates are packed as day<<10 | month<<5 | year; seasonIndex (seasons played) is added
            // to the year
            date = (short) (((byte) (friendlyDates[i] >> 10 & 31) << 10) + ((byte) (friendlyDates[i] >> 5 & 31) << 5)
                    + (byte) ((friendlyDates[i] & 31) + seasonIndex));

            // Rerolls until the opponent differs from userLeague. With totalGroups of 1 the check
            // is skipped, so the only team is accepted.
            do {
                if (i == 0) {
                    team = touringGroup;
                } else {
                    team = (short) ((nextRandom() & '\uffff') % totalGroups);
                }

                // The &0xffff mask keeps the operand non-negative so the remainder is a valid
                // index.
                slot = (short) ((nextRandom() & '\uffff') % teamData[team][16]);
            } while (team == userLeague && totalGroups > 1);

            friendlies[i][0] = userClub;
            friendlies[i][1] = slot;
            friendlies[i][2] = date;
            friendlies[i][3] = -1;
            friendlies[i][4] = -1;
            j = (nextRandom() & '\uffff') % 20;
            int baseIndex = 18 + userClub * 61 + 9;
            friendlies[i][5] = (short) ((teamData[userLeague][baseIndex] * (j + 80) << 16) / 100 >> 16);
            friendlies[i][6] = userLeague;
            friendlies[i][7] = team;
            friendlies[i][8] = 0;
            // Must run after friendlies[i] is filled, because fields 0, 1, 2, 6 and 7 are copied.
            registerFixture(friendlies[i], 0);
        }

        short teamIndex;
        int half;
        for (i = 0; i < leagueCount; ++i) {
            teamIndex = (short) i;
            half = fixtureCounts[teamIndex] >> 1;
            teamFixtures = fixtures[teamIndex];

            for (j = 0; j < fixtureCounts[teamIndex]; ++j) {
                teamFixtures[j][0] = -1;
            }

            // random permutation of the fixture order
            for (j = 0; j < fixtureCounts[teamIndex]; ++j) {
                int pick;
                int taken;
                do {
                    pick = (nextRandom() & 255) % fixtureCounts[teamIndex];
                    taken = 0;

                    for (int k = 0; k < j; ++k) {
                        if (pick == teamFixtures[k][0]) {
                            taken = 1;
                        }
                    }
                } while (taken != 0);

                if (taken == 0) {
                    teamFixtures[j][0] = (short) pick;
                }
            }

            // Shifts the permutation from 0..n-1 to 1..n so the split against half+1 below works.
            for (j = 0; j < fixtureCounts[teamIndex]; ++j) {
                ++teamFixtures[j][0];
            }

            for (j = 0; j < fixtureCounts[teamIndex]; ++j) {
                date = (short) (((byte) (leagueDates[j] >> 10 & 31) << 10)
                        + ((byte) (leagueDates[j] >> 5 & 31) << 5)
                        + (byte) ((leagueDates[j] & 31) + seasonIndex));
                // Values above half fold to negatives. For 6 fixtures (half 3), picks 1,2,3 become
                // 0,1,2 after the decrement, and 4,5,6 become -2,-3,-1. A team needs at least 2
                // fixtures, or half is 0 and the modulo throws.
                if (teamFixtures[j][0] >= half + 1) {
                    teamFixtures[j][0] = (short) (-(teamFixtures[j][0] % half));
                }

                --teamFixtures[j][0];
                teamFixtures[j][1] = date;
                short[] fixtureEvent;
                (fixtureEvent = new short[5])[0] = 6;
                fixtureEvent[1] = teamFixtures[j][1];
                fixtureEvent[2] = 0;
                fixtureEvent[3] = teamFixtures[j][0];
                fixtureEvent[4] = teamIndex;
                enqueue(fixtureEvent, false);
            }
        }

        for (i = 0; i < 5; ++i) {
            date = (short) (((byte) (cupDates[i] >> 10 & 31) << 10) + ((byte) (cupDates[i] >> 5 & 31) << 5)
                    + (byte) ((cupDates[i] & 31) + seasonIndex));
            cupRoundDates[i] = date;
        }

        // Cleared before generateRoundPairings fills these rows and before they are queued below.
        for (i = 0; i < fixtureCounts[userLeague]; ++i) {
            myFixtures[i][3] = -1;
            myFixtures[i][4] = -1;
        }

        for (i = 0; i < fixtureCounts[userLeague]; ++i) {
            generateRoundPairings(userLeague, fixtures[userLeague][i][0], teamData[userLeague][16],
                    fixtures[userLeague][i][1], i);
        }

        for (i = 0; i < fixtureCounts[userLeague]; ++i) {
            registerFixture(myFixtures[i], 1);
            short[] event;
            (event = new short[6])[0] = 5;
            if (i == 0) {
                // The first fixture is prepared the day after the season starts; the rest on the
                // fixture's own date.
                event[1] = addDays(startDate, 1);
            } else {
                event[1] = fixtures[userLeague][i][1];
            }

            event[2] = 1;
            event[3] = fixtures[userLeague][i][0];
            event[4] = fixtures[userLeague][i][1];
            event[5] = userLeague;
            enqueue(event, false);
        }

        drawCupRound(0);
        GameMenu.cupRoundShown = 0;
        short[] seasonEndEvent;
        (seasonEndEvent = new short[3])[0] = 7;
        seasonEndEvent[1] = seasonEndDate;
        seasonEndEvent[2] = 0;
        enqueue(seasonEndEvent, false);

        for (j = 0; j < monthlyFormDates.length; ++j) {
            short[] monthlyFormEvent;
            (monthlyFormEvent = new short[3])[0] = 13;
            monthlyFormEvent[1] = (short) (monthlyFormDates[j] + seasonIndex);
            enqueue(monthlyFormEvent, false);
        }

        if (rating > 79) {
            // Rating above 79 takes entry 0, 70–79 entry 1, else entry 2. The product is formed
            // before dividing, so factor times rating must stay below 2147. For example, 5 and 85
            // give 4,250,000.
            i = sponsorFactors[0] * 1000000;
        } else if (rating > 69) {
            i = sponsorFactors[1] * 1000000;
        } else {
            i = sponsorFactors[2] * 1000000;
        }

        gateIncome = 0;
        sponsorIncome = i * rating / 100;
        salesIncome = 0;
        wageExpense = 0;
        transferExpense = 0;
        if (freshStart) {
            byte factor;
            int base;
            if (rating > 79) {
                factor = startBudgetFactors[0];
                base = factor * 1000000;
            } else if (rating > 69) {
                factor = startBudgetFactors[1];
                base = factor * 1000000;
            } else {
                factor = startBudgetFactors[2];
                base = factor * 1000000;
            }

            openingFunds = base * rating / 100;
        } else {
            // Reads the previous balance before it is overwritten just below.
            openingFunds = balance;
        }

        balance = openingFunds + sponsorIncome;
        short boardMessageDate = addDays(startDate, 1);
        int tier = 0;
        // Tier is 0 above ratingBounds[0], 1 above ratingBounds[1], and 2 at or below it.
        if (teamData[userLeague][ratingIndex] <= ratingBounds[userLeague][0]) {
            if (teamData[userLeague][ratingIndex] > ratingBounds[userLeague][1]) {
                ++tier;
            } else {
                tier += 2;
            }
        }

        queueMessage(0, 0, 147, tier, boardMessageDate, (short) 0, (short) 0, (short) 0, (short) 0);
        // Lands 0–13 days after the current day, at a new career's start the day after startDate;
        // a node dated before the current day never runs. Nodes 8 and 9 queue their own next
        // ones, so only a new career starts them.
        short offerDate = addDays(currentDate, (nextRandom() & 255) % 14);
        short[] offerEvent;
        (offerEvent = new short[3])[0] = 8;
        offerEvent[1] = offerDate;
        offerEvent[2] = 0;
        if (freshStart) enqueue(offerEvent, false);
        short formReportDate = addDays(startDate, 21);
        short[] formReportEvent;
        (formReportEvent = new short[3])[0] = 9;
        formReportEvent[1] = formReportDate;
        formReportEvent[2] = 0;
        if (freshStart) enqueue(formReportEvent, false);
    }

    private static void queueMessage(int subject, int sender, int bodyText, int bodyLine, short date, short detailKind, short arg1,
            short arg2, short arg3) {
        short[] event;
        (event = new short[NODE_WIDTH])[0] = 1;
        event[1] = date;
        event[3] = (short) subject;
        event[4] = (short) sender;
        event[5] = (short) bodyText;
        event[6] = (short) bodyLine;
        event[7] = 1;
        event[11] = detailKind;
        event[8] = arg1;
        event[9] = arg2;
        event[10] = arg3;
        enqueue(event, true);
    }

    /**
     * Copies match fields 2, 0 and 1 into slots 1, 3 and 4, and keeps 6 and 7 in place. Slot 2
     * stays 0, so match needs at least 8 entries.
     */
    private static void registerFixture(short[] match, int kind) {
        short[] event;
        (event = new short[8])[0] = 2;
        event[1] = match[2];
        event[3] = match[0];
        event[4] = match[1];
        event[5] = (short) kind;
        event[6] = match[6];
        event[7] = match[7];
        enqueue(event, false);
    }

    /**
     * Sets gamePhase to the phase. Phase 6 settles a played match's figures and squad state, phase
     * 1 prepares a new match, and other values only set gamePhase.
     */
    public static void enterPhase(final int phase) {
        gamePhase = phase;
        switch (phase) {
            case 6: {
                for (int i = 0; i < 20; ++i) {
                    // Phase 1 stores byte 27 times ten, so this drops the tenths.
                    playerStats[lineup[i][0]][27] = (byte) (lineup[i][3] / 10);
                    if (lineup[i][1] > 0) {
                        // Only players with a positive value are counted. The value is rounded to
                        // hundreds and averaged with the stored byte. For example, 750 gives 8,
                        // and a stored 6 becomes (6+8)/2 = 7.
                        playerStats[lineup[i][0]][28] += (byte) ((lineup[i][1] + 50) / 100);
                        playerStats[lineup[i][0]][28] /= 2;
                    }
                }
                // ownSide is 0 when the side given by userClub and userLeague is in event slots 3
                // and 6, and 1 otherwise. matchStats[ownSide] then holds that side's figures.
                final int ownSide = (currentEvent[3] == userClub && currentEvent[6] == userLeague) ? 0 : 1;
                final int otherSide = (ownSide == 0) ? 1 : 0;
                final short ownGoals = matchStats[ownSide];
                final short otherGoals = matchStats[otherSide];
                final short goalDiff = (short) (ownGoals - otherGoals);
                short ownPossession = (short) (matchStats[ownSide + 12] + matchStats[ownSide + 14] + matchStats[ownSide + 16]);
                short otherPossession = (short) (matchStats[otherSide + 12] + matchStats[otherSide + 14] + matchStats[otherSide + 16]);
                // If both totals are zero, they become 50/50 so the division below never divides
                // by zero.
                if (ownPossession == 0 && otherPossession == 0) {
                    ownPossession = 50;
                    otherPossession = 50;
                }
                final short ownPercent = (short) (ownPossession * 100 / (ownPossession + otherPossession));
                // possPct = 2*ownPercent - 100, in the range -100..100. For example, totals of 6
                // and 2 give ownPercent 75 and possPct 50.
                final short possPct = (short) (ownPercent - (short) (100 - ownPercent));
                final short attackBias = (short) ((short) matchStats[4 + ownSide] - (short) matchStats[2 + ownSide] / 2);
                int reportLine;
                // The line is chosen from three tests: attackBias above zero, possPct at -10 or
                // below, and the sign of goalDiff. This gives twelve outcomes, 0 to 11.
                if (attackBias <= 0) {
                    if (possPct <= -10) {
                        if (goalDiff < 0) {
                            reportLine = 4;
                        }
                        else if (goalDiff > 0) {
                            reportLine = 5;
                        }
                        else {
                            reportLine = 10;
                        }
                    }
                    else if (goalDiff < 0) {
                        reportLine = 1;
                    }
                    else if (goalDiff > 0) {
                        reportLine = 2;
                    }
                    else {
                        reportLine = 9;
                    }
                }
                else if (possPct <= -10) {
                    if (goalDiff < 0) {
                        reportLine = 7;
                    }
                    else if (goalDiff > 0) {
                        reportLine = 3;
                    }
                    else {
                        reportLine = 8;
                    }
                }
                else if (goalDiff < 0) {
                    reportLine = 0;
                }
                else if (goalDiff > 0) {
                    reportLine = 6;
                }
                else {
                    reportLine = 11;
                }
                queueMessage(6, 1, 110, reportLine, currentDate, (short) 0, (short) 0, (short) 0, (short) 0);
                if (currentEvent[5] != 0) {
                    // An extra event is queued only for a margin of 2 to 5 either way. event[6] is
                    // 1 when this side is behind and 0 when it is ahead.
                    switch (goalDiff) {
                        case -5:
                        case -4:
                        case -3:
                        case -2: {
                            final short[] event = new short[NODE_WIDTH];
                            event[0] = 1;
                            event[1] = currentDate;
                            event[3] = 5;
                            event[4] = 0;
                            event[5] = 150;
                            event[6] = 1;
                            event[7] = 1;
                            event[11] = 5;
                            enqueue(event, true);
                            break;
                        }
                        case 2:
                        case 3:
                        case 4:
                        case 5: {
                            final short[] event = new short[NODE_WIDTH];
                            event[0] = 1;
                            event[1] = currentDate;
                            event[3] = 5;
                            event[4] = 0;
                            event[5] = 150;
                            event[6] = 0;
                            event[7] = 1;
                            event[11] = 5;
                            enqueue(event, true);
                            break;
                        }
                    }
                }
                if (currentEvent[5] == 1) {
                    for (int i = 0; i < fixtureCounts[userLeague]; ++i) {
                        if (myFixtures[i][2] == currentDate) {
                            myFixtures[i][3] = matchStats[0];
                            myFixtures[i][4] = matchStats[1];
                            break;
                        }
                    }
                    updateTable(userLeague);
                }
                else if (currentEvent[5] == 0) {
                    final short[] entry = new short[5];
                    // If the side is in neither slot, the entry is pushed as all zeros.
                    if ((userClub == currentEvent[3] && userLeague == currentEvent[6]) || (userClub == currentEvent[4] && userLeague == currentEvent[7])) {
                        entry[0] = ownGoals;
                        entry[1] = otherGoals;
                        entry[2] = 0;
                        entry[3] = 0;
                        entry[4] = 3;
                    }
                    pushForm(entry);
                }
                else if (currentEvent[5] == 2) {
                    for (int i = 0; i < 5; ++i) {
                        if (myCupMatches[i][2] == currentDate) {
                            myCupMatches[i][3] = matchStats[0];
                            myCupMatches[i][4] = matchStats[1];
                            break;
                        }
                    }
                }
                if (currentEvent[3] == userClub && currentEvent[6] == userLeague && currentEvent[5] != 0) {
                    // With entry bytes 9 and 12 at 5 and 4, this adds 5*1000*4*60/100 = 12000.
                    Game.gateIncome += teamData[userLeague][18 + 61 * userClub + 9] * 1000 * teamData[userLeague][18 + 61 * userClub + 12] * 60 / 100;
                }
                if (currentEvent[5] == 1) {
                    if (goalDiff > 0) {
                        adjustRating(userLeague, userClub, 1);
                    }
                    else if (goalDiff < 0) {
                        adjustRating(userLeague, userClub, -1);
                    }
                }
                if (currentEvent[5] == 2) {
                    // The final is told by its date: cupStage already counts a won tie, so
                    // it reads 4 after a won semi-final as well.
                    if (currentDate != cupRoundDates[4]) {
                        if (goalDiff > 0) {
                            adjustRating(userLeague, userClub, 1);
                            // The prize is split into high and low 16-bit halves for the event.
                            // Difficulty 1 gives 1000000 = 0xF4240, which becomes 15 and 0x4240
                            // (16960).
                            final int prize = (Game.cupStage + 1) * 500000;
                            Game.openingFunds += prize;
                            queueMessage(9, 0, 26, 1, currentDate, (short) 7, (short) (prize >> 16), (short) prize, (short) 0);
                        }
                        else if (goalDiff < 0) {
                            adjustRating(userLeague, userClub, -1);
                        }
                    }
                    else if (currentDate == cupRoundDates[4]) {
                        if (goalDiff < 0) {
                            // A lost final draws line 2 or 3; a won final (below) draws 0 or 1.
                            queueMessage(9, 0, 32, (nextRandom() & 0xFF) % 2 + 2, currentDate, (short) 7, (short) 0, (short) 0, (short) 0);
                        }
                        else if (goalDiff > 0) {
                            final int decision = (nextRandom() & 0xFF) % 2;
                            final int prize = (Game.cupStage + 1) * 500000;
                            Game.openingFunds += prize;
                            queueMessage(9, 0, 32, decision, currentDate, (short) 7, (short) (prize >> 16), (short) prize, (short) 0);
                        }
                    }
                }
                // Each entry occupies 61 bytes after an 18-byte header and is indexed by userClub.
                // Byte +10 is the squad count, +11 (the formation) is passed to rowOfPosition, and
                // +13 starts the two-byte per-player pairs.
                final int teamOffset = 18 + 61 * userClub;
                for (int i = 0; i < teamData[userLeague][teamOffset + 10]; ++i) {
                    // Each squad entry adds byte 26 * 5000, because 100000*5/100 = 5000.
                    final int wage = playerStats[i][26] * 100000 * 5 / 100;
                    Game.wageExpense += wage;
                }
                matchPending = false;
                // update the status counters kept in bytes 29 and 30 of each squad entry
                for (int squadSizeOffset = 18 + 61 * userClub + 10, p = 0; p < teamData[userLeague][squadSizeOffset]; ++p) {
                    // Byte 30 keeps a kind in its low three bits (1 or 2) and a countdown in bits
                    // 3 to 5. Each pass lowers the countdown, and the byte is cleared at zero. For
                    // example, 0x1A (kind 2, count 3) becomes 0x12.
                    if ((playerStats[p][30] & 0x7) == 1) {
                        int countdown = (playerStats[p][30] >> 3 & 0x7);
                        --countdown;
                        if (countdown <= 0) {
                            playerStats[p][30] = 0;
                        }
                        else {
                            playerStats[p][30] = (byte) (((countdown & 0x7) << 3) | 0x1);
                        }
                    }
                    else if ((playerStats[p][30] & 0x7) == 2) {
                        int countdown = (byte) (playerStats[p][30] >> 3 & 0x7);
                        --countdown;
                        // When a kind-2 countdown runs out, byte 29 is cleared as well.
                        if (countdown <= 0) {
                            playerStats[p][30] = 0;
                            playerStats[p][29] = 0;
                        }
                        else {
                            playerStats[p][30] = (byte) (((countdown & 0x7) << 3) | 0x2);
                        }
                    }
                    // Byte 29 uses bits 0x4, 0x2 and 0x1 as flags and bits 3 to 5 as a counter.
                    // Flag 0x4 sets kind 2 with a count of 1 (0x8) when 0x2 is also set, or a
                    // count of 3 (0x18) otherwise.
                    if ((playerStats[p][29] & 0x4) != 0x0) {
                        if ((playerStats[p][29] & 0x2) != 0x0) {
                            playerStats[p][30] = 2;
                            playerStats[p][30] |= 0x8;
                            playerStats[p][29] = 0;
                        }
                        else {
                            playerStats[p][30] = 2;
                            playerStats[p][30] |= 0x18;
                            playerStats[p][29] = 0;
                        }
                    }
                    else if ((playerStats[p][29] & 0x1) != 0x0) {
                        int bookings = (playerStats[p][29] >> 3 & 0x7);
                        ++bookings;
                        // When the counter passes 5, it sets kind 2 with a count of 1, and the
                        // 0xFFFFFFC7 mask clears only bits 3 to 5 of byte 29.
                        if (bookings > 5) {
                            playerStats[p][30] = 2;
                            playerStats[p][30] |= 0x8;
                            playerStats[p][29] = (byte) (playerStats[p][29] & 0xFFFFFFC7);
                        }
                        else {
                            playerStats[p][29] = (byte) ((bookings & 0x7) << 3);
                        }
                    }
                }
                int addr = 18 + 61 * userClub;
                boolean found = false;
                // Scans indices 11..19 for the first entry with a zero kind in byte 30 and a
                // nonzero byte 23. If none qualifies, no starter is swapped.
                int j = 11;
                // first available substitute
                do {
                    if ((playerStats[j][30] & 0x7) == 0 && playerStats[j][23] != 0) {
                        found = true;
                    }
                    else {
                        ++j;
                    }
                } while (!found && j < 20);
                // swap each unavailable starter with an available substitute
                for (int i = 0; i < 11; ++i) {
                    if (found && (playerStats[i][30] & 0x7) != 0x0) {
                        // j starts at 11 and i stays below 11, so the two indices always differ;
                        // an XOR swap of a byte with itself would zero it. The two-byte entry at
                        // addr + 13 + 2*index is exchanged byte by byte.
                        teamData[userLeague][addr + 13 + (j << 1)] ^= teamData[userLeague][addr + 13 + (i << 1)];
                        teamData[userLeague][addr + 13 + (i << 1)] ^= teamData[userLeague][addr + 13 + (j << 1)];
                        teamData[userLeague][addr + 13 + (j << 1)] ^= teamData[userLeague][addr + 13 + (i << 1)];
                        teamData[userLeague][addr + 13 + (j << 1) + 1] ^= teamData[userLeague][addr + 13 + (i << 1) + 1];
                        teamData[userLeague][addr + 13 + (i << 1) + 1] ^= teamData[userLeague][addr + 13 + (j << 1) + 1];
                        teamData[userLeague][addr + 13 + (j << 1) + 1] ^= teamData[userLeague][addr + 13 + (i << 1) + 1];
                        // The playerStats rows are swapped in step with the teamData entries, so
                        // index i keeps naming the same player in both tables.
                        final byte[] temp = playerStats[i];
                        playerStats[i] = playerStats[j];
                        playerStats[j] = temp;
                        // Row j now holds the unavailable starter, so the next unavailable
                        // starter takes the next available substitute.
                        found = false;
                        while (!found && ++j < 20) found = (playerStats[j][30] & 0x7) == 0 && playerStats[j][23] != 0;
                    }
                }
                // styleIndex and the formation byte (+11) are taken back from
                // GameMenu.menuRecord[5] and [4] after the squad reshuffle.
                styleIndex = GameMenu.menuRecord[5];
                addr = 18 + 61 * userClub + 11;
                teamData[userLeague][addr] = GameMenu.menuRecord[4];
                break;
            }
            case 1: {
                // The seed is the millisecond clock truncated to int.
                randomSeed = (int)System.currentTimeMillis();
                computeRatingBonus();
                matchPeriod = -1;
                ballPosition = 0;
                ballTarget = 0;
                commentLine = 0;
                eventCursor = 0;
                activeSide = 0;
                commandCount = 0;
                blinkPhase = 0;
                matchKind = currentEvent[5];
                slotIndex = 0;
                substitutionLimit = 3;
                // matchKind 0 or 4 gives 5 slots, and any other value gives 3. Only that many
                // substitutedIds entries are reset to -1.
                if (matchKind == 0 || matchKind == 4) {
                    substitutionLimit = 5;
                }
                substitutionCount = 0;
                for (int i = 0; i < 20; ++i) {
                    matchStats[i] = 0;
                }
                for (int i = 0; i < substitutionLimit; ++i) {
                    substitutedIds[i] = -1;
                }
                final int slotOffset = 18 + 61 * userClub + 11;
                final byte formation = teamData[userLeague][slotOffset];
                for (int j = 0; j < 20; ++j) {
                    lineup[j][0] = (short) j;
                    if (j < 11) {
                        lineup[j][2] = (short) computeRating(playerStats[j], rowOfPosition(formation, j));
                        // Starters (indices 0..10) start at 600. Substitutes get -1, so phase 6
                        // skips them.
                        lineup[j][1] = 600;
                    }
                    else {
                        lineup[j][2] = -1;
                        lineup[j][1] = -1;
                    }
                    lineup[j][3] = (short) (playerStats[j][27] * 10);
                    final byte[] stats = playerStats[j];
                    final int group = rowOfPosition(formation, j);
                    int value = 0;
                    // The value is the mean of two stats scaled by 50, cut by a fraction when the
                    // slot's group falls outside the listed ones. For example, case 0 with stats
                    // 80 and 60 gives 3500, or 3062 when the group is not 0.
                    switch (positionGroupOf(stats)) {
                        case 0:
                            value = (stats[17] * 50 + stats[18] * 50) / 2;
                            if (group != 0) {
                                value = value * 7 / 8;
                            }
                            break;
                        case 1:
                            value = (stats[22] * 50 + stats[19] * 50) / 2;
                            if (group == 0) {
                                value = value * 5 / 6;
                            }
                            else if (group == 4 || group == 5 || group == 6) {
                                value = (value << 1) / 3;
                            }
                            else if (group == 7 || group == 8 || group == 9) {
                                value = (value << 1) / 3;
                            }
                            break;
                        case 2:
                            value = (stats[22] * 50 + stats[19] * 50) / 2;
                            if (group == 0) {
                                value = value * 5 / 6;
                            }
                            else if (group == 1 || group == 2 || group == 3) {
                                value = value * 5 / 6;
                            }
                            else if (group == 7 || group == 8 || group == 9) {
                                value = value * 5 / 6;
                            }
                            break;
                        case 3:
                            value = (stats[22] * 50 + stats[16] * 50) / 2;
                            if (group == 0) {
                                value = value * 5 / 6;
                            }
                            else if (group == 1 || group == 2 || group == 3) {
                                value = value * 3 / 4;
                            }
                            else if (group == 4 || group == 5 || group == 6) {
                                value = value * 3 / 4;
                            }
                            break;
                        default:
                            break;
                    }
                    lineup[j][4] = (short) value;
                }
                homeLeague = (byte) currentEvent[6];
                homeClub = (byte) currentEvent[3];
                awayLeague = (byte) currentEvent[7];
                awayClub = (byte) currentEvent[4];
                // Loads the other side's data into opponentStats: the away entry when this side is
                // home, otherwise the home entry.
                if (homeClub == userClub && homeLeague == userLeague) {
                    loadSlotData(Game.opponentStats, Game.teamData, awayLeague, awayClub);
                }
                else {
                    loadSlotData(Game.opponentStats, Game.teamData, homeLeague, homeClub);
                }
                // The other side comes to each match without the cards of the last opponent.
                for (int i = 0; i < 20; ++i) {
                    opponentStats[i][29] = 0;
                    opponentStats[i][30] = 0;
                }
                final byte homeKit = Game.teamData[homeLeague][18 + homeClub * 61 + 8];
                final byte awayKit = Game.teamData[awayLeague][18 + awayClub * 61 + 8];
                // Byte +8 packs two 4-bit values. The tests try pairings in order until the
                // primary and secondary values differ.
                if ((homeKit & 0xF) != (awayKit >> 4 & 0xF)) {
                    homeColor = (byte) (homeKit & 0xF);
                    awayColor = (byte) (awayKit >> 4 & 0xF);
                }
                else if ((homeKit & 0xF) != (awayKit & 0xF)) {
                    homeColor = (byte) (homeKit & 0xF);
                    awayColor = (byte) (awayKit & 0xF);
                }
                else if ((homeKit >> 4 & 0xF) != (awayKit & 0xF)) {
                    homeColor = (byte) (homeKit >> 4 & 0xF);
                    awayColor = (byte) (awayKit & 0xF);
                }
                else if ((homeKit >> 4 & 0xF) != (homeKit >> 4 & 0xF)) {
                    homeColor = (byte) (homeKit >> 4 & 0xF);
                    awayColor = (byte) (awayKit >> 4 & 0xF);
                }
                else {
                    // awayColor starts at 0 and ends as 0 or 1, whichever differs from
                    // homeColor.
                    homeColor = (byte) (homeKit & 0xF);
                    awayColor = 0;
                    while (homeColor == awayColor) {
                        ++awayColor;
                    }
                }
                enterState(1);
                break;
            }
        }
    }

    public static void advanceFrame(long currentTime) {
        switch (gamePhase) {
            case 1: {
                if (GameMenu.currentPage == 26) {
                    long tick = System.currentTimeMillis();
                    long eventDelay = eventDelays[GameMenu.menuRecord[3]];
                    long stepDelay = minuteDelays[GameMenu.menuRecord[3]];
                    // The 4 and 8 effects below lengthen the wait before the next entry to 2000
                    // ms.
                    if ((eventFlags & 0xC) != 0) {
                        eventDelay = 2000L;
                    }
                    // Team records hold 61-byte entries starting at offset 18. Byte 11 of the entry
                    // picks how chooseSlot maps indexes for side 0, and awayFormation does the same
                    // for side 1.
                    homeFormation = teamData[homeLeague][18 + 61 * homeClub + 11];
                    awayFormation = teamData[awayLeague][18 + 61 * awayClub + 11];
                    // ease the ball timer towards its target
                    int diff = ballTarget - ballPosition;
                    if (diff < 0) {
                        diff -= 4;
                    } else {
                        diff += 4;
                    }
                    ballPosition += diff >> 3;
                    switch (currentState) {
                        case 2:
                            if (tick - lastEventTime > eventDelay) {
                                boolean entryRead = false;
                                // each scripted entry takes 8 shorts after a 3-short header
                                if (eventCursor < eventBuffer[0] && periodEvents[3 + (eventCursor << 3)] == periodMinute) {
                                    commentLine = periodEvents[3 + ((eventCursor << 3) + 1)];
                                    ballTarget = periodEvents[3 + ((eventCursor << 3) + 2)];
                                    // Short 3 becomes the high half and short 4 the low half. The
                                    // & 0xFFFF stops the low short's sign from filling the high
                                    // half. Example: 0x0020 and 0x8004 give 0x00208004. If short 3
                                    // has its top bit set, eventFlags turns negative and the
                                    // eventFlags > 0 test skips every effect of that entry.
                                    eventFlags = (periodEvents[3 + ((eventCursor << 3) + 3)] & 65535) << 16 | (periodEvents[3 + ((eventCursor << 3) + 4)]) & 0xFFFF;
                                    activeSide = (byte) (periodEvents[3 + ((eventCursor << 3) + 6)]);
                                    eventPayload = periodEvents[3 + ((eventCursor << 3) + 5)];
                                    packedValue = periodEvents[3 + ((eventCursor << 3) + 7)];
                                    ++eventCursor;
                                    entryRead = true;
                                }
                                if (entryRead) {
                                    // The page is reopened for every applied entry, even one whose
                                    // eventFlags is zero.
                                    GameMenu.openPage(GameMenu.currentPage, false);
                                    if (eventFlags > 0) {
                                        int[] effects = {eventFlags};
                                        // The payload's low byte is the acting side's index and
                                        // its high byte the other side's. Each index is mapped
                                        // with that side's own value from byte 11.
                                        int slot = chooseSlot(eventPayload & 255, activeSide, activeSide == 0 ? homeFormation : awayFormation);
                                        int opponentSlot = chooseSlot((eventPayload >> 8) & 255, activeSide ^ 1, (activeSide ^ 1) == 0 ? homeFormation : awayFormation);
                                        if ((effects[0] & 2) != 0) enterState(0);
                                        if ((effects[0] & 4) != 0) {
                                            // matchStats[0] and [1] are the per-side tallies
                                            // copied to GameMenu.values[220] and [221] at the end
                                            // of this mode.
                                            matchStats[0] = (byte) (matchStats[0] + 1);
                                            int side = 0;
                                            // On difficulty 1 the boost goes only to side 0.
                                            // Otherwise it goes only when the acting side is the
                                            // entry the user runs (userLeague, userClub).
                                            if (quickMatch == 1) {
                                                if (activeSide == 0) {
                                                    // Both columns rise by 150 and are capped at 1000.
                                                    // Example: 900 becomes 1000.
                                                    lineup[slot][2] += 150;
                                                    lineup[slot][1] += 150;
                                                    if (lineup[slot][2] > 1000) lineup[slot][2] = 1000;
                                                    if (lineup[slot][1] > 1000) lineup[slot][1] = 1000;
                                                }
                                            } else {
                                                if ((homeClub == userClub && homeLeague == userLeague && activeSide == 0) || (awayClub == userClub && awayLeague == userLeague && activeSide == 1)) {
                                                    lineup[slot][2] += 150;
                                                    lineup[slot][1] += 150;
                                                    if (lineup[slot][2] > 1000) lineup[slot][2] = 1000;
                                                    if (lineup[slot][1] > 1000) lineup[slot][1] = 1000;
                                                }
                                            }
                                            short playerId;
                                            // Bit 2097152 decides who is credited. When clear, the
                                            // home record's player at slot is credited to side 0.
                                            // When set, the away record's player at opponentSlot
                                            // is credited to side 1.
                                            if (!((effects[0] & 2097152) != 0)) {
                                                int base = 18 + homeClub * 61 + 13;
                                                // Player ids are big-endian pairs at entry offset 13
                                                // + 2 * slot. Example: 0x01, 0x2C give 300. The
                                                // short cast turns ids above 32767 negative.
                                                playerId = (short) ((teamData[homeLeague][base + (slot << 1)] & 255) << 8
                                                        | teamData[homeLeague][base + (slot << 1) + 1] & 255);
                                            } else {
                                                side = 1;
                                                int base = 18 + awayClub * 61 + 13;
                                                playerId = (short) ((teamData[awayLeague][base + (opponentSlot << 1)] & 255) << 8
                                                        | teamData[awayLeague][base + (opponentSlot << 1) + 1] & 255);
                                            }
                                            addCommand(
                                                    0,
                                                    playerId,
                                                    side,
                                                    periodStart + periodMinute);
                                        }
                                        if ((effects[0] & 8) != 0) {
                                            matchStats[1] = (byte) (matchStats[1] + 1);
                                            int side = 1;
                                            if (quickMatch == 1) {
                                                if (activeSide == 1) {
                                                    lineup[slot][2] += 150;
                                                    lineup[slot][1] += 150;
                                                    if (lineup[slot][2] > 1000) lineup[slot][2] = 1000;
                                                    if (lineup[slot][1] > 1000) lineup[slot][1] = 1000;
                                                }
                                            } else {
                                                if ((homeClub == userClub && homeLeague == userLeague && activeSide == 0)
                                                        || (awayClub == userClub && awayLeague == userLeague && activeSide == 1)) {
                                                    lineup[slot][2] += 150;
                                                    lineup[slot][1] += 150;
                                                    if (lineup[slot][2] > 1000) lineup[slot][2] = 1000;
                                                    if (lineup[slot][1] > 1000) lineup[slot][1] = 1000;
                                                }
                                            }
                                            short playerId;
                                            if ((effects[0] & 2097152) == 0) {
                                                int base = 18 + awayClub * 61 + 13;
                                                playerId = (short) ((teamData[awayLeague][base + (slot << 1)] & 255) << 8
                                                        | teamData[awayLeague][base + (slot << 1) + 1] & 255);
                                            } else {
                                                side = 0;
                                                int base = 18 + homeClub * 61 + 13;
                                                playerId = (short) ((teamData[homeLeague][base + (opponentSlot << 1)] & 255) << 8
                                                        | teamData[homeLeague][base + (opponentSlot << 1) + 1] & 255);
                                            }
                                            addCommand(
                                                    0,
                                                    playerId,
                                                    side,
                                                    periodStart + periodMinute);
                                        }
                                        // matchStats from index 2 up holds pairs indexed base +
                                        // side. Effects counted for the opponent use activeSide ^
                                        // 1.
                                        if ((effects[0] & 8192) != 0) matchStats[2 + activeSide]++;
                                        if ((effects[0] & 2048) != 0) matchStats[4 + activeSide]++;
                                        if ((effects[0] & 32768) != 0) {
                                            queueSound(0);
                                            matchStats[18 + (activeSide ^ 1)]++;
                                        }
                                        if ((effects[0] & 512) != 0) matchStats[8 + (activeSide ^ 1)]++;
                                        if ((effects[0] & 65536) != 0) {
                                            // foulerSlot is read by the 131072 and 262144
                                            // effects below. This branch runs before them, so an
                                            // entry with both bits targets this opponent slot.
                                            // Without 65536, they reuse whatever slot an earlier
                                            // entry or key action stored.
                                            foulerSlot = opponentSlot;
                                            GameMenu.redrawFrames = 1;
                                        }
                                        if ((effects[0] & 131072) != 0) {
                                            if (quickMatch == 1) {
                                                if (activeSide == 1) {
                                                    lineup[slot][2] -= 150;
                                                    lineup[slot][1] -= 150;
                                                    if (lineup[slot][2] < 400) lineup[slot][2] = 400;
                                                    if (lineup[slot][1] < 400) lineup[slot][1] = 400;
                                                }
                                            } else {
                                                // Here the entry on the side opposite activeSide
                                                // loses 150 in both columns, floored at 400.
                                                if ((homeClub == userClub && homeLeague == userLeague && (activeSide ^ 1) == 0) || (awayClub == userClub && awayLeague == userLeague && (activeSide ^ 1) == 1)) {
                                                    lineup[slot][2] -= 150;
                                                    lineup[slot][1] -= 150;
                                                    if (lineup[slot][2] < 400) lineup[slot][2] = 400;
                                                    if (lineup[slot][1] < 400) lineup[slot][1] = 400;
                                                }
                                            }
                                            byte side;
                                            byte team, member;
                                            if ((side = (byte) (activeSide ^ 1)) == 0) {
                                                team = homeLeague;
                                                member = homeClub;
                                            } else {
                                                team = awayLeague;
                                                member = awayClub;
                                            }

                                            // Byte 29 bit 1 marks a first strike. A second strike
                                            // replaces byte 29 with 4, sets byte 30 to 3 and
                                            // queues command 2. A first strike only sets the bit
                                            // and queues command 1.
                                            if ((getTeamTable(side)[foulerSlot][29] & 1) != 0) {
                                                getTeamTable(side)[foulerSlot][29] = 4;
                                                getTeamTable(side)[foulerSlot][30] = 3;
                                                addCommand(
                                                        2,
                                                        getPlayerIndex(team, member, foulerSlot),
                                                        side,
                                                        periodStart + periodMinute);
                                            } else {
                                                getTeamTable(side)[foulerSlot][29] |= 1;
                                                addCommand(1, getPlayerIndex(team, member, foulerSlot), side, periodStart + periodMinute);
                                            }
                                        }
                                        if ((effects[0] & 262144) != 0) {
                                            byte side;
                                            byte team, member;
                                            if ((side = (byte) (activeSide ^ 1)) == 0) {
                                                team = homeLeague;
                                                member = homeClub;
                                            } else {
                                                team = awayLeague;
                                                member = awayClub;
                                            }
                                            // Goes straight to the command-2 state. OR-ing 4 keeps
                                            // any bit-1 mark already in byte 29.
                                            getTeamTable(side)[foulerSlot][29] |= 4;
                                            getTeamTable(side)[foulerSlot][30] = 3;
                                            addCommand(2, getPlayerIndex(team, member, foulerSlot), side, periodStart + periodMinute);
                                        }
                                        if ((effects[0] & 16384) != 0) {
                                            queueSound(0);
                                            matchStats[6 + (activeSide ^ 1)]++;
                                        }
                                        if ((effects[0] & 4096) != 0) matchStats[10 + activeSide]++;
                                        if ((effects[0] & 524288) != 0) clearAssignments();
                                        // Low byte goes to homeTaker and high byte to awayTaker.
                                        // Example: 0x0203 gives homeTaker 3 and awayTaker 2.
                                        if ((effects[0] & 1048576) != 0) {
                                            homeTaker = (byte) packedValue;
                                            awayTaker = (byte) (packedValue >> 8);
                                        }
                                    }
                                    lastEventTime = tick;
                                    GameMenu.redrawFrames = 1;
                                } else {
                                    // Reached only when no entry matches periodMinute. The script
                                    // clock moves one step per stepDelay ms, so every entry for
                                    // a step plays out, one per eventDelay, before the step
                                    // advances.
                                    if (tick - lastStepTime > stepDelay) {
                                        // Each step is counted in one of three ballPosition bands
                                        // (below 33, below 66, the rest) for the acting side.
                                        if (ballPosition < 33) matchStats[12 + activeSide]++;
                                        else if (ballPosition < 66) matchStats[14 + activeSide]++;
                                        else matchStats[16 + activeSide]++;
                                        int i = 0;
                                        while (i < 11) {
                                            // Eases column 1 a ninetieth of the way toward column
                                            // 2 in 8.8 fixed point. Example: 500 and 1000 give
                                            // (128000 + 1422) >> 8 = 505. Column 3 drops by 2 per
                                            // step with no floor, and only the first 11 rows
                                            // change.
                                            lineup[i][1] = (short) ((lineup[i][1] << 8) + (lineup[i][2] - lineup[i][1] << 8) / 90 >> 8);
                                            lineup[i][3] -= 2;
                                            ++i;
                                        }
                                        periodMinute++;
                                        lastStepTime = tick;
                                        GameMenu.redrawFrames = 1;
                                    }
                                }
                            }
                            // While bit 256 is set, blinkPhase flips every 300 ms. Otherwise it is
                            // held at 0.
                            if ((eventFlags & 256) != 0) {
                                if (tick - lastBlinkTime > 300L) {
                                    blinkPhase = (byte) (blinkPhase ^ 1);
                                    lastBlinkTime = tick;
                                }
                            } else blinkPhase = 0;
                            GameMenu.values[167] = periodStart + periodMinute;
                            break;
                        default:
                            break;
                    }
                }
                // Copied on every mode-1 tick, even when page 26 is not open.
                GameMenu.values[220] = matchStats[0];
                GameMenu.values[221] = matchStats[1];
                break;
            }
            case 2: {
                // handle the events queued for the current date; rescan after each one that ends the day
                while (true) {
                    boolean done = false;
                    int i = 0;
                    // Every one of the LIMIT slots is scanned. node[0] is the type and node[1] the
                    // date, and only nodes dated currentDate are handled.
                    while (i < LIMIT) {
                        final short[] node;
                        if ((node = calendarNodes[i]) == null || node[1] != currentDate) {
                            ++i;
                            continue;
                        }
                        int result;
                        switch (node[0]) {
                            case 1: {
                                GameMenu.messageBlinkTime = (GameMenu.messageTime = System.currentTimeMillis());
                                vibrate();
                                // inbox is a ring of the last 20 type-1 nodes. It holds the
                                // queued array itself, which stays reachable after its queue slot
                                // is nulled.
                                inboxHead = (byte) (inboxHead % 20);
                                inbox[inboxHead] = node;
                                ++inboxHead;
                                GameMenu.updateMarkState();
                                // Shared rule for every handled node: it ends the day only when
                                // node[2] is not 1 and no fast-forward is running (forcedResult 0).
                                // During fast-forward, every node for the date is consumed in one
                                // scan.
                                result = node[2] != 1 && forcedResult == 0 ? 1 : 2;
                                break;
                            }
                            case 2:
                                matchPending = true;
                                for (int k = 0; k < 8; ++k) currentEvent[k] = node[k];
                                // The bench rows change only when short 5 is zero during
                                // fast-forward. Then the first row that compareDates rates 1
                                // against currentDate gets two values in 0..2. The mask keeps the
                                // remainder non-negative.
                                if (currentEvent[5] != 0 || forcedResult == 0) {
                                    result = node[2] != 1 && forcedResult == 0 ? 1 : 2;
                                    break;
                                }
                                for (int k = 0; k < 3; ++k) {
                                    if (compareDates(friendlies[k][2], currentDate) != 1) continue;
                                    friendlies[k][3] = (short) ((nextRandom() & 65535) % 3);
                                    friendlies[k][4] = (short) ((nextRandom() & 65535) % 3);
                                    break;
                                }
                                result = node[2] != 1 && forcedResult == 0 ? 1 : 2;
                                break;
                            case 3: {
                                int owner;
                                byte levelGap;
                                // findPlayerLocation returns -1 when not found, giving a zero gap.
                                // Otherwise it returns a team index in the low byte and an entry
                                // index in the high byte. The gap is the difference of the two
                                // entries' byte 12.
                                if ((owner = findPlayerLocation(node[3])) != -1) {
                                    levelGap = (byte) (teamData[owner & 255][18 + (owner >> 8 & 255) * 61 + 12] - teamData[node[5]][18 + node[4] * 61 + 12]);
                                } else levelGap = 0;
                                decodePlayer(node[3], playerRecord);
                                // Threshold example: byte 26 of 5, gap 2 and random 1 give 8. A
                                // node[6] from 8 up to balance is then accepted unless the
                                // acceptAllBids or refuseAllBids flags decide first.
                                int k = playerRecord[26] + levelGap + (nextRandom() & 255) % 4;
                                if (k < 1) k = 1;
                                // Outcome codes: 4 means no free slot, 0 accepted, 1 refused.
                                // Acceptance adds node[6] * 1000000 to transferExpense and takes
                                // it from balance.
                                if (!hasFreeSlot(userLeague, userClub)) k = 4;
                                else if (acceptAllBids) {
                                    k = 0;
                                    signPlayer(node[3]);
                                } else if (!refuseAllBids && node[6] >= k && node[6] * 1000000 <= balance) {
                                    k = 0;
                                    signPlayer(node[3]);
                                    transferExpense += node[6] * 1000000;
                                    // a second bid settled today is checked against what is left
                                    balance -= node[6] * 1000000;
                                } else k = 1;
                                queueMessage(1, 0, 148, k, currentDate, (short) 1, node[3], (short) ((node[5] & 255) << 8 | node[4] & 255), node[6]);
                                // XOR, so a second such node for the same id clears bit 2 again.
                                playerFlags[node[3]][0] = (byte) (playerFlags[node[3]][0] ^ 2);
                                result = node[2] != 1 && forcedResult == 0 ? 1 : 2;
                                break;
                            }
                            case 5:
                                prepareRound(node[5], node[4]);
                                result = node[2] != 1 && forcedResult == 0 ? 1 : 2;
                                break;
                            case 6:
                                if (node[4] == (short) userLeague && forcedResult == 0) {
                                    result = 0;
                                    break;
                                }
                                prepareRound(node[4], node[1]);
                                simulateRound(node[4], false);
                                simulateRound(node[4], true);
                                updateTable(node[4]);
                                result = node[2] != 1 && forcedResult == 0 ? 1 : 2;
                                break;
                            case 7: {
                                // Ends any fast-forward and restores the 500 ms day length.
                                forcedResult = 0;
                                dayLength = 500;
                                matchPending = false;
                                seasonHistory[seasonIndex][0] = (byte) (currentRank() - 1);
                                seasonHistory[seasonIndex][1] = (byte) cupStage;
                                final byte clubCount = teamData[userLeague][16];
                                int k;
                                if (((teamData[userLeague][17]) & 15) == 0) {
                                    // Reward example: byte 16 of 20, rank 1, ratingBounds value 3
                                    // and low nibble 0 give 20 * 3 * 4000 = 240000. A nonzero
                                    // nibble halves the multiplier.
                                    k = (clubCount + 1 - currentRank()) * ratingBounds[userLeague][0] * 4000;
                                } else {
                                    k = (clubCount + 1 - currentRank()) * ratingBounds[userLeague][0] * 2000;
                                }
                                openingFunds += k;
                                // The reward is passed as high and low shorts. k is then reused
                                // for the date of the type-10 node queued below.
                                queueMessage(7, 0, 26, 0, currentDate, (short) 7, (short) (k >> 16), (short) k, (short) currentRank());
                                k = (short) (21728 + (currentDate & 31));
                                seasonEndDate = (short) (20672 + ((currentDate & 31) + 1));
                                short[] nNode;
                                (nNode = new short[3])[0] = 10;
                                nNode[1] = (short) k;
                                enqueue(nNode, false);
                                result = node[2] != 1 && forcedResult == 0 ? 1 : 2;
                                break;
                            }
                            case 8: {
                                final byte ownLevel = teamData[userLeague][(18) + userClub * 61 + 12];
                                short slot;
                                short team;
                                byte squadSize;
                                // Draws until the entry is not the user's own, has byte 10 other
                                // than 20, and has byte 12 above the user's level minus 5. At
                                // least one such entry must exist.
                                do {
                                    team = (short) ((nextRandom() & 255) % leagueCount);
                                    slot = (short) ((nextRandom() & 255) % teamData[team][16]);
                                    squadSize = teamData[team][(18) + slot * 61 + 10];
                                } while ((ownLevel >= teamData[team][(18) + slot * 61 + 12] + 5)
                                        || (team == userLeague && slot == userClub)
                                        || (squadSize == 20));
                                short[] players = new short[20];
                                short count = 0;
                                int base = 18 + userClub * 61 + 13;
                                for (int n = 0; n < 20; ++n) {
                                    int addr1 = (18 + userClub * 61 + 13) + (n << 1);
                                    short id;
                                    // 0xFFFF marks an empty roster pair. Only players whose
                                    // playerFlags bit 1 is set are candidates.
                                    if (((id = (short) ((teamData[userLeague][addr1] & 255) << 8 | teamData[userLeague][addr1 + 1] & 255)) & 65535) != 65535
                                            && (playerFlags[id][0] & 1) == 1) {
                                        players[count] = (short) ((teamData[userLeague][base + (n << 1)] & 255) << 8 | teamData[userLeague][base + (n << 1) + 1] & 255);
                                        ++count;
                                    }
                                }
                                short flag;
                                // With no candidate, or 17 or fewer in byte 10, node[2] becomes 1,
                                // so the node is removed without ending the day.
                                if (count == 0 || teamData[userLeague][18 + 61 * userClub + 10] <= 17) {
                                    flag = 1;
                                } else {
                                    final short playerId = players[(nextRandom() & 65535) % count];
                                    playerRecord = decodePlayer(playerId, playerRecord);
                                    final byte premium = (byte) ((nextRandom() & 255) % 60);
                                    // Scales byte 26 by 100..159 percent in 16.16 fixed point.
                                    // Example: 40 with premium 30 gives 52 in the high half. The
                                    // largest product, 127 * 159 << 16, still fits in an int.
                                    final int big = (playerRecord[26] * (premium + 100)) << 16;
                                    final int value = big / 100;
                                    queueMessage(2, 0, 155, 0, currentDate, (short) 2, playerId, (short) ((team & 255) << 8 | slot & 255), (short) (((value >> 16) & 255) << 8 | 11));
                                    flag = 0;
                                }
                                node[2] = flag;
                                // Reschedules itself 0 to 13 days ahead, so offers keep recurring.
                                int days = ((nextRandom() & 255) % 14);
                                short date = addDays(currentDate, days);
                                short[] nNode;
                                (nNode = new short[3])[0] = 8;
                                nNode[1] = date;
                                nNode[2] = 0;
                                enqueue(nNode, false);
                                result = node[2] != 1 && forcedResult == 0 ? 1 : 2;
                                break;
                            }
                            case 9: {
                                boolean found = false;
                                // The form message (kind 150) is queued only while some type-2
                                // node (a user match) is queued.
                                if (calendarNodes != null) {
                                    for (int n = 0; n < LIMIT; ++n) {
                                        if (calendarNodes[n] != null && calendarNodes[n][0] == 2) {
                                            found = true;
                                            break;
                                        }
                                    }
                                }
                                if (found) {
                                    int formScore = 0;
                                    int row = 0;
                                    while (row < 5) {
                                        int delta;
                                        // The inner else pairs with the delta test. Rows with
                                        // column 4 equal to -1 are skipped, and formScore stays
                                        // within -5..5.
                                        if (recentResults[row][4] != -1) if ((delta = recentResults[row][0] - recentResults[row][1]) > 0) ++formScore;
                                        else if (delta < 0) --formScore;
                                        ++row;
                                    }
                                    final short[] message;
                                    (message = new short[NODE_WIDTH])[0] = 1;
                                    message[1] = currentDate;
                                    message[3] = 5;
                                    message[4] = 0;
                                    message[5] = 150;
                                    message[7] = 1;
                                    message[11] = 5;
                                    switch (formScore) {
                                        case -3:
                                        case -2:
                                            message[6] = 6;
                                            break;
                                        case -5:
                                        case -4:
                                            message[6] = 7;
                                            break;
                                        case 5:
                                            message[6] = 2;
                                            break;
                                        case 2:
                                        case 3:
                                            message[6] = 4;
                                            break;
                                        case 4:
                                            message[6] = 3;
                                            break;
                                        default:
                                            message[6] = 5;
                                            break;
                                    }
                                    enqueue(message, true);
                                }
                                int k = ((nextRandom() & 255) % 3);
                                // Recurs after 7, 14 or 21 days.
                                short date = addDays(currentDate, (k + 1) * 7);
                                short[] nNode;
                                (nNode = new short[3])[0] = 9;
                                nNode[1] = date;
                                nNode[2] = 0;
                                enqueue(nNode, false);
                                result = node[2] != 1 && forcedResult == 0 ? 1 : 2;
                                break;
                            }
                            case 10:
                                if (seasonVerdict() != 2) {
                                    GameMenu.openPage(37, false);
                                    GameMenu.redrawFrames = 1;
                                } else {
                                    ++seasonIndex;
                                    int swapped = 0;
                                    final byte[] firstSlots = new byte[3];
                                    final byte[] secondSlots = new byte[3];
                                    // Assumes an even leagueCount, since j + 1 is read. Paired
                                    // teams share the high nibble of byte 17.
                                    for (int j = 0; j < leagueCount; j += 2) {
                                        if ((byte) (teamData[j][17] >> 4) == (byte) (teamData[j + 1][17] >> 4)) {
                                            byte first = (byte) j;
                                            byte second = (byte) (j + 1);
                                            int k = teamData[first][16];
                                            int len = 0;
                                            // The first team's last three linked entries are
                                            // swapped with the second team's first three.
                                            for (k -= 3; len < 3; ++k, ++len) firstSlots[len] = (byte) standings[first][k][0];
                                            for (int m = 0; m < 3; m++) {
                                                secondSlots[m] = (byte) standings[second][m][0];
                                            }
                                            // swap the 61-byte records of the paired entries
                                            for (int m = 0; m < 3; m++) {
                                                int secondAddr = 18 + 61 * secondSlots[m];
                                                int firstAddr = 18 + 61 * firstSlots[m];
                                                // The user's position is checked before the copy, so
                                                // the user follows the record to its new team and
                                                // slot.
                                                if (secondSlots[m] == userClub && second == userLeague) {
                                                    userLeague = first;
                                                    userClub = firstSlots[m];
                                                    swapped = 2;
                                                } else if (firstSlots[m] == userClub && first == userLeague) {
                                                    userLeague = second;
                                                    userClub = secondSlots[m];
                                                    swapped = 1;
                                                }
                                                byte[] temp = new byte[61];
                                                System.arraycopy(teamData[first], firstAddr, temp, 0, 61);
                                                System.arraycopy(teamData[second], secondAddr, teamData[first], firstAddr, 61);
                                                System.arraycopy(temp, 0, teamData[second], secondAddr, 61);
                                                swaps[swapCount][0] = first;
                                                swaps[swapCount][1] = firstSlots[m];
                                                swaps[swapCount][2] = second;
                                                swaps[swapCount][3] = secondSlots[m];
                                                // Each swap appends a row to swaps. swapCount
                                                // grows by three per swapped pair and is not reset
                                                // here.
                                                swapCount++;
                                            }
                                        }
                                    }
                                    // Event 17 is queued when the user moved to the second team,
                                    // 18 when moved to the first.
                                    if (swapped == 1) queueMessage(5, 0, 17, 0, currentDate, (short) 0, (short) 0, (short) 0, (short) 0);
                                    else if (swapped == 2) queueMessage(5, 0, 18, 0, currentDate, (short) 0, (short) 0, (short) 0, (short) 0);
                                    setupSeason((short) ((byte) (7 + seasonIndex) + 21728), false);
                                }
                                result = node[2] != 1 && forcedResult == 0 ? 1 : 2;
                                break;
                            case 11:
                                if (!isScheduled(userClub, userLeague, cupRound) || forcedResult != 0) {
                                    // Fast-forward refreshes with 0 as the last argument and
                                    // otherwise with 1. cupRound is incremented before
                                    // drawCupRound reads it.
                                    if (forcedResult != 0) {
                                        refreshRecords(0, false, 0);
                                        refreshRecords(0, true, 0);
                                    } else {
                                        refreshRecords(0, false, 1);
                                        refreshRecords(0, true, 1);
                                    }
                                    drawCupRound(++cupRound);
                                }
                                result = node[2] != 1 && forcedResult == 0 ? 1 : 2;
                                break;
                            case 13: {
                                node[2] = 0;
                                final short date = node[1];
                                int points = 0;
                                for (int k = 0; k < 5; k++) {
                                    final short[] form = recentResults[k];
                                    // Three points for a win and one for a draw across five rows,
                                    // at most 15. Example: three wins and a draw make 10, which
                                    // queues event 146.
                                    if (form[0] > form[1]) points += 3;
                                    else if (form[0] == form[1]) points += 1;
                                }
                                if (points > 9) queueMessage(5, 0, 146, 0, date, (short) 0, (short) 0, (short) 0, (short) 0);
                                result = node[2] != 1 && forcedResult == 0 ? 1 : 2;
                                break;
                            }
                            default:
                                result = 0;
                                break;
                        }
                        // 0 leaves the node queued. 1 removes it, stops this scan and enters phase
                        // 3 before rescanning. 2 removes it and keeps scanning. A kept node is
                        // never matched again once currentDate moves past its date.
                        if (result == 1) {
                            calendarNodes[i] = null;
                            done = true;
                            break;
                        }
                        if (result == 2) {
                            calendarNodes[i] = null;
                        }
                        ++i;
                    }
                    if (!done) break;
                    enterPhase(3);
                }
                // gamePhase is rechecked because the scan above can change it. A day passes after
                // dayLength ms: 500 normally, 10 in fast-forward.
                if (gamePhase == 2 && currentTime - lastTickTime > dayLength) {
                    currentDate = addDays(currentDate, 1);
                    lastTickTime = System.currentTimeMillis();
                    GameMenu.loadDateState();
                    for (int n = 0; n < teamData[userLeague][18 + userClub * 61 + 10]; n++) {
                        byte age = playerStats[n][25];
                        // Column 27 recovers by 4 when column 25 is under 30 and by 3 otherwise,
                        // capped at 100. Example: 98 becomes 100.
                        byte diff = age < 30 ? (byte) 4 : (byte) 3;
                        playerStats[n][27] = (byte) (playerStats[n][27] + diff);
                        if (playerStats[n][27] > 100) {
                            playerStats[n][27] = 100;
                        }
                    }
                }
                break;
            }
            case 3:
                if (dirtyFlag) {
                    saveGame();
                    dirtyFlag = false;
                }
                break;
            case 6:
                // Stays in mode 6 only while matchKind is 1.
                if (matchKind != 1) enterPhase(3);
                break;
            default:
                break;
        }

        if (gamePhase == 1) {
            // ownSide is the tally index of the user's side. It is 1 when the current event's
            // columns 4 and 7 name the user's entry.
            int ownSide = 0, otherSide = 1;
            if (currentEvent[4] == (short) userClub && currentEvent[7] == (short) userLeague) {
                ownSide = 1;
                otherSide = 0;
            }
            // Flags 0 to 2 force a result (3-0 to the user, 0-3, or 1-1), settle both sides and
            // leave for phase 6. Each flag is cleared once used.
            if (cheatUnlocked[0]) {
                matchStats[ownSide] = 3;
                matchStats[otherSide] = 0;
                cheatUnlocked[0] = false;
                settlePeriod(0);
                settlePeriod(1);
                enterPhase(6);
                GameMenu.openPage(5, false);
            }
            if (cheatUnlocked[1]) {
                matchStats[ownSide] = 0;
                matchStats[otherSide] = 3;
                cheatUnlocked[1] = false;
                settlePeriod(0);
                settlePeriod(1);
                enterPhase(6);
                GameMenu.openPage(5, false);
            }
            if (cheatUnlocked[2]) {
                matchStats[ownSide] = 1;
                matchStats[otherSide] = 1;
                cheatUnlocked[2] = false;
                settlePeriod(0);
                settlePeriod(1);
                enterPhase(6);
                GameMenu.openPage(5, false);
            }
            if (cheatUnlocked[5]) {
                startMove(512);
                cheatUnlocked[5] = false;
            }
            if (cheatUnlocked[6]) {
                // foulerSlot is set again after startMove, so it holds this slot afterwards
                // whatever the call does to it.
                int slot = foulerSlot = chooseSlot((eventPayload >> 8) & 255, (activeSide ^ 1), (activeSide ^ 1) == 0 ? homeFormation : awayFormation);
                startMove(1024);
                foulerSlot = slot;
                cheatUnlocked[6] = false;
            }
            if (cheatUnlocked[7]) {
                startMove(1024);
                cheatUnlocked[7] = false;
            }
            if (cheatUnlocked[8]) {
                int slot = foulerSlot = chooseSlot(
                        (eventPayload >> 8) & 255,
                        (activeSide ^ 1),
                        (activeSide ^ 1) == 0 ? homeFormation : awayFormation);
                startMove(2048);
                foulerSlot = slot;
                cheatUnlocked[8] = false;
            }
        } else if (gamePhase == 3 && (GameMenu.currentPage == 5 || GameMenu.currentPage == 36)) {
            // Flags 9 and 10 toggle acceptAllBids and refuseAllBids and clear the other. Case 3
            // accepts every node while acceptAllBids is set, and checks node[6] only while
            // refuseAllBids is clear.
            if (cheatUnlocked[9]) {
                cheatUnlocked[9] = false;
                acceptAllBids = !acceptAllBids;
                refuseAllBids = false;
            }
            if (cheatUnlocked[10]) {
                cheatUnlocked[10] = false;
                refuseAllBids = !refuseAllBids;
                acceptAllBids = false;
            }
            // Flags 11 to 13 start fast-forward with forcedResult 1 to 3 and 10 ms days in mode 2.
            if (cheatUnlocked[11]) {
                cheatUnlocked[11] = false;
                forcedResult = 1;
                dayLength = 10;
                gamePhase = 2;
                if (GameMenu.currentPage == 36) GameMenu.leaveOverlay();
            }
            if (cheatUnlocked[12]) {
                cheatUnlocked[12] = false;
                forcedResult = 2;
                dayLength = 10;
                gamePhase = 2;
                if (GameMenu.currentPage == 36) GameMenu.leaveOverlay();
            }
            if (cheatUnlocked[13]) {
                cheatUnlocked[13] = false;
                forcedResult = 3;
                dayLength = 10;
                gamePhase = 2;
                if (GameMenu.currentPage == 36) GameMenu.leaveOverlay();
            }
        }
    }

	public static int enqueue(short node[], boolean setPhase) {
		// Stores the array in the first free of 1024 slots; when all are taken it returns 0 and
		// the event is dropped. enterPhase(2) runs only after a store.
		for (int i = 0; i < LIMIT; i++) {
			if (calendarNodes[i] == null) {
				calendarNodes[i] = node;
				if (setPhase) {
					enterPhase(2);
				}
				return 1;
			}
		}

		return 0;
	}

	public static byte seasonVerdict() {
		byte missed = 0, leagueFlags;

		// 0 (career over) once the fifth season is played (seasonIndex 4).
		if (seasonIndex + 1 >= 5) {
			return 0;
		}

		// Club records start at byte 18 of a league row, 61 bytes each; the club rating at +12 is
		// compared with ratingBounds.
		int clubBase = 18 + userClub * 61;
		int place = currentRank();
		byte clubCount = teamData[userLeague][16];
		leagueFlags = teamData[userLeague][17];

		// place is the 1-based league place; in a lower division (nonzero low nibble of byte 17)
		// only the last three places miss the target: 18-20 of 20.
		if ((leagueFlags & 0xf) != 0) {
			if (place > clubCount - 3) {
				missed = 1;
			}
		} else if (teamData[userLeague][clubBase + 12] > ratingBounds[userLeague][0]) {
			if (place > 3) {
				missed = 1;
			}
		} else if (teamData[userLeague][clubBase + 12] > ratingBounds[userLeague][1] && place > clubCount - 8) {
			missed = 1;
		}

		if (missed == 1) {
			return 1; // target missed: the board sacks the manager
		} else {
			return 2; // carry on
		}
	}

	public static int currentRank() {
		// Missing tables and a club (userClub) absent from the table both return 1, the same as
		// first place.
		if (teamData != null) {
			if (teamData[userLeague] != null) {
				if (standings != null) {
					for (int i = 0; i < teamData[userLeague][16]; i++) {
						if (standings[userLeague][i][0] == userClub) {
							return i + 1;
						}
					}
				}
			}
		}

		return 1;
	}

	// dates are packed as (day << 10) + (month << 5) + year
	private static short addDays(short date, int days) {
		// Day is bits 10-14, month bits 5-9, year bits 0-4; monthTable holds month lengths by
		// month-1, so month must be 1 to 12.
		byte d, m, year;

		d = (byte) ((date >> 10) & 31);
		m = (byte) ((date >> 5) & 31);
		year = (byte) (date & 31);
		d = (byte) (d + days);

		byte monthDays = monthTable[m - 1];

		if (m == 2 && (year % 4) == 0) {
			monthDays++;
		}

		// Whole months are subtracted until the day fits: day 25 of a 30-day month plus 10 is 35,
		// giving day 5 of the next month. February gets the extra day in a year divisible by 4.
		while (d > monthDays) {
			d -= monthDays;

			if (++m > 12) {
				m = 1;
				year++;
			}

			monthDays = monthTable[m - 1];
			if (m == 2 && (year % 4) == 0) {
				monthDays++;
			}
		}

		return (short) ((d << 10) + (m << 5) + year);
	}

	// 0 - first date earlier, 1 - equal, 2 - first date later
	public static int compareDates(short date1, short date2) {
		// Year, then month, then day decide; two dates are equal only when their packed values
		// match.
		int d1 = (date1 >> 10) & 31;
		int m1 = (date1 >> 5) & 31;
		int y1 = date1 & 31;
		int d2 = (date2 >> 10) & 31;
		int m2 = (date2 >> 5) & 31;
		int y2 = date2 & 31;

		if (y1 > y2) {
			return 2;
		}

		if (y1 < y2) {
			return 0;
		}

		if (m1 > m2) {
			return 2;
		}

		if (m1 < m2) {
			return 0;
		}

		if (d1 > d2) {
			return 2;
		}

		if (d1 < d2) {
			return 0;
		}

		return 1;
	}

	private static void pushForm(short[] entry) {
		// recentResults is a ring of the five latest own results; formIndex points at the oldest,
		// overwritten next.
		recentResults[formIndex] = entry;
		formIndex = (formIndex + 1) % 5;
	}

	public static int evaluateForm(boolean flag) {
		int formBalance = 0;

		// All five entries must be set. Four wins and one loss give 3 and return 9.
		for (int i = 0; i < 5; i++) {
			short[] form = recentResults[i];

			if (form[0] > form[1]) {
				formBalance++;
			} else if (form[0] < form[1]) {
				formBalance--;
			}
		}

		if (formBalance >= 3) {
			return 9;
		}

		if (formBalance <= -3) {
			return 10;
		}

		return 11;
	}

	public static boolean hasResults() {
		// prepareRound resets scores to -1, so a home score here means the round is played.
		if (roundMatches[userLeague][0][3] != -1) {
			return true;
		}

		return false;
	}

	private static boolean drawCupRound(int round) {
		// Rounds 0-4 hold 16, 8, 4, 2 and 1 matches stored back to back in cupMatches from 0, 16,
		// 24, 28 and 30; a round of 5 or more sets cupRound to 4 and returns false.
		int firstMatch = 0;
		int matchCount = 0;

		if (round < 5) {
			cupRound = (byte) round;

			switch (round) {
				case 0:
					cupStage = (byte) round;
					firstMatch = 0;
					matchCount = 16;
					break;
				case 1:
					firstMatch = 16;
					matchCount = 8;
					break;
				case 2:
					firstMatch = 24;
					matchCount = 4;
					break;
				case 3:
					firstMatch = 28;
					matchCount = 2;
					break;
				case 4:
					firstMatch = 30;
					matchCount = 1;
					break;
				default:
					break;
			}

			// pairs of (team, club) entering this round
			short[] entrants = new short[matchCount << 2];
			int prevFirst = 0;
			int prevCount = 0;

			if (round == 0) {
				short partner = -1;

				// The partner is the first other team whose byte 17 has the same high nibble.
				for (short team = 0; team < leagueCount; team++) {
					if (team != userLeague && (byte) (teamData[userLeague][17] >> 4) == (byte) (teamData[team][17] >> 4)) {
						partner = team;
						break;
					}
				}

				short[] ownClubs = new short[teamData[userLeague][16]];

				for (short s = 0; s < teamData[userLeague][16]; s++) {
					ownClubs[s] = s;
				}

				if (partner != -1) {
					short[] partnerClubs = new short[teamData[partner][16]];

					for (short s = 0; s < teamData[partner][16]; s++) {
						partnerClubs[s] = s;
					}

					int pos = 0;

					// Both leagues need at least 16 clubs or the picking loops never end; pick 0
					// is always userClub, so the user's club is always drawn.
					for (short s = 0; s < 16; s++) {
						short pick;

						if (s == 0) {
							pick = userClub;
						} else {
							do {
								pick = (short) ((nextRandom() & 0xff) % teamData[userLeague][16]);
							} while (ownClubs[pick] == -1 || pick == userClub);
						}

						entrants[pos++] = userLeague;
						entrants[pos++] = ownClubs[pick];
						ownClubs[pick] = -1;

						short other;

						do {
							other = (short) ((nextRandom() & 0xff) % teamData[partner][16]);
						} while (partnerClubs[other] == -1);

						entrants[pos++] = partner;
						entrants[pos++] = partnerClubs[other];
						partnerClubs[other] = -1;
					}
				} else {
					int pos = 0;

					// Without a partner 32 own-team entrants fill the round; places past the club
					// count get club -1.
					for (short s = 0; s < 32; s++) {
						if (s < teamData[userLeague][16]) {
							entrants[pos++] = userLeague;
							entrants[pos++] = ownClubs[s];
							ownClubs[s] = -1;
						} else {
							entrants[pos++] = userLeague;
							entrants[pos++] = -1;
						}
					}
				}
			} else {
				switch (round) {
					case 1:
						prevFirst = 0;
						prevCount = 16;
						break;
					case 2:
						prevFirst = 16;
						prevCount = 8;
						break;
					case 3:
						prevFirst = 24;
						prevCount = 4;
						break;
					case 4:
						prevFirst = 28;
						prevCount = 2;
						break;
					default:
						break;
				}

				// winners of the previous round go on
				int pos = 0;

				for (short s = 0; s < prevCount; s++) {
					short[] match = cupMatches[prevFirst + s];

					// A home club of -1 sends the away side on, an away club of -1 the home
					// side; otherwise home goes on only with a strictly higher score, so a draw
					// passes the away side.
					if (match[0] != -1) {
						if (match[1] == -1) {
							entrants[pos++] = match[6];
							entrants[pos++] = match[0];
							continue;
						}

						if (match[3] > match[4]) {
							entrants[pos++] = match[6];
							entrants[pos++] = match[0];
							continue;
						}
					}

					entrants[pos++] = match[7];
					entrants[pos++] = match[1];
				}
			}

			// shuffle the entrants
			for (short s = 0; s < matchCount << 1; s++) {
				short first;
				short second;

				// Two distinct pair positions per swap, matchCount*2 swaps in all; the mask keeps
				// values 0-255 before the modulo.
				do {
					first = (short) ((nextRandom() & 0xff) % (matchCount << 1));
					second = (short) ((nextRandom() & 0xff) % (matchCount << 1));
				} while (first == second);

				short team = entrants[first << 1];
				short player = entrants[(first << 1) + 1];
				entrants[first << 1] = entrants[second << 1];
				entrants[(first << 1) + 1] = entrants[(second << 1) + 1];
				entrants[second << 1] = team;
				entrants[(second << 1) + 1] = player;
			}

			for (short s = 0; s < matchCount; s++) {
				// Layout: 0 home club, 1 away club, 2 date, 3 and 4 goals (-1 unplayed), 5 home
				// club's gate (+9) as attendance, 6 home team, 7 away team, 8 kind (2 cup, 1 league).
				short[] match = new short[9];
				match[6] = entrants[s << 2];
				match[0] = entrants[(s << 2) + 1];
				match[7] = entrants[(s << 2) + 2];
				match[1] = entrants[(s << 2) + 3];
				match[8] = 2;
				match[2] = cupRoundDates[round];
				match[3] = -1;
				match[4] = -1;
				match[5] = teamData[match[6]][18 + match[0] * 61 + 9];
				cupMatches[firstMatch + s] = match;

				if (match[6] == userLeague && match[0] == userClub || match[7] == userLeague && match[1] == userClub) {
					registerFixture(match, 2);
					myCupMatches[round] = match;
				}
			}

			// Queues event 11 for this round's date without a phase change.
			short[] event = new short[3];
			event[0] = 11;
			event[1] = cupRoundDates[round];
			event[2] = 1;
			enqueue(event, false);
			return true;
		}

		cupRound = 4;
		return false;
	}

	// sorts items by keys, descending
	private static void quickSortDesc(short[] items, byte[] keys, int low, int high) {
		// Hoare partition in descending order; keys swap with items so both stay aligned. low and
		// high must be valid indices; equal keys may reorder.
		int i = low;
		int j = high;
		byte pivot = keys[(low + high) / 2];

		do {
			while (keys[i] > pivot) {
				i++;
			}

			while (keys[j] < pivot) {
				j--;
			}

			if (i <= j) {
				byte key = keys[i];
				keys[i] = keys[j];
				keys[j] = key;
				short item = items[i];
				items[i] = items[j];
				items[j] = item;
				i++;
				j--;
			}
		} while (i <= j);

		if (low < j) {
			quickSortDesc(items, keys, low, j);
		}

		if (i < high) {
			quickSortDesc(items, keys, i, high);
		}
	}

	// sorts rows by keys, descending
	private static void quickSortRows(short[][] rows, short[] keys, int low, int high) {
		// Same as quickSortDesc but moves whole rows.
		int i = low;
		int j = high;
		short pivot = keys[(low + high) / 2];

		do {
			while (keys[i] > pivot) {
				i++;
			}

			while (keys[j] < pivot) {
				j--;
			}

			if (i <= j) {
				short key = keys[i];
				keys[i] = keys[j];
				keys[j] = key;
				short[] row = rows[i];
				rows[i] = rows[j];
				rows[j] = row;
				i++;
				j--;
			}
		} while (i <= j);

		if (low < j) {
			quickSortRows(rows, keys, low, j);
		}

		if (i < high) {
			quickSortRows(rows, keys, i, high);
		}
	}

	private static int prepareRound(short team, short date) {
		// Clears the team's scores, then builds the round scheduled on date (fixtures rows: round
		// in 0, date in 1); returns 0 if none is.
		for (int i = 0; i < roundMatchCount[team]; i++) {
			roundMatches[team][i][3] = -1;
			roundMatches[team][i][4] = -1;
		}

		for (int i = 0; i < fixtureCounts[team]; i++) {
			if (fixtures[team][i][1] == date) {
				generateRoundPairings(team, fixtures[team][i][0], teamData[team][16], date, -1);

				byte own = userLeague;

				// order the matches by the home club's name (club bytes 0..7), compared byte by byte
				for (int pass = 0; pass < roundMatchCount[own] - 1; pass++) {
					for (int k = 0; k < roundMatchCount[own] - 1 - pass; k++) {
						byte first = (byte) roundMatches[own][k][0];
						byte second = (byte) roundMatches[own][k + 1][0];
						int diff = 0;

						for (int nameByte = 0; nameByte < 8; nameByte++) {
							int d = teamData[own][18 + first * 61 + nameByte] - teamData[own][18 + second * 61 + nameByte];

							if (d != 0) {
								diff = d;
								break;
							}
						}

						// Swapping when first is greater gives ascending order of the home club's
						// name, on the user's league list (own = userLeague), whatever team was
						// asked for.
						if (diff > 0) {
							short[] match = roundMatches[own][k];
							roundMatches[own][k] = roundMatches[own][k + 1];
							roundMatches[own][k + 1] = match;
						}
					}
				}

				return 1;
			}
		}

		return 0;
	}

	private static void updateTable(short team) {
		// Table rows hold club, played, wins, draws, losses and goal difference.
		for (int i = 0; i < roundMatchCount[team]; i++) {
			short[] match = roundMatches[team][i];
			int homeResult;
			int awayResult;

			if (match[3] > match[4]) {
				homeResult = 3;
				awayResult = 0;
			} else if (match[3] < match[4]) {
				homeResult = 0;
				awayResult = 3;
			} else {
				homeResult = 1;
				awayResult = 1;
			}

			short homeDiff = (short) (match[3] - match[4]);
			short awayDiff = (short) (match[4] - match[3]);
			addResult(team, match[0], (short) homeResult, homeDiff);
			addResult(team, match[1], (short) awayResult, awayDiff);
		}

		short[][] table = standings[team];
		short size = teamData[team][16];
		short[] keys = new short[size];

		// sort by points
		for (int i = 0; i < size; i++) {
			short[] row = table[i];
			// Points are wins*3 + draws: 4 wins and 2 draws give 14.
			keys[i] = (short) (row[2] * 3 + row[3]);
		}

		quickSortRows(table, keys, 0, size - 1);

		// within equal points sort by goal difference
		for (int i = 0; i < size; i++) {
			// The first sort permuted the keys, so they are rebuilt from the sorted rows.
			keys[i] = table[i][5];
		}

		// Sorts each run of equal points by goal difference; needs at least two rows, since
		// table[1] is read first.
		int start = 0;
		int end = 1;

		do {
			if (table[start][2] * 3 + table[start][3] != table[end][2] * 3 + table[end][3]) {
				end--;
				quickSortRows(table, keys, start, end);
				start = end + 1;
				end = start + 1;
			} else if (end == size - 1) {
				quickSortRows(table, keys, start, end);
				start = end + 1;
				end = start + 1;
			} else {
				end++;
			}
		} while (end < size);
	}

	private static void addResult(short team, short club, short result, short goalDiff) {
		// Result 0, 1 or 3 adds a loss, draw or win; other values count only the game and goal
		// difference. An unknown club changes nothing.
		for (int i = 0; i < teamData[team][16]; i++) {
			if (club == standings[team][i][0]) {
				standings[team][i][1]++;

				switch (result) {
					case 0: // loss
						standings[team][i][4]++;
						break;
					case 1: // draw
						standings[team][i][3]++;
						break;
					case 3: // win
						standings[team][i][2]++;
						break;
					default:
						break;
				}

				standings[team][i][5] += goalDiff;
				return;
			}
		}
	}

	private static byte[] randomScore(byte hostLeague, byte hostClub, byte guestLeague, byte guestClub) {
		byte[] score = new byte[2];
		byte homeRating = teamData[hostLeague][18 + hostClub * 61 + 12];
		byte awayRating = teamData[guestLeague][18 + guestClub * 61 + 12];
		// A side may score 0-2 only with an edge: home needs a rating 3 higher, away 4. At 70
		// against 66 home gets 5/4 = 1, so 0-2 goals, and away gets -1, so 0-1.
		byte homeEdge = (byte) ((homeRating - awayRating + 1) / 4);
		byte awayEdge = (byte) ((awayRating - homeRating) / 4);
		int homeRange;

		if (homeEdge > 0) {
			homeRange = 3;
		} else {
			homeRange = 2;
		}

		int awayRange;

		if (awayEdge > 0) {
			awayRange = 3;
		} else {
			awayRange = 2;
		}

		score[0] = (byte) ((nextRandom() & 0xff) % homeRange);
		score[1] = (byte) ((nextRandom() & 0xff) % awayRange);
		return score;
	}

	private static void simulateRound(short team, boolean accumulate) {
		if (!accumulate) {
			for (int i = 0; i < roundMatchCount[team]; i++) {
				byte[] score = randomScore((byte) team, (byte) roundMatches[team][i][0], (byte) team, (byte) roundMatches[team][i][1]);
				roundMatches[team][i][3] = score[0];
				roundMatches[team][i][4] = score[1];

				if (team == userLeague && (userClub == roundMatches[team][i][0] || userClub == roundMatches[team][i][1])) {
					roundMatches[team][i][3] = matchStats[0];
					roundMatches[team][i][4] = matchStats[1];
				}
			}
		} else {
			for (int i = 0; i < roundMatchCount[team]; i++) {
				byte[] score = randomScore((byte) team, (byte) roundMatches[team][i][0], (byte) team, (byte) roundMatches[team][i][1]);
				// Goals are added to the stored score, not replacing it.
				roundMatches[team][i][3] += (short) score[0];
				roundMatches[team][i][4] += (short) score[1];

				if (team == userLeague && (userClub == roundMatches[team][i][0] || userClub == roundMatches[team][i][1])) {
					roundMatches[team][i][3] = matchStats[0];
					roundMatches[team][i][4] = matchStats[1];

					// 1 gives the own club a 2-0 win, 2 a 1-0 defeat; 3 goes by list position,
					// home losing 0-1 in the first half and winning 1-0 after. Other values keep
					// the score taken from matchStats.
					switch (forcedResult) {
						case 1:
							if (userClub == roundMatches[team][i][0]) {
								roundMatches[team][i][3] = 2;
								roundMatches[team][i][4] = 0;
								break;
							}

							roundMatches[team][i][3] = 0;
							roundMatches[team][i][4] = 2;
							break;
						case 2:
							if (userClub == roundMatches[team][i][0]) {
								roundMatches[team][i][3] = 0;
								roundMatches[team][i][4] = 1;
								break;
							}

							roundMatches[team][i][3] = 1;
							roundMatches[team][i][4] = 0;
							break;
						case 3:
							if (i < roundMatchCount[team] / 2) {
								roundMatches[team][i][3] = 0;
								roundMatches[team][i][4] = 1;
								break;
							}

							roundMatches[team][i][3] = 1;
							roundMatches[team][i][4] = 0;
							break;
						default:
							break;
					}

					// own goals, opponent's goals, opponent, away flag
					short[] form = new short[5];

					// form[3] is 1 when the own club is away.
					if (userClub == roundMatches[team][i][0]) {
						form[0] = roundMatches[team][i][3];
						form[1] = roundMatches[team][i][4];
						form[2] = roundMatches[team][i][1];
						form[3] = 0;
						form[4] = 0;
					} else {
						form[0] = roundMatches[team][i][4];
						form[1] = roundMatches[team][i][3];
						form[2] = roundMatches[team][i][0];
						form[3] = 1;
						form[4] = 0;
					}

					pushForm(form);

					short date = roundMatches[team][i][2];
					short[] fixture = null;

					// Copies the score into the own fixture on the same date.
					for (int k = 0; k < fixtureCounts[userLeague]; k++) {
						if (compareDates(date, myFixtures[k][2]) == 1) {
							fixture = myFixtures[k];
							break;
						}
					}

					if (fixture != null) {
						fixture[3] = roundMatches[team][i][3];
						fixture[4] = roundMatches[team][i][4];
					}
				}
			}
		}
	}

	// round-robin pairings; a negative round swaps home and away
	private static void generateRoundPairings(short team, int round, int clubCount, short date, int fixtureIndex) {
		// Circle method: club clubCount-1 stays fixed and the others rotate by offset, giving
		// clubCount/2 matches, so clubCount must be even. With clubCount 6, round 0 pairs 0-5,
		// 1-4, 2-3 and round 1 pairs 5-3, 4-2, 0-1.
		int base;

		if (round < 0) {
			base = -round - 1;
		} else {
			base = round;
		}

		int matchIndex = 0;
		int offset;

		if ((base & 1) == 0) {
			offset = base / 2;
		} else {
			offset = (clubCount - 1) / 2 + base / 2 + 1;
		}

		for (int k = 0; k < clubCount / 2; k++) {
			int home = (offset + k) % (clubCount - 1);
			int away;

			// The fixed club meets home; on odd rounds the fixed club is the home side.
			if (k == 0) {
				if ((base & 1) != 0) {
					away = home;
					home = clubCount - 1;
				} else {
					away = clubCount - 1;
				}
			} else {
				away = (clubCount - 1 - k + offset) % (clubCount - 1);
			}

			if (round < 0) {
				roundMatches[team][matchIndex][0] = (short) away;
				roundMatches[team][matchIndex][1] = (short) home;
			} else {
				roundMatches[team][matchIndex][0] = (short) home;
				roundMatches[team][matchIndex][1] = (short) away;
			}

			roundMatches[team][matchIndex][2] = date;
			roundMatches[team][matchIndex][6] = team;
			roundMatches[team][matchIndex][7] = team;

			// Only the user's match (userClub) gets a new attendance in field 5; other matches keep
			// what they held.
			if (team == userLeague && (roundMatches[team][matchIndex][0] == userClub || roundMatches[team][matchIndex][1] == userClub)) {
				int gateIndex = 18 + roundMatches[team][matchIndex][0] * 61 + 9;
				int variance = (nextRandom() & 0xffff) % 20;
				// Scales the home club's gate (+9) by 80 to 99 percent: 50 with variance 10 gives
				// 50*90/100 = 45.
				int crowd = (teamData[team][gateIndex] * (variance + 80) << 16) / 100 >> 16;
				roundMatches[team][matchIndex][5] = (short) crowd;
			}

			// An index of -1 leaves myFixtures untouched.
			if (fixtureIndex != -1 && team == userLeague && (userClub == home || userClub == away)) {
				myFixtures[fixtureIndex][0] = roundMatches[team][matchIndex][0];
				myFixtures[fixtureIndex][1] = roundMatches[team][matchIndex][1];
				myFixtures[fixtureIndex][6] = userLeague;
				myFixtures[fixtureIndex][7] = userLeague;
				myFixtures[fixtureIndex][8] = 1;
				myFixtures[fixtureIndex][2] = date;
			}

			matchIndex++;
		}
	}

	public static byte ordinalSuffix(int value) {
		if (value < 0) {
			value = -value;
		}

		byte suffix = ordinalSuffixIndex[value % 10];

		if (value > 10) {
			// The last two digits decide: 1112 gives 12 and 3, 121 gives 21 and the suffix of 1.
			value %= 100;

			if (value == 11) {
				suffix = 3;
			} else if (value == 12) {
				suffix = 3;
			} else if (value == 13) {
				suffix = 3;
			}
		}

		return suffix;
	}

    /**
     * Fills candidates[] with the players that pass the filter in scratch,
     * then sorts them by value (field 26), highest first.
     */
    public static void fillCandidates(byte[] scratch, int pos_line) {
        byte[] prices = null;
        candidateCount = 0;
        byte price;
        short id;
        if (selectedGroup < leagueCount) {
            // one league (selectedGroup)
            short count = teamData[selectedGroup][16];
            if (selectedMember < count) {
                // one club (selectedMember) of that league
                prices = new byte[20];
                // Each club block starts at 18 + slot * 61, and its 20 roster ids start 13 bytes
                // in. For example, slot 2 holds its ids in bytes 153 to 192.
                for (int s = 18 + selectedMember * 61 + 13; s < 18 + selectedMember * 61 + 13 + 20 * 2; s += 2) {
                    // Roster ids are stored big-endian in two bytes. A pair of 0xFF bytes decodes
                    // to -1, which marks an empty place.
                    id = (short) (((teamData[selectedGroup][s]&0xff)<<8) | (teamData[selectedGroup][s + 1])&0xff);
                    if (!isInUserSquad(id) && matchesFilter(scratch, id)) {
                        candidates[candidateCount] = id;
                        price = decodePlayer(id, playerRecord)[26];
                        prices[candidateCount] = price;
                        candidateCount++;
                    }
                }
            } else {
                // every club of that league
                prices = new byte[200];
                for (int p = 0; p < count; p++) {
                    for (int s = 18 + p * 61 + 13; s < 18 + p * 61 + 13 + 20 * 2; s += 2) {
                        id = (short) (((teamData[selectedGroup][s]&0xff)<<8) | (teamData[selectedGroup][s + 1])&0xff);
                        // skip players already in the user's club
                        if (!isInUserSquad(id)) {
                            // isInUserSquad compares against the user's club, not against this
                            // team.
                            if (matchesFilter(scratch, id) && id != -1)
                            {
                                candidates[candidateCount] = id;
                                price = decodePlayer(id, playerRecord)[26];
                                prices[candidateCount] = price;
                                candidateCount++;
                            }
                        }
                    }
                }
            }
        } else {
            // every league
            prices = new byte[1500];
            for (int t = 0; t < leagueCount; t++) {
                short count = teamData[t][16];
                for (int p = 0; p < count; p++) {
                    for (int s = 0; s < 20; s++) {
                        int bs = 18 + p * 61 + 13 + s * 2;
                        id = (short) (((teamData[t][bs]&0xff)<<8) | (teamData[t][bs + 1])&0xff);
                        if (matchesFilter(scratch, id) && id != -1) {
                            // skip the user's own club
                            if (userClub != p || userLeague != t) {
                                candidates[candidateCount] = id;
                                price = decodePlayer(id, playerRecord)[26];
                                prices[candidateCount] = price;
                                candidateCount++;
                            }
                        }
                    }
                }
            }
        }
        if (candidates != null && candidateCount > 0) {
            quickSortDesc(candidates, prices, 0, candidateCount - 1);
        }
    }

    /** check if a player passes the filter in scratch */
    private static boolean matchesFilter(byte[] scratch, short id) {
        boolean ok = true;
        // -1 marks an empty roster place, so it never passes the filter.
        if (id == -1) return false;
        byte[] stats = decodePlayer(id, playerRecord);
        // submitBid sets bit 0x02 when it schedules a transfer, so such players stop appearing as
        // candidates.
        if ((playerFlags[id][0] & 0x02) != 0) ok = false;            // flagged players are excluded
        if (stats[26] > scratch[3]) ok = false;                     // upper limit on field 26
        if (positionGroupOf(stats) != scratch[2]) ok = false;       // position group must match
        for (int i = 16; i <= 22; i++) {                             // attribute min filters
            // scratch[4..10] are minima for player fields 16..22; for example, scratch[6] applies
            // to field 18. A minimum of zero or below switches that test off.
            if (stats[i] < scratch[i + 4 - 16] && scratch[i + 4 - 16] > 0) ok = false;
        }
        return ok;
    }

    public static void storeSearchRow(byte[] src, int playerId, int row) {
        // The cache record holds 16 bytes copied from the player record, then field 26, then bytes
        // 17..19 taken from playerId and its findPlayerLocation result.
        System.arraycopy(src, 0, searchRows[row], 0, 16);
        searchRows[row][16] = src[26];
        searchRows[row][17] = (byte) (playerId >> 8);
        int location = findPlayerLocation(playerId);
        searchRows[row][18] = (byte) (location >> 8);
        searchRows[row][19] = (byte) location;
    }

    /** is the candidate already slotted on the current team? */
    private static boolean isInUserSquad(short id) {
        int bs = 18 + userClub * 61;
        // Only the first entries up to the roster size at offset 10 are compared.
        for (int i = 0; i < teamData[userLeague][bs + 10]; i++) {
            if ((short)(((teamData[userLeague][bs + 13 + i * 2]&0xff)<<8) | (teamData[userLeague][bs + 13 + i * 2 + 1])&0xff) == id) return true;
        }
        return false;
    }

    /** find the (slot << 8 | team) pair whose roster contains the given id, or -1 */
    public static int findPlayerLocation(int playerId) {
        int location = -1;
        for (int t = 0; t < leagueCount; t++) {
            for (int p = 0; p < teamData[t][16]; p++) {
                int bs = 18 + p * 61 + 13;
                for (int s = 0; s < 20; s++) {
                    if ((((teamData[t][bs]&0xff)<<8) | (teamData[t][bs + 1])&0xff) == playerId) {
                        // The result is packed as (slot << 8) | team, so both must fit in a byte.
                        // The first match wins.
                        location = ((p & 0xFF) << 8) | (t & 0xFF);
                        return location;
                    }
                    bs += 2;
                }
            }
        }
        return location;
    }

    /**
     * Scores the fixtures of the current stage; the user's fixture takes its score
     * from matchStats, or a 3:0 result when forcedResult is 1.
     */
    private static void refreshRecords(int dialogState, boolean fullTime, int scope) {
        byte first = cupRoundStart(cupRound);
        byte count = cupRoundSize(cupRound);
        if (!fullTime) {
            for (int i = 0; i < count; i++) {
                short[] tie = cupMatches[first + i];
                if (scope == 0 || scope == 1) {
                    byte[] score = randomScore((byte) tie[6], (byte) tie[0], (byte) tie[7], (byte) tie[1]);
                    tie[3] = score[0];
                    tie[4] = score[1];
                }
                // From here on, only the user's own fixture is handled, whether the user plays
                // home or away.
                if (!((tie[0] == userClub && tie[6] == userLeague) || (tie[1] == userClub && tie[7] == userLeague))) continue;
                if (forcedResult == 0) {
                    if (scope == 0 || scope == 2) {
                        tie[3] = matchStats[0];
                        tie[4] = matchStats[1];
                    }
                } else if (forcedResult == 1) {
                    // forcedResult 1 gives the user's side a 3:0 result, home or away.
                    if (tie[0] == userClub && tie[6] == userLeague) {
                        tie[3] = 3; tie[4] = 0;
                    } else {
                        tie[3] = 0; tie[4] = 3;
                    }
                }
            }
        } else {
            for (int i = 0; i < count; i++) {
                short[] tie = cupMatches[first + i];
                if (scope == 0 || scope == 1) {
                    // add goals until the fixture is no longer drawn
                    do {
                        byte[] score = randomScore((byte) tie[6], (byte) tie[0], (byte) tie[7], (byte) tie[1]);
                        tie[3] = (short) (tie[3] + score[0]);
                        tie[4] = (short) (tie[4] + score[1]);
                    } while (tie[3] == tie[4]);
                }
                if (scope == 0 || scope == 2) {
                    if ((tie[0] != userClub || tie[6] != userLeague)
                            && (tie[1] != userClub || tie[7] != userLeague)) continue;
                    if (forcedResult == 0) {
                        tie[3] = matchStats[0];
                        tie[4] = matchStats[1];
                    }
                    // The win check reads the user's own result, written just above. It counts
                    // only fixtures whose row field 8 equals 2, and cupStage never
                    // exceeds 4.
                    if (tie[0] == userClub && tie[6] == userLeague) {
                        if (tie[3] > tie[4] && tie[8] == 2) {
                            cupStage++;
                            if (cupStage >= 5) cupStage = 4;
                        }
                    } else if (tie[1] == userClub && tie[7] == userLeague && tie[4] > tie[3]
                            && tie[8] == 2) {
                        cupStage++;
                        if (cupStage >= 5) cupStage = 4;
                    }
                    // The form entry is written from the user's side: own goals, opponent goals,
                    // opponent slot, 0 for home or 1 for away, then 1.
                    short[] entry = new short[5];
                    if (tie[0] == userClub && tie[6] == userLeague) {
                        entry[0] = tie[3];
                        entry[1] = tie[4];
                        entry[2] = tie[1];
                        entry[3] = 0;
                    } else {
                        entry[0] = tie[4];
                        entry[1] = tie[3];
                        entry[2] = tie[0];
                        entry[3] = 1;
                    }
                    entry[4] = 1;
                    pushForm(entry);
                }
            }
        }
    }

    /** does the given club have a fixture in the given stage? */
    public static boolean isScheduled(short slot, short team, byte stage) {
        byte first = cupRoundStart(stage);
        byte count = cupRoundSize(stage);
        for (int i = 0; i < count; i++) {
            if (cupMatches[i + first][0] == slot && cupMatches[i + first][6] == team) {
                return true;
            }
            if (cupMatches[i + first][1] == slot && cupMatches[i + first][7] == team) {
                return true;
            }
        }
        return false;
    }

    /** first cupMatches row of the given stage */
    private static byte cupRoundStart(byte stage) {
        // Stages are laid end to end in cupMatches: 16, 8, 4, 2 and 1 rows starting at rows 0,
        // 16, 24, 28 and 30, 31 rows in all. Any other stage gives -1.
        switch (stage) {
            case 0: return 0;
            case 1: return 16;
            case 2: return 24;
            case 3: return 28;
            case 4: return 30;
        }
        return -1;
    }

    /** number of cupMatches rows in the given stage */
    private static byte cupRoundSize(byte group) {
        switch (group) {
            case 0: return 16;
            case 1: return 8;
            case 2: return 4;
            case 3: return 2;
            case 4: return 1;
        }
        // A size of -1 makes the callers' loops run zero times for an unknown stage.
        return -1;
    }

    /** adds delta to the club value at roster offset 12, clamped to the ratingBounds range */
    private static void adjustRating(short team, short slot, int delta) {
        // Byte addition wraps before the clamp. For example, 120 + 10 gives -126, which the lower
        // bound then catches, so delta has to keep the sum within -128..127. ratingBounds[team][0]
        // is the upper bound and [1] the lower.
        teamData[team][18 + slot * 61 + 12] += (byte) delta;
        if (teamData[team][18 + slot * 61 + 12] > ratingBounds[team][0]) {
            teamData[team][18 + slot * 61 + 12] = ratingBounds[team][0];
        } else if (teamData[team][18 + slot * 61 + 12] < ratingBounds[team][1]) {
            teamData[team][18 + slot * 61 + 12] = ratingBounds[team][1];
        }
    }

    /**
     * Tries to sign a player: queues a message with the outcome and, when the user's
     * roster has room and the fee is affordable, schedules the transfer 7 days ahead.
     */
    public static void submitBid(int playerId, int buyerTeam, int buyerClub, int toTeam, int fee) {
        int eventType;
        short outcome;
        if (!hasFreeSlot(userLeague, userClub)) {
            outcome = 4;
            eventType = 148;
        } else if (fee * 1000000 > balance) {
            // Masking keeps the value non-negative, so outcome is 2 or 3 at random.
            short dur = (short) (((nextRandom() & 0xFFFF) % 2));
            outcome = (short) (dur + 2);
            eventType = 148;
        } else {
            outcome = 0;
            eventType = 22;
            // This marks the player as having a pending move, and matchesFilter excludes such
            // players from then on.
            playerFlags[playerId][0] = (byte) (playerFlags[playerId][0] | 0x02);
            // The transfer record takes effect 7 days after currentDate.
            short futureDate = addDays(currentDate, 7);
            enqueue(new short[]{
                    3, futureDate, 1, (short) playerId,
                    (short) buyerClub, (short) buyerTeam,
                    (short) fee, (short) toTeam, 0
            }, false);
        }
        // The outcome message is always queued. Event 148 carries outcome 4 when there is no
        // room or 2/3 when the fee is too high; event 22 carries 0 when the move is accepted. The
        // last but one field packs buyerTeam into the high byte and buyerClub into the low byte.
        queueMessage(1, 0, eventType, outcome, currentDate, (short) 1, (short) playerId,
                (short) ((buyerTeam & 0xFF) << 8 | (buyerClub & 0xFF)), (short) fee);
    }

    /** position of playerId within a club's 20-entry roster, or -1 */
    private static int indexOfSlot(byte team, byte club, short playerId) {
        int posOf = -1;
        int pos = 0;
        while (pos < 20) {
            int idx = 18 + club * 61 + 13 + pos * 2;
            short id = (short) (((teamData[team][idx]&0xff)<<8) | (teamData[team][idx + 1])&0xff);
            // The id != -1 test stops a search for -1 from matching an empty place.
            if (id == playerId && id != -1) {
                posOf = pos;
                break;
            }
            pos++;
        }
        return posOf;
    }

    /**
     * Moves a player from their club into the first empty roster place of the user's club;
     * their old place is filled from the free-player pool.
     */
    private static int signPlayer(short playerId) {
        int location;
        // The low byte of the findPlayerLocation result is the team and the high byte the slot. On
        // -1 both become -1, so the check below must come before any use of them.
        byte team = (byte) (location = findPlayerLocation(playerId));
        byte slot = (byte) (location >> 8);

        if (location == -1) {
            return -1;
        }
        int posOf = indexOfSlot(team, slot, playerId);
        // The category is field 23 of the player record.
        byte category = decodePlayer(playerId, playerRecord)[23];
        // a first-eleven player first swaps places with a bench player of the same category
        if (posOf < 11) {
            for (int k = 11; k < 20; k++) {
                int s = 18 + slot * 61 + 13 + k * 2;
                short otherId;
                if ((otherId = (short) (((teamData[team][s]&0xff)<<8) | (teamData[team][s + 1])&0xff)) != -1
                        && category == decodePlayer(otherId, playerRecord)[23]) {
                    teamData[team][s] = (byte) (playerId >> 8);
                    teamData[team][s + 1] = (byte) playerId;
                    int t = 18 + slot * 61 + 13 + posOf * 2;
                    teamData[team][t] = (byte) (otherId >> 8);
                    teamData[team][t + 1] = (byte) otherId;
                    playerFlags[otherId][0] |= 0x04;
                    break;
                }
            }
        }
        int newPos = indexOfSlot(team, slot, playerId);
        // The origin key is packed as (team << 8) | slot, the layout of freePlayers[k][1].
        // findPlayerLocation packs the other way round, so team 3, slot 5 gives 0x0305 here but
        // 0x0503 from findPlayerLocation.
        short sourceKey = (short) ((team & 0xFF) << 8 | slot & 0xFF);
        byte requiredCategory = decodePlayer(playerId, playerRecord)[23];

        // replacement from the pool: same origin and category, then same category,
        // then same origin, then anyone
        short replacement = -1;
        // Each pass takes the first match, removes it from the pool by writing -1 and sets flag
        // 0x04. A later pass runs only if the earlier ones found nothing.
        for (int k = 0; k < freePlayerCapacity; k++) {
            // A masked value of 65535 is the short -1 that marks a pool entry already taken.
            if ((freePlayers[k][0] & 0xffff) == 65535) continue;
            short candidate = freePlayers[k][0];
            // The pool player's record is read back from playerRecord, which this call fills.
            decodePlayer(candidate, playerRecord);
            if (freePlayers[k][1] == sourceKey && playerRecord[23] == requiredCategory) {
                playerFlags[candidate][0] |= 0x04;
                freePlayers[k][0] = -1;
                replacement = candidate;
                break;
            }
        }

        if (replacement == -1) {
            for (int k = 0; k < freePlayerCapacity; k++) {
                if ((freePlayers[k][0] & 0xffff) == 65535) continue;
                decodePlayer(freePlayers[k][0], playerRecord);
                if (playerRecord[23] == requiredCategory) {
                    short candidate = freePlayers[k][0];
                    playerFlags[candidate][0] |= 0x04;
                    freePlayers[k][0] = -1;
                    replacement = candidate;
                    break;
                }
            }
        }

        if (replacement == -1) {
            for (int k = 0; k < freePlayerCapacity; k++) {
                if ((freePlayers[k][0] & 0xffff) == 65535) continue;
                if (freePlayers[k][1] != sourceKey) continue;
                short candidate = freePlayers[k][0];
                playerFlags[freePlayers[k][0]][0] |= 0x04;
                freePlayers[k][0] = -1;
                replacement = candidate;
                break;
            }
        }

        if (replacement == -1) {
            for (int k = 0; k < freePlayerCapacity; k++) {
                if ((freePlayers[k][0] & 0xffff) == 65535) continue;
                short candidate = freePlayers[k][0];
                playerFlags[freePlayers[k][0]][0] |= 0x04;
                freePlayers[k][0] = -1;
                replacement = candidate;
                break;
            }
        }

        // With the pool empty the old place is left empty (-1), as the role entries below.
        int idx = 18 + slot * 61 + 13 + newPos * 2;
        teamData[team][idx] = (byte) (replacement >> 8);
        teamData[team][idx + 1] = (byte) replacement;

        // entries at offsets 53..59 that named the player now name the replacement
        idx = 18 + slot * 61 + 53;
        if ((short) (((teamData[team][idx]&0xff)<<8) | (teamData[team][idx + 1])&0xff) == playerId) {
            teamData[team][idx] = (byte) (replacement >> 8);
            teamData[team][idx + 1] = (byte) replacement;
        }
        idx = 18 + slot * 61 + 55;
        if ((short) (((teamData[team][idx]&0xff)<<8) | (teamData[team][idx + 1])&0xff) == playerId) {
            teamData[team][idx] = (byte) (replacement >> 8);
            teamData[team][idx + 1] = (byte) replacement;
        }
        idx = 18 + slot * 61 + 57;
        if ((short) (((teamData[team][idx]&0xff)<<8) | (teamData[team][idx + 1])&0xff) == playerId) {
            teamData[team][idx] = (byte) (replacement >> 8);
            teamData[team][idx + 1] = (byte) replacement;
        }
        idx = 18 + slot * 61 + 59;
        if ((short) (((teamData[team][idx]&0xff)<<8) | (teamData[team][idx + 1])&0xff) == playerId) {
            teamData[team][idx] = (byte) (replacement >> 8);
            teamData[team][idx + 1] = (byte) replacement;
        }

        // The player goes into the user's first empty place, and the roster size at offset 10
        // grows by one. If no place is empty, the player is not added and 0 is still returned.
        for (int k = 0; k < 20; k++) {
            int userIdx = 18 + 61 * userClub + 13 + k * 2;
            if (((short) (((teamData[userLeague][userIdx]&0xff)<<8) | (teamData[userLeague][userIdx + 1])&0xff) & 65535) == 65535) {
                teamData[userLeague][userIdx] = (byte) (playerId >> 8);
                teamData[userLeague][userIdx + 1] = (byte) playerId;
                teamData[userLeague][18 + 61 * userClub + 10]++;
                playerFlags[playerId][0] |= 0x04;
                // playerStats is indexed by roster position k, not by player id.
                playerStats[k][27] = 100;
                playerStats[k][28] = 6;
                // no cards or ban from the row's former player
                playerStats[k][29] = 0;
                playerStats[k][30] = 0;
                loadSlotData(playerStats, teamData, userLeague, userClub);
                break;
            }
        }
        return 0;
    }

    /**
     * Moves playerId from the user's roster into the roster of the given club.
     * Returns 2 when the user's roster holds fewer than 17 players.
     */
    public static int sellPlayer(short playerId, byte team, byte slot) {
        byte userTeam = userLeague;
        byte userSlot = userClub;
        short movedId = -1;
        int swapped = 0;

        byte rosterSize;
        // The user's roster must keep at least 16 players after the removal. Otherwise 2 is
        // returned and nothing is changed.
        if ((rosterSize = teamData[userTeam][18 + userSlot * 61 + 10]) < 17) {
            return 2;
        }

        int oldPos = indexOfSlot(userTeam, userSlot, playerId);

        // Remove the player from the user's roster
        for (int k = 0; k < 20; k++) {
            int idx = 18 + userSlot * 61 + 13 + k * 2;
            if ((movedId = (short) (((teamData[userTeam][idx]&0xff)<<8) | (teamData[userTeam][idx + 1])&0xff)) == playerId) {
                teamData[userTeam][idx] = -1;
                teamData[userTeam][idx + 1] = -1;
                break;
            }
        }

        // A first-eleven place is refilled from the bench
        if (oldPos < 11) {
            //Look for a player on the bench with the same category
            for (int k = 11; k < 20; k++)
            {
                int idx = 18 + userSlot * 61 + 13 + k * 2;

                //new player id from bench
                movedId = (short) (((teamData[userTeam][idx]&0xff)<<8) | (teamData[userTeam][idx + 1])&0xff);

                // decodePlayer fills the shared playerRecord, so the category must be taken from
                // the returned record before the bench player is loaded into the same buffer on the
                // next line.
                byte category = decodePlayer(playerId, playerRecord)[23];

                if (movedId != -1 && category == decodePlayer(movedId, playerRecord)[23])
                {
                    teamData[userTeam][idx] = -1;
                    teamData[userTeam][idx + 1] = -1;
                    int target = 18 + userSlot * 61 + 13 + oldPos * 2;
                    teamData[userTeam][target] = (byte) (movedId >> 8);
                    teamData[userTeam][target + 1] = (byte) movedId;
                    // his playerStats row goes with him, as in the squad swap
                    byte[] row = playerStats[oldPos];
                    playerStats[oldPos] = playerStats[k];
                    playerStats[k] = row;
                    swapped = 1;
                    break;
                }
            }

            if (swapped == 0)
            {
                // no bench player of that category: the last roster entry takes the place
                int idx = 18 + userSlot * 61 + 13 + (rosterSize - 1) * 2;
                movedId = (short) (((teamData[userTeam][idx]&0xff)<<8) | (teamData[userTeam][idx + 1])&0xff);
                teamData[userTeam][idx] = -1;
                teamData[userTeam][idx + 1] = -1;
                int target = 18 + userSlot * 61 + 13 + oldPos * 2;
                teamData[userTeam][target] = (byte) (movedId >> 8);
                teamData[userTeam][target + 1] = (byte) movedId;
                byte[] row = playerStats[oldPos];
                playerStats[oldPos] = playerStats[rosterSize - 1];
                playerStats[rosterSize - 1] = row;
            }

            // entries at offsets 53..59 that named the player now name the replacement
            int idx = 18 + userSlot * 61 + 53;
            if ((short) (((teamData[userTeam][idx]&0xff)<<8) | (teamData[userTeam][idx + 1])&0xff) == playerId)
            {
                teamData[userTeam][idx] = (byte) (movedId >> 8);
                teamData[userTeam][idx + 1] = (byte) movedId;
            }
            idx = 18 + userSlot * 61 + 55;
            if ((short) (((teamData[userTeam][idx]&0xff)<<8) | (teamData[userTeam][idx + 1])&0xff) == playerId)
            {
                teamData[userTeam][idx] = (byte) (movedId >> 8);
                teamData[userTeam][idx + 1] = (byte) movedId;
            }

            idx = 18 + userSlot * 61 + 57;
            if ((short) (((teamData[userTeam][idx]&0xff)<<8) | (teamData[userTeam][idx + 1])&0xff) == playerId)
            {
                teamData[userTeam][idx] = (byte) (movedId >> 8);
                teamData[userTeam][idx + 1] = (byte) movedId;
            }

            idx = 18 + userSlot * 61 + 59;
            if ((short) (((teamData[userTeam][idx]&0xff)<<8) | (teamData[userTeam][idx + 1])&0xff) == playerId)
            {
                teamData[userTeam][idx] = (byte) (movedId >> 8);
                teamData[userTeam][idx + 1] = (byte) movedId;
            }
        }

        teamData[userTeam][18 + userSlot * 61 + 10]--;
        short[] keys = new short[20];

        // Only bench positions 11..19 are copied and sorted; keys[0..10] stay 0.
        for (int k = 11; k < 20; k++) {
            int idx = 18 + userSlot * 61 + 13 + k * 2;
            keys[k] = (short) (((teamData[userTeam][idx] & 0xff) << 8 | teamData[userTeam][idx + 1] & 0xff));
        }

        sortSlots(teamData[userTeam], userSlot, keys, 11, 19);

        loadSlotData(playerStats, teamData, userTeam, userSlot);

        // The player takes the place of the first player of the same category in the new club;
        // where the club has none, he himself takes its first empty place below.
        movedId = playerId;
        byte requiredCategory = decodePlayer(playerId, playerRecord)[23];
        for (int k = 0; k < 20; k++) {
            int idx = 18 + slot * 61 + 13 + k * 2;
            short id = (short) (((teamData[team][idx]&0xff)<<8) | (teamData[team][idx + 1])&0xff);
            // The first roster entry of the same category, in roster order, is the one displaced.
            if (decodePlayer(id, playerRecord)[23] == requiredCategory) {
                movedId = id;
                teamData[team][idx] = (byte) (playerId >> 8);
                teamData[team][idx + 1] = (byte) playerId;
                playerFlags[playerId][0] |= 0x04;
                break;
            }
        }

        // The displaced player takes the club's first empty place
        for (int k = 0; k < 20; k++) {
            int idx = 18 + slot * 61 + 13 + k * 2;
            // The club's roster size at offset 10 grows with the displaced player.
            if (((short) (((teamData[team][idx]&0xff)<<8) | (teamData[team][idx + 1])&0xff) & 65535) == 65535) {
                teamData[team][idx] = (byte) (movedId >> 8);
                teamData[team][idx + 1] = (byte) movedId;
                teamData[team][18 + slot * 61 + 10]++;
                playerFlags[movedId][0] |= 0x04;
                break;
            }
        }
        return 0;
    }

    // A slot holding 0xFFFF is empty.
    private static boolean hasFreeSlot(short team, short club) {
        // All 20 slots are scanned, whatever the count at +10 says.
        for (int slot = 0; slot < 20; slot++) {
            int offset = 18 + club * 61 + 13 + (slot << 1);
            if (((short) ((teamData[team][offset] & 0xff) << 8 | teamData[team][offset + 1] & 0xff) & 0xffff) == 65535) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the first row whose player is 0xFFFF and returns its index, or -1 when all
     * freePlayerCapacity rows are taken.
     */
    private static int addFreePlayer(short player, short origin) {
        for (int i = 0; i < freePlayerCapacity; i++) {
            if ((freePlayers[i][0] & 0xffff) == 65535) {
                freePlayers[i][0] = player;
                freePlayers[i][1] = origin;
                return i;
            }
        }
        return -1;
    }

    // Sorts the keys in descending order and moves the matching slot bytes along with them.
    private static void sortSlots(byte[] data, int club, short[] keys, int low, int high) {
        int left = low;
        int right = high;
        short pivot = keys[(low + high) / 2];
        while (true) {
            if (keys[left] > pivot) {
                left++;
                continue;
            }
            while (keys[right] < pivot) {
                right--;
            }
            if (left <= right) {
                short key = keys[left];
                keys[left] = keys[right];
                keys[right] = key;
                int leftOffset = 18 + club * 61 + (13 + (left << 1));
                int rightOffset = 18 + club * 61 + (13 + (right << 1));
                byte high1 = data[leftOffset];
                data[leftOffset] = data[rightOffset];
                data[rightOffset] = high1;
                byte low1 = data[leftOffset + 1];
                data[leftOffset + 1] = data[rightOffset + 1];
                data[rightOffset + 1] = low1;
                // Only the user's squad is sorted: its playerStats rows move with the ids.
                byte[] row = playerStats[left];
                playerStats[left] = playerStats[right];
                playerStats[right] = row;
                left++;
                right--;
            }
            if (left > right) {
                if (low < right) {
                    sortSlots(data, club, keys, low, right);
                }
                if (left < high) {
                    sortSlots(data, club, keys, left, high);
                }
                return;
            }
        }
    }

    /**
     * Fills points[0] and then one point per player, row by row, so points needs 1 + the sum of
     * the row counts in formationRows[formation]. X uses integer division: with 4 players, style 4
     * gives 6, 32, 58, 84 and other styles give 11, 33, 55, 77.
     */
    public static byte[][] layoutPositions(int formation, int style, byte[][] points) {
        int index = 1;
        byte rows = formationRows[formation][0];
        points[0][0] = 45;
        points[0][1] = 2;
        for (int row = 1; row < rows + 1; row++) {
            byte perRow = formationRows[formation][row];
            int column = 0;
            while (column < perRow) {
                if (style == 4) {
                    points[index][0] = (byte) (column * (105 / perRow) + 105 / (perRow << 1) - 7);
                } else {
                    points[index][0] = (byte) (column * (90 / perRow) + 90 / (perRow << 1));
                }
                points[index][1] = (byte) rowOffsets[formation][row - 1];
                points[index][1] += formationBias[style][row - 1];
                // Row 2, or row 3 for formation 1, also records its first and last points in
                // lineEnds.
                if (row == 2 || formation == 1 && row == 3) {
                    if (column == 0) {
                        lineEnds[0][0] = points[index][0];
                        lineEnds[0][1] = points[index][1];
                    }
                    if (column == perRow - 1) {
                        lineEnds[1][0] = points[index][0];
                        lineEnds[1][1] = points[index][1];
                    }
                }
                column++;
                index++;
            }
        }
        return points;
    }

    /**
     * Position 0 is always row 0 and anything above 10 row 4. The loop stops before the last row,
     * so positions it does not reach fall through to row 3.
     */
    public static int rowOfPosition(int formation, int position) {
        int index = 1;
        byte rows = formationRows[formation][0];
        if (position == 0) {
            return 0;
        }
        if (position > 10) {
            return 4;
        }
        for (int row = 1; row < rows; row++) {
            byte perRow = formationRows[formation][row];
            int column = 0;
            while (column < perRow) {
                if (index == position) {
                    return row;
                }
                column++;
                index++;
            }
        }
        return 3;
    }

    private static int positionGroupOf(byte[] player) {
        if (player != null) {
            return positionGroups[player[23]];
        }
        // A null player counts as group 4.
        return 4;
    }

    private static void computeRatingBonus() {
        int offset = 18 + userClub * 61 + 11;
        byte formation = teamData[userLeague][offset];
        // Adds the formation bonus and the style bonus for both modifiers.
        ratingBonus = formationBonus[formation][modifiers[0]] + formationBonus[formation][modifiers[1]]
                + styleBonus[styleIndex][modifiers[0]] + styleBonus[styleIndex][modifiers[1]];
    }

    private static int readInt() {
        // Java evaluates the operands left to right, so the first byte read becomes the high byte.
        // The bytes 00 00 01 2C give 300.
        return (readByte() & 0xff) << 24 | (readByte() & 0xff) << 16 | (readByte() & 0xff) << 8 | readByte() & 0xff;
    }

    private static short readShort() {
        return (short) ((readByte() & 0xff) << 8 | readByte() & 0xff);
    }

    private static void readShorts(short[] values, int count) {
        for (int i = 0; i < count; i++) {
            values[i] = readShort();
        }
    }

    private static void readBytes(byte[] values, int count) {
        for (int i = 0; i < count; i++) {
            values[i] = readByte();
        }
    }

    /**
     * Reads that go past 6144 bytes rely on GameMenu.readChunk refilling saveBuffer and moving
     * bufferPos back inside it.
     */
    private static byte readByte() {
        if (bufferPos < 6144) {
            return saveBuffer[bufferPos++];
        }
        // Buffer exhausted: fetch the next chunk.
        GameMenu.readChunk();
        return saveBuffer[bufferPos++];
    }

    /**
     * The read order must match saveGame field for field. One extra or missing byte shifts
     * everything after it.
     */
    public static void loadGame() {
        bufferPos = 0;
        chunkIndex = 0;
        // Loads the first chunk before any field is read.
        GameMenu.readChunk();
        readBytes(GameMenu.firstName, 8);
        readBytes(GameMenu.surname, 8);
        readBytes(GameMenu.nickname, 11);
        for (int i = 0; i < 5; i++) {
            readBytes(seasonHistory[i], 3);
        }
        for (int team = 0; team < leagueCount; team++) {
            for (int k = 0; k < fixtureCounts[team]; k++) {
                readShorts(fixtures[team][k], 2);
            }
        }
        readBytes(fixtureCounts, leagueCount);
        formIndex = readByte();
        for (int i = 0; i < 5; i++) {
            readShorts(recentResults[i], 5);
        }
        for (int i = 0; i < 20; i++) {
            readShorts(inbox[i], 12);
        }
        inboxHead = readByte();
        // selectedGroup and selectedMember keep the loaded league and club, while userLeague and
        // userClub may change later.
        selectedGroup = userLeague = readByte();
        selectedMember = userClub = readByte();
        seasonEndDate = readShort();
        for (int i = 0; i < fixtureCounts[userLeague]; i++) {
            readShorts(myFixtures[i], 9);
        }
        for (int team = 0; team < leagueCount; team++) {
            for (int k = 0; k < roundMatchCount[team]; k++) {
                readShorts(roundMatches[team][k], 9);
            }
        }
        for (int team = 0; team < leagueCount; team++) {
            for (int k = 0; k < teamData[team][16]; k++) {
                for (int m = 0; m < 6; m++) {
                    standings[team][k][m] = readByte();
                }
            }
        }
        seasonIndex = readByte();
        for (int i = 0; i < 3; i++) {
            readShorts(friendlies[i], 9);
        }
        openingFunds = readInt();
        gateIncome = readInt();
        sponsorIncome = readInt();
        salesIncome = readInt();
        wageExpense = readInt();
        transferExpense = readInt();
        // The balance is not stored. It is rebuilt as the four incomes minus the two expenses.
        balance = openingFunds + gateIncome + sponsorIncome + salesIncome - transferExpense - wageExpense;
        modifiers[0] = readByte();
        modifiers[1] = readByte();
        currentDate = readShort();
        // The season-end swaps are replayed on the fresh data first, so that the user's block and
        // the transfers below land at the places they were saved from.
        swapCount = readByte();
        for (int i = 0; i < swapCount; i++) {
            swaps[i][0] = readByte();
            swaps[i][1] = readByte();
            swaps[i][2] = readByte();
            swaps[i][3] = readByte();
            byte firstTeam = swaps[i][0];
            byte firstClub = swaps[i][1];
            byte secondTeam = swaps[i][2];
            byte secondClub = swaps[i][3];
            int firstOffset = 18 + firstClub * 61;
            int secondOffset = 18 + secondClub * 61;
            // Swaps the whole 61-byte blocks of two team/club pairs through a copy, so both
            // sides keep a consistent slot list.
            byte[] temp = new byte[61];
            System.arraycopy(teamData[firstTeam], firstOffset, temp, 0, 61);
            System.arraycopy(teamData[secondTeam], secondOffset, teamData[firstTeam], firstOffset, 61);
            System.arraycopy(temp, 0, teamData[secondTeam], secondOffset, 61);
            System.gc();
        }
        int base = 18 + userClub * 61;
        teamData[userLeague][base + 10] = readByte();
        for (int slot = 0; slot < 20; slot++) {
            byte high = readByte();
            byte low = readByte();
            // playerFlags[player][0] follows only occupied slots, as saveGame writes it only for
            // ids other than 0xFFFF.
            short player = (short) ((high & 0xff) << 8 | low & 0xff);
            teamData[userLeague][base + 13 + (slot << 1)] = high;
            teamData[userLeague][base + 13 + (slot << 1) + 1] = low;
            if ((player & 0xffff) != 65535) {
                playerFlags[player][0] = readByte();
            }
        }
        teamData[userLeague][base + 11] = readByte();
        styleIndex = readByte();
        teamData[userLeague][base + 12] = readByte();
        for (int k = 53; k <= 60; k++) {
            teamData[userLeague][base + k] = readByte();
        }
        matchPending = readByte() == 1;
        readShorts(currentEvent, 8);
        short recordCount = readShort();
        for (int i = 0; i < recordCount; i++) {
            short type = readShort();
            // The length includes the type at index 0, so length - 1 shorts follow. Type 0 or an
            // unknown type gives -1, and new short[-1] throws NegativeArraySizeException.
            byte length = recordLength(type);
            short[] record = new short[length];
            record[0] = type;
            for (int k = 1; k < length; k++) {
                record[k] = readShort();
            }
            enqueue(record, false);
        }
        cupStage = readByte();
        GameMenu.cupRoundShown = cupRound = readByte();
        byte first = cupRoundStart(cupRound);
        byte count = cupRoundSize(cupRound);
        for (int i = 0; i < first + count; i++) {
            cupMatches[i] = new short[9];
            readShorts(cupMatches[i], 9);
        }
        readShorts(cupRoundDates, 5);
        // A cupStage of -1 means no myCupMatches follow; otherwise cupStage + 1 do.
        if (cupStage != -1) {
            for (int i = 0; i < cupStage + 1; i++) {
                myCupMatches[i] = new short[9];
                readShorts(myCupMatches[i], 9);
            }
        }
        short transferCount = readShort();
        int slotBase = 0;
        for (int t = 0; t < transferCount; t++) {
            short player = readShort();
            byte team = readByte();
            byte club = readByte();
            byte slot = readByte();
            // A transfer is applied only with a slot of 0 or more and a known team and club.
            if (slot >= 0 && team != -1 && club != -1) {
                slotBase = 18 + club * 61;
                int offset = slotBase + 13 + (slot << 1);
                short previous = (short) ((teamData[team][offset] & 0xff) << 8 | teamData[team][offset + 1] & 0xff);
                // A displaced player is flagged and queued once, with team in the high byte and
                // club in the low byte of origin, unless it is already pending, already
                // placed (flag 4) or is the player himself (the user's block is read back before
                // the transfers).
                if (previous != -1 && previous != player) {
                    boolean pending = (playerFlags[previous][0] & 4) == 4;
                    for (int k = 0; k < freePlayerCapacity; k++) {
                        if (previous == freePlayers[k][0]) {
                            pending = true;
                            break;
                        }
                    }
                    if (!pending) {
                        short origin = (short) ((team & 0xff) << 8 | club & 0xff);
                        // Flag 4 marks a player that changed team.
                        playerFlags[previous][0] |= 4;
                        addFreePlayer(previous, origin);
                    }
                }
                teamData[team][offset] = (byte) (player >> 8);
                teamData[team][offset + 1] = (byte) player;
                playerFlags[player][0] |= 4;
                // A pool player placed in a team leaves the pool, as signPlayer takes him.
                for (int k = 0; k < freePlayerCapacity; k++) {
                    if (freePlayers[k][0] == player) freePlayers[k][0] = -1;
                }
            }
            // A slot of 17 or above in a block other than the current one raises that block's
            // count.
            if (slot >= 17 && (userLeague != team || userClub != club)) {
                teamData[team][slotBase + 10]++;
            }
        }
        int ownBase = 18 + userClub * 61;
        // Only the first count entries of the current block carry these four stats.
        for (int i = 0; i < teamData[userLeague][ownBase + 10]; i++) {
            playerStats[i][27] = readByte();
            playerStats[i][28] = readByte();
            playerStats[i][29] = readByte();
            playerStats[i][30] = readByte();
        }
        GameMenu.menuRecord[4] = teamData[userLeague][ownBase + 11];
        GameMenu.menuRecord[5] = styleIndex;
    }

    private static void writeShorts(short[] values, int count) {
        for (int i = 0; i < count; i++) {
            writeShort(values[i]);
        }
    }

    /**
     * raw does not change what is written.
     */
    private static void writeBytes(byte[] values, int count, boolean raw) {
        for (int i = 0; i < count; i++) {
            writeByte(values[i]);
        }
    }

    private static void writeInt(int value) {
        writeByte((byte) (value >> 24));
        writeByte((byte) (value >> 16));
        writeByte((byte) (value >> 8));
        writeByte((byte) value);
    }

    private static void writeShort(short value) {
        writeByte((byte) (value >> 8));
        writeByte((byte) value);
    }

    /**
     * Writes past 6144 bytes rely on GameMenu.writeChunk emptying saveBuffer and moving bufferPos back.
     */
    private static void writeByte(byte value) {
        if (bufferPos < 6144) {
            saveBuffer[bufferPos++] = value;
            return;
        }
        // Buffer full: flush it before writing on.
        GameMenu.writeChunk();
        saveBuffer[bufferPos++] = value;
    }

    public static void saveGame() {
        bufferPos = 0;
        chunkIndex = 0;
        GameMenu.clearSaves();
        writeBytes(GameMenu.firstName, 8, true);
        writeBytes(GameMenu.surname, 8, true);
        writeBytes(GameMenu.nickname, 11, true);
        for (int i = 0; i < 5; i++) {
            writeBytes(seasonHistory[i], 3, false);
        }
        for (int team = 0; team < leagueCount; team++) {
            for (int k = 0; k < fixtureCounts[team]; k++) {
                writeShorts(fixtures[team][k], 2);
            }
        }
        for (int team = 0; team < leagueCount; team++) {
            writeByte(fixtureCounts[team]);
        }
        // formIndex is stored in one byte. Values outside -128..127 come back changed.
        writeByte((byte) formIndex);
        for (int i = 0; i < 5; i++) {
            writeShorts(recentResults[i], 5);
        }
        for (int i = 0; i < 20; i++) {
            writeShorts(inbox[i], 12);
        }
        writeByte(inboxHead);
        writeByte(userLeague);
        writeByte(userClub);
        writeShort(seasonEndDate);
        for (int i = 0; i < fixtureCounts[userLeague]; i++) {
            writeShorts(myFixtures[i], 9);
        }
        for (int team = 0; team < leagueCount; team++) {
            for (int k = 0; k < roundMatchCount[team]; k++) {
                writeShorts(roundMatches[team][k], 9);
            }
        }
        for (int team = 0; team < leagueCount; team++) {
            for (int k = 0; k < teamData[team][16]; k++) {
                for (int m = 0; m < 6; m++) {
                    writeByte((byte) standings[team][k][m]);
                }
            }
        }
        writeByte(seasonIndex);
        for (int i = 0; i < 3; i++) {
            writeShorts(friendlies[i], 9);
        }
        writeInt(openingFunds);
        writeInt(gateIncome);
        writeInt(sponsorIncome);
        writeInt(salesIncome);
        writeInt(wageExpense);
        writeInt(transferExpense);
        writeByte(modifiers[0]);
        writeByte(modifiers[1]);
        writeShort(currentDate);
        writeByte(swapCount);
        for (int i = 0; i < swapCount; i++) {
            writeByte(swaps[i][0]);
            writeByte(swaps[i][1]);
            writeByte(swaps[i][2]);
            writeByte(swaps[i][3]);
        }
        int base = 18 + userClub * 61;
        writeByte(teamData[userLeague][base + 10]);
        for (int slot = 0; slot < 20; slot++) {
            short player = (short) ((teamData[userLeague][base + 13 + (slot << 1)] & 0xff) << 8
                    | teamData[userLeague][base + 13 + (slot << 1) + 1] & 0xff);
            writeShort(player);
            if ((player & 0xffff) != 65535) {
                writeByte(playerFlags[player][0]);
            }
        }
        writeByte(teamData[userLeague][base + 11]);
        writeByte(styleIndex);
        writeByte(teamData[userLeague][base + 12]);
        for (int k = 53; k <= 60; k++) {
            writeByte(teamData[userLeague][base + k]);
        }
        // Stored as 1 or 0. On load only 1 reads as true.
        if (matchPending) {
            writeByte((byte) 1);
        } else {
            writeByte((byte) 0);
        }
        writeShorts(currentEvent, 8);
        // The count has to come before the records, because loadGame reads it to know how many to
        // take.
        short recordCount = 0;
        for (int i = 0; i < LIMIT; i++) {
            if (calendarNodes[i] != null) {
                recordCount++;
            }
        }
        writeShort(recordCount);
        for (int i = 0; i < LIMIT; i++) {
            if (calendarNodes[i] != null) {
                byte length = recordLength(calendarNodes[i][0]);
                // Writes the type too, which loadGame reads on its own before the rest.
                writeShorts(calendarNodes[i], length);
            }
        }
        writeByte((byte) cupStage);
        writeByte(cupRound);
        byte first = cupRoundStart(cupRound);
        byte count = cupRoundSize(cupRound);
        for (int i = 0; i < first + count; i++) {
            writeShorts(cupMatches[i], 9);
        }
        writeShorts(cupRoundDates, 5);
        if (cupStage != -1) {
            for (int i = 0; i < cupStage + 1; i++) {
                writeShorts(myCupMatches[i], 9);
            }
        }
        // Players with flag 4 are counted first, because the count is written before the entries.
        int transferCount = 0;
        for (int p = 0; p < playerCount; p++) {
            if ((playerFlags[p][0] & 4) == 4) {
                transferCount++;
            }
        }
        writeShort((short) transferCount);
        for (int p = 0; p < playerCount; p++) {
            if ((playerFlags[p][0] & 4) == 4) {
                // The location packs the club in the high byte and the team in the low byte.
                int location = findPlayerLocation(p);
                byte team = (byte) location;
                byte club = (byte) (location >> 8);
                // Every counted player gets his five bytes; -1 marks what is not found, and
                // loadGame skips such an entry.
                writeShort((short) p);
                writeByte(team);
                writeByte(club);
                byte found = -1;
                if (club != -1 && team != -1) {
                    int slotBase = 18 + club * 61;
                    // The slot is the player's place among the first count slots of that block.
                    for (int slot = 0; slot < teamData[team][slotBase + 10]; slot++) {
                        if ((short) ((teamData[team][slotBase + 13 + (slot << 1)] & 0xff) << 8
                                | teamData[team][slotBase + 13 + (slot << 1) + 1] & 0xff) == p) {
                            found = (byte) slot;
                            break;
                        }
                    }
                }
                writeByte(found);
            }
        }
        int ownBase = 18 + userClub * 61;
        for (int i = 0; i < teamData[userLeague][ownBase + 10]; i++) {
            writeByte(playerStats[i][27]);
            writeByte(playerStats[i][28]);
            writeByte(playerStats[i][29]);
            writeByte(playerStats[i][30]);
        }
        // Flushes the last, partly filled buffer. Without this call the tail of the save is lost.
        GameMenu.writeChunk();
    }

    /**
     * The length counts the type short itself.
     */
    private static byte recordLength(short type) {
        switch (type) {
            case 0:
                return -1;
            case 1:
                return 12;
            case 2:
                return 8;
            case 3:
                return 9;
            case 4:
                return 5;
            case 5:
                return 6;
            case 6:
                return 5;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Compares row references, not contents. A row changed in place still counts as unchanged.
     */
    public static boolean isLineupChanged() {
		for(int i=0; i<20; i++) {
			if(playerStats[i] != lineupBackup[i]) return true;
		}	
		return false;
	}
	
	/**
	 * Puts back the row arrays stored by backupLineup. Edits made inside those arrays stay.
	 */
	public static void restoreLineup() {
		for(int i=0; i<20; i++) playerStats[i] = lineupBackup[i];
		System.arraycopy(lineupIds, 0, teamData[userLeague], 18 + userClub*61 + 13, 48);
	}

	public static void backupLineup() {
		for(int i=0; i<20; i++) lineupBackup[i] = playerStats[i];
		System.arraycopy(teamData[userLeague], 18 + userClub*61 + 13, lineupIds, 0, 48);
	}
	
	public static short getPlayerIndex(int teamId, int club, int slot) {
		int playerOffset = 18 + club*61 + 13;
	
		// For the current team and club in input mode 1, slot is first mapped through
		// lineup[slot][0].
		if(teamId == userLeague && club == userClub && gamePhase == 1) {
			int index = lineup[slot][0];
			return (short)(((teamData[teamId][playerOffset + (index*2)] & 255) << 8) | (teamData[teamId][playerOffset + (index*2) + 1] & 255));
		}
		
		return (short)(((teamData[teamId][playerOffset + (slot*2)] & 255) << 8) | (teamData[teamId][playerOffset + (slot*2) + 1] & 255));
	}

    /* Find the lineup slot of a squad row that holds the given player id; -1 if none. */
    public static int findSlotIndex(int team, int row, int playerId) {
        // Squad rows are 61 bytes starting at offset 18. Byte 10 is the entry count, and entries
        // are big-endian ids from byte 13.
        int base = 18 + row * 61;
        // For the row being edited in input mode 1, slots are read through lineup, so the result
        // is a display position rather than the stored entry index.
        if (team == userLeague && row == userClub && gamePhase == 1) {
            for (int slot = 0; slot < teamData[team][base + 10]; slot++) {
                short playerSlot;
                if (((teamData[team][base + 13 + ((playerSlot = lineup[slot][0]) << 1)] & 255) << 8 | teamData[team][base + 13 + (playerSlot << 1) + 1] & 255) == playerId)
                    return slot;
            }
        } else {
            for (int slot = 0; slot < teamData[team][base + 10]; slot++) {
                if (((teamData[team][base + 13 + (slot << 1)] & 255) << 8 | teamData[team][base + 13 + (slot << 1) + 1] & 255) == playerId)
                    return slot;
            }
        }
        return -1;
    }

    /* While both picks name the same club, step the first pick's member on or back, wrapping at
     * its group's club count. */
    public static void updateFirstPick(boolean next) {
        // Acts only while both picks name the same group and the same member.
        if (secondGroup == firstGroup && firstMember == secondMember) {
            if (next)
                firstMember++;
            else
                firstMember--;
            // A step below zero wraps to count - 1, and the modulo wraps count to 0; with a count
            // of 4, stepping forward from 3 gives 0. A zero count at byte 16 makes the modulo
            // throw ArithmeticException.
            if (firstMember < 0)
                firstMember = (byte) (teamData[firstGroup][16] - 1);
            firstMember = (byte) ((firstMember & 255) % teamData[firstGroup][16]);
        }
    }

    /* The same for the second pick's member. */
    public static void updateSecondPick(boolean next) {
        if (secondGroup == firstGroup && firstMember == secondMember) {
            if (next)
                secondMember++;
            else
                secondMember--;
            // secondGroup equals firstGroup under the guard, so this reads the same count as
            // updateFirstPick.
            if (secondMember < 0)
                secondMember = (byte) (teamData[secondGroup][16] - 1);
            secondMember = (byte) ((secondMember & 255) % teamData[secondGroup][16]);
        }
    }

    /* Append a five-entry command record. */
    public static void addCommand(int type, int playerId, int side, int minute) {
        // Each command takes five entries, each cut to a byte, so playerId is split high then low;
        // 300 becomes 1 and 44. commandCount must stay below the table length divided by 5.
        int offset = commandCount * 5;
        commandLog[offset] = (byte) type;
        commandLog[offset + 1] = (byte) (playerId >> 8);
        commandLog[offset + 2] = (byte) playerId;
        commandLog[offset + 3] = (byte) side;
        commandLog[offset + 4] = (byte) minute;
        commandCount++;
    }

    /* Generate the event sequence for one phase of play and close it with a final event. */
    private static short[] buildMoves(byte[][] srcA, byte[][] srcB, short startMinute, int eventMask,
                                      short startSide, short kind, int formationA, int formationB) {
        computeRatingBonus();
        short baseMinute = periodEndMinutes[matchPeriod];
        // The closing minute lies 0 to 2 past baseMinute, so 45 gives 45, 46 or 47.
        short endMinute = (short) (baseMinute + (nextRandom() & 255) % 3);
        // eventBuffer holds [0] event count, [1] running minute and [2] side in possession. From
        // index 3 come 8-short records: minute, field 5 of the move, pitch position, high and low
        // flag halves, packed players, side, and a packed pair in the marker 4 branch.
        eventBuffer[0] = 0;
        eventBuffer[1] = startMinute;
        eventBuffer[2] = startSide;
        byte[][] takerOrder = {{10, 9, 8, 7, 6, 5,
                4, 3, 2, 1, 0},
                {10, 9, 8, 7, 6, 5,
                        4, 3, 2, 1, 0}};
        // Marker 4 plays five rounds of two mask-32 moves each, then extra rounds for as long as
        // both sides' counts are level.
        if (matchPeriod == 4) {
            // Every shoot-out starts with the first pair of takers.
            takerIndex = 0;
            for (int i = 0; i < 5; i++) {
                // When the selected row is the one on screen, the slot number is mapped through
                // lineup.
                homeTaker = (byte) ((homeClub != userClub || homeLeague != userLeague)
                        ? takerOrder[0][takerIndex] :
                        lineup[takerOrder[0][takerIndex]][0]);
                awayTaker = (byte) ((homeClub != userClub || homeLeague != userLeague)
                        ? takerOrder[1][takerIndex] :
                        lineup[takerOrder[1][takerIndex]][0]);

                // base is taken before the two calls, so the marking lands on the last record that
                // existed before them, or record 0 on the first round.
                int last = eventBuffer[0];
                if (last > 0)
                    last--;
                int base = 3 + (last << 3);
                placeMove(eventBuffer, srcA, srcB, 32, formationA, formationB);
                placeMove(eventBuffer, srcA, srcB, 32, formationA, formationB);
                // 24 in the high half sets combined flag bits 524288 and 1048576.
                eventBuffer[base + 3] |= 24;
                eventBuffer[base + 7] = (short) ((awayTaker << 8 | homeTaker));
                takerIndex++;
            }
            // countGoals refills the pair from matchStats, so these zeros only serve as a buffer.
            byte[] byteFlags = {0, 0};
            byte[] goals;
            if ((goals = countGoals(eventBuffer, byteFlags))[0] ==
                    goals[1]) {
                do {
                    // takerIndex is not advanced here, so every extra round stores the same pair.
                    homeTaker = takerOrder[0][takerIndex % 11];
                    awayTaker = takerOrder[1][takerIndex % 11];

                    int last = eventBuffer[0];
                    if (last > 0)
                        last--;
                    int base = 3 + (last << 3);
                    placeMove(eventBuffer, srcA, srcB, 32, formationA, formationB);
                    placeMove(eventBuffer, srcA, srcB, 32, formationA, formationB);
                    eventBuffer[base + 3] |= 24;
                    eventBuffer[base + 7] = (short) ((awayTaker << 8 | homeTaker));
                } while ((goals =
                        countGoals(eventBuffer, goals))[0] == goals[1]);
            }

            homeTaker = (byte) ((homeClub != userClub || homeLeague != userLeague) ?
                    takerOrder[0][0] : lineup[takerOrder[0][0]][0]);
            awayTaker = (byte) ((homeClub != userClub || homeLeague != userLeague) ?
                    takerOrder[1][0] : lineup[takerOrder[1][0]][0]);
        } else {
            int mask = eventMask;
            // Runs until the running minute reaches baseMinute, and each call feeds its returned
            // mask into the next.
            do {
                mask = placeMove(eventBuffer, srcA, srcB, mask, formationA, formationB);
            } while (eventBuffer[1] < baseMinute);
        }

        if (matchPeriod != 4) {
            byte[] byteFlags = {matchStats[0], matchStats[1]};
            int finalMask = 0;
            byte[] goals = countGoals(eventBuffer, byteFlags);
            // The closing mask depends on the phase. A level score on marker 3, or on marker 1
            // when kind is 2 or 3, selects a different mask.
            if ((matchPeriod == 0 || matchPeriod == 2)) {
                finalMask = 268435456;
            } else if (matchPeriod == 1) {
                finalMask = 536870912;
                if ((kind == 2 || kind == 3) &&
                        goals[0] == goals[1])
                    finalMask = 1073741824;
            } else if (matchPeriod == 3) {
                if (goals[0] == goals[1])
                    finalMask = Integer.MIN_VALUE;
                else
                    finalMask = 536870912;
            }
            placeMove(eventBuffer, srcA, srcB, finalMask, formationA, formationB);
        }

        // The closing event falls at least one minute after the last one: endMinute 47 after
        // events reaching 48 gives 49.
        eventBuffer[1] = (endMinute <= eventBuffer[1]) ? (short) (eventBuffer[1] + 1) : endMinute;
        eventBuffer[3 + (eventBuffer[0] << 3)] = eventBuffer[1];
        eventBuffer[3 + (eventBuffer[0] << 3) + 3] = 0;
        eventBuffer[3 + (eventBuffer[0] << 3) + 4] = 2;
        // Copies field 1 from the previous record, so at least one event must already be stored.
        eventBuffer[3 + (eventBuffer[0] << 3) + 1] = eventBuffer[3 + (eventBuffer[0] << 3) + 1 - 8];
        eventBuffer[3 + (eventBuffer[0] << 3) + 2] = 50;
        eventBuffer[0]++;
        // commentLine and eventPayload take field 1 and the packed players of the first record.
        commentLine = eventBuffer[4];
        eventPayload = eventBuffer[8];
        clearAssignments();
        // Returns the shared eventBuffer array itself, so the next call overwrites what earlier
        // callers hold.
        return eventBuffer;
    }

    /* Count the events flagged for each side on top of the base counts. */
    private static byte[] countGoals(short[] eventData, byte[] goals) {
        goals[0] = matchStats[0];
        goals[1] = matchStats[1];
        for (int i = 0; i < eventData[0]; i++) {
            // Flags are rebuilt from the high half at +3 and the low half at +4. Bit 4 counts for
            // side 0 and bit 8 for side 1; if both are set, bit 4 wins.
            int flags = (eventData[3 + (i << 3) + 3] & '\uffff') <<
                    16 |
                    (eventData[3 +
                            (i << 3) + 4] &
                            '\uffff');
            if ((flags & 4) != 0) {
                goals[0]++;
            } else if ((flags & 8) != 0) {
                goals[1]++;
            }
        }
        return goals;
    }

    /* Append events by walking the move tree from a random entry that matches the mask;
     * returns the mask for the next call. */
    private static int placeMove(short[] eventData, byte[][] srcA, byte[][] srcB,
                                 int eventMask, int formationA, int formationB) {
        short count = eventData[0];
        currentSide = eventData[2];
        short minute = eventData[1];
        int entry = firstRoot;
        int[] starts = new int[40];

        int startCount = 0;

        for (; entry >= 0; entry = moveTable[entry][1]) {
            // A move matches when its 32-bit mask shares a bit with the filter; the high half
            // comes from field 5 and the low half from field 4. Moves with no follow-up list in
            // field 2 are never starting points.
            if (((((moveTable[entry][5] & '\uffff') << 16 | (moveTable[entry][4] & '\uffff')) & eventMask) != 0)
                    && moveTable[entry][2] >= 0)
                starts[startCount++] = entry;
        }
        // Needs between 1 and 40 matching moves. With none, the modulo divides by zero; with more
        // than 40, the starts array overflows.
        short moveId = (short) starts[((nextRandom() & '\uffff') % startCount)];

        // Each pass appends one event and descends into the chosen option. The walk ends at an
        // option whose field 2 is negative.
        do {
            byte[] player;
            int ownFormation;
            int otherFormation;
            if (currentSide == 0) {
                player = srcA[slotIndex];
                ownFormation = formationA;
                otherFormation = formationB;
            } else {
                player = srcB[slotIndex];
                ownFormation = formationB;
                otherFormation = formationA;
            }
            if (moveTable[moveId][2] >= 0) {
                short option = moveTable[moveId][2];
                short optionCount = 0;
                for (int i = 0; i < 100; i++)
                    weightedMoves[i] = 0;
                // each follow-up option gets a weight from the player's rating and ratingBonus
                do {
                    short weight = 5;
                    // Rating is the attribute times 5, so decoded attributes of 5 to 20 give 25 to
                    // 100.
                    short rating = (short) (player[16 + moveTable[option][8]] *
                            5);
                    short direction;
                    short baseWeight;
                    // Rating 90 with direction above 5 gives 5 + 45/10 = 9, and rating 50 gives 5
                    // - 25/10 = 3. Above 5 the size of ratingBonus is always added, below 5 it is
                    // always subtracted, and direction 5 keeps the flat weight of 5.
                    if ((direction = moveTable[option][7]) > 5) {
                        if (rating >= 80)
                            baseWeight =
                                    (short) ((5 +
                                            (rating >> 1) / 10));
                        else
                            baseWeight =
                                    (short) ((5 -
                                            (rating >> 1) / 10));
                        if (ratingBonus <= 0)
                            weight = (short) (baseWeight - ratingBonus);
                        else
                            weight = (short) (baseWeight + ratingBonus);
                    } else if (direction < 5) {
                        if (rating >= 80)
                            baseWeight =
                                    (short) ((5 -
                                            (rating >> 1) / 10));
                        else
                            baseWeight =
                                    (short) ((5 +
                                            (rating >> 1) / 10));
                        if (ratingBonus > 0)
                            weight = (short) (baseWeight - ratingBonus);
                        else
                            weight = (short) (baseWeight + ratingBonus);
                    }
                    // Every option keeps at least two tickets. The weights of one option list
                    // together must not exceed the 100 entries of weightedMoves.
                    if (weight < 2)
                        weight = 2;
                    for (int i = 0; i < weight; i++) {
                        weightedMoves[optionCount] = option;
                        optionCount++;
                    }
                } while ((option = moveTable[option][1]) >= 0);
                int pick = (nextRandom() & '\uffff') % optionCount;
                moveId = weightedMoves[pick];
                eventData[3 + (count << 3)] = minute;
                eventData[3 + (count << 3) + 1] = moveTable[moveId][5];
                eventData[3 + (count << 3) + 2] = pitchPosition = pitchPositions[moveTable[moveId][9]];
                eventData[3 + (count << 3) + 5] = 0;
                eventData[3 + (count << 3) + 6] = (short) currentSide;
                short actionType = moveTable[moveId][4];

                int flags = 0;
                int turnover = 0;
                int sideBit;
                if (currentSide == 0)
                    sideBit = 4;
                else
                    sideBit = 8;

                switch (actionType) {
                    case 0:
                        flags = sideBit | 2048 | 524288;
                        turnover = 1;
                        break;
                    case 1:
                        flags = sideBit | 524288 | 2097152;
                        turnover = 1;
                        break;
                    case 2:
                        flags = 8192 | 2048 | 524288;
                        turnover = 1;
                        break;
                    case 3:
                        flags = 524288;
                        turnover = 1;
                        break;
                    case 9:
                        flags = 4096 | 524288;
                        break;
                    case 13:
                        flags = 8192;
                        break;
                    case 12:
                    case 8:
                        flags = 524288;
                        turnover = 1;
                        break;

                    case 14:
                        flags = (32768 | 524288);
                        turnover = 1;
                        break;
                    case 5:
                        flags = 32;
                        break;

                    case 6:
                        flags = (16384 | 65536);
                        break;
                    case 7:
                        flags = 16384;
                        turnover = 1;
                        break;
                    case 15:
                        flags = 512 | 131072 | 65536;
                        break;
                    case 16:
                        flags = 512 | 262144 | 65536;
                        break;
                    default:
                        break;
                }
                // A turnover marks the acting side (128 for side 0, 64 for side 1), and the check
                // further down hands possession to the other side.
                if (turnover != 0)
                    if (currentSide == 0)
                        flags |= 128;
                    else
                        flags |= 64;
                minute += moveTable[moveId][6];
                if (moveTable[moveId][3] != 0)
                    flags |= 256;
                eventData[3 + (count << 3) + 3] = (short) (flags >> 16);
                eventData[3 + (count << 3) + 4] = (short) flags;
                if (moveTable[moveId][10] >= 0) {
                    primaryPlayer = moveTable[moveId][10];
                    // Only the primary pick updates slotIndex, which selects the acting player's
                    // record on the next pass. The secondary pick's result is not kept.
                    slotIndex =
                            chooseSlot((moveTable[moveId][10] & 255), currentSide, ownFormation);
                }
                if (moveTable[moveId][11] >= 0) {
                    secondaryPlayer = moveTable[moveId][11];
                    chooseSlot((moveTable[moveId][11] & 255), currentSide, otherFormation);
                }
                // The player ids carry over from earlier events when this move leaves field 10 or
                // 11 negative.
                eventData[3 + (count << 3) + 5] |= primaryPlayer & 255;
                eventData[3 + (count << 3) + 5] |= ((secondaryPlayer & 255) << 8);
                // The pitch position is stored from side 0's view, so 70 for side 1 becomes 30. The
                // static pitchPosition keeps the unflipped value for the checks below.
                if (currentSide == 1)
                    eventData[3 + (count << 3) + 2] = (short) (100 - eventData[3 + (count << 3) + 2]);
                if ((flags & 64) != 0) {
                    currentSide = 0;
                } else if ((flags & 128) != 0) {
                    currentSide = 1;
                }
                // actionMasks holds two ints per action type: the next mask, then at the odd index
                // a word whose bit 1 clears assignments.
                int nextMask = actionMasks[actionType << 1];
                if (actionType == 6) {
                    if (pitchPosition > 80) {
                        nextMask = 32;
                    } else if (((nextRandom() & 255) % 100) < 60) {
                        byte opponent = (byte) (activeSide ^ 1);
                        nextMask = 1024;
                        if ((getTeamTable(opponent)[foulerSlot][29]
                                & 1) != 0) {
                            nextMask = 2048;
                        }
                    } else if (quickMatch != 1 && currentEvent[5] != 0) {
                        nextMask = 2048;
                    } else {
                        nextMask = 1024;
                    }
                } else if (actionType == 7) {
                    if (pitchPosition > 90) {
                        nextMask = 32;
                    } else if (((nextRandom() & 255) % 100) < 60) {
                        byte opponent = (byte) (activeSide ^ 1);
                        nextMask = 1024;
                        if ((getTeamTable(opponent)[foulerSlot][29]
                                & 1) != 0) {
                            nextMask = 2048;
                        }
                    }
                }
                if ((actionMasks[(actionType << 1) + 1] & 1) != 0) {
                    clearAssignments();
                }
                eventMask = nextMask;
                count++;
            } else {
                moveId = moveTable[moveId][2];
            }
        } while (moveId >= 0);
        eventData[0] = count;
        eventData[1] = minute;
        eventData[2] = (short) currentSide;
        // Returns the mask of the last appended event, or the incoming mask if nothing was
        // appended.
        return eventMask;
    }

    /* Build a new random event sequence starting from the given mask. */
    public static void startMove(int eventMask) {
        // Byte 11 of each side's selected squad row is passed as that side's formation.
        byte formationA = teamData[homeLeague][18 + 61 * homeClub + 11];
        byte formationB = teamData[awayLeague][18 + 61 * awayClub + 11];

        // periodEvents shares the array returned by buildMoves, and eventCursor restarts reading at
        // the first event.
        periodEvents = buildMoves(getTeamTable(0), getTeamTable(1), (short) periodMinute, eventMask, activeSide, (short) matchKind,
                formationA, formationB);

        eventCursor = 0;
    }

    /* Read the four big-endian shorts at the end of a squad row. */
    private static short[] readRoleHolders(short team, short row) {
        short[] holders = new short[4];
        // Bytes 53 to 60 sit right after the twenty two-byte entries and are read as signed
        // big-endian shorts.
        int index = 18 + row * 61;
        holders[0] =
                (short) ((teamData[team][index + 53] & 255) << 8 | teamData[team][index + 54] & 255);
        holders[1] =
                (short) ((teamData[team][index + 55] & 255) << 8 | teamData[team][index + 56] & 255);
        holders[2] =
                (short) ((teamData[team][index + 57] & 255) << 8 | teamData[team][index + 58] & 255);
        holders[3] =
                (short) ((teamData[team][index + 59] & 255) << 8 | teamData[team][index + 60] & 255);
        return holders;
    }

    /* Decode the up to twenty player records listed in a squad row into the given buffers. */
    public static void loadSlotData(byte[][] players, byte[][] teams, int team, int row) {
        int i = 18 + row * 61 + 13;
        // Reads all twenty entries regardless of the count at byte 10. A negative id such as
        // 0xFFFF leaves that buffer unchanged.
        for (int j = 0; j < 20; j++) {
            short id;
            if ((id = (short) (((teams[team][i] & 0xFF) << 8) | ((teams[team][i + 1]) &
                    0xFF))) >= 0) {
                players[j] = decodePlayer(id, players[j]);
            }
            i += 2;
        }
    }

    /* Decode one player record from its data chunk into a 27-byte field array.
     * The record has a header byte (low 5 bits = name length, bit 5 = a dot
     * after the first letter), the name, four bytes of packed nibbles and
     * three raw bytes. */
    public static byte[] decodePlayer(int playerId, byte[] fields) {
        // With chunkSize 100, id 234 is record 34 of chunk 2.
        int chunk = playerId / chunkSize, record = playerId % chunkSize;
        byte[] data = loadChunk(chunk);
        // With a null buffer only the chunk is loaded, and null is returned.
        if (fields != null) {
            for (int k = 0; k < 27; k++) {
                fields[k] = 0;
            }
            // Records start after a 4-byte chunk header. Each record holds a header byte, the
            // name, then 4 + 3 bytes, so skipping one adds the name length + 7 after its header.
            int p = 4;
            for (int k = 0; k < record; k++) {
                int len = data[p++] & 0xFF;
                p += (len & 0x1F) + 4 + 1 + 1 + 1;
            }
            int w = data[p++];
            int nameLen = w & 0x1F;
            for (int k = 0; k < nameLen; k++) {
                // The dot is not stored, so nameLen grows to still read every stored letter:
                // length 3 with the flag fills four fields from three bytes.
                if (k == 1 && (w & 0x20) != 0) {
                    fields[k] = '.';
                    nameLen++;
                } else {
                    fields[k] = data[p++];
                }
                // capitalise the first letter and any letter after a space, dot or hyphen
                if (fields[k] >= 'a' && fields[k] <= 'z' && (k == 0 || fields[k - 1] == ' ' || fields[k - 1] == '.' || fields[k - 1] == '-')) {
                    fields[k] -= 32;
                }
            }
            int x;
            // Each nibble plus 5 gives 5 to 20, except the high nibble of the fourth byte, which
            // is kept as 0 to 15.
            x = data[p++] & 0xFF; fields[16] = (byte) ((x & 0xF) + 5); fields[17] = (byte) (((x >> 4) & 0xF) + 5);
            x = data[p++] & 0xFF; fields[18] = (byte) ((x & 0xF) + 5); fields[19] = (byte) (((x >> 4) & 0xF) + 5);
            x = data[p++] & 0xFF; fields[20] = (byte) ((x & 0xF) + 5); fields[21] = (byte) (((x >> 4) & 0xF) + 5);
            x = data[p++] & 0xFF; fields[22] = (byte) ((x & 0xF) + 5); fields[23] = (byte) ((x >> 4) & 0xF);
            fields[24] = data[p++];
            fields[25] = data[p++];
            fields[26] = data[p];
        }
        return fields;
    }

    /* Loads a player data chunk, keeping the last one cached. */

    private static byte[] loadChunk(int chunk) {
        // Drops the old chunk and runs gc before loading, so two chunks are never held at once.
        if (loadedChunk != chunk) {
            chunkData = null;
            System.gc();
            loadedChunk = chunk;
            chunkData = ResourceLoader.loadBytes(new StringBuffer().append("/pd").append(chunk).append(".bin").toString());
        }
        return chunkData;
    }

    /* Copies count bytes from source at from into destination and returns from + count. */

    private static int copyBytes(byte[] destination, byte[] source, int from, int count) {
        for (int i = 0; i < count; i++) {
            destination[i] = source[from + i];
        }
        return from + count;
    }

    /**
     * Skips the first byte of the resource and keeps the next 603. A shorter resource makes
     * arraycopy throw IndexOutOfBoundsException.
     */
    public static void loadCountryData(String name) {
        byte[] data = ResourceLoader.loadBytes(name);
        countryNames = new byte[603];
        System.arraycopy(data, 1, countryNames, 0, 603);
        System.gc();
    }

    /* Offset of the k-th length-prefixed record in the table. */
    public static int countryNameOffset(int k) {
        // With lengths 3 then 5, record 2 starts at 3 + 1 + 5 + 1 = 10.
        int offs = 0;
        for (int i = 0; i < k; i++) {
            offs += countryNames[offs] + 1;
        }
        return offs;
    }

   static public void loadTeamData(String rsName)
   {
      int offset  = 0, t, p, col, j, k, outB;
      byte nameLength;
      byte[] result = ResourceLoader.loadBytes(rsName);     
      
      offset++;// byte 0 is the number of groups
      leagueCount = result[0];
      // The table is created only on the first load and reused afterwards, so its row count comes
      // from that first call.
      if(teamData==null)
      teamData = new byte[leagueCount][1482];
      
      // Zeroing is needed because the rows are reused between loads and names shorter than their
      // field rely on zero padding.
      for( t=0;t<leagueCount;t++)
         for( j=0;j<1482;j++)
            teamData[t][j]=0;
            
      freePlayerCapacity   =leagueCount*24*3;
      if(freePlayers==null)
      freePlayers = new short[freePlayerCapacity][2];

      for( t=0;t<freePlayerCapacity;t++)
      {
         // -1 in both columns marks an unused entry.
         freePlayers[t][0] = -1;
         freePlayers[t][1] = -1;
      }
      
      for( t=0;t<leagueCount;t++)
      {
         nameLength = result[offset++];

         System.arraycopy(result,offset,teamData[t],0,nameLength );
         offset+=nameLength ;                
         teamData[t][16] = result[offset++] ;// the number of clubs
         teamData[t][17] = result[offset++];
         
         col   = 18; 
         
         for(p=0;p<teamData[t][16];p++)	
         {
            boolean singleName=false;
            
            // a length above 128 means the name has one part only
            if(((outB=(result[offset++]&0xff)))>128)
            {
               outB %=128;
               singleName   =true;
            }
            
            if(singleName)
            {
               System.arraycopy(result,offset,teamData[t],col,outB);
               col+=8;
               offset+=outB;
            }
            else
            {
               // Both parts share the 8-byte name field, the second after the first.
               System.arraycopy(result,offset,teamData[t],col,outB);
               offset+=outB;
               byte secondLength = result[offset++];
               System.arraycopy(result,offset,teamData[t],col+outB,secondLength);
               offset+=secondLength;
               col+=8;
            }
            
            teamData[t][col++] = result[offset++];
            teamData[t][col++] = result[offset++];
            teamData[t][col++] = 17;
            teamData[t][col++] = result[offset++];
            teamData[t][col++] = result[offset++];
            byte linkCount = result[offset++];
            System.arraycopy(result,offset,teamData[t],col,34);
            offset+=34;
            col+=34;
            
            for(k=17;k<20;k++)
            {
               teamData[t][col++] = -1;
               teamData[t][col++] = -1;
            }
            // Only entries past 17 carry links, two bytes each; a count of 17 or less reads none.
            for(k=17;k<linkCount;k++)
            {
               // Java evaluates the left operand first, so the high byte is read before the low
               // byte. The second argument packs team and club, e.g. t=2, p=5 gives 0x0205.
               addFreePlayer((short)(((result[offset++]&0xff)<<8)|(result[offset++]&0xff)),
                            (short)(((t&0xff)<<8)|(p&0xff)));
            }
            
            // the four role holders, each given as an index into the club's own roster
            int q=18+p*61+13+(result[offset++]<<1);
            short value=(short)(((teamData[t][q]&0xff)<<8)|(teamData[t][q+1]&0xff));
            teamData[t][col++] = (byte)(value>>8);
            teamData[t][col++] = (byte)(value);
            
            q=18+p*61+13+(result[offset++]<<1);
            value=(short)(((teamData[t][q]&0xff)<<8)|(teamData[t][q+1]&0xff));
            teamData[t][col++] = (byte)(value>>8);
            teamData[t][col++] = (byte)(value);
            
            q=18+p*61+13+(result[offset++]<<1);
            value=(short)(((teamData[t][q]&0xff)<<8)|(teamData[t][q+1]&0xff));
            teamData[t][col++] = (byte)(value>>8);
            teamData[t][col++] = (byte)(value);
            
            q=18+p*61+13+(result[offset++]<<1);
            value=(short)(((teamData[t][q]&0xff)<<8)|(teamData[t][q+1]&0xff));
            teamData[t][col++] = (byte)(value>>8);
            teamData[t][col++] = (byte)(value);
         }
      }

      ratingBounds= new byte[leagueCount][2];
      for( t=0;t<leagueCount;t++)
      {
         byte best   =   0;
         // A team with no players keeps best 0 and worst 100, so the spread is -100 and the
         // thresholds come out as 30 and 70.
         byte worst  = 100;
         
         for(p=0;p<teamData[t][16];p++)
         {
   	  		if((outB=teamData[t][18+p*61+12])>best)best =(byte)outB;
   			if(outB<worst)   worst = (byte)outB;
         }
         
         // the lowest rating plus 70% and 30% of the spread
         j   =(best-worst);
         // Fixed-point share of the spread, floored. Example: best 90, worst 50 gives spread 40,
         // so 40*70/100 = 28 and the threshold is 78; the 30% threshold is 50+12 = 62.
         int tempA=(j<<16);
         int tempB=(tempA*70/100)>>16;
         ratingBounds[t][0] = (byte)(worst+tempB);
         
         tempA=(j<<16);
         tempB=(tempA*30/100)>>16;
         ratingBounds[t][1] = (byte)(worst+tempB); 
      }
      // From here on leagueCount counts the leagues only (the last group, the friendly pool, is
      // left out); totalGroups keeps the count of all groups and touringGroup the pool's index.
      totalGroups    = leagueCount;        touringGroup      = (byte)(leagueCount-1);             leagueCount--;System.gc(); 	  
   }
   static public int enterState(int state)
   {
      int flags;
      currentState =state;

      switch (state)
      {
         case 0:
            requestPlayerStop();  
            queueSound(1);
            GameMenu.openPage(26, false);
            settlePeriod(matchPeriod);
            break;
         case 1:
            // The marker is advanced before it is used, so the first-segment branch below runs
            // only when it was -1 on entry.
            matchPeriod++;
            requestPlayerStop();
            queueSound(0);
			
			// Chained assignment: both activeSide and periodMinute become 0.
			activeSide=(byte)(periodMinute=0);
            periodStart    = periodStartMinutes[matchPeriod];
                        
            eventFlags=     0;
            byte formationA   = teamData[homeLeague][18+61*homeClub+11];
               byte formationB   = teamData[awayLeague][18+61*awayClub+ 11];
            if((matchPeriod==0))
            {
               activeSide= 0; 
               flags   =0x80000;
         
               switch (currentEvent[5])
               {   
                  case 0:
                     flags   |= 0x8000000;
                     break;
                     
                  case 1:
                     flags |= 0x200000;            
                     
                     switch (evaluateForm(true))
                     {   
                        case 9:
                           flags |= 0x400000|0x2000000;
                           break;
                        case 10:
                           flags |= 0x800000|0x4000000;    
                           break;
                        default:
                           break; 
                     }
                       
                  break;
                  
                  case 2:
                  case 3:
                        flags  |=  0x1000000;   
                  break;
                  
                  default:
                  break;
                  
               }
            }
            else   
            {  
               activeSide= 1;
               flags =  0x100;
            }
   
            periodEvents = buildMoves(getTeamTable(0), getTeamTable(1), (short) 0, flags, (short) (matchPeriod % 2),
                                      (short) matchKind, formationA, formationB);
         
            if(GameMenu.currentPage==26)
            {  
                  GameMenu.openPage(26, false);   
            }
              
            ballPosition = 50;
            ballTarget = 50;
            eventCursor =0; 
            GameMenu.layoutRows(getTeamTable(0), getTeamTable(1), 1);   
            // Enters state 2 as well, so the clocks restart, and currentState ends as 2.
            enterState(2);
            break;
      
         case 2:
         {
            long lastTime=  System.currentTimeMillis();
            // One clock reading for all three timestamps, so every elapsed difference starts at
            // zero.
            lastEventTime=lastStepTime=lastBlinkTime=lastTime;
            break;
         }
         
         default:
         break;
         
      }
      return 0;
   }
   private static int settlePeriod(int period) {
		switch (period) {
		case 0:
			if (currentEvent[5] == 1)
				simulateRound(userLeague, false);
			else if (currentEvent[5] == 2) {
				if (isScheduled(userClub, userLeague, cupRound))
					refreshRecords(0, false, 0);
			} else if (currentEvent[5] == 0) {
				for (int row = 0; row < 3; row++) {
					// Only the first of the three rows that matches gets the scores.
					if (compareDates(friendlies[row][2], currentDate) != 1)   
						continue;
						
					friendlies[row][3] = matchStats[0];
					friendlies[row][4] = matchStats[1];
					break;
				}
			}
			
			break;

		case 1:
			if (currentEvent[5] == 1)
				simulateRound(userLeague, true);
			else if (currentEvent[5] == 2) {
				if (isScheduled(userClub, userLeague, cupRound)) {
					refreshRecords(0, true, 0);
					if (matchStats[0] != matchStats[1])
						drawCupRound(++cupRound);
				}
			} 
			else if (currentEvent[5] == 0) {
				for (int row = 0; row < 3; row++) {
					if (friendlies[row][2] != currentDate)
						continue;
				
					friendlies[row][3] = matchStats[0];
					friendlies[row][4] = matchStats[1];
					break;
				}
			}
			break;

		case 2:
			// Half-time of extra time: the score is written as at half-time, with no win counted.
			if (currentEvent[5] == 2)
				refreshRecords(0, false, 2);
			break;

		case 3:
			if (currentEvent[5] == 2)
				refreshRecords(0, true, 2);
			if( matchStats[0]!=matchStats[1])
				if (currentEvent[5] == 2) {
					// cupRound is advanced before drawCupRound sees it.
					drawCupRound(++cupRound);
				}
			break;

		case 4:
			if (currentEvent[5] == 2) {
					refreshRecords(0, true, 2);
					drawCupRound(++cupRound);
				}
			break;
		}
		return 0;
	}
   
   static public int computeRating(byte[] blob, int row)
   {
      int rating=0;            
      switch(positionGroupOf(blob)) 
      {
      
         case 0:
         
            // Each case averages four attributes scaled by 50, e.g. 60, 70, 80 and 90 give 15000/4
            // = 3750. A 3/4 cut then gives 2812, and (rating<<1)/4 halves it. Rows with no branch
            // keep the full value.
            rating  =(blob[17]*50+blob[18]*50+blob[16]*50+blob[19]*50)/4;
            if(row!=0)
            {
               rating = rating*3/4; 
            }
            break;
            
         case 1:
         
            rating = (blob[22]*50+blob[19]*50+blob[17]*50+blob[18]*50)/4;
            if(row==0)
            {
               rating = rating*3/4;                    
            }
            else if(row==2)
            {
               rating = rating*3/4;     
            }
            else if(row==3) 
            {
               rating = (rating<<1)/4;
            }
            
         break;
         
         case 2:
         
            {    
               rating = (blob[18]*50+blob[19]*50+blob[21]*50+blob[20]*50)/4;      
               if(row==0)
               {
                      rating = (rating<<1)/4; 
               }
               else if(row==1)
               {
                   rating = rating*3/4;      
               }
               else if(row==3)
               {
                   rating = rating*3/4;      
               }
            }
         break;
           
         case 3:
         
            {       
               rating = (blob[22]*50+blob[16]*50+blob[21]*50+blob[20]*50)/4;          
               if(row==0)
               {
                     rating = rating/4; 
               }
               else if(row==1)
               {
                  rating = (rating<<1)/4;
                        
               }
               else if(row==2)
               {
                  rating = rating*9/10; 
               }
            }
         break;
       
         default:
            break;
            
      }
	        return rating;      
   }
   /**
    * -1 marks a free entry in all 50 slots of both teams.
    */
   private static void clearAssignments() {
		for (int t = 0; t < 2; t++)
			for (int k = 0; k < 50; k++)
				chosenSlots[t][k] = -1;
	}
   private static boolean isSlotFree(int slot, int side) {
		int k;
		for (k = 0; k < 50; k++) {
			if (chosenSlots[side][k] == slot)
				return false;
		}
		return true;
	}
   public static int chooseSlot(int word, int side, int formation) {
		int defCount, midCount, fwdCount;
		int start;
		int candidate;
		int step;
		byte rowCount;
		byte[][] squad;
		int picked = -1;
		defCount = 0;
		midCount = 0;
		fwdCount = 0;
		rowCount = formationRows[formation][0];
		// A previous pick is kept while its column 30 is still 0. Words 41 and above are always
		// picked again.
		if (chosenSlots[side][word] != -1 && word < 41) {

			squad = getTeamTable(side);
			int pick = chosenSlots[side][word];
			int absence = squad[pick][30];

			if (absence == 0)
				return chosenSlots[side][word];
		}
		// Only row counts 3, 4 and 5 fill the counts; with any other value they stay 0 and the modulo
		// in cases 1 to 3 throws ArithmeticException.
		if (rowCount == 3) {
			defCount = formationRows[formation][1];
			midCount = formationRows[formation][2];
			fwdCount = formationRows[formation][3];
		} else if (rowCount == 4) {
			defCount = formationRows[formation][1];
			midCount = formationRows[formation][2];
			fwdCount = formationRows[formation][3] + formationRows[formation][4];
		} else if (rowCount == 5) {
			defCount = formationRows[formation][1];
			midCount = formationRows[formation][2] + formationRows[formation][3] + formationRows[formation][4];
			fwdCount = formationRows[formation][5];
		}
		if (word == 41) {
			picked = foulerSlot;
		} else if (word == 48) {
			picked = GameMenu.swapLowRow;
		} else if (word == 49) {
			picked = GameMenu.swapHighRow;
		} else {
			int actionType ; 
			
			actionType=wordRoles[word];
			
			switch (actionType) {
			case 0:
				picked = 0;
				break;

			case 1: {
				// The mask keeps the random value non-negative, so the modulo gives a start in
				// 0..defCount-1. Candidates run from 1 because index 0 is taken by case 0.
				start = (nextRandom() & 0xffff) % defCount;
				for (step = 0; step < defCount; step++) {
					candidate = 1 + (start + step) % defCount;
					if (isSlotFree(candidate, side) && getTeamTable(side)[candidate][30] == 0) {
						picked = candidate;
						break;
					}
				}
			}
				break;

			case 2: {
				start = (nextRandom() & 0xffff) % midCount;
				for (step = 0; step < midCount; step++) {
					// Midfield candidates follow the defenders, starting at defCount+1.
					candidate = defCount + 1 + (start + step) % midCount;
					if (isSlotFree(candidate, side) && getTeamTable(side)[candidate][30] == 0) {
						picked = candidate;
						break;
					}
				}
			}
				break;

			case 3: {
				start = (nextRandom() & 0xffff) % fwdCount;
				for (step = 0; step < fwdCount; step++) {
					candidate = defCount + 1 + midCount + (start + step) % fwdCount;
					if (isSlotFree(candidate, side) && getTeamTable(side)[candidate][30] == 0) {
						picked = candidate;
						break;
					}
				}
			}
				break;

			case 5: {
				// At marker 4 the stored homeTaker or awayTaker pick is used instead of the stats
				// lookup.
				if (matchPeriod==4)
				picked= (side==0)?homeTaker:awayTaker;
				else
				{
				if (side == 0) {
					short[] holders = readRoleHolders(homeLeague, homeClub);
					picked = findSlotIndex(homeLeague, homeClub, holders[2]);
				} 
				else {
					short[] holders = readRoleHolders(awayLeague, awayClub);
					picked = findSlotIndex(awayLeague, awayClub, holders[2]);
				}
				}
			}
				break;
			}

		}
		// with no pick yet, take a free one of the starters 1 to 10, from a random start
		if (picked < 0) {
			start = (nextRandom() & 0xffff) % 10;
			// Steps 1 to 10 visit each of the candidates 1 to 10 once. If none is free, -1 is
			// stored, which reads as free again.
			for (step = 1; step < 11; step++) {
				candidate = 1 + (start + step) % 10;
				if (isSlotFree(candidate, side) && getTeamTable(side)[candidate][30] == 0) {
					picked = candidate;
					break;
				}
			}
		}
		chosenSlots[side][word] = (byte) picked;
		return picked;
	}
   public static byte[][] getTeamTable(int side) 
   {
	// Side 0 gets playerStats when difficulty is 1 or the home selection matches userClub and
	// userLeague. Side 1 gets it only on the matching away selection. Every other case gets
	// opponentStats.
	if((side==0&&(quickMatch==1||(userClub==homeClub&&userLeague==homeLeague)))||(side==1&&(userClub==awayClub&&userLeague==awayLeague))) 
			return playerStats;
		else
			return opponentStats;
   	
   }
   static Player     currentPlayer()      { return player;         }
   /**
    * Clears the player and always returns null.
    */
   static Player     clearPlayer()   { return player=null;    }
   /**
    * Always returns true.
    */
   static boolean    markPlayerIdle()   { return playerIdle=true;  }
   /**
    * Always returns false.
    */
   static boolean    clearStopRequest()   { return stopRequested=false;  } 
}
