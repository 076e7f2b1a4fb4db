import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

final class GameMenu {
    private static Random random;

    private static int savedCursor = -1;

    private static int savedOption = 0;

    public static int pageChanged;

    private static int menuId;

    private static int dataPos;

    private static int pagePos;

    private static int firstTableOffset;

    private static int secondTableOffset;

    private static int dataLimit;

    private static int pageStart;

    public static int pageKind;

    private static int pageStyle;

    private static int cachedIndex;

    private static int auxValue;

    private static int scrollX;

    private static int scrollY;

    private static int bankIndex;

    public static int cursor;

    private static int pageFlags;

    private static int highlighted;

    private static int returnPage;

    public static int currentPage;

    private static int barOffset;
    private static byte[] bufferA;
    private static byte[] header = new byte[2];
    private static byte[] bufferB;

    private static byte[] attrData;

    private static boolean checked;

    private static byte[] bufferD;

    private static char[] textChars;

    private static byte[][] byteTables;

    public static byte[] dataBuffer;

    public static int[] values;

    private static byte[] flagBuffer;

    private static int[][] stateBanks;

    private static boolean overlayActive;
    private static int overlayReturnPage;

    private static int[] baseCoords = new int[10];

    private static int[] scratch = new int[8];
    public static String[] resourceNames = {"f08", "pro", "tet"};

    private static byte statusByte;
    private static short[][] shortTables;

    public static long timer = 0L;

    public static int pageCount;

    public static int firstStoredValue;

    public static int secondStoredValue;

    private static int firstCounter;

    private static int secondCounter;

    private static byte pendingValue;

    private static byte modeByte;

    private static byte reloadWithFlag;

    private static byte reloadPending;

    private static short slotIndex;

    public static byte menuFlag;

    // Copies the page's variable table between values[] and dataBuffer (store = true writes to dataBuffer).
    private static void syncPageVariables(boolean store) {
        // A pageStart of -1 marks a page that is out of range, and such a page has no variables to
        // sync.
        if (pageStart >= 0) {
            int savedPos = dataPos;
            // A page record starts at pageStart. The byte at offset 7 holds the size of the
            // variable table, and each entry takes 6 bytes: index, flags and a 4-byte
            // little-endian address. A size byte of 18, for example, gives 3 entries.
            dataPos = (dataPos = pageStart) + 7;
            int count = readByte() / 6;
            for (int entry = 0; entry < count; entry++) {
                int index = readByte();
                int flags = readByte();
                flagBuffer[index] = (byte) flags;
                int address = bufferB[dataPos] & 0xff | (bufferB[dataPos + 1] & 0xff) << 8 | (bufferB[dataPos + 2] & 0xff) << 16 | (bufferB[dataPos + 3] & 0xff) << 24;
                dataPos += 4;
                // With flag 0x40 set, the address points into dataBuffer and the value is copied
                // in the direction given by store. Without it, the address field is the variable's
                // initial value itself, and it is loaded only when restoring.
                if ((flags & 0x40) != 0) if (store) dataBuffer[address] = (byte) values[index]; else values[index] = dataBuffer[address]; else if (!store) values[index] = address;
            }
            // Restores dataPos so the caller's read position is not disturbed by the table walk.
            dataPos = savedPos;
        }
    }

    private static void setHeader(int first, int second) {
        header[0] = (byte) first;
        header[1] = (byte) second;
    }

    public static void enterOverlay(int page) {
        // Only the first entry saves the underlying page. A nested call opens the new page without
        // a second swap, so leaveOverlay still returns to the page that was showing before the
        // first overlay.
        if (!(overlayActive)) {
            overlayReturnPage = currentPage;
            overlayActive = true;
            swapState();
        }
        // keepState true skips the leave-page handling and keeps values[] and flagBuffer.
        openPage(page, true);
    }

    public static void leaveOverlay() {
        swapState();
        overlayActive = false;
    }

