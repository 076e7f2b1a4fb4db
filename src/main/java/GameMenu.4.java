import java.util.Random;

import javax.microedition.lcdui.Graphics;

final class GameMenu
{
	private static final int MENU_MAIN = 1;
	private static final int MENU_PAUSE = 2;

    private static char[] charBuffer;
    private static StringBuffer textBuffer;
    private static char[] charBufferB;
    private static Random random;
    public static Graphics graphics;

    private static byte[] header = new byte[2];
    private static byte[] bufferA;
    private static byte[] bufferB;
    private static byte[] attrData;
    public static byte[] bankA;
    public static byte[] bankB;
    private static byte[] bankC;
    private static byte[] bankD;
    public static byte[] bankE;
    private static byte[] bankF;

    private static int dataPos;
    private static int bufferPos;         // cursor into bufferB
    private static int dataLimit;
    public static int animTimer;
    private static int animTimer2;
    private static int currentEntry;
    public static int cursor;
    public static int colorIndex;
    private static int menuId;            // identifier of the active menu
    private static int hasScroll;
    private static int itemCount;         // number of wrapped text lines
    private static int itemCount2;        // first visible text line
    private static int scrollStep;        // number of visible rows at a time
    private static int lastCommand;
    private static int cachedKey;         // key of the cached layout
    private static int offsetA;
    private static int foundOffset;       // result of findFrameOffset()
    private static int posX;
    private static int posY;
    private static int accum;
    private static int activeCount;

    private static byte flagA = 0;
    private static byte animating = 0;
    private static boolean flagEnabled;
    private static boolean enabled;
    private static byte baseLevel = 0;

    public static int cursorOffset;

    private static int[] choiceSlots = new int[8];
    private static int[] baseCoords = new int[10];
    public static int[] values;
    private static int[] offsets;
    private static int[][] indexTable;
    private static short[] barRect;
    private static short[] barRectB;
    private static int[] cellCoords;
    private static int[][] itemStats;
    public static int bonus;

