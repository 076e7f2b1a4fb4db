import com.nokia.mid.ui.FullCanvas;

/**
 * Full-screen Nokia canvas. All match state is held in static fields that are shared across
 * phases.
 */
final class Game extends FullCanvas implements Runnable {

    public static FifaManager manager;
    private static Thread thread;
    public static int counter;
    private static long randomSeed;
    public static byte[][] playerStats;
    private static byte[][] awayTable;
    public static short[][] lineup;
    public static short[] currentEvent;
    public static int inputMode;
    public static short cursor;
    public static boolean actionPending;
    public static byte[][] groupRoster;
    public static byte[] fixtureCounts;
    private static byte[][] bufferTable;
    public static byte currentTeam;
    public static byte ballY;
    public static short[][] activeSlots;
    public static short[] playerSlots;
    public static byte halfTime;
    public static byte matchPeriod;
    public static short difficultyLevel;
    public static short[][] fixtures2;
    public static int attackRating;
    public static int goals;
    public static int cornerCount;
    public static byte dayNight;
    public static byte homeTeam;
    public static byte awayPlayer;
    public static byte awayTeam;
    private static int kickoffIndex;
    public static int minuteMarker;
    private static int bufferCount;
    public static int ballTimer;
    public static int cursorY;
    private static int eventCursor;
    public static int commandCount;
    public static byte activeSide;
    public static byte blinkPhase;
    private static int extraCount;
    public static byte primaryTactic;
    public static byte secondaryTactic;
    public static byte pageIndex;
    public static byte[][] teamData;
    public static byte[] byteScratch;