    // Stores the current page state in one bank and restores the state held in the other.
    private static void swapState() {
        // The first toggle selects the other bank to write into and the second selects the bank to
        // read back. The final toggle restores bankIndex, so one call leaves it unchanged and a
        // second call swaps the state back.
        bankIndex ^= 1;
        stateBanks[bankIndex][0] = scrollX;
        stateBanks[bankIndex][1] = scrollY;
        stateBanks[bankIndex][2] = cursor;
        if (checked) stateBanks[bankIndex][3] = 1; else stateBanks[bankIndex][3] = 0;
        stateBanks[bankIndex][4] = highlighted;
        stateBanks[bankIndex][5] = currentPage;
        stateBanks[bankIndex][6] = firstTableOffset;
        stateBanks[bankIndex][7] = secondTableOffset;
        stateBanks[bankIndex][8] = dataLimit;
        stateBanks[bankIndex][9] = pagePos;
        stateBanks[bankIndex][10] = pageStart;
        stateBanks[bankIndex][11] = pageFlags;
        stateBanks[bankIndex][12] = auxValue;
        stateBanks[bankIndex][13] = header[0];
        stateBanks[bankIndex][14] = header[1];
        for (int index = 0; index < 10; index++) stateBanks[bankIndex][index + 15] = baseCoords[index];
        bankIndex ^= 1;
        scrollX = stateBanks[bankIndex][0];
        scrollY = stateBanks[bankIndex][1];
        cursor = stateBanks[bankIndex][2];
        if (stateBanks[bankIndex][3] == 1) checked = true; else checked = false;
        highlighted = stateBanks[bankIndex][4];
        currentPage = stateBanks[bankIndex][5];
        firstTableOffset = stateBanks[bankIndex][6];
        secondTableOffset = stateBanks[bankIndex][7];
        dataLimit = stateBanks[bankIndex][8];
        pagePos = stateBanks[bankIndex][9];
        pageStart = stateBanks[bankIndex][10];
        pageFlags = stateBanks[bankIndex][11];
        auxValue = stateBanks[bankIndex][12];
        header[0] = (byte) stateBanks[bankIndex][13];
        header[1] = (byte) stateBanks[bankIndex][14];
        for (int index = 0; index < 10; index++) baseCoords[index] = stateBanks[bankIndex][index + 15];
        // Any cached entry belongs to the page that was just saved, so it is dropped.
        cachedIndex = -1;
        bankIndex ^= 1;
    }

