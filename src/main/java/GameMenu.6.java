import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Menu state and the dispatcher that prepares the values shown on each menu screen.
final class GameMenu {
    private static Random random;
    private static StringBuffer textBuffer;
    private static int lastInput = -1;
    private static int frameCounter = 0;
    public static int animTimer;
    public static int actionCount;
    public static int cursor;
    private static int focusIndex;
    public static int colorIndex;
    private static byte[] header = new byte[2];
    private static boolean blocked;
    private static char[] charBuffer;
    public static Graphics graphics;
    private static Image[][] images;
    private static char[] charBufferB;
    public static byte[] dataBuffer;
    public static int[] values;
    private static int[][] itemStats;
    private static boolean enabled;
    private static int[] baseCoords = new int[10];
    private static int[] choiceSlots = new int[8];
    private static Graphics backBuffer;
    public static byte balance = 0;
    public static byte boardSize = 0;
    public static String[] appNames = {"f08", "pro", "tet"};
    public static byte[] bitmapData;
    public static String[][] entries;
    private static byte selectedSlot;
    private static boolean flagEnabled;
    private static short[][] entityRecords;
    public static long timestamp = 0L;
    public static byte[] bankA;
    public static byte[] bankB;
    private static byte[] bankD;
    public static byte[] bankE;
    private static byte[] bankF;
    private static int timeoutMs = 30000;
    private static int posX;
    private static int posY;
    private static int velX;
    private static int velY;
    public static int gameFlag;
    public static int cursorIndex;
    public static int cursorOffset;
    public static int bonus;
    private static int activeCount;
    private static int drawMode;
    private static int cursorRow;
    private static int cursorCol;
    public static int highlightA;
    private static byte groupG;
    private static byte itemSlot;
    private static byte groupA;
    private static byte activeSlot;
    private static byte animFrame;
    private static byte bonusValue;
    private static byte groupE;
    private static byte focusRow;
    private static byte markedCount;
    private static byte cursorBackup;
    private static byte cursorBackup2;
    private static byte groupJ;
    private static byte groupK;
    private static byte baseLevel = 0;
    private static byte flagA = 0;
    private static byte levelA;
    private static byte column;
    private static long lastToggleTime;
    private static byte colorIndexA;
    private static short activeTile;
    private static char[] charCache;
    private static int[] cellCoords;
    private static int[][] indexTable;
    private static short[][] shortGrid;
    private static short[] currentRecord;
    private static int listOffset;
    public static byte itemCursor;
    private static byte colorIndexB;
    private static long frameStart;
    private static long endTime;
    private static int blinkFrame = 0;