    /* Draws one layout element, clipped to its box. The align value defines the alignment:<br>
    * 0 = left<br>
    * 1 = right<br>
    * 2 = center
    */
    private static void drawElement(int pos, boolean extra, int x, int y,
                                      int width, int height, int align)
    {
        // Anchors are the lcdui values: 4 LEFT, 8 RIGHT, 1 HCENTER; x moves to the right edge or
        // centre to match, and text later adds 16 (TOP).
        int anchor = 4;
        graphics.setClip(x, y, width, height);
        if (align == 1)
        {
            anchor = 8;
            x += width;
        }
        else if (align == 2)
        {
            anchor = 1;
            x += width / 2;
        }
        switch (bufferA[pos] & 255)
        {
        case 1:
            if (bufferA[pos + 1] != 0)
            {
                drawSpriteAt(x, y, bufferA[pos + 2] & 255, bufferA[pos + 3] & 255, bufferA[pos + 4] & 255, anchor);
            }
            break;
        case 3:
            if (bufferA[pos + 1] != 0)
            {
                drawFrame(x, y, bufferA[pos + 2] & 255, bufferA[pos + 3] & 255, anchor);
            }
            break;
        case 5:
            if ((bufferA[pos + 1] & 1) != 0)
            {
                if (!extra)
                {
                    width = bufferA[pos + 2] & 255;
                    height = bufferA[pos + 3] & 255;
                }
                // Boxes widen the clip to the full 128 x 128 screen so the shadow and outline,
                // offset by one pixel, are not cut by the element box.
                graphics.setClip(0, 0, 128, 128);
                // A negative byte 13 (top bit set) turns on a shadow filled one pixel down and
                // right; the low 7 bits are the corner arc size.
                if (bufferA[pos + 13] < 0)
                {
                    graphics.setColor(bufferA[pos + 10] & 255, bufferA[pos + 11] & 255, bufferA[pos + 12] & 255);
                    // With a centre anchor the shadow shifts by the full width and the body by
                    // half again, so both end up to the left of the centre point.
                    if ((anchor & 1) != 0)
                    {
                        x -= width;
                    }
                    graphics.fillRect(x + 1, y + 1, width, height);
                }
                int arc = bufferA[pos + 13] & 127;
                if ((bufferA[pos + 1] & 2) == 0)
                {
                    graphics.setColor(bufferA[pos + 4] & 255, bufferA[pos + 5] & 255, bufferA[pos + 6] & 255);
                    if ((anchor & 1) != 0)
                    {
                        x -= width >> 1;
                    }
                    if ((bufferA[pos + 1] & 4) == 0)
                    {
                        graphics.fillRect(x, y, width, height);
                    }
                    else
                    {
                        graphics.fillRoundRect(x, y, width, height, arc, arc);
                    }
                }
                graphics.setColor(bufferA[pos + 7] & 255, bufferA[pos + 8] & 255, bufferA[pos + 9] & 255);
                if ((bufferA[pos + 1] & 4) == 0)
                {
                    graphics.drawRect(x, y, width - 1, height - 1);
                }
                else
                {
                    graphics.drawRoundRect(x, y, width - 1, height - 1, arc, arc);
                }
            }
            break;
        case 6:
            if (bufferA[pos + 1] != 0)
            {
                int k = (bufferA[pos + 5] & 255) << 24 | (bufferA[pos + 6] & 255) << 16 | (bufferA[pos + 7] & 255) << 8 | bufferA[pos + 8] & 255;
                // For a bar the 32-bit value k is capped by the max in byte 4: below it the width
                // scales to k / max; e.g. k 3, max 4, width 40 gives 30. At or above the max the
                // full width is kept. A max of zero is only reached when k is negative.
                if (k < bufferA[pos + 4])
                {
                    width = k * width / bufferA[pos + 4];
                }
                graphics.setClip(x, y, width, height);
                // The clip set above hides the part of the repeated tiles beyond the scaled width,
                // so the bar is drawn whole and cut rather than partially.
                for (int i = bufferA[pos + 3] & 255; i > 0; --i)
                {
                    drawFrame(x, y, bufferA[pos + 2] & 255, bufferA[pos + 9] & 255, anchor);
                    x += getFrameWidth(bufferA[pos + 2] & 255);
                }
            }
            break;
        case 7:
            if (bufferA[pos + 1] != 0)
            {
                int k = decodeToChars(charBuffer, 0, bufferA[pos + 4] & 255, bufferA[pos + 5] & 255);
                drawText(x, y, bufferA[pos + 6] & 255, charBuffer, 0, k, bufferA[pos + 7] & 255, anchor | 16);
            }
            break;
        case 8:
            if (bufferA[pos + 1] != 0)
            {
                int k = decodeToChars(charBuffer, 0, bufferA[pos + 4] & 255, bufferA[pos + 5] & 255);
                // The wrapped layout is rebuilt only when the element position or its text id
                // changes; the key packs pos into the high 16 bits and the two text bytes below,
                // so repeated frames reuse offsets[] and only redraw.
                if (cachedKey != (pos << 16 | ((bufferA[pos + 4] & 255) << 8 | bufferA[pos + 5] & 255)))
                {
                    cachedKey = pos << 16 | ((bufferA[pos + 4] & 255) << 8 | bufferA[pos + 5] & 255);
                    int fontId = bufferA[pos + 6] & 255;
                    char[] chars = charBuffer;
                    int maxWidth = width;
                    int boxHeight = height;
                    int lineIndex = 0;
                    int length = k;
                    int lineFont = fontId;
                    // Lines per box = box height / (font glyph height + line spacing), read from
                    // the 6-byte font record at dataLimit + font * 6; e.g. height 40 with 8 + 2
                    // gives 4 rows. A font whose two bytes sum to zero divides by zero.
                    scrollStep = boxHeight / ((bufferB[dataLimit + lineFont * 6 + 1] & 255) + bufferB[dataLimit + lineFont * 6 + 4]);
                    int lineStart = 0;
                    int breakAt = -1;
                    boolean breakLine = false;
                    for (int j = 0; j < length; j++)
                    {
                        char c = (char) (chars[j] & 255);
                        int size;
                        // A line can only break at a space, a backslash or the last character; the
                        // width measured is of the chars copied into charBufferB since lineStart,
                        // not counting the current one.
                        if ( (j == length - 1) || (c == ' ') || (c == '\\'))
                        {
                            size = measureText(lineFont, charBufferB, 0, j - lineStart);
                            if (j == length - 1)
                            {
                                if (size >= maxWidth)
                                {
                                    breakLine = true;
                                }
                            }
                            else if (size < maxWidth)
                            {
                                breakAt = j;
                            }
                            else
                            {
                                breakLine = true;
                            }
                        }
                        // A backslash forces a break even when the text still fits, so it acts as
                        // an explicit newline.
                        if (c == '\\')
                        {
                            breakLine = true;
                        }
                        charBufferB[j - lineStart] = c;
                        if (breakLine)
                        {
                            if (breakAt == -1) {
                                // no space to break at: cut the word where it still fits
                                for (size = j; measureText(lineFont, charBufferB, 0, size - lineStart + 1) >= maxWidth; --size)
                                	;
                                breakAt = size;
                                c = (char) (chars[size] & 255);
                            }
                            // Each offsets entry holds the number of source chars the line
                            // consumes, the break char included; bit 16 marks a line ended by a
                            // backslash.
                            offsets[lineIndex] = breakAt - lineStart + 1;
                            if (c == '\\')
                            {
                                offsets[lineIndex] |= 65536;
                            }
                            lineStart = breakAt + 1;
                            // Scanning restarts right after the break, since the for loop adds
                            // one, so chars copied past the break are measured again on the next
                            // line.
                            j = breakAt;
                            lineIndex++;
                            breakAt = -1;
                            breakLine = false;
                        }
                    }
                    if (length - lineStart > 0)
                    {
                        offsets[lineIndex] = length - lineStart;
                        lineIndex++;
                    }
                    itemCount = lineIndex;
                    // values[253] and values[254] flag whether there are lines above and below the
                    // visible window, likely for scroll arrows; e.g. 10 lines, 4 rows, first line
                    // 6 gives up 1, down 0.
                    if (itemCount2 <= 0)
                    {
                        values[253] = 0;
                    }
                    else
                    {
                        values[253] = 1;
                    }
                    if (itemCount2 + scrollStep >= itemCount)
                    {
                        values[254] = 0;
                    }
                    else
                    {
                        values[254] = 1;
                    }
                }
                int firstLine = itemCount2;
                int fontId = bufferA[pos + 6] & 255;
                char[] chars = charBuffer;
                int style = bufferA[pos + 7] & 255;
                int textAnchor = anchor;
                int start = 0;
                int lineFont = fontId;
                int lineX = x;
                int lineY = y;
                int size = (bufferB[dataLimit + lineFont * 6 + 1] & 255) + bufferB[dataLimit + lineFont * 6 + 4];
                for (int j = 0; j < itemCount; j++)
                {
                    int lineLength = offsets[j];
                    // Backslash-ended lines hide the backslash from drawing, but start still
                    // advances by the full count below, so the backslash is skipped in the source.
                    if ( (lineLength & 65536) != 0)
                    {
                        lineLength = (lineLength & 65535) - 1;
                    }
                    // A trailing space left by a space break is not drawn, so right or centred
                    // text lines up on the glyphs.
                    if ( (lineLength > 0) && (chars[start + lineLength - 1] == ' '))
                    {
                        lineLength--;
                    }
                    if ( (j >= firstLine) && (j < firstLine + scrollStep))
                    {
                        drawText(lineX, lineY, lineFont, chars, start, lineLength, style, textAnchor);
                        lineY += size;
                    }
                    // start must advance for every line, drawn or not, so hidden lines above the
                    // window keep later lines aligned with their chars.
                    start += offsets[j] & 65535;
                }
            }
            break;
        case 12:
            if (bufferA[pos + 1] != 0)
            {
                // Number element: a big-endian 32-bit value formatted into charBufferB with the
                // two format bytes, then drawn.
                int k = formatInt( (bufferA[pos + 6] & 255) << 24 | (bufferA[pos + 7] & 255) << 16 | (bufferA[pos + 8] & 255) << 8 | bufferA[pos + 9] & 255, bufferA[pos + 2], bufferA[pos + 3]);
                drawText(x, y, bufferA[pos + 4] & 255, charBufferB, 0, k, bufferA[pos + 5] & 255, anchor | 16);
            }
            break;
        case 4:
            drawGrid(pos, x, y, width, height, 3, 3);
            break;
        case 10:
            drawGrid(pos, x, y, width, height, 3, 1);
            break;
        case 11:
            drawGrid(pos, x, y, width, height, 1, 3);
            break;
        }
    }

