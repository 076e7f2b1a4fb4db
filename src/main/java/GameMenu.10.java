import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

final class GameMenu
{
    private static Random random;
    private static int focusIndex;
    public static int colorIndex;
    private static byte[] bufferA;
    private static byte[] header = new byte[2];
    private static byte[] bufferB;
    private static char[] charBuffer;
    private static Image[][] images;
    private static byte[][] byteRows;
    private static int[] offsets;
    public static int[] values;
    public static int gameFlag;
    public static int cursorOffset;
    private static byte colorIndexA;

    // Three fixed rows, then the room's entries merged with up to five extra entries.
    private static short[][] buildShortTable()
    {
        short[][] table = null;
        Object unused = null;
        short sourceIdx = 0;
        int count = 0;
        int openCount = 0;
        int rows = Game.rowCounts[Game.currentRoom] + 3;
        try
        {
            // At most five extra entries are counted, and counting stops at the first null. Each
            // one adds a row to the table.
            for (; openCount < 5 && Game.extraEntries[openCount] != null; openCount++)
            {
                rows++;
            }
            short nextIdx = 0;
            table = new short[rows][];
            for (int row = 0; row < rows; row++)
            {
                if (row < 3)
                {
                    table[row] = Game.fixedEntries[row];
                }
                else
                {
                    short[] cand;
                    if (sourceIdx < Game.rowCounts[Game.currentRoom])
                    {
                        cand = Game.roomEntries[sourceIdx];
                        sourceIdx++;
                    }
                    else
                    {
                        cand = null;
                    }
                    // This is a merge by the third field. When the extra entry ranks first by
                    // compareValues (result 2), it takes the row, and sourceIdx is stepped back so
                    // the room entry is tried again on the next row.
                    if (nextIdx <= Game.extraEntryLimit)
                    {
                        if (cand != null)
                        {
                            int cmp = Game.compareValues(cand[2], Game.extraEntries[nextIdx][2]);
                            int flag = 0;
                            if (cmp == 2)
                            {
                                cand = Game.extraEntries[nextIdx];
                                nextIdx++;
                                sourceIdx--;
                            }
                        }
                        else
                        {
                            // Once room entries run out, an extra entry is used only if it belongs
                            // to the current area and room.
                            boolean cmp = Game.isEntryInRoom((short)Game.currentArea, (short)Game.currentRoom, (byte)nextIdx);
                            int flag = 0;
                            if (cmp)
                            {
                                cand = Game.extraEntries[nextIdx];
                                nextIdx++;
                            }
                        }
                    }
                    // Rows with no candidate stay null.
                    if (cand != null)
                    {
                        table[row] = cand;
                    }
                }
            }
            // This branch only runs when focusIndex is 5. It records in colorIndexA the first row
            // whose third field is at or past the reference value, and returns early.
            if (focusIndex == 5)
            {
                for (int row = 0; row < rows; row++)
                {
                    int cmp;
                    if ((cmp = Game.compareValues(table[row][2], Game.referenceValue)) == 2 || cmp == 1)
                    {
                        colorIndexA = (byte)row;
                        return table;
                    }
                }
            }
        }
        catch (Exception ex) {}
        return table;
    }

    // Formats the absolute value with the given separator between groups of three digits.
    private static String formatNumber(int value, char[] prefix)
    {
        String prefixStr = new String(prefix);
        String result = new String("");
        int digitCount = 0;
        // Only the magnitude is formatted. For example, -1234567 with ',' gives "1,234,567".
        if (value < 0)
        {
            value = -value;
        }
        do
        {
            int digit = value % 10;
            result = new String(new StringBuffer().append("").append(digit).toString()).concat(result);
            value /= 10;
            // A separator goes in only when more digits follow, so 123 gives "123" rather than
            // ",123".
            if (++digitCount == 3 && value > 0)
            {
                digitCount = 0;
                result = prefixStr.concat(result);
            }
        }
        while (value > 0);
        return result;
    }

    private static int writeBytes(byte[] src, int srcOff, int len, int pos, int slot)
    {
        // Byte 0 of each row counts the fields written to it. Each field is stored as a
        // little-endian 16-bit length followed by the bytes. The return value is the next free
        // position, so calls can be chained.
        byteRows[slot][0]++;
        byteRows[slot][pos++] = (byte)len;
        byteRows[slot][pos++] = (byte)(len >> 8);
        for (int i = 0; i < len; i++)
        {
            byteRows[slot][pos++] = src[srcOff + i];
        }
        return pos;
    }

