import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.media.Player;

final class Game extends FullCanvas implements Runnable {
    public static FifaManager manager;
    private static Thread thread;
    public static int state;
    private static int[][] valueTable;
    private static Sound[] sounds;
    private static Player mediaPlayer;
    public static byte[][] playerStats;
    public static byte[] byteBuffer;            // receives the record of the last loaded player
    public static byte[][] playerFlags;
    public static short cursor;
    private static byte[][] bufferTable;        // per club: upper and lower bound of the value at roster offset 12
    public static byte currentTeam;             // team index of user's club
    public static byte ballY;                   // slot index of user's club
    public static byte curPage;
    public static byte curSlot;
    public static short[][] leagueTable;        // fixture rows
    public static short difficultyLevel;
    public static byte focusedLine;
    public static int balance;
    private static int slotCount;               // number of rows in fatigueTable
    public static byte teamCount2;
    public static short candidateCount;
    private static byte lastKey;
    private static short[][] fatigueTable;      // free players: [player id, origin key], -1 when taken
    public static byte[][] teamData;
    public static byte[] byteScratch;
    public static short[] candidates;
    public static byte[][] cacheEntries;

    /**
     * Fills candidates[] with the players that pass the filter in scratch,
     * then sorts them by rating.
     */
    public static void fillCandidates(byte[] scratch, int pos_line) {
        byte[] rating = null;
        candidateCount = 0;
        byte tmpRating;
        short tmpcand;
        if (curPage < teamCount2) {
            // per-team squad builder: page = team, slot = position
            short count = (short) teamData[curPage][16];
            if (curSlot < count) {
                // specific slot within current team
                rating = new byte[20];
                // Each club block starts at 18 + slot * 61, and its 20 roster ids start 13 bytes
                // in. For example, slot 2 holds its ids in bytes 153 to 192.
                for (int s = 18 + curSlot * 61 + 13; s < 18 + curSlot * 61 + 13 + 20 * 2; s += 2) {
                    // Roster ids are stored big-endian in two bytes. A pair of 0xFF bytes decodes
                    // to -1, which marks an empty place.
                    tmpcand = (short) (((teamData[curPage][s]&0xff)<<8) | (teamData[curPage][s + 1])&0xff);
                    if (!isSlotTaken(tmpcand) && matchesFilter(scratch, tmpcand)) {
                        candidates[candidateCount] = tmpcand;
                        tmpRating = loadPlayer(tmpcand, byteBuffer)[26];
                        rating[candidateCount] = tmpRating;
                        candidateCount++;
                    }
                }
            } else {
                // whole team sweep
                rating = new byte[200];
                for (int p = 0; p < count; p++) {
                    for (int s = 18 + p * 61 + 13; s < 18 + p * 61 + 13 + 20 * 2; s += 2) {
                        tmpcand = (short) (((teamData[curPage][s]&0xff)<<8) | (teamData[curPage][s + 1])&0xff);
                        // skip nulls and player slots
                        if (!isSlotTaken(tmpcand)) {
                            // isSlotTaken compares against the user's club, not against this team.
                            if (matchesFilter(scratch, tmpcand) && tmpcand != -1)
                            {
                                candidates[candidateCount] = tmpcand;
                                tmpRating = loadPlayer(tmpcand, byteBuffer)[26];
                                rating[candidateCount] = tmpRating;
                                candidateCount++;
                            }
                        }
                    }
                }
            }
        } else {
            // whole-league sweep
            rating = new byte[1500];
            for (int t = 0; t < teamCount2; t++) {
                short count = (short) teamData[t][16];
                for (int p = 0; p < count; p++) {
                    for (int s = 0; s < 20; s++) {
                        int bs = 18 + p * 61 + 13 + s * 2;
                        tmpcand = (short) (((teamData[t][bs]&0xff)<<8) | (teamData[t][bs + 1])&0xff);
                        if (matchesFilter(scratch, tmpcand) && tmpcand != -1) {
                            // skip the user's own club
                            if (ballY != p || currentTeam != t) {
                                candidates[candidateCount] = tmpcand;
                                tmpRating = loadPlayer(tmpcand, byteBuffer)[26];
                                rating[candidateCount] = tmpRating;
                                candidateCount++;
                            }
                        }
                    }
                }
            }
        }
        if (candidates != null && candidateCount > 0) {
            sortCandidates(candidates, rating, 0, candidateCount);
        }
    }

