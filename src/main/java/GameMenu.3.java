import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Screen drawing, text and sprite rendering, and decoding of stored strings and layouts.
final class GameMenu {

    private static Random random;
    private static StringBuffer textBuffer;
    public static int animTimer;
    private static int bufferPos;
    private static int dataPos;
    private static int dataLimit;
    private static int currentEntry;
    private static int slotA;
    private static int cachedKey;
    public static int cursor;
    public static int colorIndex;
    private static byte[] bufferA;
    private static byte[] header = new byte[2];
    private static byte[] bufferB;
    private static byte[] attrData;
    private static char[] charBuffer;
    public static Graphics graphics;
    private static Image[][] images;
    private static byte[][] frameMetadata;
    private static byte[] bufferD;
    private static char[] charBufferB;
    private static byte[][] byteRows;
    public static int[] values;
    private static boolean enabled;
    private static int[] choiceSlots = new int[8];
    private static int accum;
    public static int bonus;
    private static byte flagA = 0;
    private static byte animating = 0;
   private static byte flashOn;
    private static byte flashState;
    private static byte colorIndexA;
    private static short activeTile;
    private static short[] barRect;
    private static short[] barRectB;
    private static int[] cellCoords;
    private static int[][] indexTable;
    private static byte colorIndexB;
   private static int[] coordTable = {
        101, 0, 116, 0, 144, 0, 139, 0, 145, 0, 23, 0, 123, 0
    };
    private static int spriteIndex = 0;
  
    private static long endTime;
    private static int blinkFrame = 0;

    public static void render(Graphics g) {
        graphics = g;
        if (animTimer > 0) {
            animTimer--;

            if (enabled) {
                swapStateBanks();
                drawScene(false, true);
                swapStateBanks();
            }

            drawScene(true, true);
        }
    }