    /**
     * Sets inputMode to the phase. Phase 6 settles a played match's figures and squad state, phase
     * 1 prepares a new match, and other values only set inputMode.
     */
    public static void enterPhase(final int phase) {
        inputMode = phase;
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
                        playerStats[lineup[i][0]][28] /= (byte) 2;
                    }
                }
                // home is 0 when the side given by ballY and currentTeam is in event slots 3 and
                // 6, and 1 otherwise. byteScratch[home] then holds that side's figures.
                final int home = (currentEvent[3] == ballY && currentEvent[6] == currentTeam) ? 0 : 1;
                final int away = (home == 0) ? 1 : 0;
                final short homeScore = (short) byteScratch[home];
                final short awayScore = (short) byteScratch[away];
                final short goalDiff = (short) (homeScore - awayScore);
                short homeShots = (short) (byteScratch[home + 12] + byteScratch[home + 14] + byteScratch[home + 16]);
                short awayShots = (short) (byteScratch[away + 12] + byteScratch[away + 14] + byteScratch[away + 16]);
                // If both totals are zero, they become 50/50 so the division below never divides
                // by zero.
                if (homeShots == 0 && awayShots == 0) {
                    homeShots = 50;
                    awayShots = 50;
                }
                final short homePercent = (short) (homeShots * 100 / (homeShots + awayShots));
                // possPct = 2*homePercent - 100, in the range -100..100. For example, totals of 6
                // and 2 give homePercent 75 and possPct 50.
                final short possPct = (short) (homePercent - (short) (100 - homePercent));
                final short attackBias = (short) ((short) (byteScratch[4] + home) - (short) (byteScratch[2] + home) / 2);
                int tacticTrigger;
                final short possPct2 = possPct;
                final short goalDiff3 = goalDiff;
                // The trigger is chosen from three tests: attackBias above zero, possPct at -10 or
                // below, and the sign of goalDiff. This gives twelve outcomes, 0 to 11.
                if (attackBias <= 0) {
                    if (possPct2 <= -10) {
                        if (goalDiff3 < 0) {
                            tacticTrigger = 4;
                        }
                        else if (goalDiff3 > 0) {
                            tacticTrigger = 5;
                        }
                        else {
                            tacticTrigger = 10;
                        }
                    }
                    else if (goalDiff3 < 0) {
                        tacticTrigger = 1;
                    }
                    else if (goalDiff3 > 0) {
                        tacticTrigger = 2;
                    }
                    else {
                        tacticTrigger = 9;
                    }
                }
                else if (possPct2 <= -10) {
                    if (goalDiff3 < 0) {
                        tacticTrigger = 7;
                    }
                    else if (goalDiff3 > 0) {
                        tacticTrigger = 3;
                    }
                    else {
                        tacticTrigger = 8;
                    }
                }
                else if (goalDiff3 < 0) {
                    tacticTrigger = 0;
                }
                else if (goalDiff3 > 0) {
                    tacticTrigger = 6;
                }
                else {
                    tacticTrigger = 11;
                }
                queueTimedEvent(6, 1, 110, tacticTrigger, cursor, (short) 0, (short) 0, (short) 0, (short) 0);
                if (currentEvent[5] != 0) {
                    // An extra event is queued only for a margin of 2 to 5 either way. event[6] is
                    // 1 when this side is behind and 0 when it is ahead.
                    switch (goalDiff) {
                        case -5:
                        case -4:
                        case -3:
                        case -2: {
                            final short[] event = new short[12];
                            event[0] = 1;
                            event[1] = cursor;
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
                            final short[] event2 = new short[12];
                            event2[0] = 1;
                            event2[1] = cursor;
                            event2[3] = 5;
                            event2[4] = 0;
                            event2[5] = 150;
                            event2[6] = 0;
                            event2[7] = 1;
                            event2[11] = 5;
                            enqueue(event2, true);
                            break;
                        }
                    }
                }
                if (currentEvent[5] == 1) {
                    for (int i = 0; i < fixtureCounts[currentTeam]; ++i) {
                        if (activeSlots[i][2] == cursor) {
                            activeSlots[i][3] = (short) byteScratch[0];
                            activeSlots[i][4] = (short) byteScratch[1];
                            break;
                        }
                    }
                    updateStandings((short) currentTeam);
                }
                else if (currentEvent[5] == 0) {
                    final short[] entry = new short[5];
                    // If the side is in neither slot, the entry is pushed as all zeros.
                    if ((ballY == currentEvent[3] && currentTeam == currentEvent[6]) || (ballY == currentEvent[4] && currentTeam == currentEvent[7])) {
                        entry[0] = homeScore;
                        entry[1] = awayScore;
                        entry[2] = 0;
                        entry[3] = 0;
                        entry[4] = 3;
                    }
                    pushForm(entry);
                }
                else if (currentEvent[5] == 2) {
                    for (int i = 0; i < 5; ++i) {
                        if (fixtures2[i][2] == cursor) {
                            fixtures2[i][3] = (short) byteScratch[0];
                            fixtures2[i][4] = (short) byteScratch[1];
                            break;
                        }
                    }
                }
                if (currentEvent[3] == ballY && currentEvent[6] == currentTeam && currentEvent[5] != 0) {
                    // With entry bytes 9 and 12 at 5 and 4, this adds 5*1000*4*60/100 = 12000.
                    Game.goals += teamData[currentTeam][18 + 61 * ballY + 9] * 1000 * teamData[currentTeam][18 + 61 * ballY + 12] * 60 / 100;
                }
                if (currentEvent[5] == 1) {
                    if (goalDiff3 > 0) {
                        adjustRating((short) currentTeam, (short) ballY, 1);
                    }
                    else if (goalDiff3 < 0) {
                        adjustRating((short) currentTeam, (short) ballY, -1);
                    }
                }
                if (currentEvent[5] == 2) {
                    if (Game.difficultyLevel < 4) {
                        if (goalDiff3 > 0) {
                            adjustRating((short) currentTeam, (short) ballY, 1);
                            // The bonus is split into high and low 16-bit halves for the event.
                            // Difficulty 1 gives 1000000 = 0xF4240, which becomes 15 and 0x4240
                            // (16960).
                            final int bonus = (Game.difficultyLevel + 1) * 500000;
                            Game.attackRating += bonus;
                            queueTimedEvent(9, 0, 26, 1, cursor, (short) 7, (short) (bonus >> 16), (short) bonus, (short) 0);
                        }
                        else if (goalDiff3 < 0) {
                            adjustRating((short) currentTeam, (short) ballY, -1);
                        }
                    }
                    else if (Game.difficultyLevel == 4) {
                        if (goalDiff3 < 0) {
                            // The value is 2 or 3. At line 216 it is 0 or 1.
                            queueTimedEvent(9, 0, 32, (nextRandom() & 0xFF) % 2 + 2, cursor, (short) 7, (short) 0, (short) 0, (short) 0);
                        }
                        else if (goalDiff3 > 0) {
                            final int decision = (nextRandom() & 0xFF) % 2;
                            final int bonus2 = (Game.difficultyLevel + 1) * 500000;
                            Game.attackRating += bonus2;
                            queueTimedEvent(9, 0, 32, decision, cursor, (short) 7, (short) (bonus2 >> 16), (short) bonus2, (short) 0);
                        }
                    }
                }
                // Each entry occupies 61 bytes after an 18-byte header and is indexed by ballY.
                // Byte +10 is the squad count, +11 is passed to groupOfSlot, and +13 starts the
                // two-byte per-player pairs.
                final int teamOffset = 18 + 61 * ballY;
                for (int i = 0; i < teamData[currentTeam][teamOffset + 10]; ++i) {
                    // Each squad entry adds byte 26 * 5000, because 100000*5/100 = 5000.
                    final int cornerBonus = playerStats[i][26] * 100000 * 5 / 100;
                    Game.cornerCount += cornerBonus;
                }
                actionPending = false;
                // update the status counters kept in bytes 29 and 30 of each squad entry
                for (int cardX = 18 + 61 * ballY + 10, cardY = 0; cardY < teamData[currentTeam][cardX]; ++cardY) {
                    // Byte 30 keeps a kind in its low three bits (1 or 2) and a countdown in bits
                    // 3 to 5. Each pass lowers the countdown, and the byte is cleared at zero. For
                    // example, 0x1A (kind 2, count 3) becomes 0x12.
                    if ((playerStats[cardY][30] & 0x7) == 1) {
                        int cardValue = (playerStats[cardY][30] >> 3 & 0x7);
                        --cardValue;
                        if (cardValue <= 0) {
                            playerStats[cardY][30] = 0;
                        }
                        else {
                            playerStats[cardY][30] = (byte) (((cardValue & 0x7) << 3) | 0x1);
                        }
                    }
                    else if ((playerStats[cardY][30] & 0x7) == 2) {
                        int cardValue2 = (byte) (playerStats[cardY][30] >> 3 & 0x7);
                        --cardValue2;
                        // When a kind-2 countdown runs out, byte 29 is cleared as well.
                        if (cardValue2 <= 0) {
                            playerStats[cardY][30] = 0;
                            playerStats[cardY][29] = 0;
                        }
                        else {
                            playerStats[cardY][30] = (byte) (((cardValue2 & 0x7) << 3) | 0x2);
                        }
                    }
                    // Byte 29 uses bits 0x4, 0x2 and 0x1 as flags and bits 3 to 5 as a counter.
                    // Flag 0x4 sets kind 2 with a count of 1 (0x8) when 0x2 is also set, or a
                    // count of 3 (0x18) otherwise.
                    if ((playerStats[cardY][29] & 0x4) != 0x0) {
                        if ((playerStats[cardY][29] & 0x2) != 0x0) {
                            playerStats[cardY][30] = 2;
                            playerStats[cardY][30] |= 0x8;
                            playerStats[cardY][29] = 0;
                        }
                        else {
                            playerStats[cardY][30] = 2;
                            playerStats[cardY][30] |= 0x18;
                            playerStats[cardY][29] = 0;
                        }
                    }
                    else if ((playerStats[cardY][29] & 0x1) != 0x0) {
                        int cardValue3 = (playerStats[cardY][29] >> 3 & 0x7);
                        ++cardValue3;
                        // When the counter passes 5, it sets kind 2 with a count of 1, and the
                        // 0xFFFFFFC7 mask clears only bits 3 to 5 of byte 29.
                        if (cardValue3 > 5) {
                            playerStats[cardY][30] = 2;
                            playerStats[cardY][30] |= 0x8;
                            playerStats[cardY][29] = (byte) (playerStats[cardY][29] & 0xFFFFFFC7);
                        }
                        else {
                            playerStats[cardY][29] = (byte) ((cardValue3 & 0x7) << 3);
                        }
                    }
                }
                int addr = 18 + 61 * ballY;
                boolean found = false;
                // Scans indices 11..19 for the first entry with a zero kind in byte 30 and a
                // nonzero byte 23. If none qualifies, j ends at 20.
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
                // swap unavailable starters with that substitute
                for (int i = 0; i < 11; ++i) {
                    if ((playerStats[i][30] & 0x7) != 0x0) {
                        // j starts at 11 and i stays below 11, so the two indices always differ;
                        // an XOR swap of a byte with itself would zero it. The two-byte entry at
                        // addr + 13 + 2*index is exchanged byte by byte.
                        teamData[currentTeam][addr + 13 + (j << 1)] ^= teamData[currentTeam][addr + 13 + (i << 1)];
                        teamData[currentTeam][addr + 13 + (i << 1)] ^= teamData[currentTeam][addr + 13 + (j << 1)];
                        teamData[currentTeam][addr + 13 + (j << 1)] ^= teamData[currentTeam][addr + 13 + (i << 1)];
                        teamData[currentTeam][addr + 13 + (j << 1) + 1] ^= teamData[currentTeam][addr + 13 + (i << 1) + 1];
                        teamData[currentTeam][addr + 13 + (i << 1) + 1] ^= teamData[currentTeam][addr + 13 + (j << 1) + 1];
                        teamData[currentTeam][addr + 13 + (j << 1) + 1] ^= teamData[currentTeam][addr + 13 + (i << 1) + 1];
                        // The playerStats rows are swapped in step with the teamData entries, so
                        // index i keeps naming the same player in both tables.
                        final byte[] temp = playerStats[i];
                        playerStats[i] = playerStats[j];
                        playerStats[j] = temp;
                    }
                }
                // pageIndex and the +11 byte are taken back from GameMenu.dataBuffer after the
                // squad reshuffle.
                pageIndex = GameMenu.dataBuffer[5];
                addr = 18 + 61 * ballY + 11;
                teamData[currentTeam][addr] = GameMenu.dataBuffer[4];
                break;
            }
            case 1: {
                // The seed is the millisecond clock truncated to int.
                randomSeed = (int)System.currentTimeMillis();
                updateLookup();
                minuteMarker = -1;
                ballTimer = 0;
                bufferCount = 0;
                cursorY = 0;
                eventCursor = 0;
                activeSide = 0;
                commandCount = 0;
                blinkPhase = 0;
                kickoffIndex = currentEvent[5];
                extraCount = 0;
                matchPeriod = 3;
                // kickoffIndex 0 or 4 gives 5 slots, and any other value gives 3. Only that many
                // playerSlots entries are reset to -1.
                if (kickoffIndex == 0 || kickoffIndex == 4) {
                    matchPeriod = 5;
                }
                halfTime = 0;
                for (int i = 0; i < 20; ++i) {
                    byteScratch[i] = 0;
                }
                for (int i = 0; i < matchPeriod; ++i) {
                    playerSlots[i] = -1;
                }
                final int slotOffset = 18 + 61 * ballY + 11;
                final byte tactic = teamData[currentTeam][slotOffset];
                for (int j = 0; j < 20; ++j) {
                    lineup[j][0] = (short) j;
                    if (j < 11) {
                        lineup[j][2] = (short) computeRating(playerStats[j], groupOfSlot(tactic, j));
                        // Starters (indices 0..10) start at 600. Substitutes get -1, so phase 6
                        // skips them.
                        lineup[j][1] = 600;
                    }
                    else {
                        lineup[j][2] = -1;
                        lineup[j][1] = -1;
                    }
                    lineup[j][3] = (short) (playerStats[j][27] * 10);
                    final short[] array = lineup[j];
                    final byte[] playerSlot = playerStats[j];
                    final int group = groupOfSlot(tactic, j);
                    int value = 0;
                    // The value is the mean of two stats scaled by 50, cut by a fraction when the
                    // slot's group falls outside the listed ones. For example, case 0 with stats
                    // 80 and 60 gives 3500, or 3062 when the group is not 0.
                    switch (ratingOf(playerSlot)) {
                        case 0:
                            value = (playerSlot[17] * 50 + playerSlot[18] * 50) / 2;
                            if (group != 0) {
                                value = value * 7 / 8;
                            }
                            break;
                        case 1:
                            value = (playerSlot[22] * 50 + playerSlot[19] * 50) / 2;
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
                            value = (playerSlot[22] * 50 + playerSlot[19] * 50) / 2;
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
                            value = (playerSlot[22] * 50 + playerSlot[16] * 50) / 2;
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
                    array[4] = (short) value;
                }
                homeTeam = (byte) currentEvent[6];
                dayNight = (byte) currentEvent[3];
                awayTeam = (byte) currentEvent[7];
                awayPlayer = (byte) currentEvent[4];
                // Loads the other side's data into awayTable: the away entry when this side is
                // home, otherwise the home entry.
                if (dayNight == ballY && homeTeam == currentTeam) {
                    loadSlotData(Game.awayTable, Game.teamData, awayTeam, awayPlayer);
                }
                else {
                    loadSlotData(Game.awayTable, Game.teamData, homeTeam, dayNight);
                }
                final byte homeTactic = Game.teamData[homeTeam][18 + dayNight * 61 + 8];
                final byte awayTactic = Game.teamData[awayTeam][18 + awayPlayer * 61 + 8];
                // Byte +8 packs two 4-bit values. The tests try pairings in order until the
                // primary and secondary values differ.
                if ((homeTactic & 0xF) != (awayTactic >> 4 & 0xF)) {
                    primaryTactic = (byte) (homeTactic & 0xF);
                    secondaryTactic = (byte) (awayTactic >> 4 & 0xF);
                }
                else if ((homeTactic & 0xF) != (awayTactic & 0xF)) {
                    primaryTactic = (byte) (homeTactic & 0xF);
                    secondaryTactic = (byte) (awayTactic & 0xF);
                }
                else if ((homeTactic >> 4 & 0xF) != (awayTactic & 0xF)) {
                    primaryTactic = (byte) (homeTactic >> 4 & 0xF);
                    secondaryTactic = (byte) (awayTactic & 0xF);
                }
                else if ((homeTactic >> 4 & 0xF) != (homeTactic >> 4 & 0xF)) {
                    primaryTactic = (byte) (homeTactic >> 4 & 0xF);
                    secondaryTactic = (byte) (awayTactic >> 4 & 0xF);
                }
                else {
                    // secondaryTactic starts at 0 and ends as 0 or 1, whichever differs from
                    // primaryTactic.
                    primaryTactic = (byte) (homeTactic & 0xF);
                    secondaryTactic = 0;
                    while (primaryTactic == secondaryTactic) {
                        ++secondaryTactic;
                    }
                }
                enterState(1);
                break;
            }
        }
    }
}