    /** check if a player passes the filter in scratch */
    private static boolean matchesFilter(byte[] scratch, short id) {
        boolean ok = true;
        // -1 marks an empty roster place, so it never passes the filter.
        if (id == -1) return false;
        byte[] player = loadPlayer(id, byteBuffer);
        // submitMove sets bit 0x02 when it schedules a transfer, so such players stop appearing as
        // candidates.
        if ((playerFlags[id][0] & 0x02) != 0) ok = false;            // flagged players are excluded
        if (player[26] > scratch[3]) ok = false;                     // upper limit on field 26
        if (ratingOf(player) != scratch[2]) ok = false;              // rating must match
        for (int i = 16; i <= 22; i++) {                             // attribute min filters
            // scratch[4..10] are minima for player fields 16..22; for example, scratch[6] applies
            // to field 18. A minimum of zero or below switches that test off.
            if (player[i] < scratch[i + 4 - 16] && scratch[i + 4 - 16] > 0) ok = false;
        }
        return ok;
    }

    public static void storeEntry(byte[] src, int teamIdx, int slotIdx) {
        // The cache record holds 16 bytes copied from the player record, then field 26, then bytes
        // 17..19 taken from teamIdx and its findPageOf result.
        System.arraycopy(src, 0, cacheEntries[slotIdx], 0, 16);
        cacheEntries[slotIdx][16] = src[26];
        cacheEntries[slotIdx][17] = (byte) (teamIdx >> 8);
        cacheEntries[slotIdx][18] = (byte) teamIdx;
        int url = findPageOf(teamIdx);
        cacheEntries[slotIdx][18] = (byte) (url >> 8);
        cacheEntries[slotIdx][19] = (byte) url;
    }

    /** is the candidate already slotted on the current team? */
    private static boolean isSlotTaken(short id) {
        int bs = 18 + ballY * 61;
        // Only the first entries up to the roster size at offset 10 are compared.
        for (int i = 0; i < teamData[currentTeam][bs + 10]; i++) {
            if ((short)(((teamData[currentTeam][bs + 13 + i * 2]&0xff)<<8) | (teamData[currentTeam][bs + 13 + i * 2 + 1])&0xff) == id) return true;
        }
        return false;
    }

    /** find the (slot << 8 | team) pair whose roster contains the given id, or -1 */
    public static int findPageOf(int teamIdx) {
        int url = -1;
        for (int t = 0; t < teamCount2; t++) {
            for (int p = 0; p < teamData[t][16]; p++) {
                int bs = 18 + p * 61 + 13;
                for (int s = 0; s < 20; s++) {
                    if ((((teamData[t][bs]&0xff)<<8) | (teamData[t][bs + 1])&0xff) == teamIdx) {
                        // The result is packed as (slot << 8) | team, so both must fit in a byte.
                        // The first match wins.
                        url = ((p & 0xFF) << 8) | (t & 0xFF);
                        return url;
                    }
                    bs += 2;
                }
            }
        }
        return url;
    }