    /* Returns the encoded size of the element at pos.
     */
    private static int elementSize(int pos)
    {
        int i = 0;
        switch (bufferA[pos] & 0xFF)
        {
        case 1:
            i = 5;
            break;
        case 3:
            i = 4;
            break;
        case 5:
            i = 15;
            break;
        case 6:
            i = 10;
            break;
        case 7:
        case 8:
            i = 9;
            break;
        case 11:
        case 10:
            // pos is not advanced between children, so every child is measured at the same
            // position; all children of a grid are thus assumed to share the first child's size.
            pos++;
            i++;
            for (int j = 0, max = 3; j < max; ++j)
            {
                i += elementSize(pos);
            }
            break;
        case 4:
            pos++;
            i++;
            for (int j = 0, max = 9; j < max; ++j)
            {
                i += elementSize(pos);
            }
            break;
        case 12:
            i = 10;
            break;
        }
        return i;
    }

    /* Copies the element block from bufferB into bufferA.
    */
    private static void shiftBuffer()
    {
        // bufferA receives dataLimit - animTimer2 bytes from bufferB starting at animTimer2,
        // restoring the unpatched element block; patches from decodeRuns are undone by calling
        // this again.
        int i = dataLimit - animTimer2;
        System.arraycopy(bufferB, animTimer2, bufferA, 0, i);
    }