    // Copies text into row 0, replacing known words with escape codes; the length header is patched afterwards.
    private static int writeMarkedText(byte[] src, int srcOff, int len, int pos, int slot)
    {
        int start = pos;
        byteRows[0][0]++;
        byteRows[0][pos++] = (byte)len;
        byteRows[0][pos++] = (byte)(len >> 8);
        for (int charIdx = 0; charIdx < len; charIdx++)
        {
            int wordStart = srcOff + charIdx;
            int wordLen = 0;
            int spare = 0;
            // The word length is always at least one, so a delimiter at the start still forms a
            // one-byte word that can match a one-byte token.
            do
            {
                wordLen++;
            }
            while (wordStart + wordLen - srcOff < len && (src[wordStart + wordLen] & 0xff) != 32 && (src[wordStart + wordLen] & 0xff) != 44 && (src[wordStart + wordLen] & 0xff) != 46 && (src[wordStart + wordLen] & 0xff) != 33 && (src[wordStart + wordLen] & 0xff) != 39 && (src[wordStart + wordLen] & 0xff) != 63 && (src[wordStart + wordLen] & 0xff) != 160 && (src[wordStart + wordLen] & 0xff) != 0 && (src[wordStart + wordLen] & 0xff) != 10 && (src[wordStart + wordLen] & 0xff) != 13);
            int mode;
            int cmpLen;
            // A "digit-" prefix selects the mode for the following word.
            if (charIdx + 1 < len && (src[srcOff + charIdx] & 0xff) >= 48 && (src[srcOff + charIdx] & 0xff) <= 57 && (src[srcOff + charIdx + 1] & 0xff) == 45)
            {
                // The digit is 1-based, so "1-" gives 0 and "2-" gives 1 before the XOR with the
                // base mode.
                int digitVal = src[wordStart] - 48 - 1;
                int dummy = 0;
                mode = digitVal ^ Game.baseMode;
                wordStart += 2;
                cmpLen = wordLen - 2;
            }
            else
            {
                mode = Game.baseMode;
                cmpLen = wordLen;
            }
            int replaced = 0;
            // The loop does not stop at the first match, so any later token of the same length and
            // bytes also emits an escape.
            for (int tokenIdx = 0; tokenIdx < Game.tokenCount; tokenIdx++)
            {
                byte[] token = Game.tokens[tokenIdx];
                int length = Game.tokens[tokenIdx].length;
                int spare2 = 0;
                int cmpPos = wordStart;
                byte[] tokenBytes = token;
                byte[] srcBytes = src;
                int cmp;
                if (cmpLen == length)
                {
                    int k = 0;
                    while (true)
                    {
                        if (k >= cmpLen)
                        {
                            cmp = 0;
                            break;
                        }
                        if (srcBytes[k + cmpPos] != tokenBytes[k])
                        {
                            cmp = -1;
                            break;
                        }
                        k++;
                    }
                }
                else
                {
                    cmp = -1;
                }
                if (cmp == 0)
                {
                    int modeVal;
                    if (tokenIdx != 41 && tokenIdx != 44)
                    {
                        if (tokenIdx == 48 || tokenIdx == 49)
                        {
                            modeVal = (Game.markArea == Game.currentArea && Game.markRoom == Game.currentRoom) ? 0 : 1;
                            mode = modeVal;
                        }
                    }
                    else
                    {
                        modeVal = Game.baseMode ^ 1;
                        mode = modeVal;
                    }
                    replaced = 1;
                    byteRows[0][pos++] = 123;
                    byteRows[0][pos++] = 3;
                    // The written code byte is 1 + mode * 20 + code. For example, mode 1 and code
                    // 4 give 25. Output is only unambiguous while code stays below 20.
                    int code = Game.lookupTokenCode(tokenIdx, mode, mode == 0 ? (int)Game.firstChoice : (int)Game.secondChoice);
                    byteRows[0][pos++] = (byte)(1 + mode * 20 + code);
                    // This skips the rest of the matched word, including any two-byte mode prefix,
                    // so the loop's own increment lands on the first delimiter after it.
                    charIdx += wordLen - 1;
                }
            }
            if (replaced == 0)
            {
                byteRows[0][pos++] = src[srcOff + charIdx];
            }
        }
        // The two header bytes are not counted in the total. For example, a five-byte word
        // replaced by a three-byte escape in a ten-byte input gives total 8.
        int total = pos - start - 2;
        byteRows[0][start] = (byte)total;
        byteRows[0][start + 1] = (byte)(total >> 8);
        return pos;
    }

    private static int writeChars(int value, int count, int pos)
    {
        byteRows[0][0]++;
        int len = decodeToChars(charBuffer, 0, value, count);
        byteRows[0][pos++] = (byte)len;
        byteRows[0][pos++] = (byte)(len >> 8);
        for (int j = 0; j < len; j++)
        {
            byteRows[0][pos++] = (byte)charBuffer[j];
        }
        return pos;
    }

    private static int writeString(String text, int pos, int slot)
    {
        byteRows[slot][0]++;
        byte[] bs = Game.toBytes(text);
        // The header uses the String length, not the byte array length, so the conversion is
        // assumed to give one byte per char.
        int length = text.length();
        byteRows[slot][pos++] = (byte)length;
        byteRows[slot][pos++] = (byte)(length >> 8);
        for (int i = 0; i < length; i++)
        {
            byteRows[slot][pos++] = bs[i];
        }
        return pos;
    }

