import com.nokia.mid.ui.FullCanvas;

final class Game extends FullCanvas implements Runnable {

    public static FifaManager manager;
    private static Thread thread;
    public static int counter;
    private static String[] whistleSounds = new String[]{"whistle1", "whistle2"};
    private static short[][][] fixtures;

    public static byte[] fixtureCounts;

    public static short[][][] fixtureLinks;
    private static byte[][] bufferTable;
    public static byte currentTeam;
    public static byte ballY;
    public static short[][] activeSlots;

    public static byte curPage;
    private static short cameraX;
    public static byte colorShift;

    private static short[] fixtureList;

    public static short[][] bench;

    public static int balance;

    public static int attackRating;
    public static int goals;
    public static int defenseRating;
    public static int foulCount;
    public static int cornerCount;
    public static int passCount;

    private static byte[] bonusTable;
    private static byte[] headerB;
    private static short[] kickOffsets;
    private static short[] miscShorts;
    private static short[] headingTable;
    private static short[] paletteD;

    public static byte teamCount2;
    public static byte[][] teamData;
    public static byte ballHeight;
    public static byte ballSpin;

    private static void setupMatch(short startDate, boolean freshStart) {
        // Each record is 61 bytes after an 18-byte prefix. For ballY = 2 this is 18+122+12 = 152.
        int ratingIndex = 18 + ballY * 61 + 12;
        byte rating = teamData[currentTeam][ratingIndex];

        short slot;
        short team;
        short color;
        short[][] teamFixtures;
        short[] row;
        int j;
        int i;
        // Every slot points back to its own index, with all counters zeroed.
        for (i = 0; i < teamCount2; ++i) {
            for (j = 0; j < teamData[i][16]; ++j) {
                fixtureLinks[i][slot = (short) j][0] = (short) j;
                fixtureLinks[i][slot][1] = 0;
                fixtureLinks[i][slot][2] = 0;
                fixtureLinks[i][slot][4] = 0;
                fixtureLinks[i][slot][3] = 0;
                fixtureLinks[i][slot][5] = 0;
            }
        }

        curPage = currentTeam;

        for (i = 0; i < 3; ++i) {
            // colour components are packed as 5 bits each; the shift only touches the lowest component
            color = (short) (((byte) (miscShorts[i] >> 10 & 31) << 10) + ((byte) (miscShorts[i] >> 5 & 31) << 5)
                    + (byte) ((miscShorts[i] & 31) + colorShift));

            // Rerolls until the opponent differs from currentTeam. With ballHeight of 1 the check
            // is skipped, so the only team is accepted.
            do {
                if (i == 0) {
                    team = (short) ballSpin;
                } else {
                    team = (short) ((nextRandom() & '\uffff') % ballHeight);
                }

                // The &0xffff mask keeps the operand non-negative so the remainder is a valid
                // index.
                slot = (short) ((nextRandom() & '\uffff') % teamData[team][16]);
            } while (team == currentTeam && ballHeight > 1);

            (bench[i])[0] = (short) ballY;
            (bench[i])[1] = slot;
            row = bench[i];
            row[2] = color;
            row = bench[i];
            row[3] = -1;
            row = bench[i];
            row[4] = -1;
            j = (nextRandom() & '\uffff') % 20;
            int baseIndex = 18 + ballY * 61 + 9;
            (bench[i])[5] = (short) ((teamData[currentTeam][baseIndex] * (j + 80) << 16) / 100 >> 16);
            (bench[i])[6] = (short) currentTeam;
            (bench[i])[7] = team;
            (bench[i])[8] = 0;
            // Must run after bench[i] is filled, because fields 0, 1, 2, 6 and 7 are copied.
            queueSimpleEvent(bench[i], 0);
        }

        short teamIndex;
        int half;
        for (i = 0; i < teamCount2; ++i) {
            teamIndex = (short) i;
            half = fixtureCounts[teamIndex] >> 1;
            int firstPending = 0;
            int secondPending = 0;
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
                color = (short) (((byte) (headingTable[j] >> 10 & 31) << 10)
                        + ((byte) (headingTable[j] >> 5 & 31) << 5)
                        + (byte) ((headingTable[j] & 31) + colorShift));
                // Values above half fold to negatives. For 6 fixtures (half 3), picks 1,2,3 become
                // 0,1,2 after the decrement, and 4,5,6 become -2,-3,-1. A team needs at least 2
                // fixtures, or half is 0 and the modulo throws.
                if (teamFixtures[j][0] >= half + 1) {
                    teamFixtures[j][0] = (short) (-(teamFixtures[j][0] % half));
                }

                --teamFixtures[j][0];
                teamFixtures[j][1] = color;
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
            color = (short) (((byte) (paletteD[i] >> 10 & 31) << 10) + ((byte) (paletteD[i] >> 5 & 31) << 5)
                    + (byte) ((paletteD[i] & 31) + colorShift));
            fixtureList[i] = color;
        }

        // Cleared before buildRoundRobin fills these rows and before they are queued below.
        for (i = 0; i < fixtureCounts[currentTeam]; ++i) {
            row = activeSlots[i];
            row[3] = -1;
            row = activeSlots[i];
            row[4] = -1;
        }

        for (i = 0; i < fixtureCounts[currentTeam]; ++i) {
            buildRoundRobin((short) currentTeam, fixtures[currentTeam][i][0], teamData[currentTeam][16],
                    fixtures[currentTeam][i][1], i);
        }

        for (i = 0; i < fixtureCounts[currentTeam]; ++i) {
            queueSimpleEvent(activeSlots[i], 1);
            short[] event;
            (event = new short[6])[0] = 5;
            if (i == 0) {
                // The first fixture uses a fixed date; the rest use the fixture's own value.
                event[1] = addDays((short) 21735, 1);
            } else {
                event[1] = fixtures[currentTeam][i][1];
            }

            event[2] = 1;
            event[3] = fixtures[currentTeam][i][0];
            event[4] = fixtures[currentTeam][i][1];
            event[5] = (short) currentTeam;
            enqueue(event, false);
        }

        buildRound(0);
        GameMenu.itemCursor = 0;
        short[] cameraEvent;
        (cameraEvent = new short[3])[0] = 7;
        cameraEvent[1] = cameraX;
        cameraEvent[2] = 0;
        enqueue(cameraEvent, false);
        Object unused = null;

        for (j = 0; j < kickOffsets.length; ++j) {
            short[] kickEvent;
            (kickEvent = new short[3])[0] = 13;
            kickEvent[1] = kickOffsets[j];
            enqueue(kickEvent, false);
        }

        if (rating > 79) {
            // Rating above 79 takes entry 0, 70–79 entry 1, else entry 2. The product is formed
            // before dividing, so factor times rating must stay below 2147. For example, 5 and 85
            // give 4,250,000.
            i = headerB[0] * 1000000;
        } else if (rating > 69) {
            i = headerB[1] * 1000000;
        } else {
            i = headerB[2] * 1000000;
        }

        goals = 0;
        defenseRating = i * rating / 100;
        foulCount = 0;
        cornerCount = 0;
        passCount = 0;
        if (freshStart) {
            byte factor;
            int base;
            if (rating > 79) {
                factor = bonusTable[0];
                base = factor * 1000000;
            } else if (rating > 69) {
                factor = bonusTable[1];
                base = factor * 1000000;
            } else {
                factor = bonusTable[2];
                base = factor * 1000000;
            }

            attackRating = base * rating / 100;
        } else {
            // Reads the previous balance before it is overwritten just below.
            attackRating = balance;
        }

        balance = attackRating + defenseRating;
        short kickOffDate = addDays(startDate, 1);
        int tier = 0;
        // Tier is 0 above bufferTable[0], 1 above bufferTable[1], and 2 at or below it.
        if (teamData[currentTeam][ratingIndex] <= bufferTable[currentTeam][0]) {
            if (teamData[currentTeam][ratingIndex] > bufferTable[currentTeam][1]) {
                ++tier;
            } else {
                tier += 2;
            }
        }

        queueTimedEvent(0, 0, 147, tier, kickOffDate, (short) 0, (short) 0, (short) 0, (short) 0);
        // Lands 0–13 days after startDate.
        short randomDate = addDays(startDate, (nextRandom() & 255) % 14);
        short[] randomEvent;
        (randomEvent = new short[3])[0] = 8;
        randomEvent[1] = randomDate;
        randomEvent[2] = 0;
        enqueue(randomEvent, false);
        short laterDate = addDays(startDate, 21);
        short[] laterEvent;
        (laterEvent = new short[3])[0] = 9;
        laterEvent[1] = laterDate;
        laterEvent[2] = 0;
        enqueue(laterEvent, false);
    }

    private static void queueTimedEvent(int x, int y, int kind, int level, short date, short extra, short arg1,
            short arg2, short arg3) {
        short[] event;
        (event = new short[12])[0] = 1;
        event[1] = date;
        event[3] = (short) x;
        event[4] = (short) y;
        event[5] = (short) kind;
        event[6] = (short) level;
        event[7] = 1;
        event[11] = extra;
        event[8] = arg1;
        event[9] = arg2;
        event[10] = arg3;
        enqueue(event, true);
    }

    /**
     * Copies source fields 2, 0 and 1 into slots 1, 3 and 4, and keeps 6 and 7 in place. Slot 2
     * stays 0, so source needs at least 8 entries.
     */
    private static void queueSimpleEvent(short[] source, int mode) {
        short[] event;
        (event = new short[8])[0] = 2;
        event[1] = source[2];
        event[3] = source[0];
        event[4] = source[1];
        event[5] = (short) mode;
        event[6] = source[6];
        event[7] = source[7];
        enqueue(event, false);
    }
}