    /* Reads a list of patches and writes them into the elements in bufferA if apply is set.
    */
    private static void decodeRuns(boolean apply)
    {
        int count = readByte();
        for (int k = 0; k < count; k++)
        {
            int slot = readByte();
            int delta = readByte() + 1;
            int target = delta + (bufferA[slot << 1] & 255 | (bufferA[(slot << 1) + 1] & 255) << 8);
            int flags = readByte();
            int valueIndex = 0;
            if ( (flags & 128) != 0)
            {
                valueIndex = readByte();
            }
            for (int i = 0; i < (flags & 7); i++)
            {
                int value;
                if ( (flags & 128) != 0)
                {
                    value = values[valueIndex] >> ( ( (flags & 7) - 1 - i) << 3) & 255;
                }
                else
                {
                    value = readByte();
                }
                // Bytes are always consumed from the stream even when apply is false, so the read
                // position stays in step.
                if (apply)
                {
                    bufferA[target] = (byte) value;
                }
                target++;
            }
        }
    }

    /* Returns the offset of the given active node of the current entry, or -1.
    */
    private static int findFrameOffset(int index)
    {
        foundOffset = -1;
        if (currentEntry >= 0)
        {
            // Skips the entry header: 7 fixed bytes, then three length-prefixed blocks with 2
            // fixed bytes after the first, landing on the root node.
            dataPos = currentEntry;
            dataPos += 7;
            int i = readAltByte();
            dataPos += i;
            dataPos += 2;
            int j = readAltByte();
            dataPos += j;
            int k = readAltByte();
            dataPos += k;
            scanTreeNodes(index, 0);
        }
        return foundOffset;
    }

