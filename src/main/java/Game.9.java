import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

    /* Main game canvas: squad lookups, cursor stepping, match event generation
     * and player record decoding. */

final class Game extends FullCanvas implements Runnable {
    public static FifaManager manager;
    private static Thread thread;
    public static int state;
    private static boolean running;
    private static String[] texts;
    private static int chunkSize;
    public static short[][] lineup;
    public static short[] currentEvent;
    public static int inputMode;
    public static short selectedEntry;
    public static int difficulty;
    public static short[][][] shortTables;
    private static byte[][] byteTables;
    public static byte currentMode;
    public static byte currentTeam;
    public static byte ballY;
    public static byte activeTeam;
    public static byte listPage;
    public static byte kickPower;
    public static byte cursorIndex;
    private static byte moveIndex;
    private static byte moveX;
    private static byte moveY;
    private static byte[][] extraTables;
    public static byte dayNight;
    public static byte homeTeam;
    public static byte awayPlayer;
    public static byte awayTeam;
    private static int kickoffIndex;
    public static int minuteMarker;
    public static int baseValue;
    public static int cursorY;
    private static int eventPayload;
    private static int eventCursor;
    public static int commandCount;
    public static byte activeSide;
    private static int slotIndex;
    private static int headIndex;
    private static int currentSide;
    public static byte[][] teamData;
    public static byte[] flagBase;
    public static short[] attributeTable;
    public static byte[] coachTable;
    private static int[] actionFlags;
    public static int[] counters;
    private static byte[] eventQueue;
    private static short[] ageTable;
    private static short[] eventLimits;
    private static short[][] moveTable;
    private static byte[] costTable;
    private static short[] weightedMoves;
    private static int bonus;
    private static short chance;
    private static int primaryPlayer;
    private static int secondaryPlayer;
    private static int fallbackSlot;
    private static Image backImage;


    /* Find the lineup slot of a squad row that holds the given player id; -1 if none. */
    public static int findSlotIndex(int team, int row, int playerId) {
        // Squad rows are 61 bytes starting at offset 18. Byte 10 is the entry count, and entries
        // are big-endian ids from byte 13.
        int slotIndex = 18 + row * 61;
        // For the row being edited in input mode 1, slots are read through lineup, so the result
        // is a display position rather than the stored entry index.
        if (team == currentTeam && row == ballY && inputMode == 1) {
            for (int slot = 0; slot < teamData[team][slotIndex + 10]; slot++) {
                short playerSlot;
                if (((teamData[team][slotIndex + 13 + ((playerSlot = lineup[slot][0]) << 1)] & 255) << 8 | teamData[team][slotIndex + 13 + (playerSlot << 1) + 1] & 255) == playerId)
                    return slot;
            }
        } else {
            for (int slot = 0; slot < teamData[team][slotIndex + 10]; slot++) {
                int entry = slot;
                if (((teamData[team][slotIndex + 13 + (entry << 1)] & 255) << 8 | teamData[team][slotIndex + 13 + (entry << 1) + 1] & 255) == playerId)
                    return slot;
            }
        }
        return -1;
    }


    /* Step the cursor index forward or back, wrapping at the count stored in the team record. */
    public static void stepCursorIndex(boolean next) {
        // Acts only while activeTeam equals kickPower and the index equals the page.
        if (activeTeam == kickPower && cursorIndex == listPage) {
            if (next)
                cursorIndex++;
            else
                cursorIndex--;
            // A step below zero wraps to count - 1, and the modulo wraps count to 0; with a count
            // of 4, stepping forward from 3 gives 0. A zero count at byte 16 makes the modulo
            // throw ArithmeticException.
            if (cursorIndex < 0)
                cursorIndex = (byte) (teamData[kickPower][16] - 1);
            cursorIndex = (byte) ((cursorIndex & 255) % teamData[kickPower][16]);
        }
    }


    /* Step the list page forward or back, wrapping at the count stored in the team record. */
    public static void stepCursorPage(boolean next) {
        if (activeTeam == kickPower && cursorIndex == listPage) {
            if (next)
                listPage++;
            else
                listPage--;
            // activeTeam equals kickPower under the guard, so this reads the same count as
            // stepCursorIndex.
            if (listPage < 0)
                listPage = (byte) (teamData[activeTeam][16] - 1);
            listPage = (byte) ((listPage & 255) % teamData[activeTeam][16]);
        }
    }