    public static void openPage(int page, boolean keepState) {
        // The leave-page side effects are chosen by menuId and by the page being left. They must
        // run before currentPage is overwritten below.
        if (!(keepState)) {
            bankIndex = 0;
            overlayActive = false;
            int menu = menuId;
            int previousPage = currentPage;
            switch (menu) {
                case 1:
                    switch (previousPage) {
                        case 5:
                            firstCounter = 0;
                            secondCounter = 0;
                            dataBuffer[13] = (byte) cursor;
                            break;
                        case 6:
                        case 19:
                        case 51:
                            returnPage = currentPage;
                            break;
                        case 9:
                            pendingValue = (byte) (values[7] + 1);
                            break;
                        case 13:
                            if (Game.reloadMode == 1) {
                                loadStage(Game.stageParam(0), Game.stageParam(1), 1);
                            }
                            if ((values[77] & 0x01) == 0) Game.slotFlags[slotIndex][0] &= (byte) (values[77] & 0x01); else Game.slotFlags[slotIndex][0] |= (byte) (values[77] & 0x01);
                            break;
                        case 15:
                            Game.storedPair[0] = (byte) values[50];
                            Game.storedPair[1] = (byte) values[51];
                            break;
                        case 20:
                            shortTables = null;
                            break;
                        case 21:
                            Game.refresh();
                            break;
                        case 22:
                            Game.eventData[0] = 2;
                            Game.eventData[1] = 0;
                            Game.eventData[3] = (short) Game.sourceId;
                            Game.eventData[4] = (short) Game.sourceState;
                            Game.eventData[5] = 4;
                            Game.eventData[6] = (short) Game.targetId;
                            Game.eventData[7] = (short) Game.targetState;
                            Game.queueEvent();
                            Game.refresh();
                            break;
                        case 28: {
                                // Offset of a byte inside the 61-byte record of the current save
                                // slot. For example, recordIndex 2 gives 18 + 122 + 11 = 151.
                                int offset = 18 + Game.recordIndex * 61 + 11;
                                if (Game.stageNumber != values[7]) {
                                    Game.setFlag(131072);
                                }
                                if ((Game.saveSlots[Game.currentSlot][offset] & 0xff) != values[6]) {
                                    Game.setFlag(262144);
                                }
                                Game.stageNumber = (byte) values[7];
                                Game.saveSlots[Game.currentSlot][offset] = (byte) values[6];
                            }
                            break;
                        case 29: {
                                Game.stageNumber = (byte) values[7];
                                int offset = 18 + Game.recordIndex * 61 + 11;
                                Game.saveSlots[Game.currentSlot][offset] = (byte) values[6];
                            }
                            break;
                        case 30:
                        case 31:
                            dataBuffer[14] = (byte) firstStoredValue;
                            dataBuffer[15] = (byte) secondStoredValue;
                            dataBuffer[16] = (byte) cursor;
                            break;
                        case 33:
                            if (reloadWithFlag == 1) {
                                reloadWithFlag = 0;
                                loadStage(Game.stageParam(0), Game.stageParam(1), 1);
                                Game.setFlag(64);
                            } else if (reloadPending == 1) {
                                reloadPending = 0;
                                loadStage(Game.stageParam(0), Game.stageParam(1), 1);
                            }
                            dataBuffer[14] = (byte) firstStoredValue;
                            dataBuffer[15] = (byte) secondStoredValue;
                            dataBuffer[16] = (byte) cursor;
                            break;
                        case 44: {
                                saveMenuRecord();
                            }
                            break;
                        case 52:
                            dataBuffer[18] = (byte) cursor;
                            break;
                        case 55:
                            Game.setState(3);
                            break;
                    }
                    break;
                case 2:
                    if (previousPage == 0) {
                        savedCursor = cursor;
                        loadStage(menuId, 1, -1);
                    }
                    break;
            }
        }
        scrollX = 0;
        scrollY = 0;
        cursor = 0;
        checked = false;
        highlighted = -1;
        cachedIndex = -1;
        currentPage = page;
        pageChanged = 1;
        // bufferB starts with little-endian 16-bit words at bytes 2..9: the page table position,
        // two table offsets and a data limit.
        firstTableOffset = bufferB[4] & 0xff | (bufferB[5] & 0xff) << 8;
        secondTableOffset = bufferB[6] & 0xff | (bufferB[7] & 0xff) << 8;
        dataLimit = bufferB[8] & 0xff | (bufferB[9] & 0xff) << 8;
        pagePos = bufferB[2] & 0xff | (bufferB[3] & 0xff) << 8;
        // The page table is a count byte followed by one 2-byte offset per page. Page 3, for
        // example, reads its offset at pagePos + 1 + 6. A page at or beyond the count gets
        // pageStart -1.
        if (currentPage < (bufferB[pagePos] & 0xff)) {
            pagePos++;
            int start = bufferB[pagePos + (currentPage << 1)] & 0xff | (bufferB[pagePos + (currentPage << 1) + 1] & 0xff) << 8;
            pageStart = start;
            pagePos = start;
            // Skips the 6-byte page header. Header bytes 2 and 3 are copied by setHeader below.
            pagePos = start + 6;
            pageFlags = readAltByte();
            int skip = readAltByte();
            pagePos += skip;
            pageKind = readAltByte();
            pageStyle = readAltByte();
            setHeader(bufferB[pageStart + 2], bufferB[pageStart + 3]);
            int list = 0, base = 0;
            // Reads two optional lists, each using 5 baseCoords slots: selection, selected value,
            // highest index (-1 when the list is empty), a 16-bit word, and the start of the
            // 2-byte entry table.
            while (list < 2) {
                baseCoords[base] = 0;
                baseCoords[base + 1] = 0;
                baseCoords[base + 2] = -1;
                int length;
                if ((length = readAltByte()) > 0) {
                    baseCoords[base + 2] = readAltByte();
                    int[] entries = baseCoords;
                    int word = bufferB[pagePos] & 0xff | (bufferB[pagePos + 1] & 0xff) << 8;
                    pagePos += 2;
                    entries[base + 3] = word;
                    baseCoords[base + 4] = pagePos;
                    // length counts the max byte and the two word bytes already read, so the rest
                    // is the entry table.
                    pagePos += length - 3;
                }
                list++;
                base += 5;
            }
        } else {
            pageStart = -1;
        }
        // Clearing happens only on a fresh open. It must come before syncPageVariables so that
        // variables the page does not set read as zero.
        if (!(keepState)) for (int index = 0; index < 256; index++) {
            values[index] = 0;
            flagBuffer[index] = 0;
        }
        syncPageVariables(false);
        dispatchAction(menuId, currentPage);
    }