    private static void drawScene(boolean withFrame, boolean withText) {
        accum = 0;
        animating = 0;
        if (currentEntry >= 0) {
            bufferPos = currentEntry;
            int originX = readByte();
	int originY = readByte();
            readByte();
            readByte();
            int width = readByte();
            int height = readByte();
            readByte();
            int skip = readByte();
            bufferPos = bufferPos + skip + 2;
            int count = readByte();
            bufferPos += count;
            int extra = readByte();
            bufferPos += extra;
            shiftBuffer();
            drawSprite(0, 0, 0, 0, true, false);
            if (withFrame) {
                drawEntry(originX, originY, width, height);
            }
            Graphics g0 = graphics;
	int kind = colorIndex;
            Graphics gfx = g0;
            long now = System.currentTimeMillis();
            int[] slots = {
                0, 0, 0, 0
            };
            if (kind == 25 || kind == 26 || kind == 27 || kind == 28 || kind == 33 || kind == 35 || kind == 34) {
                gfx.setClip(0, 0, 128, 128);
                gfx.setColor(Game.palette[Game.fillColorA]);
                gfx.fillRect(barRect[4], barRect[5] + barRect[7], barRect[6], 3);
                gfx.setClip(0, 0, 128, 128);
                gfx.setColor(Game.palette[Game.fillColorB]);
                gfx.fillRect(barRectB[4], barRectB[5] + barRect[7], barRectB[6], 3);
            }
            if (kind == 28 || kind == 33 || kind == 35 && bonus > 0 || kind == 34) {
                drawTextAt(gfx, 64, 127, 2, 188, cursor == 0 ? 0 : 1, 33);
            }
            if (animating == 1) {
                int textLen = decodeToChars(charBuffer, 0, coordTable[spriteIndex << 1], coordTable[(spriteIndex << 1) + 1]);
                drawText(indexTable[3][0] + (indexTable[3][2] >> 1), indexTable[3][1], 3, charBuffer, 0, textLen, 2, 17);
            }
            if (flagA == 1) {
                flagA = 0;
                int x = indexTable[0][4];
                int y = indexTable[0][5];
                int w = indexTable[0][6];
                int h = indexTable[0][7];
                gfx.setClip(0, 0, 128, 128);
                if (colorIndex == 26) {
                    int barW = (w * 220) >> 8;
                    int barH = (h << 7) >> 8;
                    gfx.setColor(0);
                    gfx.fillRect(x - 1 + (w >> 1) - (barW >> 1), y - 1 + (h >> 1) - (barH >> 1), barW + 2, barH + 2);
                    gfx.setColor(0x999999);
                    gfx.fillRect(x + (w >> 1) - (barW >> 1), y + (h >> 1) - (barH >> 1), barW, barH);
                    gfx.setColor(0x999999);
                    if (Game.selectedSide == 0) {
                        gfx.setColor(Game.palette[Game.fillColorA]);
                        gfx.fillRect(x + (w >> 1) - (barW >> 1), y + (h >> 1) - (barH >> 1), (barW * Game.percent) / 100, barH);
                    } else {
                        gfx.setColor(Game.palette[Game.fillColorB]);
                        gfx.fillRect(x + (w >> 1) - (barW >> 1) + (barW * Game.percent) / 100, y + (h >> 1) - (barH >> 1), barW - (barW * Game.percent) / 100, barH);
                    }
                    drawFrame(x + (w >> 1) - (barW >> 1) + (barW * Game.percent) / 100, y + (h >> 1) - (getFrameHeight(10) >> 1), 10, 0, 17);
                } else if (flashOn != 0) {
                    drawTextAt(gfx, x + (w >> 1), (y + (h >> 1)) - 1, 0, 77, 0, 3);
                }
            }
            if (kind == 27) {
                int x = indexTable[1][4];
                int y = indexTable[1][5];
                int w = indexTable[1][6];
                int h = indexTable[1][7];
                int segW = w / 3;
                int segH = w / 6;
                gfx.setClip(0, 0, 128, 128);
                int total = 0;
                for (int k = 0; k < 6; k++) {
                    total += Game.scores[k + 12];
                }
                for (int k = 0; k < 3; k++) {
                    values[187] = Game.scores[(k + 6) << 1] + Game.scores[((k + 6) << 1) + 1];
                    values[187] *= 100;
                    values[187] /= total == 0 ? 1 : total;
                    drawTextAt(gfx, segH + k * segW + x, y + (h >> 1), 2, 72, 0, 17);
                }
            }
            if (kind == 5) {
                if (flashState == 1) {
                    drawTextAt(gfx, 64, 126, 2, 168, 0, 33);
                }
                if (Game.mode == 2) {
                    int x = cellCoords[0];
                    int y = cellCoords[1];
                    if (now - endTime > 200L) {
                        blinkFrame = (blinkFrame + 1) % 3;
                        endTime = now;
                    }
                    drawSpriteAt(x, y, 0, blinkFrame, 0, 3);
                }
            }
        }
    }

    public static void drawEntry(int x, int frame, int drawingState, int margins) {
        if (drawingState != 255) {
            shiftBuffer();
            int frameIndex;
            int layoutHeight = getLayoutHeight(frameIndex = bufferA[drawingState << 1] & 255 | (bufferA[(drawingState << 1) + 1] & 255) << 8);
            drawElement(frameIndex, true, 0, 128 - layoutHeight, 128, layoutHeight, 0);
        }
        graphics.setClip(0, 0, 128, 128);
        int len1 = decodeToChars(charBuffer, 0, header[0] & 255, 0);
        drawText(margins & 15, 128 - (margins >> 4), x, charBuffer, 0, len1, frame, 36);
        int len2 = decodeToChars(charBuffer, 0, header[1] & 255, 0);
        drawText(128 - (margins & 15), 128 - (margins >> 4), x, charBuffer, 0, len2, frame, 40);
    }

    private static void drawTextAt(Graphics g, int x, int y, int frame, int textId, int line, int flags) {
        graphics = g;
        int textLen = decodeToChars(charBuffer, 0, textId, line);
        drawText(x, y, 0, charBuffer, 0, textLen, frame, flags);
    }

    private static String readCString(StringBuffer buffer) {
        buffer.setLength(0);
        int index = 0;
        char ch;
        while ((ch = (char) readByte()) != '\u0000') {
            buffer.insert(index, ch);
            index++;
        }
        return buffer.toString();
    }

