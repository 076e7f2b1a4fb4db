import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Static-only menu state and command dispatch; every field is shared across pages, so a value set
 * by one action (focusRow, activeTile, highlightA/B) is read by a later action on another key
 * press.
 */
final class GameMenu {
    private static Random random;
    private static int lastInput = -1;
    public static int animTimer;
    private static int menuId;
    private static int dataLimit;
    private static int currentEntry;
    private static int slotA;
    public static int actionCount;
    private static int itemCount;
    public static int cursor;
    private static int focusIndex;
    public static int currentPage;
    private static byte[] bufferA;
    private static byte[] header = new byte[2];
    private static byte[] bufferB;
    private static byte[] attrData;
    private static char[] charBuffer;
    public static Graphics graphics;
    private static byte[] bufferD;
    private static char[] charBufferB;
    public static byte[] dataBuffer;
    public static int[] values;
    private static int[][] itemStats;
    private static boolean enabled;
    private static int[] choiceSlots = new int[8];
    private static Graphics backBuffer;
    public static byte balance = 0;
    public static byte boardSize = 0;
    private static String linkUrl;
    public static String[] appNames = {"f08", "pro", "tet"};
    public static byte[] bitmapData;
    public static String[][] entries;
    private static byte selectedSlot;
    private static boolean blocked;
    private static short[][] entityRecords;
    public static long activeTeamKey = 0L;
    public static byte[] bankA;
    public static byte[] bankB;
    private static byte[] bankC;
    private static byte[] bankD;
    public static byte[] bankE;
    private static byte[] bankF;
    public static int gameFlag;
    public static int cursorIndex;
    public static int cursorOffset;
    private static int cursorRow;
    private static int cursorCol;
    public static int highlightA;
    public static int highlightB;
    private static byte column;
    private static byte itemSlot;
    private static byte groupA;
    private static byte activeSlot;
    private static byte animFrame;
    private static byte bonusValue;
    private static byte groupE;
    private static byte focusRow;
    private static byte cursorBackup;
    private static byte cursorBackup2;
    private static byte groupJ;
    private static byte groupK;
    private static byte flagA = 0;
    private static byte levelA;
    private static byte levelB;
    private static byte colorIndexA;
    private static short activeTile;
    private static short[] barRectB;
    private static short[] currentRecord;
    private static int frameCount;
    public static byte itemCursor;
    private static int pendingIndex = 0;

