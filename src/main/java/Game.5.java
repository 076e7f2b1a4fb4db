import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.media.Player;

/**
 * Match and calendar state lives in static fields shared with Menu. advanceFrame moves it forward
 * by one tick, and the key-driven flags in cheatUnlocked are consumed after the tick's main work.
 */
final class Game extends FullCanvas implements Runnable {

    public static FifaManager manager;
    private static Thread thread;
    public static int screenState;
    public static int counter;
    public static boolean muted;
    private static String[] whistleSounds = {"whistle1", "whistle2"};
    private static boolean running;
    private static boolean loaded;
    private static int[] counts;
    private static boolean[] cheatUnlocked;
    public static boolean soundOn;
    private static Sound[] sounds;
    private static byte[][] frameData;
    private static Player player;
    public static byte[][] playerStats;
    public static byte[] byteBuffer;
    public static byte[][] playerFlags;
    public static short[][] lineup;
    private static short[][] cachedNodes;
    public static short[] currentEvent;
    public static int inputMode;
    public static short cursor;
    public static int difficulty;
    private static boolean dirtyFlag;
    public static boolean actionPending;
    public static byte[][] groupRoster;
    public static short[][][] fixtureLinks;
    private static byte[][] bufferTable;
    public static short[][] cupData;
    public static short[][] pairScores;
    public static byte ballX;
    public static byte currentTeam;
    public static byte ballY;
    private static byte moveX;
    private static byte moveY;
    private static short cameraX;
    private static long lastTickTime;
    public static byte colorShift;
    private static byte[][] cupData2;
    private static byte cupRound;
    public static short difficultyLevel;
    public static byte focusedLine;
    public static short[][] bench;
    public static int balance;
    public static int attackRating;
    public static int passCount;
    private static int[] minDelays;
    private static int[] maxDelays;
    public static byte cameraMode;
    public static byte awayEnergy;
    private static int packedValue;
    public static int currentState;
    public static byte dayNight;
    public static byte homeTeam;
    public static byte awayPlayer;
    public static byte awayTeam;
    private static int kickoffIndex;
    public static int baseTime;
    public static int baseValue;
    private static long startMs;
    private static long lastEventTime;
    private static int bufferCount;
    public static int ballTimer;
    public static int cursorY;
    private static int eventFlags;
    private static int eventPayload;
    private static int eventCursor;
    public static byte activeSide;
    public static byte blinkPhase;
    private static long frameTime;
    public static byte teamCount;
    private static byte lastKey;
    private static int loadTimeout;
    public static byte[][] teamData;
    public static byte[] byteScratch;
    private static short[] entryTable;
    private static short[] eventLimits;
    private static int fallbackSlot;

    private static final int LIMIT = 1024;
    private static final int NODE_WIDTH = 12;