    private static int readAltByte() {
        int value = bufferB[dataPos] & 255;
        dataPos++;
        return value;
    }

    private static int readByte() {
        int value = bufferB[bufferPos] & 255;
        bufferPos++;
        return value;
    }

    private static int getFrameWidth(int i) {
        return images[i][0].getWidth();
    }

    private static int getFrameHeight(int i) {
        return images[i][0].getHeight();
    }

    private static void drawFrame(int x, int y, int sheet, int frame, int anchor) {
        graphics.drawImage(images[sheet][frame], x, y, 16 | anchor);
    }

    private static int getMetaByte(int i, int j) {
        return frameMetadata[i][bufferD[i] * j] & 255;
    }

    private static int getMetaByteNext(int i, int j) {
        return frameMetadata[i][bufferD[i] * j + 1] & 255;
    }

    private static int getSlotA(int i) {
        if (bufferD[5] == 6) {
            return frameMetadata[5][bufferD[5] * i + 4] & 255;
        }
        return 0;
    }

    private static int getSlotB(int i) {
        if (bufferD[5] == 6) {
            return frameMetadata[5][bufferD[5] * i + 5] & 255;
        }
        return 0;
    }

    private static void drawSpriteAt(int x, int y, int sheet, int frame, int image, int anchor) {
        byte[] meta = frameMetadata[sheet];
        int offset = bufferD[sheet] * frame;
        if ((anchor & 1) != 0) {
            x -= (meta[offset] & 255) / 2;
        }
        if ((anchor & 2) != 0) {
            y -= (meta[offset + 1] & 255) / 2;
        }
        graphics.setClip(x, y, meta[offset] & 255, meta[offset + 1] & 255);
        graphics.drawImage(images[sheet][image], x - (meta[offset + 2] & 255), y - (meta[offset + 3] & 255), 20);
    }

    private static int decodeToBytes(byte[] out, int outPos, int id, int line) {
        int count = 0;
        byte[] src;
        int pos;
        if (id >= 254) {
            src = byteRows[1 - (id - 254)];
            pos = 0;
        } else {
            src = attrData;
            pos = attrData[slotA + (id << 1)] & 255 | (attrData[slotA + (id << 1) + 1] & 255) << 8;
        }
        int written = 0;
        int lines = src[pos] & 255;
        pos++;
        int index = 0;
        while (index < lines) {
            int size = src[pos] & 255 | (src[pos + 1] & 255) << 8;
            pos += 2;
            if (index != line) {
                pos += size;
                index++;
                continue;
            }
            int k = 0;
            while (k < size) {
                // '{' starts a placeholder: a number from values or a nested string
                if (src[pos] == 123) {
                    int argIdx = src[pos + 2] - 1 & 255;
                    int n;
                    if (src[pos + 1] == 1) {
                        n = formatInt(values[argIdx], 10, 0);
                        for (int m = 0; m < n; m++) {
                            out[outPos++] = (byte) charBufferB[m];
                        }
                    } else {
                        n = decodeToBytes(out, outPos, 257 - src[pos + 1], argIdx);
                        outPos += n;
                    }
                    written += n;
                    pos += 2;
                    k += 2;
                } else {
                    out[outPos++] = (byte) src[pos];
                    written++;
                }
                k++;
                pos++;
            }
            out[outPos] = 0;
            break;
        }
        return written;
    }