    /**
     * Scores the fixtures of the current stage; the user's fixture takes its score
     * from byteScratch, or a 3:0 result when lastKey is 1.
     */
    private static void refreshRecords(int dialogState, boolean isForHome, int tabId) {
        byte goalLimit = groupStart(focusedLine);
        byte texture = groupSize(focusedLine);
        if (!isForHome) {
            for (int i = 0; i < texture; i++) {
                short[] pl = leagueTable[goalLimit + i];
                if (tabId == 0 || tabId == 1) {
                    byte[] score = randomOffsets((byte) pl[6], (byte) pl[0], (byte) pl[7], (byte) pl[1]);
                    pl[3] = score[0];
                    pl[4] = score[1];
                }
                // From here on, only the user's own fixture is handled, whether the user plays
                // home or away.
                if (!((pl[0] == ballY && pl[6] == currentTeam) || (pl[1] == ballY && pl[7] == currentTeam))) continue;
                if (lastKey == 0) {
                    if (tabId == 0 || tabId == 2) {
                        pl[3] = byteScratch[0];
                        pl[4] = byteScratch[1];
                    }
                } else if (lastKey == 1) {
                    // lastKey 1 gives the user's side a 3:0 result, home or away.
                    if (pl[0] == ballY && pl[6] == currentTeam) {
                        pl[3] = 3; pl[4] = 0;
                    } else {
                        pl[3] = 0; pl[4] = 3;
                    }
                }
            }
        } else {
            for (int i = 0; i < texture; i++) {
                short[] pl = leagueTable[goalLimit + i];
                if (tabId == 0 || tabId == 1) {
                    // add goals until the fixture is no longer drawn
                    do {
                        byte[] score = randomOffsets((byte) pl[6], (byte) pl[0], (byte) pl[7], (byte) pl[1]);
                        pl[3] = (short) (pl[3] + score[0]);
                        pl[4] = (short) (pl[4] + score[1]);
                    } while (pl[3] == pl[4]);
                }
                if (tabId == 0 || tabId == 2) {
                    // This win check reads the score before the user's own result is written
                    // further down. It counts only fixtures whose row field 8 equals 2, and
                    // difficultyLevel never exceeds 4.
                    if (pl[0] == ballY && pl[6] == currentTeam) {
                        if (pl[3] > pl[4] && pl[8] == 2) {
                            difficultyLevel++;
                            if (difficultyLevel >= 5) difficultyLevel = 4;
                        }
                    } else if (pl[1] == ballY && pl[7] == currentTeam && pl[4] > pl[3]
                            && pl[8] == 2) {
                        difficultyLevel++;
                        if (difficultyLevel >= 5) difficultyLevel = 4;
                    }
                }
                if (tabId == 0 || tabId == 2) {
                    if ((pl[0] != ballY || pl[6] != currentTeam)
                            && (pl[1] != ballY || pl[7] != currentTeam)) continue;
                    if (lastKey == 0) {
                        pl[3] = byteScratch[0];
                        pl[4] = byteScratch[1];
                    }
                    // The form entry is written from the user's side: own goals, opponent goals,
                    // opponent slot, 0 for home or 1 for away, then 1.
                    short[] entry = new short[5];
                    if (ballY == pl[0]) {
                        entry[0] = pl[3];
                        entry[1] = pl[4];
                        entry[2] = pl[1];
                        entry[3] = 0;
                    } else {
                        entry[0] = pl[4];
                        entry[1] = pl[3];
                        entry[2] = pl[0];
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
        byte first = groupStart(stage);
        byte count = groupSize(stage);
        for (int i = 0; i < count; i++) {
            if (leagueTable[i + first][0] == slot && leagueTable[i + first][6] == team) {
                return true;
            }
            if (leagueTable[i + first][1] == slot && leagueTable[i + first][7] == team) {
                return true;
            }
        }
        return false;
    }

    /** first leagueTable row of the given stage */
    private static byte groupStart(byte focusedLine) {
        // Stages are laid end to end in leagueTable: 16, 8, 4, 2 and 1 rows starting at rows 0,
        // 16, 24, 28 and 30, 31 rows in all. Any other stage gives -1.
        switch (focusedLine) {
            case 0: return 0;
            case 1: return 16;
            case 2: return 24;
            case 3: return 28;
            case 4: return 30;
        }
        return -1;
    }

    /** number of leagueTable rows in the given stage */
    private static byte groupSize(byte group) {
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

    /** adds delta to the club value at roster offset 12, clamped to the bufferTable range */
    private static void adjustRating(short team, short slot, int delta) {
        // Byte addition wraps before the clamp. For example, 120 + 10 gives -126, which the lower
        // bound then catches, so delta has to keep the sum within -128..127. bufferTable[team][0]
        // is the upper bound and [1] the lower.
        teamData[team][18 + slot * 61 + 12] += (byte) delta;
        if (teamData[team][18 + slot * 61 + 12] > bufferTable[team][0]) {
            teamData[team][18 + slot * 61 + 12] = bufferTable[team][0];
        } else if (teamData[team][18 + slot * 61 + 12] < bufferTable[team][1]) {
            teamData[team][18 + slot * 61 + 12] = bufferTable[team][1];
        }
    }

    /**
     * Tries to sign a player: queues a message with the outcome and, when the user's
     * roster has room and the fee is affordable, schedules the transfer 7 days ahead.
     */
    public static void submitMove(int playerId, int fromTeam, int fromLine, int toTeam, int fee) {
        int eventType;
        short lifeStage;
        if (!hasFreeSlot((short) currentTeam, (short) ballY)) {
            lifeStage = 4;
            eventType = 148;
        } else if (fee * 1000000 > balance) {
            // Masking keeps the value non-negative, so lifeStage is 2 or 3 at random.
            short dur = (short) (((nextRandom() & 0xFFFF) % 2));
            lifeStage = (short) (dur + 2);
            eventType = 148;
        } else {
            lifeStage = 0;
            eventType = 22;
            // This marks the player as having a pending move, and matchesFilter excludes such
            // players from then on.
            playerFlags[playerId][0] = (byte) (playerFlags[playerId][0] | 0x02);
            // The transfer record takes effect 7 days after cursor.
            short futureDate = addDays(cursor, 7);
            enqueue(new short[]{
                    3, futureDate, 1, (short) playerId,
                    (short) fromLine, (short) fromTeam,
                    (short) fee, (short) toTeam, 0
            }, false);
        }
        // The outcome message is always queued. Event 148 carries lifeStage 4 when there is no
        // room or 2/3 when the fee is too high; event 22 carries 0 when the move is accepted. The
        // last but one field packs fromTeam into the high byte and fromLine into the low byte.
        queueTimedEvent(1, 0, eventType, lifeStage, cursor, (short) 1, (short) playerId,
                (short) ((fromTeam & 0xFF) << 8 | (fromLine & 0xFF)), (short) fee);
    }

    /** position of playerId within a club's 20-entry roster, or -1 */
    private static int indexOfSlot(byte i, byte j, short playerId) {
        int posOf = -1;
        int pos = 0;
        while (pos < 20) {
            int idx = 18 + j * 61 + 13 + pos * 2;
            short id = (short) (((teamData[i][idx]&0xff)<<8) | (teamData[i][idx + 1])&0xff);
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
    private static int relocateEntry(short playerId) {
        int location;
        // The low byte of the findPageOf result is the team and the high byte the slot. On -1 both
        // become -1, so the check below must come before any use of them.
        byte j = (byte) (location = findPageOf(playerId));
        byte slot = (byte) (location >> 8);

        if (location == -1) {
            return -1;
        }
        int posOf = indexOfSlot(j, slot, playerId);
        // The category is field 23 of the player record.
        byte category = loadPlayer(playerId, byteBuffer)[23];
        // a first-eleven player first swaps places with a bench player of the same category
        if (posOf < 11) {
            for (int k = 11; k < 20; k++) {
                int s = 18 + slot * 61 + 13 + k * 2;
                short otherId;
                if ((otherId = (short) (((teamData[j][s]&0xff)<<8) | (teamData[j][s + 1])&0xff)) != -1
                        && category == loadPlayer(otherId, byteBuffer)[23]) {
                    teamData[j][s] = (byte) (playerId >> 8);
                    teamData[j][s + 1] = (byte) playerId;
                    int t = 18 + slot * 61 + 13 + posOf * 2;
                    teamData[j][t] = (byte) (otherId >> 8);
                    teamData[j][t + 1] = (byte) otherId;
                    playerFlags[otherId][0] |= 0x04;
                    break;
                }
            }
        }
        int newPos = indexOfSlot(j, slot, playerId);
        // The origin key is packed as (team << 8) | slot, the layout of fatigueTable[k][1].
        // findPageOf packs the other way round, so team 3, slot 5 gives 0x0305 here but 0x0503
        // from findPageOf.
        short sourceKey = (short) ((j & 0xFF) << 8 | slot & 0xFF);
        byte requiredCategory = loadPlayer(playerId, byteBuffer)[23];

        // replacement from the pool: same origin and category, then same category,
        // then same origin, then anyone
        short replacement = -1;
        // Each pass takes the first match, removes it from the pool by writing -1 and sets flag
        // 0x04. A later pass runs only if the earlier ones found nothing.
        for (int k = 0; k < slotCount; k++) {
            // A masked value of 65535 is the short -1 that marks a pool entry already taken.
            if ((fatigueTable[k][0] & 0xffff) == 65535) continue;
            short candidate = fatigueTable[k][0];
            // The pool player's record is read back from byteBuffer, which this call fills.
            loadPlayer(candidate, byteBuffer);
            if (fatigueTable[k][1] == sourceKey && byteBuffer[23] == requiredCategory) {
                playerFlags[candidate][0] |= 0x04;
                fatigueTable[k][0] = -1;
                replacement = candidate;
                break;
            }
        }

        if (replacement == -1) {
            for (int k = 0; k < slotCount; k++) {
                if ((fatigueTable[k][0] & 0xffff) == 65535) continue;
                loadPlayer(fatigueTable[k][0], byteBuffer);
                if (byteBuffer[23] == requiredCategory) {
                    short candidate = fatigueTable[k][0];
                    playerFlags[candidate][0] |= 0x04;
                    fatigueTable[k][0] = -1;
                    replacement = candidate;
                    break;
                }
            }
        }

        if (replacement == -1) {
            for (int k = 0; k < slotCount; k++) {
                if ((fatigueTable[k][0] & 0xffff) == 65535) continue;
                if (fatigueTable[k][1] != sourceKey) continue;
                short candidate = fatigueTable[k][0];
                playerFlags[fatigueTable[k][0]][0] |= 0x04;
                fatigueTable[k][0] = -1;
                replacement = candidate;
                break;
            }
        }

        if (replacement == -1) {
            for (int k = 0; k < slotCount; k++) {
                if ((fatigueTable[k][0] & 0xffff) == 65535) continue;
                short candidate = fatigueTable[k][0];
                playerFlags[fatigueTable[k][0]][0] |= 0x04;
                fatigueTable[k][0] = -1;
                replacement = candidate;
                break;
            }
        }

        if (replacement != -1) {
            int idx = 18 + slot * 61 + 13 + newPos * 2;
            teamData[j][idx] = (byte) (replacement >> 8);
            teamData[j][idx + 1] = (byte) replacement;
        }

        // entries at offsets 53..59 that named the player now name the replacement
        int idx = 18 + slot * 61 + 53;
        if ((short) (((teamData[j][idx]&0xff)<<8) | (teamData[j][idx + 1])&0xff) == playerId) {
            teamData[j][idx] = (byte) (replacement >> 8);
            teamData[j][idx + 1] = (byte) replacement;
        }
        idx = 18 + slot * 61 + 55;
        if ((short) (((teamData[j][idx]&0xff)<<8) | (teamData[j][idx + 1])&0xff) == playerId) {
            teamData[j][idx] = (byte) (replacement >> 8);
            teamData[j][idx + 1] = (byte) replacement;
        }
        idx = 18 + slot * 61 + 57;
        if ((short) (((teamData[j][idx]&0xff)<<8) | (teamData[j][idx + 1])&0xff) == playerId) {
            teamData[j][idx] = (byte) (replacement >> 8);
            teamData[j][idx + 1] = (byte) replacement;
        }
        idx = 18 + slot * 61 + 59;
        if ((short) (((teamData[j][idx]&0xff)<<8) | (teamData[j][idx + 1])&0xff) == playerId) {
            teamData[j][idx] = (byte) (replacement >> 8);
            teamData[j][idx + 1] = (byte) replacement;
        }

        // The player goes into the user's first empty place, and the roster size at offset 10
        // grows by one. If no place is empty, the player is not added and 0 is still returned.
        for (int k = 0; k < 20; k++) {
            int userIdx = 18 + 61 * ballY + 13 + k * 2;
            if (((short) (((teamData[currentTeam][userIdx]&0xff)<<8) | (teamData[currentTeam][userIdx + 1])&0xff) & 65535) == 65535) {
                teamData[currentTeam][userIdx] = (byte) (playerId >> 8);
                teamData[currentTeam][userIdx + 1] = (byte) playerId;
                teamData[currentTeam][18 + 61 * ballY + 10]++;
                playerFlags[playerId][0] |= 0x04;
                // playerStats is indexed by roster position k, not by player id.
                playerStats[k][27] = 100;
                playerStats[k][28] = 6;
                loadSlotData(playerStats, teamData, currentTeam, ballY);
                break;
            }
        }
        return 0;
    }

    /**
     * Moves playerId from the user's roster into the roster of the given club.
     * Returns 2 when the user's roster holds fewer than 17 players.
     */
    public static int replaceEntry(short playerId, byte team, byte slot) {
        byte userTeam = currentTeam;
        byte userSlot = ballY;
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
                teamData[userTeam][idx] = (byte) -1;
                teamData[userTeam][idx + 1] = (byte) -1;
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

                // loadPlayer fills the shared byteBuffer, so the category must be taken from the
                // returned record before the bench player is loaded into the same buffer on the
                // next line.
                byte category = loadPlayer(playerId, byteBuffer)[23];

                if (movedId != -1 && category == loadPlayer(movedId, byteBuffer)[23])
                {
                    teamData[userTeam][idx] = (byte) -1;
                    teamData[userTeam][idx + 1] = (byte) -1;
                    int target = 18 + userSlot * 61 + 13 + oldPos * 2;
                    teamData[userTeam][target] = (byte) (movedId >> 8);
                    teamData[userTeam][target + 1] = (byte) movedId;
                    swapped = 1;
                    break;
                }
            }

            if (swapped == 0)
            {
                // no bench player of that category: the last roster entry takes the place
                int idx = 18 + userSlot * 61 + 13 + (rosterSize - 1) * 2;
                movedId = (short) (((teamData[userTeam][idx]&0xff)<<8) | (teamData[userTeam][idx + 1])&0xff);
                teamData[userTeam][idx] = (byte) -1;
                teamData[userTeam][idx + 1] = (byte) -1;
                int target = 18 + userSlot * 61 + 13 + oldPos * 2;
                teamData[userTeam][target] = (byte) (movedId >> 8);
                teamData[userTeam][target + 1] = (byte) movedId;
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
        short sortSlot = (short) userSlot;
        short sortTeam = (short) userTeam;
        short[] bench = new short[20];

        // Only bench positions 11..19 are copied and sorted; bench[0..10] stay 0.
        for (int k = 11; k < 20; k++) {
            int idx = 18 + sortSlot * 61 + 13 + k * 2;
            bench[k] = (short) (((teamData[sortTeam][idx] & 0xff) << 8 | teamData[sortTeam][idx + 1] & 0xff));
        }

        sortBench(teamData[sortTeam], sortSlot, bench, 11, 19);

        loadSlotData(playerStats, teamData, userTeam, userSlot);

        // The player takes the place of the first player of the same category in the new club
        byte requiredCategory = loadPlayer(playerId, byteBuffer)[23];
        for (int k = 0; k < 20; k++) {
            int idx = 18 + slot * 61 + 13 + k * 2;
            short id = (short) (((teamData[team][idx]&0xff)<<8) | (teamData[team][idx + 1])&0xff);
            // The first roster entry of the same category, in roster order, is the one displaced.
            if (loadPlayer(id, byteBuffer)[23] == requiredCategory) {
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

}