    /* Append a five-entry command record. */
    public static void addCommand(int type, int value, int slot, int player) {
        // Each command takes five entries, each cut to a byte, so value is split high then low;
        // 300 becomes 1 and 44. commandCount must stay below the table length divided by 5.
        int offset = commandCount * 5;
        attributeTable[offset] = (byte) type;
        attributeTable[offset + 1] = (byte) (value >> 8);
        attributeTable[offset + 2] = (byte) value;
        attributeTable[offset + 3] = (byte) slot;
        attributeTable[offset + 4] = (byte) player;
        commandCount++;
    }

    /* Generate the event sequence for one phase of play and close it with a final event. */
    private static short[] buildMoves(byte[][] srcA, byte[][] srcB, short index, int eventMask,
                                      short sideA, short minSlot, int selA, int selB) {
        updateLookup();
        short baseMinute = (short) eventQueue[minuteMarker];
        // The closing minute lies 0 to 2 past baseMinute, so 45 gives 45, 46 or 47.
        short endMinute = (short) (baseMinute + (nextRandom() & 255) % 3);
        // eventLimits holds [0] event count, [1] running minute and [2] side in possession. From
        // index 3 come 8-short records: minute, field 5 of the move, chance, high and low flag
        // halves, packed players, side, and a packed pair in the marker 4 branch.
        eventLimits[0] = 0;
        eventLimits[1] = index;
        eventLimits[2] = sideA;
        byte[][] byteOrder = {{10, 9, 8, 7, 6, 5,
                4, 3, 2, 1, 0},
                {10, 9, 8, 7, 6, 5,
                        4, 3, 2, 1, 0}};
        // Marker 4 plays five rounds of two mask-32 moves each, then extra rounds for as long as
        // both sides' counts are level.
        if (minuteMarker == 4) {
            for (int i = 0; i < 5; i++) {
                // When the selected row is the one on screen, the slot number is mapped through
                // lineup.
                moveX = (byte) ((dayNight != ballY || homeTeam != currentTeam)
                        ? byteOrder[0][moveIndex] :
                        lineup[byteOrder[0][moveIndex]][0]);
                moveY = (byte) ((dayNight != ballY || homeTeam != currentTeam)
                        ? byteOrder[1][moveIndex] :
                        lineup[byteOrder[1][moveIndex]][0]);

                // base is taken before the two calls, so the marking lands on the last record that
                // existed before them, or record 0 on the first round.
                int last = eventLimits[0];
                if (last > 0)
                    last--;
                int base = 3 + (last << 3);
                placeMove(eventLimits, srcA, srcB, 32, selA, selB);
                placeMove(eventLimits, srcA, srcB, 32, selA, selB);
                // 24 in the high half sets combined flag bits 524288 and 1048576.
                eventLimits[base + 3] |= 24;
                eventLimits[base + 7] = (short) ((moveY << 8 | moveX));
                moveIndex++;
            }
            // countFlags refills the pair from flagBase, so these zeros only serve as a buffer.
            byte[] byteFlags = {0, 0};
            byte[] flagPair;
            if ((flagPair = countFlags(eventLimits, byteFlags))[0] ==
                    flagPair[1]) {
                do {
                    // moveIndex is not advanced here, so every extra round stores the same pair.
                    moveX = byteOrder[0][moveIndex % 11];
                    moveY = byteOrder[1][moveIndex % 11];

                    int last = eventLimits[0];
                    if (last > 0)
                        last--;
                    int base = 3 + (last << 3);
                    placeMove(eventLimits, srcA, srcB, 32, selA, selB);
                    placeMove(eventLimits, srcA, srcB, 32, selA, selB);
                    eventLimits[base + 3] |= 24;
                    eventLimits[base + 7] = (short) ((moveY << 8 | moveX));
                } while ((flagPair =
                        countFlags(eventLimits, flagPair))[0] == flagPair[1]);
            }


            moveX = (byte) ((dayNight != ballY || homeTeam != currentTeam) ?
                    byteOrder[0][0] : lineup[byteOrder[0][0]][0]);
            moveY = (byte) ((dayNight != ballY || homeTeam != currentTeam) ?
                    byteOrder[1][0] : lineup[byteOrder[1][0]][0]);
        } else {
            int mask = eventMask;
            // Runs until the running minute reaches baseMinute, and each call feeds its returned
            // mask into the next.
            do {
                mask = placeMove(eventLimits, srcA, srcB, mask, selA, selB);
            } while (eventLimits[1] < baseMinute);
        }

        if (minuteMarker != 4) {
            byte[] byteFlags = {flagBase[0], flagBase[1]};
            int finalMask = 0;
            byte[] flagPair2 = countFlags(eventLimits, byteFlags);
            // The closing mask depends on the phase. A level score on marker 3, or on marker 1
            // when minSlot is 2 or 3, selects a different mask.
            if ((minuteMarker == 0 || minuteMarker == 2)) {
                finalMask = 268435456;
            } else if (minuteMarker == 1) {
                finalMask = 536870912;
                if ((minSlot == 2 || minSlot == 3) &&
                        flagPair2[0] == flagPair2[1])
                    finalMask = 1073741824;
            } else if (minuteMarker == 3) {
                if (flagPair2[0] == flagPair2[1])
                    finalMask = Integer.MIN_VALUE;
                else
                    finalMask = 536870912;
            } else if (minuteMarker == 4) {
                finalMask = Integer.MIN_VALUE;
            }
            placeMove(eventLimits, srcA, srcB, finalMask, selA, selB);
        }

        // The closing event falls at least one minute after the last one: endMinute 47 after
        // events reaching 48 gives 49.
        eventLimits[1] = (endMinute <= eventLimits[1]) ? (short) (eventLimits[1] + 1) : endMinute;
        eventLimits[3 + (eventLimits[0] << 3)] = eventLimits[1];
        eventLimits[3 + (eventLimits[0] << 3) + 3] = 0;
        eventLimits[3 + (eventLimits[0] << 3) + 4] = 2;
        // Copies field 1 from the previous record, so at least one event must already be stored.
        eventLimits[3 + (eventLimits[0] << 3) + 1] = eventLimits[3 + (eventLimits[0] << 3) + 1 - 8];
        eventLimits[3 + (eventLimits[0] << 3) + 2] = 50;
        eventLimits[0]++;
        // cursorY and eventPayload take field 1 and the packed players of the first record.
        cursorY = eventLimits[4];
        eventPayload = eventLimits[8];
        clearAssignments();
        // Returns the shared eventLimits array itself, so the next call overwrites what earlier
        // callers hold.
        return eventLimits;
    }