    private static int decodeToChars(char[] out, int outPos, int id, int line) {
        int count = 0;
        byte[] src;
        int pos;
        if (id >= 254) {
            src = byteRows[1 - (id - 254)];
            pos = 0;
        } else {
            src = attrData;
            pos = attrData[slotA + (id << 1)] & 255 | (attrData[slotA + (id << 1) + 1] & 255) << 8;
        }
        int written = 0;
        int lines = src[pos] & 255;
        pos++;
        int index = 0;
        while (index < lines) {
            int size = src[pos] & 255 | (src[pos + 1] & 255) << 8;
            pos += 2;
            if (index != line) {
                pos += size;
                index++;
                continue;
            }
            int k = 0;
            while (k < size) {
                // '{' starts a placeholder: a number from values or a nested string
                if (src[pos] == 123) {
                    int argIdx = src[pos + 2] - 1 & 255;
                    int n;
                    if (src[pos + 1] == 1) {
                        n = formatInt(values[argIdx], 10, 0);
                        for (int m = 0; m < n; m++) {
                            out[outPos++] = charBufferB[m];
                        }
                    } else {
                        n = decodeToChars(out, outPos, 257 - src[pos + 1], argIdx);
                        outPos += n;
                    }
                    written += n;
                    pos += 2;
                    k += 2;
                } else {
                    out[outPos++] = (char) (src[pos] & 255);
                    written++;
                }
                k++;
                pos++;
            }
            out[outPos] = 0;
            break;
        }
        return written;
    }

    private static int measureText(int entry, char[] text, int start, int count) {
        byte bias = bufferB[dataLimit + entry * 6 + 3];
        byte[] meta = frameMetadata[bufferB[dataLimit + entry * 6] & 255];
        int total = 0;
        for (; count > 0; count--) {
            int ch;
            if ((ch = text[start] & 255) >= 192 && ch <= 252) {
                ch = spriteLayout[(ch - 192 & 63) << 1] & 255;
            }
            if ((meta[ch] & 255) != 255) {
                total += meta[(meta[ch] & 255) * 6 + 256] + bias;
            } else {
                total += bias + 4;
            }
            start++;
        }
        return total;
    }

    private static void drawText(int x, int y, int entry, char[] text, int start, int count, int frame, int flags) {
        int pad = 0;
        int height = bufferB[dataLimit + entry * 6 + 2] & 255;
        byte gap = bufferB[dataLimit + entry * 6 + 3];
        if ((bufferB[dataLimit + entry * 6 + 5] & 255) == 255) {
            frame = 0;
        }
        Image image = images[bufferB[dataLimit + entry * 6] & 255][frame];
        byte[] meta;
        if ((meta = frameMetadata[bufferB[dataLimit + entry * 6] & 255]) != null) {
            if ((flags & 9) != 0) {
                int textW = measureText(entry, text, start, count);
                if ((flags & 8) != 0) {
                    x -= textW;
                } else {
                    x -= textW >> 1;
                }
            }
            if ((flags & 32) != 0) {
                y -= height;
            }
            if ((flags & 2) != 0) {
                y -= height >> 1;
            }
            int length = meta.length;
            int baseY = y + height;
            int pos = start;
            for (; count > 0; count--) {
                byte tail = 0;
                int ch;
                // accented characters map to a base glyph plus a mark drawn above it
                if ((ch = text[pos] & 255) >= 192 && ch <= 252) {
                    int idx = (ch - 192 & 63) << 1;
                    tail = spriteLayout[idx + 1];
                    ch = spriteLayout[idx] & 255;
                }
                if ((meta[ch] & 255) != 255) {
                    int info = (meta[ch] & 255) * 6 + 256;
                    graphics.setClip(x - meta[info + 4], baseY - meta[info + 5], meta[info], meta[info + 1]);
                    graphics.drawImage(image, x - meta[info + 4] - (meta[info + 2] & 255), baseY - meta[info + 5] - (meta[info + 3] & 255), 20);
                    if (tail > 0) {
                        int tailIdx = length - tail;
                        graphics.setClip(x - meta[info + 4] + (meta[info] - meta[tailIdx]) / 2, baseY - (meta[info + 1] + meta[tailIdx + 1]) - 2, meta[tailIdx], meta[tailIdx + 1]);
                        graphics.drawImage(image, x - meta[info + 4] + (meta[info] - meta[tailIdx]) / 2 - (meta[tailIdx + 2] & 255), baseY - (meta[info + 1] + meta[tailIdx + 1]) - (meta[tailIdx + 3] & 255) - 2, 20);
                    }
                    x += meta[info] + gap;
                } else {
                    x += gap + 4;
                }
                pos++;
            }
        }
    }