    private static void applyLayout(byte[][] rows)
    {
        // Index 7 picks the layout. Indices 30/31 and 33/34 get a paired meta index and visibility
        // flags. The first two rows are shifted by half the meta width, less 3, and moved
        // vertically by the meta height.
        switch (values[7])
        {
            case 0:
            {
                values[30] = 0;
                values[31] = 0;
                values[33] = 1;
                values[34] = 1;
                rows[0][0] -= (byte)(getMetaByteNext(3, 0) / 2 - 3);
                rows[0][1] -= (byte)(getMetaByte(3, 0) / 2);
                rows[1][0] += (byte)(getMetaByteNext(3, 0) / 2 - 3);
                rows[1][1] -= (byte)(getMetaByte(3, 0) / 2);
                return;
            }
            case 1:
            {
                values[33] = 0;
                values[34] = 0;
                return;
            }
            case 2:
            {
                values[30] = 1;
                values[31] = 1;
                values[33] = 1;
                values[34] = 1;
                rows[0][0] -= (byte)(getMetaByteNext(3, 1) / 2 - 3);
                rows[0][1] += (byte)(getMetaByte(3, 1) + 6);
                rows[1][0] += (byte)(getMetaByteNext(3, 1) / 2 - 3);
                rows[1][1] += (byte)(getMetaByte(3, 1) + 6);
                return;
            }
            case 3:
            {
                values[30] = 3;
                values[31] = 3;
                values[33] = 1;
                values[34] = 1;
                rows[0][0] -= (byte)(getMetaByteNext(3, 3) / 2 - 3);
                rows[0][1] += (byte)(getMetaByte(3, 3) + 6);
                rows[1][0] += (byte)(getMetaByteNext(3, 3) / 2 + 3);
                rows[1][1] += (byte)(getMetaByte(3, 3) + 6);
                return;
            }
            case 4:
            {
                values[30] = 2;
                values[31] = 2;
                values[33] = 1;
                values[34] = 1;
                rows[0][0] -= (byte)(getMetaByteNext(3, 2) / 2 - 3);
                rows[0][1] += (byte)(getMetaByte(3, 2) + 6);
                rows[1][0] += (byte)(getMetaByteNext(3, 2) / 2 + 3);
                rows[1][1] += (byte)(getMetaByte(3, 2) + 6);
                return;
            }
            case 5:
            {
                values[33] = 0;
                values[34] = 0;
                break;
            }
        }
    }

    public static void refreshItems()
    {
        // gameFlag entries are shown, starting at cursorOffset in itemIds. The caller must keep
        // cursorOffset + gameFlag within bounds.
        for (int i = 0; i < gameFlag; i++)
        {
            Game.showItem(Game.lookupItem(Game.itemIds[cursorOffset + i], Game.itemTable), Game.itemIds[cursorOffset + i], i);
        }
    }

    public static void clearSaves()
    {
        try
        {
            // Save stores are named "game0" to "game3". Any failed deletion, such as a missing
            // store, ends the loop early.
            for (int i = 0; i < 4; i++)
            {
                RecordStore.deleteRecordStore(new StringBuffer().append("game").append(i).toString());
            }
            return;
        }
        catch (Exception ex)
        {
            return;
        }
    }

    public static void loadSave()
    {
        int slot = 0;
        try
        {
            RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("game").append(Game.saveSlot).toString(), false);
            System.gc();
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            Object unused = null;
            // Only the first enumerated record is read, straight into saveBuffer at offset 0. The
            // buffer must be large enough to hold it.
            store.getRecord(enumeration.nextRecordId(), Game.saveBuffer, 0);
            Game.saveLength = 0;
            // After each load the slot moves on, so the next call reads the next numbered store.
            Game.saveSlot++;
            if (store != null)
            {
                store.closeRecordStore();
            }
        }
        catch (Exception ex) {}
        System.gc();
    }

    public static void saveGame()
    {
        try
        {
            // The store is deleted first so it ends up holding exactly one record. A failed
            // delete, such as when the store does not exist yet, is ignored.
            RecordStore.deleteRecordStore(new StringBuffer().append("game").append(Game.saveSlot).toString());
        }
        catch (Exception ex) {}
        try
        {
            RecordStore store;
            (store = RecordStore.openRecordStore(new StringBuffer().append("game").append(Game.saveSlot).toString(), true)).addRecord(Game.saveBuffer, 0, Game.saveLength);
            // Once written, the pending length is cleared and the slot moves on to the next store
            // name.
            Game.saveLength = 0; Game.saveSlot++;
            if (store != null)
            {
                store.closeRecordStore();
            }
        }
        catch (Exception ex) {}
        System.gc();
    }
}