    // Prepares the menu values for the given screen group (a1) and screen (a2).
    private static void dispatchAction(int a1, int a2) {
        short[] arr;
        // drawMode goes back to 0 on every call. Only screen 24 sets it to 1, so any other screen
        // draws in mode 0 even if the one before it did not.
        drawMode = 0;
        int i;
        switch (a1) {
            case 1: {
                switch (a2) {
                    default:
                        break;
                    case 5: {
                        groupA = 5;
                        // Both timers start from the same instant. endTime is also set to
                        // frameStart below, so the first elapsed time measured from them is zero.
                        lastToggleTime = frameStart = System.currentTimeMillis();
                        // Fills values[30..38] and values[55..63] with 0..8, so both index ranges
                        // start in identity order.
                        for (i = 0; i < 9; ++i) {
                            GameMenu.values[i + 30] = i;
                            GameMenu.values[i + 55] = i;
                        }
                        // Saves the cursor of the calling screen in values[16] before it is
                        // replaced by the stored cursor from dataBuffer[13].
                        GameMenu.values[16] = GameMenu.cursor;
                        endTime = frameStart;
                        blinkFrame = 0;
                        GameMenu.cursor = GameMenu.dataBuffer[13];
                        GameMenu.velX = 0;
                        velY = 0;
                        GameMenu.drawScene(true, true);
                        // cellCoords holds one x,y pair per cell, so the pair starts at cursor*2.
                        // For example, cursor 3 reads x from index 6 and y from index 7. These
                        // reads come after drawScene.
                        GameMenu.posX = cellCoords[GameMenu.cursor << 1];
                        posY = cellCoords[(GameMenu.cursor << 1) + 1];
                        GameMenu.loadDateState();
                        GameMenu.updateMarkState();
                        GameState.playMode = 0;
                        break;
                    }
                    case 6: {
                        GameMenu.computeRows();
                        markedCount = 0;
                        i = 0;
                        // Counts how many of the first 20 slots have 1 in their first element.
                        // That count becomes the list length in bonus.
                        while (i < 20) {
                            arr = GameState.slots[i];
                            if (arr[0] == 1) {
                                ++markedCount;
                            }
                            ++i;
                        }
                        GameMenu.bonus = GameMenu.markedCount;
                        GameMenu.cursorIndex = 0;
                        GameMenu.cursorOffset = 0;
                        GameMenu.activeCount = 5;
                        if (GameMenu.bonus < GameMenu.gameFlag) {
                            i = 0;
                            while (i < 6) {
                                GameMenu.values[36] = i < GameMenu.bonus ? 1 : 0;
                                ++i;
                            }
                        }
                        GameMenu.loadDateState();
                        GameMenu.updateMarkState();
                        // Same as bonus >= gameFlag. values[253]/values[254] are the pair that
                        // many screens here set to 0/1 together, with 254 turned on only when the
                        // list holds at least gameFlag entries.
                        if (GameMenu.bonus > GameMenu.gameFlag - 1) {
                            GameMenu.values[253] = 0;
                            GameMenu.values[254] = 1;
                        }
                        break;
                    }
                    case 57: 
                    case 58: 
                    case 59: 
                    case 60: {
                        GameMenu.values[243] = GameMenu.boardSize > 1 ? 1 : 0;
                        GameMenu.values[241] = GameMenu.bitmapData[GameMenu.selectedSlot];
                        break;
                    }
                    case 30: {
                        GameMenu.computeRows();
                        // teamData keeps 18 leading bytes and then one 61-byte record per player.
                        // The field read here is byte 10 of the record, so player 2 reads index 18
                        // + 122 + 10 = 150.
                        GameMenu.bonus = GameState.teamData[GameState.viewTeam][18 + GameState.viewPlayer * 61 + 10];
                        // Coming back from focus 10 or 11 restores the saved list position from
                        // dataBuffer[14..16]. Any other source starts the list at the top.
                        if (GameMenu.focusIndex == 11 || GameMenu.focusIndex == 10) {
                            GameMenu.cursorIndex = GameMenu.dataBuffer[14];
                            GameMenu.cursorOffset = GameMenu.dataBuffer[15];
                            GameMenu.cursor = GameMenu.dataBuffer[16];
                        } else {
                            GameMenu.cursorIndex = 0;
                            GameMenu.cursorOffset = 0;
                        }
                        GameMenu.activeCount = 12;
                        GameMenu.loadDateState();
                        GameMenu.updateMarkState();
                        GameMenu.values[253] = 0;
                        GameMenu.values[254] = 1;
                        break;
                    }
                    case 35: {
                        GameMenu.computeRows();
                        GameMenu.bonus = GameState.listSize;
                        GameMenu.cursorIndex = 0;
                        GameMenu.cursorOffset = 0;
                        GameMenu.activeCount = 4;
                        break;
                    }
                    case 44: {
                        GameMenu.values[241] = GameState.isActive() ? 0 : 1;
                        break;
                    }
                    case 45: {
                        GameState.selectedId = GameMenu.activeTile;
                        break;
                    }
                    case 52: {
                        // dataBuffer[18] picks one of three banks. Values other than 0, 1 or 2
                        // leave every bank untouched.
                        GameMenu.cursor = GameMenu.dataBuffer[18];
                        if (GameMenu.cursor == 0) {
                            // The string length is measured inside the first 8 bytes only. Decoder
                            // then gets that length together with the full width of 8.
                            i = GameMenu.measureCString(bankA, 0, 8);
                            Decoder.process(bankA, 0, i, 1, 8);
                            break;
                        }
                        if (GameMenu.cursor == 1) {
                            i = GameMenu.measureCString(bankB, 0, 8);
                            Decoder.process(bankB, 0, i, 1, 8);
                            break;
                        }
                        if (GameMenu.cursor != 2) break;
                        i = GameMenu.measureCString(bankE, 0, 8);
                        Decoder.process(bankE, 0, i, 1, 8);
                        break;
                    }
                    case 51: {
                        if (GameState.hasRecord()) {
                            GameMenu.values[0] = 3;
                        } else {
                            GameMenu.values[0] = 0;
                        }
                        GameMenu.loadDateState();
                        GameMenu.updateMarkState();
                        break;
                    }
                    case 50: {
                        // Slot n sets values[8] to 5 + n and values[10] to 10 + n for slots 0 to
                        // 3. Any other slot keeps the previous values.
                        switch (GameMenu.itemSlot) {
                            case 0: {
                                GameMenu.values[8] = 5;
                                GameMenu.values[10] = 10;
                                break;
                            }
                            case 1: {
                                GameMenu.values[8] = 6;
                                GameMenu.values[10] = 11;
                                break;
                            }
                            case 2: {
                                GameMenu.values[8] = 7;
                                GameMenu.values[10] = 12;
                                break;
                            }
                            case 3: {
                                GameMenu.values[8] = 8;
                                GameMenu.values[10] = 13;
                            }
                        }
                        break;
                    }
                    case 53: 
                    case 54: {
                        // The timeout is taken from a different table for each match kind. Kind 3
                        // and any unlisted kind keep the previous timeoutMs.
                        switch (GameState.matchInfo[5]) {
                            case 0: {
                                i = 0;
                                while (i < 3) {
                                    // All three events are checked without stopping, so when
                                    // several share eventId the last match sets the timeout.
                                    if (GameState.events[i][2] == GameState.eventId) {
                                        GameMenu.timeoutMs = GameState.events[i][5] * 1000;
                                    }
                                    ++i;
                                }
                                break;
                            }
                            case 1: {
                                i = 0;
                                while (i < GameState.teamSizes[GameState.teamIndex]) {
                                    // && binds tighter than ||, so this reads as (home check) or
                                    // (away check). The loop stops at the first fixture that
                                    // passes.
                                    if (GameState.matchInfo[3] == GameState.fixtures[GameState.matchInfo[6]][i][0] && GameState.matchInfo[6] == GameState.fixtures[GameState.matchInfo[6]][i][6] || GameState.matchInfo[4] == GameState.fixtures[GameState.matchInfo[7]][i][1] && GameState.matchInfo[7] == GameState.fixtures[GameState.matchInfo[7]][i][7]) {
                                        GameMenu.timeoutMs = GameState.fixtures[GameState.teamIndex][i][5] * 1000;
                                        break;
                                    }
                                    ++i;
                                }
                                break;
                            }
                            case 2: {
                                // The stored seconds are scaled by a random factor of 70..99
                                // percent. (nextRandom() & 0xFF) gives 0..255, and % 30 brings it
                                // to 0..29. A stored 20 gives 20000 * 70..99 / 100 = 14000..19800
                                // ms. The multiply comes before the divide so no precision is
                                // lost.
                                GameMenu.timeoutMs = GameState.teamData[GameState.matchInfo[6]][18 + GameState.matchInfo[3] * 61 + 9] * 1000 * (70 + (GameState.nextRandom() & 0xFF) % 30) / 100;
                                break;
                            }
                            case 4: {
                                GameMenu.timeoutMs = GameState.teamData[GameState.teamIndex][18 + GameState.playerIndex * 61 + 9] * 1000;
                            }
                        }
                        break;
                    }
                    case 7: {
                        GameMenu.currentRecord = GameMenu.shortGrid[GameMenu.cursorIndex];
                        // Records of kind 2 whose low byte of field 10 is non-zero use parameter
                        // 156. All others use 40.
                        i = GameMenu.currentRecord[11] == 2 && (GameMenu.currentRecord[10] & 0xFF) != 0 ? 156 : 40;
                        GameMenu.setParams(i, 48);
                        GameMenu.currentRecord[7] = 0;
                        GameMenu.values[12] = GameMenu.currentRecord[5];
                        GameMenu.values[13] = GameMenu.currentRecord[6];
                        // Only record kinds 1, 2 and 6 carry a unit. Field 8 is its id, field 9
                        // packs the two detail bytes high then low, and the high byte of field 10
                        // is its level.
                        if (GameMenu.currentRecord[11] == 2 || GameMenu.currentRecord[11] == 1 || GameMenu.currentRecord[11] == 6) {
                            GameState.selectedId = GameMenu.currentRecord[8];
                            GameState.detailHigh = (byte)(GameMenu.currentRecord[9] >> 8);
                            GameState.detailLow = (byte)GameMenu.currentRecord[9];
                            GameState.detailLevel = GameMenu.currentRecord[10] >> 8 & 0xFF;
                            GameMenu.activeTile = GameState.selectedId;
                            // The unit stats are loaded only after selectedId is set, because they
                            // are keyed by that id.
                            GameState.unitStats = GameState.loadUnitStats(GameState.selectedId, GameState.unitStats);
                        }
                        GameMenu.updateMarkState();
                        break;
                    }
                    case 8: {
                        // Results 9, 10 and 11 map to 2, 0 and 1. Any other result leaves
                        // values[10] as it was.
                        switch (GameState.evaluate(true)) {
                            case 9: {
                                GameMenu.values[10] = 2;
                                break;
                            }
                            case 10: {
                                GameMenu.values[10] = 0;
                                break;
                            }
                            case 11: {
                                GameMenu.values[10] = 1;
                            }
                        }
                        GameMenu.loadDateState();
                        GameMenu.updateMarkState();
                        break;
                    }
                    case 14: {
                        GameState.viewTeam = GameMenu.cursorBackup;
                        GameState.viewPlayer = GameMenu.cursorBackup2;
                        GameMenu.values[9] = GameMenu.groupJ;
                        GameMenu.values[10] = GameMenu.groupK;
                        break;
                    }
                    case 15: {
                        GameMenu.values[50] = GameState.scores[0];
                        GameMenu.values[51] = GameState.scores[1];
                        break;
                    }
                    case 16: {
                        // The net figure is the four incomes minus the two expenses. A negative
                        // result picks value 4 for values[6], and zero or more picks 2.
                        GameState.netTotal = GameState.incomeA + GameState.incomeB + GameState.incomeC + GameState.incomeD - GameState.expenseA - GameState.expenseB;
                        if (GameState.netTotal < 0) {
                            GameMenu.values[6] = 4;
                        } else {
                            GameMenu.values[6] = 2;
                        }
                        GameMenu.values[253] = 0;
                        GameMenu.values[254] = 1;
                        GameMenu.loadDateState();
                        GameMenu.updateMarkState();
                        break;
                    }
                    case 17: {
                        GameMenu.colorIndexB = 0;
                        GameMenu.colorIndexB = 0;
                        GameMenu.values[253] = 0;
                        // The down marker is shown only when bonus points remain.
                        if (GameState.bonusPoints == 0) {
                            GameMenu.values[254] = 0;
                            break;
                        }
                        GameMenu.values[254] = 1;
                        break;
                    }
                    case 18: {
                        GameMenu.computeRows();
                        // The list length halves with each step of itemCursor: 0 gives 16, 1 gives
                        // 8, 2 gives 4 and 3 gives 2.
                        GameMenu.bonus = 16 >> GameMenu.itemCursor;
                        GameMenu.cursorIndex = 0;
                        GameMenu.cursorOffset = 0;
                        GameMenu.activeCount = 5;
                        GameMenu.loadDateState();
                        GameMenu.updateMarkState();
                        GameMenu.values[57] = GameMenu.itemCursor;
                        GameMenu.values[253] = 0;
                        // Only the first two item levels show the down marker.
                        if (GameMenu.itemCursor < 2) {
                            GameMenu.values[254] = 1;
                            break;
                        }
                        GameMenu.values[254] = 0;
                        break;
                    }
                    case 19: {
                        // Match types 1 and 6 choose the label by play mode, and play modes other
                        // than 0 or 1 leave values[84] as it was. All other types choose it by
                        // whether a record exists.
                        if (GameState.matchType != 1 && GameState.matchType != 6) {
                            if (GameState.hasRecord()) {
                                GameMenu.values[84] = 1;
                            } else {
                                GameMenu.values[84] = 0;
                            }
                        } else if (GameState.playMode == 0) {
                            GameMenu.values[84] = 2;
                        } else if (GameState.playMode == 1) {
                            GameMenu.values[84] = 3;
                        }
                        GameMenu.computeRows();
                        GameMenu.bonus = GameState.teamSizes[GameState.teamIndex];
                        GameMenu.cursorIndex = 0;
                        GameMenu.cursorOffset = 0;
                        GameMenu.activeCount = 5;
                        GameMenu.loadDateState();
                        GameMenu.updateMarkState();
                        if (GameMenu.bonus > GameMenu.gameFlag - 1) {
                            GameMenu.values[253] = 0;
                            GameMenu.values[254] = 1;
                        } else {
                            GameMenu.values[253] = 0;
                            GameMenu.values[254] = 0;
                        }
                        if (GameState.playMode == 1) {
                            // Stored as a signed byte, so -64 holds the same bits as 192.
                            GameMenu.header[1] = -64;
                            break;
                        }
                        if (GameState.playMode == 0 && GameState.matchType == 1) {
                            GameMenu.header[1] = 40;
                            break;
                        }
                        // Only this path writes both header bytes. The paths above change a single
                        // byte and keep the other one.
                        GameMenu.header[0] = 40;
                        GameMenu.header[1] = 48;
                        break;
                    }
                    case 22: {
                        GameState.otherTeam = 0;
                        GameState.otherPlayer = 0;
                        GameState.pickCount = 0;
                        GameState.pickStage = 1;
                        GameMenu.groupA = 0;
                        break;
                    }
                    case 23: {
                        if (GameState.playMode == 1) {
                            GameMenu.header[0] = 40;
                        }
                        GameMenu.groupA = 23;
                        GameMenu.activeSlot = 30;
                        GameMenu.computeRows();
                        GameMenu.cursor = 0;
                        // A view team equal to noTeam falls back to the player's own team before
                        // teamData is indexed with it.
                        if (GameState.viewTeam == GameState.noTeam) {
                            GameState.viewTeam = GameState.teamIndex;
                        }
                        GameMenu.bonus = GameState.teamData[GameState.viewTeam][16];
                        // The saved offset is pulled back so that a full page of gameFlag rows
                        // still fits before the end of the list.
                        if (GameMenu.listOffset > GameMenu.bonus - GameMenu.gameFlag) {
                            GameMenu.listOffset = GameMenu.bonus - GameMenu.gameFlag;
                        }
                        GameMenu.cursorIndex = GameMenu.listOffset;
                        GameMenu.cursorOffset = GameMenu.listOffset;
                        GameMenu.activeCount = 12;
                        GameMenu.loadDateState();
                        GameMenu.updateMarkState();
                        GameMenu.values[253] = 0;
                        GameMenu.values[254] = 1;
                        break;
                    }
                    case 24: {
                        GameMenu.activeSlot = 24;
                        groupE = 24;
                        GameMenu.computeRows();
                        GameMenu.bonus = GameState.entryCount;
                        // A saved position that no longer fits the list, or a negative row, resets
                        // both row and column to the top.
                        if (GameMenu.cursorCol > GameMenu.bonus - GameMenu.gameFlag || GameMenu.cursorRow < 0) {
                            GameMenu.cursorRow = 0;
                            GameMenu.cursorCol = 0;
                        }
                        GameMenu.cursorIndex = GameMenu.cursorRow;
                        GameMenu.cursorOffset = GameMenu.cursorCol;
                        // cursor is the row inside the visible page: the absolute row minus the
                        // first row shown.
                        GameMenu.cursor = GameMenu.cursorIndex - GameMenu.cursorOffset;
                        GameMenu.activeCount = 3;
                        drawMode = 1;
                        GameMenu.refreshItems();
                        break;
                    }
                    case 9: {
                        byte by = GameState.unitStats[23];
                        GameMenu.values[20] = by;
                        GameMenu.values[232] = GameState.unitStats[25] + GameState.bonusPoints;
                        GameMenu.values[19] = GameState.unitStats[24];
                        break;
                    }
                    case 0: {
                        if (GameMenu.boardSize <= 0) break;
                        GameMenu.openPage(2, false);
                        break;
                    }
                    case 20: {
                        GameMenu.entityRecords = GameMenu.buildShortTable();
                        GameMenu.animFrame = 20;
                        GameMenu.activeSlot = 30;
                        GameMenu.computeRows();
                        // The list length is teamExtra + 3 plus one for every non-null item up to
                        // and including lastItemIndex.
                        i = GameState.teamExtra[GameState.teamIndex] + 3;
                        int n = 0;
                        while (n <= GameState.lastItemIndex) {
                            if (GameState.items[n] != null) {
                                ++i;
                            }
                            ++n;
                        }
                        GameMenu.bonus = i;
                        if (GameMenu.colorIndexA > GameMenu.bonus - GameMenu.gameFlag) {
                            // The cast back to byte follows the same clamp as listOffset in screen
                            // 23.
                            GameMenu.colorIndexA = (byte)(GameMenu.bonus - GameMenu.gameFlag);
                        }
                        GameMenu.cursorOffset = GameMenu.colorIndexA;
                        GameMenu.cursorIndex = GameMenu.colorIndexA;
                        GameMenu.activeCount = 12;
                        GameMenu.loadDateState();
                        GameMenu.updateMarkState();
                        GameMenu.values[253] = 0;
                        GameMenu.values[254] = 1;
                        break;
                    }
                    case 10: 
                    case 11: {
                        if (a2 == 11) {
                            if (GameMenu.focusIndex == 6) {
                                i = GameState.findPlayer(GameMenu.activeTile);
                                // findPlayer packs the team into the low byte and the player into
                                // the next byte. The header changes when that match is the current
                                // player.
                                if ((byte)i == GameState.teamIndex && (byte)(i >> 8) == GameState.playerIndex) {
                                    GameMenu.header[0] = -99;
                                } else {
                                    GameMenu.header[0] = 40;
                                }
                                GameMenu.bonusValue = 7;
                            } else if (GameState.matchType == 1) {
                                GameMenu.header[0] = 40;
                                GameMenu.bonusValue = 33;
                            } else {
                                GameMenu.header[0] = 71;
                                GameMenu.bonusValue = 31;
                            }
                            GameMenu.header[1] = 48;
                        }
                        GameMenu.groupE = 10;
                        byte by = GameState.unitStats[23];
                        GameMenu.values[20] = by;
                        GameMenu.values[232] = GameState.unitStats[25] + GameState.bonusPoints;
                        // n is the start of the current player's 61-byte record. Its byte 10 holds
                        // a count, and 2-byte big-endian ids follow from byte 13. Entry j=1 reads
                        // bytes n+15 and n+16.
                        int n = 18 + GameState.playerIndex * 61;
                        for (int j = 0; j < GameState.teamData[GameState.teamIndex][n + 10]; ++j) {
                            // The loop does not stop on a match, so the last matching entry sets
                            // values[218] and values[219].
                            if ((short)((GameState.teamData[GameState.teamIndex][n + 10 + 3 + (j << 1)] & 0xFF) << 8 | GameState.teamData[GameState.teamIndex][n + 10 + 3 + (j << 1) + 1] & 0xFF) != GameMenu.activeTile) continue;
                            GameMenu.values[218] = GameState.playerRows[j][28];
                            GameMenu.values[219] = GameState.playerRows[j][27];
                        }
                        // A non-zero unitStats[23] starts the seven labels at 4, and zero starts
                        // them at 11. values[10..16] get consecutive numbers from that base.
                        int n2 = by != 0 ? 4 : 11;
                        for (int k = 0; k < 7; ++k) {
                            GameMenu.values[k + 10] = k + n2;
                            GameMenu.values[k + 210] = GameState.unitStats[k + 16];
                        }
                        GameMenu.values[9] = GameState.playerFlags[GameMenu.activeTile][0] & 1;
                        break;
                    }
                    case 13: {
                        i = GameState.findPlayer(GameMenu.activeTile);
                        int team = i & 0xFF;
                        int player = i >> 8 & 0xFF;
                        int base = 18 + player * 61;
                        int offset = base + 53;
                        // Four big-endian ids sit at offsets 53, 55, 57 and 59 of the player
                        // record. Each one that equals activeTile sets a 1 in values[79], [81],
                        // [83] or [85].
                        short s = (short)((GameState.teamData[team][offset] & 0xFF) << 8 | GameState.teamData[team][offset + 1] & 0xFF);
                        GameMenu.values[79] = GameMenu.activeTile == s ? 1 : 0;
                        offset = base + 55;
                        s = (short)((GameState.teamData[team][offset] & 0xFF) << 8 | GameState.teamData[team][offset + 1] & 0xFF);
                        GameMenu.values[81] = GameMenu.activeTile == s ? 1 : 0;
                        offset = base + 57;
                        s = (short)((GameState.teamData[team][offset] & 0xFF) << 8 | GameState.teamData[team][offset + 1] & 0xFF);
                        GameMenu.values[83] = GameMenu.activeTile == s ? 1 : 0;
                        offset = base + 59;
                        s = (short)((GameState.teamData[team][offset] & 0xFF) << 8 | GameState.teamData[team][offset + 1] & 0xFF);
                        GameMenu.values[85] = GameMenu.activeTile == s ? 1 : 0;
                        GameMenu.values[77] = GameState.playerFlags[GameMenu.activeTile][0] & 1;
                        break;
                    }
                    case 25: {
                        if (GameState.gameType == 0) {
                            if (GameState.playMode == 0 || GameState.playMode == 2) {
                                GameMenu.values[51] = 82;
                            } else {
                                GameMenu.values[51] = 65;
                            }
                        } else {
                            GameMenu.values[51] = 82;
                        }
                        // stats[2] and stats[3] are raised to at least stats[4] and stats[5], so
                        // the differences in values[172] and values[173] are never negative.
                        if (GameState.stats[2] < GameState.stats[4]) {
                            GameState.stats[2] = GameState.stats[4];
                        }
                        if (GameState.stats[3] < GameState.stats[5]) {
                            GameState.stats[3] = GameState.stats[5];
                        }
                        GameMenu.values[168] = GameState.stats[2];
                        GameMenu.values[169] = GameState.stats[3];
                        GameMenu.values[170] = GameState.stats[4];
                        GameMenu.values[171] = GameState.stats[5];
                        GameMenu.values[172] = GameState.stats[2] - GameState.stats[4];
                        GameMenu.values[173] = GameState.stats[3] - GameState.stats[5];
                        GameMenu.values[174] = GameState.stats[6];
                        GameMenu.values[175] = GameState.stats[7];
                        GameMenu.values[176] = GameState.stats[18];
                        GameMenu.values[177] = GameState.stats[19];
                        GameMenu.values[178] = GameState.stats[8];
                        GameMenu.values[179] = GameState.stats[9];
                        GameMenu.values[182] = GameState.stats[10];
                        GameMenu.values[183] = GameState.stats[11];
                        int m = GameState.stats[12] + GameState.stats[14] + GameState.stats[16];
                        int n3 = GameState.stats[13] + GameState.stats[15] + GameState.stats[17];
                        // When both totals are zero a 50/50 split is used, so the percentage below
                        // never divides by zero. Otherwise m = 3 and n3 = 1 gives 75 and 25.
                        if (m == 0 && n3 == 0) {
                            n3 = 50;
                            m = 50;
                        }
                        GameMenu.values[180] = m * 100 / (m + n3);
                        // The second share is the rest of 100, so the two always add up to exactly
                        // 100 despite integer rounding.
                        GameMenu.values[181] = 100 - GameMenu.values[180];
                        GameMenu.values[253] = 0;
                        GameMenu.values[254] = 1;
                        break;
                    }
                    case 26: {
                        if (GameState.gameType == 0) {
                            if (GameState.playMode == 0 || GameState.playMode == 2) {
                                GameMenu.values[50] = 83;
                            } else {
                                GameMenu.values[50] = 63;
                            }
                        } else {
                            GameMenu.values[50] = 83;
                        }
                        GameMenu.values[7] = 2708765;
                        GameMenu.values[5] = GameState.roundCount;
                        GameMenu.values[167] = GameState.creditA + GameState.creditB;
                        GameMenu.values[229] = GameMenu.timeoutMs;
                        GameMenu.values[16] = GameState.playMode;
                        // Only game type 0 replaces the raw play mode in values[16], using 5 for
                        // modes 0 and 2 and 6 for the others.
                        if (GameState.gameType != 0) break;
                        if (GameState.playMode != 0 && GameState.playMode != 2) {
                            GameMenu.values[16] = 6;
                            break;
                        }
                        GameMenu.values[16] = 5;
                        break;
                    }
                    case 29: {
                        // Falls through into screen 28 after adjusting the header.
                        if (GameState.viewMode != 1) {
                            GameMenu.header[0] = 40;
                        }
                    }
                    case 28: {
                        i = 18 + GameState.playerIndex * 61 + 11;
                        GameMenu.values[6] = GameState.teamData[GameState.teamIndex][i];
                        GameMenu.values[7] = GameState.amount;
                        GameState.applyValues(GameMenu.values[6], GameMenu.values[7], GameState.target);
                        GameMenu.processInput(GameState.pendingScreen);
                        break;
                    }
                    case 37: {
                        switch (GameState.getSide()) {
                            case 0: {
                                GameMenu.values[58] = 19;
                                break;
                            }
                            case 1: {
                                GameMenu.values[58] = 149;
                            }
                        }
                        break;
                    }
                    case 32: {
                        if (GameState.viewMode == 1) {
                            GameMenu.values[15] = 122;
                            GameMenu.values[16] = 0;
                            break;
                        }
                        GameMenu.values[15] = 180;
                        GameMenu.values[16] = 0;
                        break;
                    }
                    // Falls through into screens 33 and 34, which share the list setup.
                    case 31: {
                        if (GameState.viewMode == 1) {
                            GameMenu.header[1] = 70;
                        }
                        GameMenu.focusIndex = GameMenu.colorIndex;
                    }
                    case 33: {
                        GameMenu.focusIndex = GameMenu.colorIndex;
                    }
                    case 34: {
                        GameMenu.focusRow = -1;
                        GameState.resetList();
                        GameMenu.levelA = 0;
                        GameMenu.computeRows();
                        GameMenu.bonus = GameState.teamData[GameState.teamIndex][18 + GameState.playerIndex * 61 + 10];
                        if (GameMenu.focusIndex == 11 || GameMenu.focusIndex == 10) {
                            GameMenu.cursorIndex = GameMenu.dataBuffer[14];
                            GameMenu.cursorOffset = GameMenu.dataBuffer[15];
                            GameMenu.cursor = GameMenu.dataBuffer[16];
                        } else {
                            GameMenu.cursorIndex = 0;
                            GameMenu.cursorOffset = 0;
                        }
                        GameMenu.activeCount = 8;
                        GameMenu.loadDateState();
                        GameMenu.updateMarkState();
                        // View mode 1 shows the other side's player. Every other mode shows the
                        // own player.
                        if (GameState.viewMode != 1) {
                            GameState.viewPlayer = GameState.playerIndex;
                            GameState.viewTeam = GameState.teamIndex;
                        } else {
                            GameState.viewPlayer = GameState.otherPlayer;
                            GameState.viewTeam = GameState.otherTeam;
                        }
                        // The up marker is shown unless the cursor is on the first entry. The down
                        // marker is shown while entries remain below the cursor.
                        GameMenu.values[253] = GameMenu.cursorIndex == 0 ? 0 : 1;
                        GameMenu.values[254] = GameMenu.cursorIndex < GameMenu.bonus - 1 ? 1 : 0;
                        GameMenu.values[251] = 1;
                        GameMenu.values[252] = 1;
                        break;
                    }
                    case 55: {
                        int i6 = 0;
                        // i6 is 0 when stats[0] is greater than stats[1], 1 when they are equal
                        // and 2 when it is smaller.
                        if ((i = GameState.stats[0] - GameState.stats[1]) <= 0) {
                            if (i == 0) {
                                ++i6;
                            } else {
                                i6 += 2;
                            }
                        }
                        GameMenu.values[15] = i6;
                    }
                }
                GameMenu.composeLine(a2, 0);
                return;
            }
            case 2: {
                switch (a2) {
                    default: {
                        return;
                    }
                    case 1: {
                        // The cursor is 0 only while frameCounter is 0, and 1 at any other count.
                        if (frameCounter == 0) {
                            GameMenu.cursor = 0;
                            return;
                        }
                        GameMenu.cursor = 1;
                    }
                }
                return;
            }
        }
        return;
    }
}