    private static int formatInt(int value, int digits, int forced) {
        int written = 0;
        if (value < 0) {
            charBufferB[0] = '-';
            value = -value;
            written = 1;
        }
        int divisor = 1;
        for (int k = digits - 1; k > 0; k--) {
            divisor *= 10;
        }
        for (int k = digits; k > 0; k--) {
            int digit = value / divisor % 10;
            if (k == 1 || forced != 0 || digit != 0) {
                charBufferB[written] = (char) (digit + 48);
                forced = 1;
                written++;
            }
            divisor /= 10;
        }
        return written;
    }

    // Draws a grid of layout elements; the middle row and column repeat to fill the area.
    private static void drawGrid(int x, int y, int entry, int w, int h, int cols, int rows) {
        int[] colW = {
            0, 0, 0
        };
        int[] rowH = {
            0, 0, 0
        };
        x++;
        int start = x;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (r == 0) {
                    colW[c] = getLayoutWidth(x);
                }
                if (c == 0) {
                    rowH[r] = getLayoutHeight(x);
                }
                x += elementSize(x);
            }
        }
        int p = start;
        int dy = entry;
        for (int r = 0; r < rows; r++) {
            int cx = 1;
            if (r == 1) {
                cx = (h - (rowH[0] + rowH[2])) / rowH[1] + 1;
            }
            int q = p;
            for (; cx > 0; cx--) {
                int dx = y;
                p = q;
                for (int c = 0; c < cols; c++) {
                    int cy = 1;
                    if (c == 1) {
                        cy = (w - (colW[0] + colW[2])) / colW[1] + 1;
                    }
                    for (; cy > 0; cy--) {
                        drawElement(p, false, dx, dy, colW[c], rowH[r], 0);
                        dx += colW[c];
                    }
                    if (c == 1) {
                        dx = y + w - colW[2];
                    }
                    p += elementSize(p);
                }
                dy += rowH[r];
            }
            if (r == 1) {
                dy = entry + h - rowH[2];
            }
        }
    }

    private static int getLayoutWidth(int pos) {
        int width = 0;
        switch (bufferA[pos] & 255) {
            case 1:
                width = getMetaByte(bufferA[pos + 2] & 255, bufferA[pos + 3] & 255);
                break;

            case 3:
                width = getFrameWidth(bufferA[pos + 2] & 255);
                break;

            case 4:
            case 10:
                pos++;
                for (int k = 0; k < 3; k++) {
                    width += getLayoutWidth(pos);
                    pos += elementSize(pos);
                }

                break;

            case 5:
                width = bufferA[pos + 2] & 255;
                break;

            case 6:
                width = getFrameWidth(bufferA[pos + 2] & 255) * (bufferA[pos + 3] & 255);
                break;

            case 7:
            case 8:
            case 12:
                width = bufferA[pos + 2] & 255;
                break;

            case 11:
                pos++;
                width += getLayoutWidth(pos);
                break;

            case 2:
            case 9:
            default:
                break;
        }
        return width;
    }

    private static int getLayoutHeight(int pos) {
        int height = 0;
        switch (bufferA[pos] & 255) {
            case 1:
                height = getMetaByteNext(bufferA[pos + 2] & 255, bufferA[pos + 3] & 255);
                break;

            case 3:
                height = getFrameHeight(bufferA[pos + 2] & 255);
                break;

            case 4:
                pos++;
                for (int k = 0; k < 3; k++) {
                    height += getLayoutHeight(pos);
                    for (int m = 0; m < 3; m++) {
                        pos += elementSize(pos);
                    }
                }
                break;

            case 5:
                height = bufferA[pos + 3] & 255;
                break;

            case 6:
                height = getFrameHeight(bufferA[pos + 2] & 255);
                break;

            case 7:
            case 8:
            case 12:
                height = bufferA[pos + 3] & 255;
                break;

            case 10:
                pos++;
                height += getLayoutHeight(pos);
                break;

            case 11: {
                pos++;
                for (int k = 0; k < 3; k++) {
                    height += getLayoutHeight(pos);
                    pos += elementSize(pos);
                }
                break;
            }

            case 2:
            case 9:
            default:
                break;
        }
        return height;
    }

}