    public static void advanceFrame(long currentTime) {
        switch (inputMode) {
            case 1: {
                if (Menu.colorIndex == 26) {
                    long tick = System.currentTimeMillis();
                    long eventDelay = (long) minDelays[Menu.dataBuffer[3]];
                    long eventDelay2 = (long) maxDelays[Menu.dataBuffer[3]];
                    // The 4 and 8 effects below lengthen the wait before the next entry to 2000
                    // ms.
                    if ((eventFlags & 0xC) != 0) {
                        eventDelay = 2000L;
                    }
                    // Team records hold 61-byte entries starting at offset 18. Byte 11 of the
                    // entry picks how resolveSlot maps indexes for side 0, and awayEnergy does the
                    // same for side 1.
                    cameraMode = (byte) teamData[homeTeam][18 + 61 * dayNight + 11];
                    awayEnergy = (byte) teamData[awayTeam][18 + 61 * awayPlayer + 11];
                    // ease the ball timer towards its target
                    int diff = bufferCount - ballTimer;
                    if (diff < 0) {
                        diff -= 4;
                    } else {
                        diff += 4;
                    }
                    ballTimer += diff >> 3;
                    switch (currentState) {
                        case 2:
                            if (tick - lastEventTime > eventDelay) {
                                boolean flag = false;
                                // each scripted entry takes 8 shorts after a 3-short header
                                if (eventCursor < eventLimits[0] && entryTable[3 + (eventCursor << 3)] == baseValue) {
                                    cursorY = entryTable[3 + ((eventCursor << 3) + 1)];
                                    bufferCount = entryTable[3 + ((eventCursor << 3) + 2)];
                                    // Short 3 becomes the high half and short 4 the low half. The
                                    // & 0xFFFF stops the low short's sign from filling the high
                                    // half. Example: 0x0020 and 0x8004 give 0x00208004. If short 3
                                    // has its top bit set, eventFlags turns negative and the
                                    // eventFlags > 0 test skips every effect of that entry.
                                    eventFlags = (entryTable[3 + ((eventCursor << 3) + 3)] & 65535) << 16 | (entryTable[3 + ((eventCursor << 3) + 4)]) & 0xFFFF;
                                    activeSide = (byte) (entryTable[3 + ((eventCursor << 3) + 6)]);
                                    eventPayload = entryTable[3 + ((eventCursor << 3) + 5)];
                                    packedValue = entryTable[3 + ((eventCursor << 3) + 7)];
                                    ++eventCursor;
                                    flag = true;
                                }
                                if (flag) {
                                    // The page is reopened for every applied entry, even one whose
                                    // eventFlags is zero.
                                    Menu.openPage(Menu.colorIndex, false);
                                    if (eventFlags > 0) {
                                        int[] effects = {eventFlags};
                                        // The payload's low byte is the acting side's index and
                                        // its high byte the other side's. Each index is mapped
                                        // with that side's own value from byte 11.
                                        int slot = resolveSlot(eventPayload & 255, activeSide, activeSide == 0 ? (int) cameraMode : (int) awayEnergy);
                                        int opponentSlot = resolveSlot((eventPayload >> 8) & 255, activeSide ^ 1, (activeSide ^ 1) == 0 ? (int) cameraMode : (int) awayEnergy);
                                        if ((effects[0] & 2) != 0) triggerEffect(0);
                                        if ((effects[0] & 4) != 0) {
                                            // byteScratch[0] and [1] are the per-side tallies
                                            // copied to Menu.values[220] and [221] at the end of
                                            // this mode.
                                            byteScratch[0] = (byte) (byteScratch[0] + 1);
                                            int side = 0;
                                            // On difficulty 1 the boost goes only to side 0.
                                            // Otherwise it goes only when the acting side is the
                                            // entry the user runs (currentTeam, ballY).
                                            if (difficulty == 1) {
                                                if (activeSide == 0) {
                                                    // Both columns rise by 150 and are capped at 1000.
                                                    // Example: 900 becomes 1000.
                                                    lineup[slot][2] += 150;
                                                    lineup[slot][1] += 150;
                                                    if (lineup[slot][2] > 1000) lineup[slot][2] = 1000;
                                                    if (lineup[slot][1] > 1000) lineup[slot][1] = 1000;
                                                }
                                            } else {
                                                if ((dayNight == ballY && homeTeam == currentTeam && activeSide == 0) || (awayPlayer == ballY && awayTeam == currentTeam && activeSide == 1)) {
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
                                                int base = 18 + dayNight * 61 + 13;
                                                // Player ids are big-endian pairs at entry offset 13
                                                // + 2 * slot. Example: 0x01, 0x2C give 300. The
                                                // short cast turns ids above 32767 negative.
                                                playerId = (short) ((teamData[homeTeam][base + (slot << 1)] & 255) << 8
                                                        | teamData[homeTeam][base + (slot << 1) + 1] & 255);
                                            } else {
                                                side = 1;
                                                int base = 18 + awayPlayer * 61 + 13;
                                                playerId = (short) ((teamData[awayTeam][base + (opponentSlot << 1)] & 255) << 8
                                                        | teamData[awayTeam][base + (opponentSlot << 1) + 1] & 255);
                                            }
                                            addCommand(
                                                    0,
                                                    playerId,
                                                    side,
                                                    baseTime + baseValue);
                                        }
                                        if ((effects[0] & 8) != 0) {
                                            byteScratch[1] = (byte) (byteScratch[1] + 1);
                                            int side = 1;
                                            if (difficulty == 1) {
                                                if (activeSide == 1) {
                                                    lineup[activeSide][2] += 150;
                                                    lineup[activeSide][1] += 150;
                                                    if (lineup[activeSide][2] > 1000) lineup[activeSide][2] = 1000;
                                                    if (lineup[activeSide][1] > 1000) lineup[activeSide][1] = 1000;
                                                }
                                            } else {
                                                if ((dayNight == ballY && homeTeam == currentTeam && activeSide == 0)
                                                        || (awayPlayer == ballY && awayTeam == currentTeam && activeSide == 1)) {
                                                    lineup[activeSide][2] += 150;
                                                    lineup[activeSide][1] += 150;
                                                    if (lineup[activeSide][2] > 1000) lineup[activeSide][2] = 1000;
                                                    if (lineup[activeSide][1] > 1000) lineup[activeSide][1] = 1000;
                                                }
                                            }
                                            short playerId;
                                            if ((effects[0] & 2097152) == 0) {
                                                int base = 18 + awayPlayer * 61 + 13;
                                                playerId = (short) ((teamData[awayTeam][base + (slot << 1)] & 255) << 8
                                                        | teamData[awayTeam][base + (slot << 1) + 1] & 255);
                                            } else {
                                                side = 0;
                                                int base = 18 + dayNight * 61 + 13;
                                                playerId = (short) ((teamData[homeTeam][base + (opponentSlot << 1)] & 255) << 8
                                                        | teamData[homeTeam][base + (opponentSlot << 1) + 1] & 255);
                                            }
                                            addCommand(
                                                    0,
                                                    playerId,
                                                    side,
                                                    baseTime + baseValue);
                                        }
                                        // byteScratch from index 2 up holds pairs indexed base +
                                        // side. Effects counted for the opponent use activeSide ^
                                        // 1.
                                        if ((effects[0] & 8192) != 0) byteScratch[2 + activeSide]++;
                                        if ((effects[0] & 2048) != 0) byteScratch[4 + activeSide]++;
                                        if ((effects[0] & 32768) != 0) {
                                            raiseAlert(0);
                                            byteScratch[18 + (activeSide ^ 1)]++;
                                        }
                                        if ((effects[0] & 512) != 0) byteScratch[8 + (activeSide ^ 1)]++;
                                        if ((effects[0] & 65536) != 0) {
                                            // fallbackSlot is read by the 131072 and 262144
                                            // effects below. This branch runs before them, so an
                                            // entry with both bits targets this opponent slot.
                                            // Without 65536, they reuse whatever slot an earlier
                                            // entry or key action stored.
                                            fallbackSlot = opponentSlot;
                                            Menu.animTimer = 1;
                                        }
                                        if ((effects[0] & 131072) != 0) {
                                            if (difficulty == 1) {
                                                if (activeSide == 1) {
                                                    lineup[slot][2] += 150;
                                                    lineup[slot][1] += 150;
                                                    if (lineup[slot][2] < 400) lineup[slot][2] = 400;
                                                    if (lineup[slot][1] < 400) lineup[slot][1] = 400;
                                                }
                                            } else {
                                                // Here the entry on the side opposite activeSide
                                                // loses 150 in both columns, floored at 400.
                                                if ((dayNight == ballY && homeTeam == currentTeam && (activeSide ^ 1) == 0) || (awayPlayer == ballY && awayTeam == currentTeam && (activeSide ^ 1) == 1)) {
                                                    lineup[slot][2] -= 150;
                                                    lineup[slot][1] -= 150;
                                                    if (lineup[slot][2] < 400) lineup[slot][2] = 400;
                                                    if (lineup[slot][1] < 400) lineup[slot][1] = 400;
                                                }
                                            }
                                            byte side;
                                            byte team, member;
                                            if ((side = (byte) (activeSide ^ 1)) == 0) {
                                                team = homeTeam;
                                                member = dayNight;
                                            } else {
                                                team = awayTeam;
                                                member = awayPlayer;
                                            }

                                            // Byte 29 bit 1 marks a first strike. A second strike
                                            // replaces byte 29 with 4, sets byte 30 to 3 and
                                            // queues command 2. A first strike only sets the bit
                                            // and queues command 1.
                                            if ((getTeamTable(side)[fallbackSlot][29] & 1) != 0) {
                                                getTeamTable(side)[fallbackSlot][29] = (byte) 4;
                                                getTeamTable(side)[fallbackSlot][30] = (byte) 3;
                                                addCommand(
                                                        2,
                                                        getPlayerIndex(team, member, fallbackSlot),
                                                        side,
                                                        baseTime + baseValue);
                                            } else {
                                                getTeamTable(side)[fallbackSlot][29] |= 1;
                                                addCommand(1, getPlayerIndex(team, member, fallbackSlot), side, baseTime + baseValue);
                                            }
                                        }
                                        if ((effects[0] & 262144) != 0) {
                                            byte side;
                                            byte team, member;
                                            if ((side = (byte) (activeSide ^ 1)) == 0) {
                                                team = homeTeam;
                                                member = dayNight;
                                            } else {
                                                team = awayTeam;
                                                member = awayPlayer;
                                            }
                                            // Goes straight to the command-2 state. OR-ing 4 keeps
                                            // any bit-1 mark already in byte 29.
                                            getTeamTable(side)[fallbackSlot][29] |= 4;
                                            getTeamTable(side)[fallbackSlot][30] = (byte) 3;
                                            addCommand(2, getPlayerIndex(team, member, fallbackSlot), side, baseTime + baseValue);
                                        }
                                        if ((effects[0] & 16384) != 0) {
                                            raiseAlert(0);
                                            byteScratch[6 + (activeSide ^ 1)]++;
                                        }
                                        if ((effects[0] & 4096) != 0) byteScratch[10 + activeSide]++;
                                        if ((effects[0] & 524288) != 0) applyTeamEvent();
                                        // Low byte goes to moveX and high byte to moveY. Example:
                                        // 0x0203 gives moveX 3 and moveY 2.
                                        if ((effects[0] & 1048576) != 0) {
                                            moveX = (byte) packedValue;
                                            moveY = (byte) (packedValue >> 8);
                                        }
                                    }
                                    lastEventTime = tick;
                                    Menu.animTimer = 1;
                                } else {
                                    // Reached only when no entry matches baseValue. The script
                                    // clock moves one step per eventDelay2 ms, so every entry for
                                    // a step plays out, one per eventDelay, before the step
                                    // advances.
                                    if (tick - startMs > eventDelay2) {
                                        // Each step is counted in one of three ballTimer bands
                                        // (below 33, below 66, the rest) for the acting side.
                                        if (ballTimer < 33) byteScratch[12 + activeSide]++;
                                        else if (ballTimer < 66) byteScratch[14 + activeSide]++;
                                        else byteScratch[16 + activeSide]++;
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
                                        baseValue++;
                                        startMs = tick;
                                        Menu.animTimer = 1;
                                    }
                                }
                            }
                            // While bit 256 is set, blinkPhase flips every 300 ms. Otherwise it is
                            // held at 0.
                            if ((eventFlags & 256) != 0) {
                                if (tick - frameTime > 300L) {
                                    blinkPhase = (byte) (blinkPhase ^ 1);
                                    frameTime = tick;
                                }
                            } else blinkPhase = (byte) (0);
                            Menu.values[167] = baseTime + baseValue;
                            break;
                        default:
                            break;
                    }
                }
                // Copied on every mode-1 tick, even when page 26 is not open.
                Menu.values[220] = byteScratch[0];
                Menu.values[221] = byteScratch[1];
                break;
            }
            case 2: {
                // handle the events queued for the current date; rescan after each one that ends the day
                while (true) {
                    boolean done = false;
                    int i = 0;
                    // Every one of the LIMIT slots is scanned. node[0] is the type and node[1] the
                    // date, and only nodes dated cursor are handled.
                    while (i < LIMIT) {
                        final short[] node;
                        if ((node = cachedNodes[i]) == null || node[1] != cursor) {
                            ++i;
                            continue;
                        }
                        int result;
                        switch (node[0]) {
                            case 1: {
                                final short[] mNode = new short[NODE_WIDTH];
                                for (int k = 0; k < NODE_WIDTH; ++k) mNode[k] = node[k];
                                Menu.activeTeamKey = (Menu.elapsedTime = System.currentTimeMillis());
                                vibrate();
                                // pairScores is a ring of the last 20 type-1 nodes. It holds the
                                // queued array itself, which stays reachable after its queue slot
                                // is nulled.
                                ballX = (byte) (ballX % 20);
                                pairScores[ballX] = node;
                                ++ballX;
                                Menu.updateMarkState();
                                // Shared rule for every handled node: it ends the day only when
                                // node[2] is not 1 and no fast-forward is running (lastKey 0).
                                // During fast-forward, every node for the date is consumed in one
                                // scan.
                                result = node[2] != 1 && lastKey == 0 ? 1 : 2;
                                break;
                            }
                            case 2:
                                actionPending = true;
                                for (int k = 0; k < 8; ++k) currentEvent[k] = node[k];
                                // The bench rows change only when short 5 is zero during
                                // fast-forward. Then the first row that compareDates rates 1
                                // against cursor gets two values in 0..2. The mask keeps the
                                // remainder non-negative.
                                if ((int) currentEvent[5] != 0 || lastKey == 0) {
                                    result = node[2] != 1 && lastKey == 0 ? 1 : 2;
                                    break;
                                }
                                for (int k = 0; k < 3; ++k) {
                                    if (compareDates(bench[k][2], cursor) != 1) continue;
                                    bench[k][3] = (short) ((nextRandom() & 65535) % 3);
                                    bench[k][4] = (short) ((nextRandom() & 65535) % 3);
                                    break;
                                }
                                result = node[2] != 1 && lastKey == 0 ? 1 : 2;
                                break;
                            case 3: {
                                int position;
                                byte levelGap;
                                // findPageOf returns -1 when not found, giving a zero gap.
                                // Otherwise it returns a team index in the low byte and an entry
                                // index in the high byte. The gap is the difference of the two
                                // entries' byte 12.
                                if ((position = findPageOf(node[3])) != -1) {
                                    levelGap = (byte) (teamData[position & 255][18 + (position >> 8 & 255) * 61 + 12] - teamData[node[5]][18 + node[4] * 61 + 12]);
                                } else levelGap = (byte) 0;
                                decodePlayer(node[3], byteBuffer);
                                // Threshold example: byte 26 of 5, gap 2 and random 1 give 8. A
                                // node[6] from 8 up to balance is then accepted unless the running
                                // or loaded flags decide first.
                                int k = byteBuffer[26] + levelGap + nextRandom() % 4;
                                if (k < 1) k = 1;
                                // Outcome codes: 4 means no free slot, 0 accepted, 1 refused.
                                // Acceptance adds node[6] * 1000000 to passCount.
                                if (!hasFreeSlot((short) currentTeam, (short) ballY)) k = 4;
                                else if (running) {
                                    k = 0;
                                    relocateEntry(node[3]);
                                } else if (!loaded && node[6] >= k && node[6] <= balance) {
                                    k = 0;
                                    relocateEntry(node[3]);
                                    passCount += node[6] * 1000000;
                                } else k = 1;
                                queueTimedEvent(1, 0, 148, k, cursor, (short) 1, node[3], (short) ((node[5] & 255) << 8 | node[4] & 255), node[6]);
                                // XOR, so a second such node for the same id clears bit 2 again.
                                playerFlags[node[3]][0] = (byte) (playerFlags[node[3]][0] ^ 2);
                                result = node[2] != 1 && lastKey == 0 ? 1 : 2;
                                break;
                            }
                            case 5:
                                generateMatches(node[5], node[4]);
                                result = node[2] != 1 && lastKey == 0 ? 1 : 2;
                                break;
                            case 6:
                                if (node[4] == (short) currentTeam && lastKey == 0) {
                                    result = 0;
                                    break;
                                }
                                generateMatches(node[4], node[1]);
                                setMatchScores(node[4], false);
                                setMatchScores(node[4], true);
                                recordCheatKey(node[4]);
                                result = node[2] != 1 && lastKey == 0 ? 1 : 2;
                                break;
                            case 7: {
                                // Ends any fast-forward and restores the 500 ms day length.
                                lastKey = 0;
                                loadTimeout = 500;
                                actionPending = false;
                                groupRoster[colorShift][0] = (byte) (currentRank() - 1);
                                groupRoster[colorShift][1] = (byte) difficultyLevel;
                                final byte baseScore = teamData[currentTeam][16];
                                int k;
                                if (((teamData[currentTeam][17]) & 15) == 0) {
                                    // Reward example: byte 16 of 20, rank 1, bufferTable value 3
                                    // and low nibble 0 give 20 * 3 * 4000 = 240000. A nonzero
                                    // nibble halves the multiplier.
                                    k = (baseScore + 1 - currentRank()) * bufferTable[currentTeam][0] * 4000;
                                } else {
                                    k = (baseScore + 1 - currentRank()) * bufferTable[currentTeam][0] * 2000;
                                }
                                attackRating += k;
                                // The reward is passed as high and low shorts. k is then reused
                                // for the date of the type-10 node queued below.
                                queueTimedEvent(7, 0, 26, 0, cursor, (short) 7, (short) (k >> 16), (short) k, (short) currentRank());
                                k = (short) (21728 + (cursor & 31));
                                cameraX = (short) (20672 + ((cursor & 31) + 1));
                                short[] nNode;
                                (nNode = new short[3])[0] = 10;
                                nNode[1] = (short) k;
                                enqueue(nNode, false);
                                result = node[2] != 1 && lastKey == 0 ? 1 : 2;
                                break;
                            }
                            case 8: {
                                final byte ownLevel = teamData[currentTeam][(18) + ballY * 61 + 12];
                                short slot;
                                short team;
                                byte squadSize;
                                // Draws until the entry is not the user's own, has byte 10 other
                                // than 20, and has byte 12 above the user's level minus 5. At
                                // least one such entry must exist.
                                do {
                                    team = (short) ((nextRandom() & 255) % teamCount);
                                    slot = (short) ((nextRandom() & 255) % teamData[team][16]);
                                    squadSize = teamData[team][(18) + slot * 61 + 10];
                                } while ((ownLevel >= teamData[team][(18) + slot * 61 + 12] + 5)
                                        || (team == currentTeam && slot == ballY)
                                        || (squadSize == 20));
                                short[] players = new short[20];
                                short count = 0;
                                short count2 = 0;
                                int base = 18 + ballY * 61 + 13;
                                for (int n = 0; n < 20; ++n) {
                                    int addr1 = (18 + ballY * 61 + 13) + (n << 1);
                                    short id;
                                    // 0xFFFF marks an empty roster pair. Only players whose
                                    // playerFlags bit 1 is set are candidates.
                                    if (((id = (short) ((teamData[currentTeam][addr1] & 255) << 8 | teamData[currentTeam][addr1 + 1] & 255)) & 65535) != 65535
                                            && (playerFlags[id][0] & 1) == 1) {
                                        players[count] = (short) ((teamData[currentTeam][base + (n << 1)] & 255) << 8 | teamData[currentTeam][base + (n << 1) + 1] & 255);
                                        ++count;
                                    }
                                }
                                short flag;
                                // With no candidate, or 17 or fewer in byte 10, node[2] becomes 1,
                                // so the node is removed without ending the day.
                                if (count == 0 || teamData[currentTeam][18 + 61 * ballY + 10] <= 17) {
                                    flag = 1;
                                } else {
                                    final short lBestName = (short) (players[(nextRandom() & 65535) % count]);
                                    byteBuffer = decodePlayer(lBestName, byteBuffer);
                                    final byte bonus = (byte) ((nextRandom() & 255) % 60);
                                    // Scales byte 26 by 100..159 percent in 16.16 fixed point.
                                    // Example: 40 with bonus 30 gives 52 in the high half. The
                                    // largest product, 127 * 159 << 16, still fits in an int.
                                    final int big = (byteBuffer[26] * (bonus + 100)) << 16;
                                    final int value = big / 100;
                                    queueTimedEvent(2, 0, 155, 0, cursor, (short) 2, lBestName, (short) ((team & 255) << 8 | slot & 255), (short) (((value >> 16) & 255) << 8 | 11));
                                    flag = 0;
                                }
                                node[2] = flag;
                                // Reschedules itself 0 to 13 days ahead, so offers keep recurring.
                                int days = ((nextRandom() & 255) % 14);
                                short date = addDays(cursor, days);
                                short[] nNode;
                                (nNode = new short[3])[0] = 8;
                                nNode[1] = date;
                                nNode[2] = (short) 0;
                                enqueue(nNode, false);
                                result = node[2] != 1 && lastKey == 0 ? 1 : 2;
                                break;
                            }
                            case 9: {
                                boolean found = false;
                                // A fixture is built only while some type-2 node is queued.
                                if (cachedNodes != null) {
                                    for (int n = 0; n < 1024; ++n) {
                                        if (cachedNodes[n] != null && cachedNodes[n][0] == 2) {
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
                                        if (cupData[row][4] != -1) if ((delta = cupData[row][0] - cupData[row][1]) > 0) ++formScore;
                                        else if (delta < 0) --formScore;
                                        ++row;
                                    }
                                    final short[] fixture;
                                    (fixture = new short[(NODE_WIDTH)])[0] = (short) 1;
                                    fixture[1] = cursor;
                                    fixture[3] = 5;
                                    fixture[4] = 0;
                                    fixture[5] = 150;
                                    fixture[7] = 1;
                                    fixture[11] = 5;
                                    switch (formScore) {
                                        case -3:
                                        case -2:
                                            fixture[6] = 6;
                                            break;
                                        case -5:
                                        case -4:
                                            fixture[6] = 7;
                                            break;
                                        case 5:
                                            fixture[6] = 2;
                                            break;
                                        case 2:
                                        case 3:
                                            fixture[6] = 4;
                                            break;
                                        case 4:
                                            fixture[6] = 3;
                                            break;
                                        default:
                                            fixture[6] = 5;
                                            break;
                                    }
                                    enqueue(fixture, true);
                                }
                                int k = ((nextRandom() & 255) % 3);
                                // Recurs after 7, 14 or 21 days.
                                short date = addDays(cursor, (k + 1) * 7);
                                short[] nNode;
                                (nNode = new short[3])[0] = 9;
                                nNode[1] = date;
                                nNode[2] = (short) 0;
                                enqueue(nNode, false);
                                result = node[2] != 1 && lastKey == 0 ? 1 : 2;
                                break;
                            }
                            case 10:
                                if (seasonStage() != 2) {
                                    Menu.openPage(37, false);
                                } else {
                                    ++colorShift;
                                    int swapped = 0;
                                    final byte[] firstSlots = new byte[3];
                                    final byte[] secondSlots = new byte[3];
                                    // Assumes an even teamCount, since j + 1 is read. Paired teams
                                    // share the high nibble of byte 17.
                                    for (int j = 0; j < teamCount; j += 2) {
                                        if ((byte) (teamData[j][17] >> 4) == (byte) (teamData[j + 1][17] >> 4)) {
                                            byte first = (byte) j;
                                            byte second = (byte) (j + 1);
                                            int k = (int) teamData[first][16];
                                            int len = 0;
                                            // The first team's last three linked entries are
                                            // swapped with the second team's first three.
                                            for (k -= 3; len < 3; ++k, ++len) firstSlots[len] = (byte) fixtureLinks[first][k][0];
                                            for (int m = 0; m < 3; m++) {
                                                secondSlots[m] = (byte) fixtureLinks[second][m][0];
                                            }
                                            // swap the 61-byte records of the paired entries
                                            for (int m = 0; m < 3; m++) {
                                                int secondAddr = 18 + 61 * secondSlots[m];
                                                int firstAddr = 18 + 61 * firstSlots[m];
                                                // The user's position is checked before the copy, so
                                                // the user follows the record to its new team and
                                                // slot.
                                                if (secondSlots[m] == ballY && second == currentTeam) {
                                                    currentTeam = first;
                                                    ballY = firstSlots[m];
                                                    swapped = 2;
                                                } else if (firstSlots[m] == ballY && first == currentTeam) {
                                                    currentTeam = second;
                                                    ballY = secondSlots[m];
                                                    swapped = 1;
                                                }
                                                byte[] temp = new byte[61];
                                                System.arraycopy(teamData[first], firstAddr, temp, 0, 61);
                                                System.arraycopy(teamData[second], secondAddr, teamData[first], firstAddr, 61);
                                                System.arraycopy(temp, 0, teamData[second], secondAddr, 61);
                                                cupData2[cupRound][0] = first;
                                                cupData2[cupRound][1] = firstSlots[m];
                                                cupData2[cupRound][2] = second;
                                                cupData2[cupRound][3] = secondSlots[m];
                                                // Each swap appends a row to cupData2. cupRound
                                                // grows by three per swapped pair and is not reset
                                                // here.
                                                cupRound++;
                                            }
                                        }
                                    }
                                    // Event 17 is queued when the user moved to the second team,
                                    // 18 when moved to the first.
                                    if (swapped == 1) queueTimedEvent(5, 0, 17, 0, cursor, (short) 0, (short) 0, (short) 0, (short) 0);
                                    else if (swapped == 2) queueTimedEvent(5, 0, 18, 0, cursor, (short) 0, (short) 0, (short) 0, (short) 0);
                                    setupMatch((short) ((byte) (7 + colorShift) + 21728), false);
                                }
                                result = node[2] != 1 && lastKey == 0 ? 1 : 2;
                                break;
                            case 11:
                                if (!hasRecordFor((short) ballY, (short) currentTeam, focusedLine) || lastKey != 0) {
                                    // Fast-forward refreshes with 0 as the last argument and
                                    // otherwise with 1. focusedLine is incremented before
                                    // buildRound reads it.
                                    if (lastKey != 0) {
                                        refreshRecords(0, false, 0);
                                        refreshRecords(0, true, 0);
                                    } else {
                                        refreshRecords(0, false, 1);
                                        refreshRecords(0, true, 1);
                                    }
                                    buildRound(++focusedLine);
                                }
                                result = node[2] != 1 && lastKey == 0 ? 1 : 2;
                                break;
                            case 13: {
                                node[2] = (byte) 0;
                                final short date = node[1];
                                int n = 0;
                                int k = 0;
                                for (k = 0; k < 5; k++) {
                                    final short[] listK = cupData[k];
                                    // Three points for a win and one for a draw across five rows,
                                    // at most 15. Example: three wins and a draw make 10, which
                                    // queues event 146.
                                    if (listK[0] > listK[1]) n += 3;
                                    else if (listK[0] == listK[1]) n += 1;
                                }
                                if (n > 9) queueTimedEvent(5, 0, 146, 0, date, (short) 0, (short) 0, (short) 0, (short) 0);
                                result = node[2] != 1 && lastKey == 0 ? 1 : 2;
                                break;
                            }
                            default:
                                result = 0;
                                break;
                        }
                        // 0 leaves the node queued. 1 removes it, stops this scan and enters phase
                        // 3 before rescanning. 2 removes it and keeps scanning. A kept node is
                        // never matched again once cursor moves past its date.
                        if (result == 1) {
                            cachedNodes[i] = null;
                            done = true;
                            break;
                        }
                        if (result == 2) {
                            cachedNodes[i] = null;
                        }
                        ++i;
                    }
                    if (!done) break;
                    enterPhase(3);
                }
                // inputMode is rechecked because the scan above can change it. A day passes after
                // loadTimeout ms: 500 normally, 10 in fast-forward.
                if (inputMode == 2 && currentTime - lastTickTime > loadTimeout) {
                    cursor = addDays(cursor, 1);
                    lastTickTime = System.currentTimeMillis();
                    Menu.loadDateState();
                    for (int n = 0; n < teamData[currentTeam][18 + ballY * 61 + 10]; n++) {
                        byte stat = playerStats[n][25];
                        // Column 27 recovers by 4 when column 25 is under 30 and by 3 otherwise,
                        // capped at 100. Example: 98 becomes 100.
                        byte diff = stat < 30 ? (byte) 4 : (byte) 3;
                        playerStats[n][27] = (byte) (playerStats[n][27] + diff);
                        if (playerStats[n][27] > 100) {
                            playerStats[n][27] = (byte) 100;
                        }
                    }
                }
                break;
            }
            case 3:
                if (dirtyFlag) {
                    rebuildView();
                    dirtyFlag = false;
                }
                break;
            case 6:
                // Stays in mode 6 only while kickoffIndex is 1.
                if (kickoffIndex != 1) enterPhase(3);
                break;
            default:
                break;
        }

        if (inputMode == 1) {
            // slotA is the tally index of the user's side. It is 1 when the current event's
            // columns 4 and 7 name the user's entry.
            int slotA = 0, slotB = 1;
            if (currentEvent[4] == (short) ballY && currentEvent[7] == (short) currentTeam) {
                slotA = 1;
                slotB = 0;
            }
            // Flags 0 to 2 force a result (3-0 to the user, 0-3, or 1-1), settle both sides and
            // leave for phase 6. Each flag is cleared once used.
            if (cheatUnlocked[0]) {
                byteScratch[slotA] = 3;
                byteScratch[slotB] = 0;
                cheatUnlocked[0] = false;
                settleSide(0);
                settleSide(1);
                enterPhase(6);
                Menu.openPage(5, false);
            }
            if (cheatUnlocked[1]) {
                byteScratch[slotA] = 0;
                byteScratch[slotB] = 3;
                cheatUnlocked[1] = false;
                settleSide(0);
                settleSide(1);
                enterPhase(6);
                Menu.openPage(5, false);
            }
            if (cheatUnlocked[2]) {
                byteScratch[slotA] = 1;
                byteScratch[slotB] = 1;
                cheatUnlocked[2] = false;
                settleSide(0);
                settleSide(1);
                enterPhase(6);
                Menu.openPage(5, false);
            }
            if (cheatUnlocked[5]) {
                startMove(512);
                cheatUnlocked[5] = false;
            }
            if (cheatUnlocked[6]) {
                // fallbackSlot is set again after startMove, so it holds this slot afterwards
                // whatever the call does to it.
                int slot = fallbackSlot = resolveSlot((eventPayload >> 8) & 255, (activeSide ^ 1), (activeSide ^ 1) == 0 ? (int) cameraMode : (int) awayEnergy);
                startMove(1024);
                fallbackSlot = slot;
                cheatUnlocked[6] = false;
            }
            if (cheatUnlocked[7]) {
                startMove(1024);
                cheatUnlocked[7] = false;
            }
            if (cheatUnlocked[8]) {
                int slot = fallbackSlot = resolveSlot(
                        (eventPayload >> 8) & 255,
                        (activeSide ^ 1),
                        (activeSide ^ 1) == 0 ? (int) cameraMode : (int) awayEnergy);
                startMove(2048);
                fallbackSlot = slot;
                cheatUnlocked[8] = false;
            }
        } else if (inputMode == 3 && (Menu.colorIndex == 5 || Menu.colorIndex == 36)) {
            // Flags 9 and 10 toggle running and loaded and clear the other. Case 3 accepts every
            // node while running is set, and checks node[6] only while loaded is clear.
            if (cheatUnlocked[9]) {
                cheatUnlocked[9] = false;
                running = !running;
                loaded = false;
            }
            if (cheatUnlocked[10]) {
                cheatUnlocked[10] = false;
                loaded = !loaded;
                running = false;
            }
            // Flags 11 to 13 start fast-forward with lastKey 1 to 3 and 10 ms days in mode 2.
            if (cheatUnlocked[11]) {
                cheatUnlocked[11] = false;
                lastKey = 1;
                loadTimeout = 10;
                inputMode = 2;
                if (Menu.colorIndex == 36) Menu.leaveState();
            }
            if (cheatUnlocked[12]) {
                cheatUnlocked[12] = false;
                lastKey = 2;
                loadTimeout = 10;
                inputMode = 2;
                if (Menu.colorIndex == 36) Menu.leaveState();
            }
            if (cheatUnlocked[13]) {
                cheatUnlocked[13] = false;
                lastKey = 3;
                loadTimeout = 10;
                inputMode = 2;
                if (Menu.colorIndex == 36) Menu.leaveState();
            }
        }
    }

}