    /* Skips one node and its children, counting the active nodes; returns the updated count.
    */
    private static int scanTreeNodes(int target, int counter)
    {
        int flags = readAltByte();
        dataPos += 8;
        int childCount;
        if ( (flags & 3) < 2)
        {
            childCount = readAltByte();
            if ( (flags & 128) != 0)
            {
                dataPos++;
            }
            if ( (flags & 64) != 0)
            {
                dataPos++;
            }
            if ( (flags & 32) != 0)
            {
                dataPos++;
            }
        }
        else
        {
            if ( (flags & 3) == 3)
            {
                dataPos++;
                int entryCount = readAltByte();
                for (int e = 0; e < entryCount; e++)
                {
                    dataPos += 2;
                    int entry = readAltByte();
                    // Each patch entry is either a value index byte (flag 128) or up to 7 inline
                    // bytes, matching decodeRuns.
                    if ( (entry & 128) != 0)
                    {
                        dataPos++;
                    }
                    else if ( (entry & 128) == 0)
                    {
                        dataPos += entry & 7;
                    }
                }
                if ( (flags & 128) != 0)
                {
                    if (counter == target)
                    {
                        foundOffset = dataPos;
                    }
                    dataPos += 4;
                    int skip = readAltByte();
                    dataPos += skip;
                    counter++;
                }
                return counter;
            }
            dataPos += 2;
            childCount = 0;
        }
        for (int child = 0; child < childCount; child++)
        {
            counter = scanTreeNodes(target, counter);
        }
        return counter;
    }