    // Dispatches a menu command; only group 1 carries actions.
    private static void handleCommand(int group, int key, int extra, int action) {
        switch (group) {
            case 1:
                switch (action) {
                    case 2:
                        if (Game.mode == 2) {
                            enterState(38);
                        } else if (Game.mode == 0) {
                            short stage = Game.stageData[5];
                            // The table holds 5 entries per stage, indexed by phase; the byte is
                            // masked so that it reads as 0..255.
                            int tableIdx = Game.tableData[stage * 5 + Game.phase] & 0xff;
                            int target;
                            if (stage == 1) {
                                dataBuffer[17] = 5;
                                if (Game.phase == 1) {
                                    target = 6;
                                    Game.setState(target);
                                }
                            } else if (stage == 4 || stage == 0) {
                                if (Game.phase == 0) {
                                    Game.selectMode(1);
                                } else if (Game.phase == 1 && stage == 0) {
                                    // This branch only runs when stage is 0, so the target here is
                                    // always 6.
                                    target = stage == 0 ? 6 : 3;
                                    Game.setState(target);
                                }
                            }
                            openPage(tableIdx, false);
                        }
                        // For these keys the case returns; for any other key it breaks to the end
                        // of the switch, and both end the same way.
                        if (key != 27 && key != 26 && key != 35 && key != 34 && key != 33 && key != 28 && key != 25) {
                            break;
                        }
                        return;
                    case 5:
                    case 9:
                    case 18:
                    case 36:
                    case 61:
                    case 90:
                        swapStateBanks();
                        enabled = false;
                        openPage(currentPage, false);
                        return;
                    case 6:
                        openPage(26, false);
                        return;
                    case 7:
                        Game.pendingBytes[0] = (byte) values[87];
                        Game.pendingBytes[1] = (byte) values[88];
                        Game.pendingBytes[2] = (byte) values[9];
                        // Byte 3 is stored one above values[10].
                        Game.pendingBytes[3] = (byte) (values[10] + 1);
                        // The current team and league are saved before commit, so they can be put
                        // back after the state it leads to.
                        cursorBackup = Game.curTeam;
                        cursorBackup2 = Game.curLeague;
                        groupJ = (byte) values[9];
                        groupK = (byte) values[10];
                        cursorRow = 0;
                        cursorCol = 0;
                        Game.commit(Game.pendingBytes, Game.pendingFlags);
                        // A pending count above zero shows page 24 and does not enter state 43.
                        if (Game.pendingCount > 0) {
                            openPage(24, false);
                            return;
                        }
                        enterState(43);
                        return;
                    case 8:
                        composeLine(currentPage, 0);
                        animTimer = 2;
                        break;
                    case 10:
                        if (Game.choice == 3) {
                            if (Game.blocked) {
                                openPage(53, false);
                                return;
                            }
                            Game.setState(2);
                            return;
                        }
                        break;
                    case 11: {
                        Game.setState(3);
                        Game.blocked = false;
                        // For stage 4 the clearing below is skipped and page 0 opens instead.
                        if (Game.stageData[5] == 4) {
                            openPage(0, false);
                            return;
                        }
                        // Fields 3 and 4 of every entity on the active team are reset to -1 before
                        // the stage flag is set.
                        for (int row = 0; row < Game.boardSizes[Game.activeTeam]; row++) {
                            Game.entities[Game.activeTeam][row][3] = -1;
                            Game.entities[Game.activeTeam][row][4] = -1;
                        }
                        Game.setStageFlag(Game.stageData, true);
                        Game.nextA = dataBuffer[5];
                        // Offset 18 is the record base, each league record is 61 bytes and 11 is
                        // the field inside it; for activeItem 2 that is 18+122+11 = 151.
                        int row = 18 + Game.activeItem * 61 + 11;
                        Game.saveData[Game.activeTeam][row] = dataBuffer[4];
                        openPage(5, false);
                        return;
                    }
                    case 19:
                        enterState(40);
                        return;
                    case 20:
                        transferRegisters(true);
                        return;
                    case 21:
                        Game.balance = Game.pickItem(activeTile = Game.items[cursorIndex], Game.balance);
                        cursorRow = cursorIndex;
                        cursorCol = cursorOffset;
                        return;
                    case 22: {
                        int unusedIdx = 0;
                        Game.applyItem(activeTile, Game.activeTeam, Game.activeItem, values[21], column);
                        return;
                    }
                    case 23:
                        // Rows with any of the low three flag bits set are locked and ignore this
                        // command.
                        if ((Game.rows[cursorIndex][30] & 7) != 0) {
                            return;
                        }
                        // First press on a row picks it, second press on the same row cancels, a
                        // press on another row swaps the two; rows whose flags in bits 0..2 of
                        // byte 30 are set cannot be picked.
                        if (focusRow == -1) {
                            focusRow = (byte) cursorIndex;
                            header[0] = 3;
                        } else {
                            if (focusRow == cursorIndex) {
                                focusRow = -1;
                            } else {
                                int lo = focusRow;
                                int hi = cursorIndex;
                                if (lo > hi) {
                                    // XOR three-step swap so that lo <= hi for the crossing test;
                                    // with lo=14, hi=3 it ends as lo=3, hi=14.
                                    int base = lo ^ hi;
                                    hi ^= base;
                                    lo = base ^ hi;
                                }
                                // Moving a row across index 11: the ids stored at offsets 53..60 follow the swap
                                if (lo < 11 && hi >= 11) {
                                    int base = 18 + Game.activeItem * 61;
                                    // Ids are read big-endian and masked to 0..65535 while cellAt
                                    // returns a short, so an id of 0x8000 or more never equals
                                    // valA here and that slot is left unchanged.
                                    int slot53Id = (Game.saveData[Game.activeTeam][base + 53] & 0xff) << 8 | Game.saveData[Game.activeTeam][base + 54] & 0xff;
                                    int slot57Id = (Game.saveData[Game.activeTeam][base + 57] & 0xff) << 8 | Game.saveData[Game.activeTeam][base + 58] & 0xff;
                                    int slot55Id = (Game.saveData[Game.activeTeam][base + 55] & 0xff) << 8 | Game.saveData[Game.activeTeam][base + 56] & 0xff;
                                    int slot59Id = (Game.saveData[Game.activeTeam][base + 59] & 0xff) << 8 | Game.saveData[Game.activeTeam][base + 60] & 0xff;
                                    short valA = Game.cellAt(Game.activeTeam, Game.activeItem, lo);
                                    short valB = Game.cellAt(Game.activeTeam, Game.activeItem, hi);
                                    // Each of the four slots is compared on its own, so if one id
                                    // sits in several slots, every matching slot is repointed to
                                    // valB.
                                    if (valA == slot53Id) {
                                        Game.saveData[Game.activeTeam][base + 53] = (byte) (valB >> 8);
                                        Game.saveData[Game.activeTeam][base + 54] = (byte) valB;
                                    }
                                    if (valA == slot57Id) {
                                        Game.saveData[Game.activeTeam][base + 57] = (byte) (valB >> 8);
                                        Game.saveData[Game.activeTeam][base + 58] = (byte) valB;
                                    }
                                    if (valA == slot55Id) {
                                        Game.saveData[Game.activeTeam][base + 55] = (byte) (valB >> 8);
                                        Game.saveData[Game.activeTeam][base + 56] = (byte) valB;
                                    }
                                    if (valA == slot59Id) {
                                        Game.saveData[Game.activeTeam][base + 59] = (byte) (valB >> 8);
                                        Game.saveData[Game.activeTeam][base + 60] = (byte) valB;
                                    }
                                }
                                // Swap the two 2-byte entries in place with XOR
                                int base = 18 + 61 * Game.activeItem;
                                // Bytes base+13+2*i and base+14+2*i hold row i's 2-byte entry, so
                                // rows lo and hi map to byte pairs that never overlap when lo !=
                                // hi; the XOR swap relies on that, as equal indices would zero the
                                // bytes, and the caller has already returned on focusRow ==
                                // cursorIndex.
                                Game.saveData[Game.activeTeam][base + 13 + (lo << 1)] ^= Game.saveData[Game.activeTeam][base + 13 + (hi << 1)];
                                Game.saveData[Game.activeTeam][base + 13 + (hi << 1)] ^= Game.saveData[Game.activeTeam][base + 13 + (lo << 1)];
                                Game.saveData[Game.activeTeam][base + 13 + (lo << 1)] ^= Game.saveData[Game.activeTeam][base + 13 + (hi << 1)];
                                Game.saveData[Game.activeTeam][base + 14 + (lo << 1)] ^= Game.saveData[Game.activeTeam][base + 14 + (hi << 1)];
                                Game.saveData[Game.activeTeam][base + 14 + (hi << 1)] ^= Game.saveData[Game.activeTeam][base + 14 + (lo << 1)];
                                Game.saveData[Game.activeTeam][base + 14 + (lo << 1)] ^= Game.saveData[Game.activeTeam][base + 14 + (hi << 1)];
                                // The row arrays are swapped to keep Game.rows in the same order
                                // as the save bytes swapped above.
                                byte[] tmp = Game.rows[lo];
                                Game.rows[lo] = Game.rows[hi];
                                Game.rows[hi] = tmp;
                                // Clearing focusRow ends the two-press pick; header[0] then marks
                                // the result for composeLine.
                                focusRow = -1;
                            }
                            header[0] = 71;
                        }
                        composeLine(currentPage, 0);
                        return;
                    case 24:
                        if (currentPage == 52) {
                            Decoder.start(0, 1);
                            return;
                        }
                        break;
                    case 25:
                        Game.gameFlag = 1;
                        Game.loadFile("/leagueandteamdata.bin");
                        Game.activeItem = Game.column;
                        Game.activeTeam = Game.selectedSlotGame;
                        Game.loadLeague(Game.rows, Game.saveData, Game.activeTeam, Game.activeItem);
                        return;
                    case 26: {
                        // Checks whether a saved game record store already exists
                        int found;
                        // The labelled block sets found to 1 and leaves on the first store named
                        // "game0"; a null list or no match gives 0.
                        l3: {
                            String[] ss;
                            if ((ss = RecordStore.listRecordStores()) != null) {
                                for (int k = 0; k < ss.length; k++) {
                                    if (ss[k].equals("game0")) {
                                        found = 1;
                                        break l3;
                                    }
                                }
                            }
                            found = 0;
                        }
                        if (found != 0) {
                            openPage(4, false);
                            return;
                        }
                        openPage(3, false);
                        return;
                    }
                    case 27:
                        Game.gameFlag = 0;
                        Game.saveAll();
                        return;
                    case 35: {
                        // Value 31 enters state 12 or 13 and then still falls through to the
                        // value-7 check below.
                        if (bonusValue == 31) {
                            if (Game.gameFlag == 1) {
                                enterState(12);
                            } else {
                                enterState(13);
                            }
                        }
                        int packed;
                        // The low byte of findSlot's result is matched against the team and bits
                        // 8..15 against the league; both must match the active pair.
                        if (bonusValue == 7 && ((byte) (packed = Game.findSlot(activeTile)) == Game.activeTeam && (byte) (packed >> 8) == Game.activeItem)) {
                            // Penalty is added in units of 1000000 only when the league byte at
                            // offset 10 is above 17 and the three costs sum to zero; the costs and
                            // penalty are then reset either way.
                            if (Game.saveData[Game.activeTeam][18 + Game.activeItem * 61 + 10] > 17 && Game.sumCosts(Game.costA, Game.costB, Game.costC) == 0) {
                                Game.score += Game.penalty * 1000000;
                            }
                            Game.costA = 0;
                            Game.costB = 0;
                            Game.costC = 0;
                            Game.penalty = 0;
                            openPage(5, false);
                            return;
                        }
                        break;
                    }
                    case 37: {
                        int off = 18 + Game.activeItem * 61 + 53;
                        // Writes activeTile big-endian into slot 53; cases 38..40 do the same for
                        // slots 55, 57 and 59, each with its own marker in values.
                        Game.saveData[Game.activeTeam][off] = (byte) (activeTile >> 8);
                        Game.saveData[Game.activeTeam][off + 1] = (byte) activeTile;
                        animTimer = 1;
                        values[79] = 1;
                        return;
                    }
                    case 38: {
                        int off = 18 + Game.activeItem * 61 + 55;
                        Game.saveData[Game.activeTeam][off] = (byte) (activeTile >> 8);
                        Game.saveData[Game.activeTeam][off + 1] = (byte) activeTile;
                        animTimer = 1;
                        values[81] = 1;
                        return;
                    }
                    case 39: {
                        int off = 18 + Game.activeItem * 61 + 57;
                        Game.saveData[Game.activeTeam][off] = (byte) (activeTile >> 8);
                        Game.saveData[Game.activeTeam][off + 1] = (byte) activeTile;
                        animTimer = 1;
                        values[83] = 1;
                        return;
                    }
                    case 40: {
                        int off = 18 + Game.activeItem * 61 + 59;
                        Game.saveData[Game.activeTeam][off] = (byte) (activeTile >> 8);
                        Game.saveData[Game.activeTeam][off + 1] = (byte) activeTile;
                        animTimer = 1;
                        values[85] = 1;
                        return;
                    }
                    case 42:
                        openPage(11, false);
                        return;
                    case 43:
                        Game.curTeam = Game.activeTeam;
                        Game.curLeague = Game.activeItem;
                        return;
                    case 44:
                        openPage(Game.gameFlag == 1 ? 29 : (int) groupA, false);
                        return;
                    case 45:
                        openPage(activeSlot, false);
                        return;
                    case 46:
                        // Only records of type 2 with a nonzero low byte in field 10 name a page
                        // to open.
                        if (currentRecord[11] == 2 && (currentRecord[10] & 0xff) != 0) {
                            openPage(currentRecord[10] & 0xff, false);
                            return;
                        }
                        break;
                    case 47: {
                        int packed;
                        if ((byte) (packed = Game.findSlot(activeTile)) == Game.activeTeam && (byte) (packed >> 8) == Game.activeItem) {
                            if (Game.saveData[Game.activeTeam][18 + Game.activeItem * 61 + 10] > 17 && Game.sumCosts(Game.costA, Game.costB, Game.costC) == 0) {
                                Game.score += Game.penalty * 1000000;
                            }
                            Game.costA = 0;
                            Game.costB = 0;
                            Game.costC = 0;
                            Game.penalty = 0;
                            openPage(5, false);
                            return;
                        }
                        break;
                    }
                    case 48:
                        // When field 0 and field 6 match the active league and team, the alternate
                        // pair in fields 7 and 1 is chosen instead.
                        if (entityRecords[cursorIndex][0] == Game.activeItem && entityRecords[cursorIndex][6] == Game.activeTeam) {
                            Game.curTeam = (byte) entityRecords[cursorIndex][7];
                            Game.curLeague = (byte) entityRecords[cursorIndex][1];
                            colorIndexA = (byte) cursorIndex;
                            return;
                        }
                        Game.curTeam = (byte) entityRecords[cursorIndex][6];
                        Game.curLeague = (byte) entityRecords[cursorIndex][0];
                        colorIndexA = (byte) cursorIndex;
                        return;
                    case 49:
                        openPage(animFrame, false);
                        return;
                    case 50:
                        openPage(26, false);
                        dataBuffer[11] = dataBuffer[4];
                        dataBuffer[12] = dataBuffer[4];
                        Game.setState(1);
                        return;
                    case 54:
                        openPage(groupE, false);
                        return;
                    case 57:
                        return;
                    case 58:
                        if ((header[0] & 0xff) != 40) {
                            if (Game.phase != 1 && Game.choice == 1) {
                                openPage(26, false);
                                Game.selectMode(1);
                                return;
                            }
                            openPage(5, false);
                            return;
                        }
                        break;
                    case 60: {
                        int inList = 0;
                        int unused = 0;
                        if ((Game.rows[cursorIndex][30] & 7) != 0) {
                            return;
                        }
                        for (int k = 0; k < Game.teamCount; k++) {
                            if (Game.cellAt(Game.activeTeam, Game.activeItem, cursorIndex) == Game.ownedList[k]) {
                                inList = 1;
                            }
                        }
                        if (focusRow == -1) {
                            // A new pick is only allowed for a row whose id is not in ownedList
                            // and while teamsOwned is below teamCount.
                            if (inList == 0 && Game.teamsOwned < Game.teamCount) {
                                focusRow = (byte) cursorIndex;
                                header[0] = 3;
                            }
                        } else if (cursorIndex == focusRow) {
                            focusRow = -1;
                        } else if (inList == 0) {
                            highlightA = focusRow;
                            highlightB = cursorIndex;
                            // Sorted so that highlightA >= highlightB, so the test below catches a
                            // move that crosses index 11 from either direction.
                            if (highlightA < highlightB) {
                                highlightA ^= highlightB;
                                highlightB ^= highlightA;
                                highlightA ^= highlightB;
                            }
                            // A move across index 11 is not swapped here; it enters state 39, and
                            // case 91 later does the swap and records the new id in ownedList.
                            // When the owned count is already full, nothing happens and focusRow
                            // stays picked.
                            if (highlightA >= 11 && highlightB < 11) {
                                if (Game.teamsOwned < Game.teamCount) {
                                    focusRow = -1;
                                    enterState(39);
                                }
                            } else {
                                // Fields 0..4 of the two link rows are swapped one by one;
                                // focusRow != cursorIndex is known here, so the XOR swap cannot
                                // zero a field.
                                Game.links[focusRow][0] ^= Game.links[cursorIndex][0];
                                Game.links[cursorIndex][0] ^= Game.links[focusRow][0];
                                Game.links[focusRow][0] ^= Game.links[cursorIndex][0];
                                Game.links[focusRow][3] ^= Game.links[cursorIndex][3];
                                Game.links[cursorIndex][3] ^= Game.links[focusRow][3];
                                Game.links[focusRow][3] ^= Game.links[cursorIndex][3];
                                Game.links[focusRow][4] ^= Game.links[cursorIndex][4];
                                Game.links[cursorIndex][4] ^= Game.links[focusRow][4];
                                Game.links[focusRow][4] ^= Game.links[cursorIndex][4];
                                Game.links[focusRow][1] ^= Game.links[cursorIndex][1];
                                Game.links[cursorIndex][1] ^= Game.links[focusRow][1];
                                Game.links[focusRow][1] ^= Game.links[cursorIndex][1];
                                Game.links[focusRow][2] ^= Game.links[cursorIndex][2];
                                Game.links[cursorIndex][2] ^= Game.links[focusRow][2];
                                Game.links[focusRow][2] ^= Game.links[cursorIndex][2];
                                focusRow = -1;
                                levelB = 1;
                            }
                        }
                        composeLine(currentPage, 0);
                        return;
                    }
                    case 68:
                        Game.curTeam = Game.activeTeam;
                        Game.curLeague = Game.activeItem;
                        // frameCount is the last valid index, so it is -1 when there are no items.
                        frameCount = Game.countItems() - 1;
                        return;
                    case 69:
                        Game.advance();
                        return;
                    case 70:
                        pendingIndex = 0;
                        Game.choice = 3;
                        Game.loadFile("/leagueandteamdata.bin");
                        Game.reloadBank();
                        Game.clearAll();
                        Game.loadLeague(Game.rows, Game.saveData, Game.activeTeam, Game.activeItem);
                        Game.gameFlag = 0;
                        return;
                    case 72:
                        itemSlot = (byte) cursor;
                        return;
                    case 76:
                        if (Game.choice == 1) {
                            int flag = 0;
                            switch (Game.phase) {
                                case 1:
                                case 3:
                                    // In phases 1 and 3 the flag is set only when the two sizes
                                    // differ, and phase 4 always sets it.
                                    if (Game.sizes[0] != Game.sizes[1]) {
                                        flag = 1;
                                    }
                                    break;
                                case 4:
                                    flag = 1;
                                    break;
                                default:
                                    break;
                            }
                            if (flag == 1) {
                                Game.setState(6);
                                openPage(5, false);
                                return;
                            }
                            openPage(26, false);
                            Game.selectMode(1);
                            return;
                        }
                        openPage(51, false);
                        return;
                    case 77:
                        pendingIndex = 0;
                        Game.curTeam = 0;
                        Game.curLeague = 0;
                        Game.loadFile("/leagueandteamdata.bin");
                        Game.reloadBank();
                        return;
                    case 78:
                        openPage(Game.gameFlag == 1 ? 31 : 5, false);
                        return;
                    case 79:
                        if (Game.gameFlag == 1) {
                            openPage(54, false);
                            return;
                        }
                        break;
                    case 80:
                        if (Game.gameFlag == 1) {
                            if (cursor == 0) {
                                openPage(29, false);
                                return;
                            }
                            if (cursor == 1) {
                                openPage(22, false);
                                return;
                            }
                            break;
                        }
                        if (cursor == 0) {
                            openPage(5, false);
                            return;
                        }
                        if (cursor == 1) {
                            Game.resetLinks();
                            openPage(5, false);
                            return;
                        }
                        break;
                    case 81:
                        openPage(31, false);
                        return;
                    case 82:
                        clearSaves();
                        return;
                    case 83:
                        Game.resetMarks();
                        Game.setTeam(0);
                        return;
                    case 84:
                        Game.resetMarks();
                        Game.setTeam(1);
                        return;
                    case 91: {
                        int free;
                        // Scans for the first negative ownedList entry; there is no bound check,
                        // so at least one free entry must exist. Case 60 only gets here while
                        // teamsOwned < teamCount.
                        for (free = 0; Game.ownedList[free] >= 0; free++) {
                        }
                        Game.ownedList[free] = Game.cellAt(Game.activeTeam, Game.activeItem, highlightB);
                        Game.teamsOwned++;
                        int sideSel;
                        short cellA;
                        short cellB;
                        // The slot source depends on whether the current team and league are still
                        // the ones held in curTeamOld/curLeagueOld; sideSel passes 0 or 1 to
                        // setSlot.
                        if (Game.curLeagueOld == Game.activeItem && Game.curTeamOld == Game.activeTeam) {
                            sideSel = 0;
                            cellA = Game.cellAt(Game.curTeamOld, Game.curLeagueOld, highlightB);
                            cellB = Game.cellAt(Game.curTeamOld, Game.curLeagueOld, highlightA);
                        } else {
                            sideSel = 1;
                            cellA = Game.cellAt(Game.prevLeague, Game.prevTeam, highlightB);
                            cellB = Game.cellAt(Game.prevLeague, Game.prevTeam, highlightA);
                        }
                        Game.setSlot(3, cellA, sideSel, Game.offA + Game.offB);
                        Game.setSlot(4, cellB, sideSel, Game.offA + Game.offB);
                        // A negative field 2 means no value is stored yet; it is computed from the
                        // row and the league byte at offset 11 before the swap below carries it to
                        // highlightB.
                        if (Game.links[highlightA][2] < 0) {
                            int base = 18 + Game.curLeague * 61 + 11;
                            byte byteVal = Game.saveData[Game.curTeam][base];
                            Game.links[highlightA][2] = (short) Game.calcRow(Game.rows[highlightA], Game.lookup(byteVal, highlightB));
                            Game.links[highlightA][1] = 600;
                        }
                        // Same repointing of the four ids at offsets 53..60 as in case 23, here
                        // for the pair highlightB -> highlightA.
                        int base = 18 + Game.activeItem * 61;
                        int slot53Id = (Game.saveData[Game.activeTeam][base + 53] & 0xff) << 8 | Game.saveData[Game.activeTeam][base + 54] & 0xff;
                        int slot57Id = (Game.saveData[Game.activeTeam][base + 57] & 0xff) << 8 | Game.saveData[Game.activeTeam][base + 58] & 0xff;
                        int slot55Id = (Game.saveData[Game.activeTeam][base + 55] & 0xff) << 8 | Game.saveData[Game.activeTeam][base + 56] & 0xff;
                        int slot59Id = (Game.saveData[Game.activeTeam][base + 59] & 0xff) << 8 | Game.saveData[Game.activeTeam][base + 60] & 0xff;
                        short valC = Game.cellAt(Game.activeTeam, Game.activeItem, highlightB);
                        short valD = Game.cellAt(Game.activeTeam, Game.activeItem, highlightA);
                        if (valC == slot53Id) {
                            Game.saveData[Game.activeTeam][base + 53] = (byte) (valD >> 8);
                            Game.saveData[Game.activeTeam][base + 54] = (byte) valD;
                        }
                        if (valC == slot57Id) {
                            Game.saveData[Game.activeTeam][base + 57] = (byte) (valD >> 8);
                            Game.saveData[Game.activeTeam][base + 58] = (byte) valD;
                        }
                        if (valC == slot55Id) {
                            Game.saveData[Game.activeTeam][base + 55] = (byte) (valD >> 8);
                            Game.saveData[Game.activeTeam][base + 56] = (byte) valD;
                        }
                        if (valC == slot59Id) {
                            Game.saveData[Game.activeTeam][base + 59] = (byte) (valD >> 8);
                            Game.saveData[Game.activeTeam][base + 60] = (byte) valD;
                        }
                        levelA = 1;
                        // Swapped after the ids are repointed, since the cellAt reads above must
                        // see the order from before the swap.
                        Game.links[highlightA][0] ^= Game.links[highlightB][0];
                        Game.links[highlightB][0] ^= Game.links[highlightA][0];
                        Game.links[highlightA][0] ^= Game.links[highlightB][0];
                        Game.links[highlightA][3] ^= Game.links[highlightB][3];
                        Game.links[highlightB][3] ^= Game.links[highlightA][3];
                        Game.links[highlightA][3] ^= Game.links[highlightB][3];
                        Game.links[highlightA][4] ^= Game.links[highlightB][4];
                        Game.links[highlightB][4] ^= Game.links[highlightA][4];
                        Game.links[highlightA][4] ^= Game.links[highlightB][4];
                        Game.links[highlightA][1] ^= Game.links[highlightB][1];
                        Game.links[highlightB][1] ^= Game.links[highlightA][1];
                        Game.links[highlightA][1] ^= Game.links[highlightB][1];
                        Game.links[highlightA][2] ^= Game.links[highlightB][2];
                        Game.links[highlightB][2] ^= Game.links[highlightA][2];
                        Game.links[highlightA][2] ^= Game.links[highlightB][2];
                        return;
                    }
                    case 93:
                        openPage(bonusValue, false);
                        return;
                    case 94:
                        if (Game.findSlot(activeTile) != -1) {
                            openPage(9, false);
                            return;
                        }
                        break;
                    case 95:
                        // header[1] picks the branch: 192 runs action 68 again by recursion and
                        // then opens page 23, but only in phase 1; 48 opens the page stored in
                        // dataBuffer[17].
                        if ((header[1] & 0xff) == 192) {
                            if (Game.phase == 1) {
                                handleCommand(group, key, extra, 68);
                                openPage(23, false);
                                return;
                            }
                            break;
                        }
                        if ((header[1] & 0xff) == 48) {
                            openPage(dataBuffer[17], false);
                            return;
                        }
                        break;
                    case 96:
                        if (focusIndex != 19) {
                            frameCount = cursorIndex;
                            Game.curLeague = (byte) Game.choiceSlots[Game.curTeam][cursorIndex][0];
                            animFrame = 23;
                            openPage(30, false);
                            return;
                        }
                        break;
                    case 97:
                        if (focusIndex == 19) {
                            openPage(19, false);
                            return;
                        }
                        openPage(51, false);
                        return;
                    case 98:
                        if (Game.choice != 1 && Game.choice != 6) {
                            openPage(0, false);
                            return;
                        }
                        openPage(26, false);
                        enterState(38);
                        return;
                    case 99:
                        enterState(41);
                        return;
                    case 100:
                    case 101:
                    case 108:
                        if (currentPage == 52) {
                            // All three name banks must be non-empty before the cursor moves; the
                            // first empty one enters state 42, and values[10] records which bank
                            // it was as 0, 1 or 2.
                            if (measureCString(bankB, 0, 8) == 0) {
                                Game.animSpeed = 0;
                                enterState(42);
                                values[10] = 0;
                                return;
                            }
                            if (measureCString(bankA, 0, 8) == 0) {
                                Game.animSpeed = 0;
                                enterState(42);
                                values[10] = 1;
                                return;
                            }
                            if (measureCString(bankE, 0, 11) == 0) {
                                Game.animSpeed = 0;
                                enterState(42);
                                values[10] = 2;
                                return;
                            }
                            int oldCursor = cursor;
                            if (action == 100) {
                                // The cursor wraps over 0..2 in both directions; the old and new
                                // values are passed to processKey together with a direction code
                                // of 4 for up and 8 for down.
                                if (--cursor < 0) {
                                    cursor = 2;
                                }
                                processKey(menuId, currentPage, oldCursor, cursor, 4);
                                return;
                            }
                            if (action == 101) {
                                if (++cursor > 2) {
                                    cursor = 0;
                                }
                                processKey(menuId, currentPage, oldCursor, cursor, 8);
                                return;
                            }
                            if (action == 108) {
                                openPage(21, false);
                                return;
                            }
                        }
                        break;
                    case 102:
                        swapStateBanks();
                        enabled = false;
                        return;
                    case 103:
                        if (Game.gameFlag == 1) {
                            openPage(32, false);
                            return;
                        }
                        if (Game.loadDateState()) {
                            openPage(32, false);
                            return;
                        }
                        openPage(5, false);
                        return;
                    case 104:
                        dataBuffer[17] = 51;
                        return;
                    case 105:
                        if (Game.choice == 3) {
                            openPage(47, false);
                            return;
                        }
                        break;
                    case 106:
                        if (Game.mode == 0) {
                            if (Game.phase != 0 && Game.phase != 2) {
                                openPage(25, false);
                                return;
                            }
                            openPage(33, false);
                            return;
                        }
                        openPage(33, false);
                        return;
                    case 107:
                        if (Game.mode == 0) {
                            if (Game.phase != 0 && Game.phase != 2) {
                                openPage(26, false);
                                return;
                            }
                            openPage(28, false);
                            return;
                        }
                        openPage(28, false);
                        return;
                    case 109: {
                        // Each pair of banks is filled with 187 bytes for one of the three indices
                        // before page 52 opens.
                        decodeToBytes(bankA, 0, 187, 0);
                        decodeToBytes(bankC, 0, 187, 0);
                        decodeToBytes(bankB, 0, 187, 1);
                        decodeToBytes(bankD, 0, 187, 1);
                        decodeToBytes(bankE, 0, 187, 2);
                        decodeToBytes(bankF, 0, 187, 2);
                        openPage(52, false);
                        return;
                    }
                    case 111: {
                        // The selected slot gives an entry index through bitmapData. The page
                        // chosen depends on which of the two strings are null, and the second
                        // string is checked only when balance is 1.
                        values[241] = bitmapData[selectedSlot];
                        int noA = 0;
                        int noB = 0;
                        if (entries[values[241]][0] == null) {
                            noA = 1;
                        }
                        if (balance == 1 && entries[values[241]][1] == null) {
                            noB = 1;
                        }
                        int target;
                        // Both strings present opens page 57, only the first opens 59, the second
                        // missing opens 60, otherwise 58.
                        if (noA == 0 && noB == 0) {
                            target = 57;
                        } else if (noA == 0) {
                            target = 59;
                        } else if (noB != 0) {
                            target = 60;
                        } else {
                            target = 58;
                        }
                        openPage(target, false);
                        return;
                    }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