    // Moves the selection of one list up or down by the given key bits and reads the selected entry.
    private static void updateList(int keys, int keyMask, int base) {
        if (baseCoords[base + 2] > 0) {
            if ((keys & keyMask) != 0) {
                baseCoords[base]--;
                if (baseCoords[base] < 0) baseCoords[base] = 0;
            }
            // The down key is the bit just above the up key. A keyMask of 4, for example, tests
            // bit 8.
            if ((keys & keyMask + keyMask) != 0) {
                baseCoords[base]++;
                // Selection is clamped to 0..highest index. The selected 16-bit entry is then
                // re-read even when no key was pressed.
                if (baseCoords[base] > baseCoords[base + 2]) baseCoords[base] = baseCoords[base + 2];
            }
            baseCoords[base + 1] = bufferB[baseCoords[base + 4] + (baseCoords[base] << 1)] & 0xff | (bufferB[baseCoords[base + 4] + (baseCoords[base] << 1) + 1] & 0xff) << 8;
        }
    }

    /**
     * Reads the first record of store "menu1" into a 22-byte buffer. It returns 0 on success, 1 if
     * opening or reading fails, and 2 if closing fails.
     */
    private static int loadMenuRecord(int slot) {
        RecordStore store = null;
        int result = 0;
        try {
            store = RecordStore.openRecordStore(new StringBuffer().append("menu").append(1).toString(), false);
            System.gc();
            byte[] bytes = new byte[22];
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            int recordId = enumeration.nextRecordId();
            store.getRecord(recordId, bytes, 0);
            savedCursor = bytes[0];
            savedOption = bytes[1];
            // Copies bytes 0..19 to dataBuffer 0..19, including the two bytes that were also taken
            // as savedCursor and savedOption.
            for (int target = 0, source = 0; target < 20; target++, source++) dataBuffer[target] = (byte) bytes[source];
        } catch (Exception e) {
            result = 1;
        }
        System.gc();
        if (store != null) try {
            store.closeRecordStore();
        } catch (Exception e) {
            result = 2;
        }
        return result;
    }

    public static int saveMenuRecord() {
        RecordStore store = null;
        int result = 0;
        System.gc();
        byte[] bytes = new byte[22];
        bytes[0] = (byte) savedCursor;
        bytes[1] = (byte) savedOption;
        for (int source = 0, target = 0; source < 20; source++, target++) bytes[target] = (byte) dataBuffer[source];
        try {
            // The store is deleted and recreated so that it always holds a single record. A failed
            // delete, such as when no store exists yet, sets result 1 but the save still goes on.
            RecordStore.deleteRecordStore(new StringBuffer().append("menu").append(menuId).toString());
        } catch (Exception e) {
            result = 1;
        }
        try {
            store = RecordStore.openRecordStore(new StringBuffer().append("menu").append(menuId).toString(), true);
            // Only the first 20 bytes of the 22-byte buffer are written.
            store.addRecord(bytes, 0, 20);
        } catch (Exception e) {
            result = 2;
        }
        if (store != null) try {
            store.closeRecordStore();
        } catch (Exception e) {
            result = 3;
        }
        // A later failure overwrites an earlier code, so the highest failing step is the one
        // reported.
        return result;
    }

    public static void drawProgressBar(Graphics graphics, int progress, int total) {
        barOffset = 0;
        // Centers an 8-pixel-high bar vertically on the 128-pixel screen: (128 - 8) / 2 = 60.
        int top = (128 - ((barOffset + 8))) / 2;
        graphics.setClip(0, 0, 128, 128);
        graphics.setGrayScale(255);
        graphics.drawRect(30, top + 2 + barOffset, 67, 5);
        if (progress > 0) {
            if (progress > total) progress = total;
            // Fill width is scaled to 64 pixels: progress 5 of total 10 gives 32. total must be
            // positive whenever progress is above 0.
            int width = (progress << 6) / total;
            graphics.fillRect(32, top + 4 + barOffset, width, 2);
        }
    }

    private static void computePageCount() {
        int lineHeight = bufferB[baseCoords[9] + 2] & 0xff | (bufferB[baseCoords[9] + 2 + 1] & 0xff) << 8;
        // Divides the list extent by a line height read from the second list's entry table. That
        // height must not be zero.
        pageCount = 1 + (baseCoords[6] + baseCoords[8]) / lineHeight;
    }
}