    /* Lays out one node and its children and draws them if draw is set;
    * returns the updated node counter.
    */
    private static int drawSprite(int counter, int flags, int x, int y,
                                    boolean draw, boolean highlighted)
    {
        int[] rect = choiceSlots;
        int nodeFlags = readByte();
        for (int i = 0; i < 4; i++)
        {
            int value = bufferB[bufferPos] & 255 | (bufferB[bufferPos + 1] & 255) << 8;
            bufferPos += 2;
            rect[i] = value;
        }
        if ( (flags & 0x01) != 0)
        {
            flags = 0;
            rect[0] -= baseCoords[1];
            rect[1] -= baseCoords[6];
            if ( (baseCoords[7] > 0) && ( (rect[1] < 0) || (rect[1] >= baseCoords[8])))
            {
                flags = 2;
            }
        }
		rect[0] += x;
		rect[1] += y;
		x = rect[0];
		y = rect[1];
        int altElement = 255;
        int element = 255;
        int childCount;
        int placement;
        if ( (nodeFlags & 3) < 2)
        {
            element = 255;
            childCount = readByte();
            if ( (nodeFlags & 128) != 0)
            {
                element = readByte();
            }
            if ( (nodeFlags & 64) != 0)
            {
                altElement = readByte();
            }
            if ( (flagEnabled) && (altElement != 255))
            {
                element = altElement;
            }
            if ( (nodeFlags & 32) != 0)
            {
                readByte();
                flags = 1;
            }
            if ( (nodeFlags & 16) != 0)
            {
                x -= baseCoords[1];
            }
            // Saves the container rect so map markers below can be positioned within it relative
            // to its parent.
            System.arraycopy(rect, 0, rect, 4, 4);
            placement = 0;
        }
        else
        {
            if ( (nodeFlags & 3) != 3)
            {
                element = readByte();
                placement = readByte();
                childCount = 0;
            }
            else
            {
                int nodeIndex = readByte();
                // A reference node resets bufferA, applies its own patches, then jumps to the
                // referenced node through the table at offsetA and applies that node's patches
                // only when it is the selected one. bufferA and bufferPos are restored afterwards
                // so siblings see the original data.
                shiftBuffer();
                decodeRuns(true);
                if ( (nodeFlags & 128) != 0)
                {
                    // With no scroll every counted node is highlighted; otherwise only the node
                    // whose counter equals cursor is.
                    if ( (hasScroll == 0) || (cursor == counter))
                    {
                        flagEnabled = true;
                        if (!enabled || colorIndex != itemStats[1][5])
                        {
                            lastCommand = bufferPos;
                        }
                    }
                    // The 4 bytes and the length-prefixed block are skipped to stay in step;
                    // lastCommand keeps their offset for the selected node.
                    bufferPos += 4;
                    int skip = readByte();
                    bufferPos += skip;
                    counter++;
                }
                int savedPos = bufferPos;
                bufferPos = bufferB[offsetA + (nodeIndex << 1)] & 255 | (bufferB[offsetA + (nodeIndex << 1) + 1] & 255) << 8;
                readByte();
                decodeRuns(flagEnabled);
                if (draw)
                {
                    drawSprite(counter, flags, x, y, draw, flagEnabled);
                }
                flagEnabled = false;
                shiftBuffer();
                bufferPos = savedPos;
                return counter;
            }
        }
        if ( (element != 255) && ( (flags & 0x02) == 0))
        {
            int elementPos = bufferA[element << 1] & 255 | (bufferA[(element << 1) + 1] & 255) << 8;
            boolean anotherVisible = true;
            int mode = menuId;
            boolean active = highlighted;
            switch (mode)
            {
            case MENU_MAIN:
                switch (placement >> 2)
                {
                case 2:
                    // Marker coordinates are scaled from a 160 x 90 map space into the container
                    // rect; e.g. marker x 80 in a 64 px wide box gives 32.
                    rect[0] = rect[4] + GameData.mapMarkers[0][1] * (rect[6] - rect[2]) / 160;
                    rect[1] = rect[5] + GameData.mapMarkers[0][0] * (rect[7] - rect[3]) / 90;
                    break;
                case 3:
                    rect[0] = rect[4] + GameData.mapMarkers[1][1] * (rect[6] - rect[2]) / 160;
                    rect[1] = rect[5] + GameData.mapMarkers[1][0] * (rect[7] - rect[3]) / 90;
                    break;
                case 6:
                    for (int i = 0; i < 8; i++)
                    {
                        barRect[i] = (short) rect[i];
                    }
                    break;
                case 7:
                    for (int i = 0; i < 8; i++)
                    {
                        barRectB[i] = (short) rect[i];
                    }
                    break;
                case 12:
                    System.arraycopy(rect, 0, indexTable[3], 0, 8);
                    animating = 1;
                    anotherVisible = false;
                    break;
                case 19:
                    // Cell centres are recorded in cellCoords before the sprite offset is applied,
                    // indexed by accum, so cells must be visited in order every frame.
                    rect[1] -= rect[3] >> 2;
                    cellCoords[accum << 1] = rect[0] + (rect[2] >> 1);
                    cellCoords[ (accum << 1) + 1] = rect[1] + (rect[3] >> 1);
                    if (accum == cursor)
                    {
                        rect[0] += rect[2] >> 1;
                        rect[0] -= getSlotA(values[16]);
                        rect[1] += rect[3] >> 1;
                        rect[1] -= getSlotB(values[16]);
                    }
                    else
                    {
                        rect[0] += rect[2] >> 1;
                        rect[0] -= getSlotA(accum);
                        rect[1] += rect[3] >> 1;
                        rect[1] -= getSlotB(accum);
                    }
                    accum++;
                    break;
                case 20:
                    rect[0] = posX - (getFrameWidth(7) >> 1);
                    rect[1] = posY - (getFrameHeight(7) >> 1);
                    break;
                case 22:
                    System.arraycopy(rect, 0, indexTable[0], 0, 8);
                    flagA = 1;
                    break;
                case 23:
                    System.arraycopy(rect, 0, indexTable[1], 0, 8);
                    break;
                case 24:
                    if (!active)
                    {
                        rect[1] += 4;
                    }
                    break;
                case 25:
                    Graphics g;
                    g = graphics;
                    g.setColor(11252877);
                    g.setClip(0, 0, 128, 128);
                    g.fillRect(rect[0], getFrameHeight(2), 25, 128 - getFrameHeight(2));
                    break;
                case 26:
                    if (active)
                    {
                        Decoder.decode(bankB, 0, false);
                        Decoder.decode(bankD, 0, true);
                        composeLine(colorIndex, 0);
                    }
                    break;
                case 27:
                    if (active)
                    {
                        Decoder.decode(bankA, 0, false);
                        Decoder.decode(bankC, 0, true);
                        composeLine(colorIndex, 0);
                    }
                    break;
                case 28:
                    if (active)
                    {
                        Decoder.decode(bankE, 0, false);
                        Decoder.decode(bankF, 0, true);
                        composeLine(colorIndex, 0);
                    }
                    break;
                case 29:
                    // Slots beyond bonus * activeCount are counted but not drawn, so accum still
                    // tracks the slot index.
                    if (accum >= bonus * activeCount)
                    {
                        accum++;
                        anotherVisible = false;
                        break;
                    }
                    accum++;
                    // Each record is 5 shorts; the first is the state drawn here, and activeCount
                    // slots share one record.
                    int record = cursorOffset + ( (accum - 1) / activeCount);
                    short state = GameData.levelRecords[record * 5];
                    graphics.setClip(0, 0, 128, 128);
                    if (state == 1)
                    {
                        graphics.setColor(16776960);
                        graphics.fillRect(rect[0] + 1, rect[1] + 1, rect[2] - 2, rect[3] - 2);
                    }
                    else if (state == 2)
                    {
                        graphics.setColor(16711680);
                        graphics.fillRect(rect[0] + 1, rect[1] + 1, rect[2] - 2, rect[3] - 2);
                    }
                    else if (state == 0)
                    {
                        drawFrame(rect[0], rect[1], 10, 0, 20);
                    }
                    else if (state == 3)
                    {
                        drawSpriteAt(rect[0], rect[1], 11, 1, 0, 20);
                    }
                    else if (state == 4)
                    {
                        drawSpriteAt(rect[0], rect[1], 11, 0, 0, 20);
                    }
                    break;
                case 42:
                    if (accum >= bonus * activeCount)
                    {
                        accum++;
                        anotherVisible = false;
                        break;
                    }
                    accum++;
                    break;
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                    rect[0] = rect[4] + (GameData.mapPoints[ (placement >> 2) - 43][1] & 255) * (rect[6] - rect[2]) / 160;
                    rect[1] = rect[5] + (GameData.mapPoints[ (placement >> 2) - 43][0] & 255) * (rect[7] - rect[3]) / 90;
                    break;
                case 54:
                    baseLevel = 1;
                    break;
                default:
                    break;
                }
                break;
            case MENU_PAUSE:
                switch (placement >> 2)
                {
                case 25:
                    Graphics g;
                    g = graphics;
                    g.setColor(11252877);
                    g.setClip(0, 0, 128, 128);
                    g.fillRect(rect[0], getFrameHeight(0), 25, 128 - getFrameHeight(0));
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
            if ( (anotherVisible) && (draw))
            {
                // Placement low 2 bits give the alignment; placement exactly 2 is the only value
                // that keeps the element's own box size for boxes.
                drawElement(elementPos, placement != 2, rect[0], rect[1], rect[2], rect[3], placement & 3);
            }
        }
        // Children inherit this node's offset and flags; the counter threads through so highlight
        // numbering follows tree order.
        for (int child = 0; child < childCount; child++)
        {
            counter = drawSprite(counter, flags, x, y, draw, highlighted);
        }
        return counter;
    }

}