    /* Count the events flagged for each side on top of the base counts. */
    private static byte[] countFlags(short[] eventData, byte[] byteFlags) {
        byteFlags[0] = flagBase[0];
        byteFlags[1] = flagBase[1];
        for (int i = 0; i < eventData[0]; i++) {
            // Flags are rebuilt from the high half at +3 and the low half at +4. Bit 4 counts for
            // side 0 and bit 8 for side 1; if both are set, bit 4 wins.
            int flags = (eventData[3 + (i << 3) + 3] & '\uffff') <<
                    16 |
                    (eventData[3 +
                            (i << 3) + 4] &
                            '\uffff');
            if ((flags & 4) != 0) {
                byteFlags[0]++;
            } else if ((flags & 8) != 0) {
                byteFlags[1]++;
            }
        }
        return byteFlags;
    }

    /* Append events by walking the move tree from a random entry that matches the mask;
     * returns the mask for the next call. */
    private static int placeMove(short[] eventData, byte[][] srcA, byte[][] srcB,
                                 int eventMask, int selA, int selB) {
        short count = eventData[0];
        currentSide = eventData[2];
        short minute = eventData[1];
        int filter = eventMask;
        int entry = headIndex;
        int[] candidates = new int[40];

        for (int i = 0; i < 40; i++)
            candidates[i] = 0;

        int candidateCount = 0;

        for (; entry >= 0; entry = moveTable[entry][1]) {
            // A move matches when its 32-bit mask shares a bit with the filter; the high half
            // comes from field 5 and the low half from field 4. Moves with no follow-up list in
            // field 2 are never starting points.
            if (((((moveTable[entry][5] & '\uffff') << 16 | (moveTable[entry][4] & '\uffff')) & filter) != 0)
                    && moveTable[entry][2] >= 0)
                candidates[candidateCount++] = entry;
        }
        // Needs between 1 and 40 matching moves. With none, the modulo divides by zero; with more
        // than 40, the candidates array overflows.
        short moveId = (short) candidates[((nextRandom() & '\uffff') % candidateCount)];

        // Each pass appends one event and descends into the chosen option. The walk ends at an
        // option whose field 2 is negative.
        do {
            byte[] player;
            int ownSel;
            int otherSel;
            if (currentSide == 0) {
                player = srcA[slotIndex];
                ownSel = selA;
                otherSel = selB;
            } else {
                player = srcB[slotIndex];
                ownSel = selB;
                otherSel = selA;
            }
            if (moveTable[moveId][2] >= 0) {
                short option = moveTable[moveId][2];
                short optionCount = 0;
                for (int i = 0; i < 100; i++)
                    weightedMoves[i] = 0;
                // each follow-up option gets a weight from the player's rating and the bonus
                do {
                    short weight = 5;
                    // Rating is the attribute times 5, so decoded attributes of 5 to 20 give 25 to
                    // 100.
                    short rating = (short) (player[16 + moveTable[option][8]] *
                            5);
                    short direction;
                    short baseWeight;
                    // Rating 90 with direction above 5 gives 5 + 45/10 = 9, and rating 50 gives 5
                    // - 25/10 = 3. Above 5 the size of bonus is always added, below 5 it is always
                    // subtracted, and direction 5 keeps the flat weight of 5.
                    if ((direction = moveTable[option][7]) > 5) {
                        if (rating >= 80)
                            baseWeight =
                                    (short) ((5 +
                                            (rating >> 1) / 10));
                        else
                            baseWeight =
                                    (short) ((5 -
                                            (rating >> 1) / 10));
                        if (bonus <= 0)
                            weight = (short) (baseWeight - bonus);
                        else
                            weight = (short) (baseWeight + bonus);
                    } else if (direction < 5) {
                        if (rating >= 80)
                            baseWeight =
                                    (short) ((5 -
                                            (rating >> 1) / 10));
                        else
                            baseWeight =
                                    (short) ((5 +
                                            (rating >> 1) / 10));
                        if (bonus > 0)
                            weight = (short) (baseWeight - bonus);
                        else
                            weight = (short) (baseWeight + bonus);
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
                eventData[3 + (count << 3) + 2] = chance = (short) costTable[moveTable[moveId][9]];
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
                            chooseSlot((moveTable[moveId][10] & 255), currentSide, ownSel);
                }
                if (moveTable[moveId][11] >= 0) {
                    secondaryPlayer = moveTable[moveId][11];
                    chooseSlot((moveTable[moveId][11] & 255), currentSide, otherSel);
                }
                // The player ids carry over from earlier events when this move leaves field 10 or
                // 11 negative.
                eventData[3 + (count << 3) + 5] |= primaryPlayer & 255;
                eventData[3 + (count << 3) + 5] |= ((secondaryPlayer & 255) << 8);
                // Chance is stored from side 0's view, so 70 for side 1 becomes 30. The static
                // chance keeps the unflipped value for the checks below.
                if (currentSide == 1)
                    eventData[3 + (count << 3) + 2] = (short) (100 - eventData[3 + (count << 3) + 2]);
                if ((flags & 64) != 0) {
                    currentSide = 0;
                } else if ((flags & 128) != 0) {
                    currentSide = 1;
                }
                actionType = moveTable[moveId][4];
                // actionFlags holds two ints per action type: the next mask, then at the odd index
                // a word whose bit 1 clears assignments.
                int nextMask = actionFlags[actionType << 1];
                if (actionType == 6) {
                    if (chance > 80) {
                        nextMask = 32;
                    } else if (((nextRandom() & 255) % 100) < 60) {
                        byte opponent = (byte) (activeSide ^ 1);
                        nextMask = 1024;
                        if ((getTeamTable(opponent)[fallbackSlot][29]
                                & 1) != 0) {
                            nextMask = 2048;
                        }
                    } else if (difficulty != 1 && currentEvent[5] != 0) {
                        nextMask = 2048;
                    } else {
                        nextMask = 1024;
                    }
                } else if (actionType == 7) {
                    if (chance > 90) {
                        nextMask = 32;
                    } else if (((nextRandom() & 255) % 100) < 60) {
                        byte opponent = (byte) (activeSide ^ 1);
                        nextMask = 1024;
                        if ((getTeamTable(opponent)[fallbackSlot][29]
                                & 1) != 0) {
                            nextMask = 2048;
                        }
                    }
                }
                if ((actionFlags[(actionType << 1) + 1] & 1) != 0) {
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
        // Byte 11 of each side's selected squad row is passed as that side's selector.
        byte selA = teamData[homeTeam][18 + 61 * dayNight + 11];
        byte selB = teamData[awayTeam][18 + 61 * awayPlayer + 11];

        // ageTable shares the array returned by buildMoves, and eventCursor restarts reading at
        // the first event.
        ageTable = buildMoves(getTeamTable(0), getTeamTable(1), (short) baseValue, eventMask, (short) activeSide, (short) kickoffIndex,
                selA, selB);

        eventCursor = 0;
    }


    /* Read the four big-endian shorts at the end of a squad row. */
    private static short[] readStats(short team, short row) {
        short[] shortArray = new short[4];
        // Bytes 53 to 60 sit right after the twenty two-byte entries and are read as signed
        // big-endian shorts.
        int index = 18 + row * 61;
        shortArray[0] =
                (short) ((teamData[team][index + 53] & 255) << 8 | teamData[team][index + 54] & 255);
        shortArray[1] =
                (short) ((teamData[team][index + 55] & 255) << 8 | teamData[team][index + 56] & 255);
        shortArray[2] =
                (short) ((teamData[team][index + 57] & 255) << 8 | teamData[team][index + 58] & 255);
        shortArray[3] =
                (short) ((teamData[team][index + 59] & 255) << 8 | teamData[team][index + 60] & 255);
        return shortArray;
    }


    /* Decode the up to twenty player records listed in a squad row into the given buffers. */
    public static void loadSlotData(byte[][] players, byte[][] teams, int team, int row) {
        int i = 18 + row * 61 + 13;
        // Reads all twenty entries regardless of the count at byte 10. A negative id such as
        // 0xFFFF leaves that buffer unchanged.
        for (int j = 0; j < 20; j++) {
            short b0;
            if ((b0 = (short) (((teams[team][i] & 0xFF) << 8) | ((teams[team][i + 1]) &
                    0xFF))) >= 0) {
                players[j] = decodePlayer(b0, players[j]);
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
        int i = playerId / chunkSize, j = playerId % chunkSize;
        byte[] data = loadChunk(i);
        // With a null buffer only the chunk is loaded, and null is returned.
        if (fields != null) {
            for (int k = 0; k < 27; k++) {
                fields[k] = 0;
            }
            // Records start after a 4-byte chunk header. Each record holds a header byte, the
            // name, then 4 + 3 bytes, so skipping one adds the name length + 7 after its header.
            int p = 4;
            for (int k = 0; k < j; k++) {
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

    private static int lastSong;
    private static byte[] chunkData;

    private static byte[] loadChunk(int chunk) {
        // Drops the old chunk and runs gc before loading, so two chunks are never held at once.
        if (lastSong != chunk) {
            chunkData = null;
            System.gc();
            lastSong = chunk;
            chunkData = ResourceLoader.load(new StringBuffer().append("/pd").append(chunk).append(".bin").toString());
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
    public static void loadTableData(String name) {
        byte[] data = ResourceLoader.load(name);
        coachTable = new byte[603];
        System.arraycopy(data, 1, coachTable, 0, 603);
        System.gc();
    }

    /* Offset of the k-th length-prefixed record in the table. */
    public static int recordOffset(int k) {
        // With lengths 3 then 5, record 2 starts at 3 + 1 + 5 + 1 = 10.
        int offs = 0;
        for (int i = 0; i < k; i++) {
            offs += coachTable[offs] + 1;
        }
        return offs;
    }

}
