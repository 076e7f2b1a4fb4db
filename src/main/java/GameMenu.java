import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Menu screen state: loads the menu resources in stages and releases them again.
final class GameMenu {

    private static Random random;

    private static StringBuffer textBuffer;

    private static StringBuffer nameBuilder;

    private static char[] charBuffer;

    private static char[] charBufferB;

    private static char[] charCache;

    private static int frameCount;

    private static int frameCounter = 0;

    private static int menuId;

    private static int bufferPos;

    private static int dataPos;

    private static int offsetA;

    private static int animTimer2;

    public static int animTimer;

    private static int dataLimit;

    private static int currentEntry;

    private static int slotA;

    public static int actionCount;

    private static int itemCount;

    private static int cachedKey;

    private static int cursorX;

    private static int scrollStep;

    private static int bankIndex;

    private static int scrollLimit;

    public static int cursor;

    private static int hasScroll;

    private static int lastCommand;

    private static int foundOffset;

    private static int focusIndex;

    public static int colorIndex;

    private static int barOffset;

    private static int lastInput = -1;

    private static byte[] bufferA;

    private static byte[] header = new byte[2];

    private static byte[] bufferB;

    private static byte[] attrData;

    private static boolean flagEnabled;

    public static Graphics graphics;

    private static Image[][] images;

    private static byte[][] frameMetadata;

    private static byte[] bufferD;

    private static byte[][] byteRows;

    private static int[] offsets;

    public static byte[] dataBuffer;

    public static int[] values;

    private static byte[] flagBuffer;

    private static int[][] itemStats;

    private static boolean enabled;

    private static int fallbackMode;

    private static int[] baseCoords = new int[10];

    private static int[] choiceSlots = new int[8];

    private static Graphics backBuffer;

    public static byte balance = 0;

    public static byte boardSize = 0;

    private static String linkUrl;

    public static String[] appNames = new String[]{"f08", "pro", "tet"};

    public static byte[] bitmapData;

    public static String[][] entries;

    private static byte selectedSlot;

    private static byte[] spriteLayout = new byte[]{
        65, 24, 65, 30, 65, 18, 65, 12, 65, 6,
        0, 0, -58, 0, -57, 0,
        69, 24, 69, 30, 69, 18, 69, 6,
        73, 24, 73, 30, 73, 18, 73, 6,
        0, 0, -47, 0,
        79, 24, 79, 30, 79, 18, 79, 12, 79, 6,
        0, 0,
        0, 0,
        85, 24, 85, 30, 85, 18, 85, 6,
        0, 0,
        0, 0, -33, 0,
        97, 24, 97, 30, 97, 18, 97, 12, 97, 6,
        0, 0, -26, 0, -25, 0,
        101, 24, 101, 30, 101, 18, 101, 6, -84, 24, -84, 30, -84, 18, -84, 6, 0, 0, -15, 0,
        111, 24, 111, 30, 111, 18, 111, 12, 111, 6, 0, 0,
        0, 0,
        117, 24, 117, 30, 117, 18, 117, 6, 0, 0,
        0, 0};

    private static boolean blocked;

    private static short[][] entityRecords;

    public static long elapsedTime = 0L;

    public static long activeTeamKey = 0L;

    public static byte[] bankA;

    public static byte[] bankB;

    private static byte[] bankC;

    private static byte[] bankD;

    public static byte[] bankE;

    private static byte[] bankF;

    private static int timeoutMs = 30000;

    private static int posX;

    private static int posY;

    private static int velX;

    private static int velY;

    private static int accum;

    public static int gameFlag;

    public static int cursorIndex;

    public static int cursorOffset;

    public static int bonus;

    private static int activeCount;

    private static int drawMode;

    private static int cursorRow;

    private static int cursorCol;

    public static int menuValue;

    public static int menuResult;

    private static byte menuState;

    private static byte subState;

    private static byte groupA;

    private static byte activeSlot;

    private static byte animFrame;

    private static byte pendingAction;

    private static byte inputDelay;

    private static byte focusRow;

    private static byte blinkPhase;

    private static byte cursorBackup;

    private static byte cursorBackup2;

    private static byte scrollDir;

    private static byte groupK;

    private static byte soundFlag = 0;

    private static byte vibraFlag = 0;

    private static byte lightFlag = 0;

    private static byte dialogType;

    private static byte dialogResult;

    private static byte promptId;

    private static byte promptStep;

    private static long lastTick;

    private static long startTick;

    private static byte repeatCount;

    private static short textWidth;

    private static short[] barRect;

    private static short[] barRectB;

    private static int[] cellCoords;

    private static int[][] indexTable;

    private static short[][] shapeTable;

    private static short[] shapeRow;

    public static byte itemCursor;

    private static byte lastKey;

    private static int[] commandPairs = {101, 0, 116, 0, 144, 0, 139, 0, 145, 0, 23, 0, 123, 0};

    private static int retryCount = 0;

    private static int selection;

    private static long timerStart;

    private static long timerEnd;

    private static int tickCount = 0;

    /**
     * The back buffer matches the 128x20 area that releaseResources clears for menu 2. dataBuffer
     * starts zeroed, and bytes 8-10 later receive the version numbers.
     */
    public GameMenu() {
        random = new Random();
        textBuffer = new StringBuffer(32);
        nameBuilder = new StringBuffer(32);
        backBuffer = Image.createImage(128, 20).getGraphics();
        dataBuffer = new byte[20];
        for (int idx = 0; idx < 20; idx++) {
            dataBuffer[idx] = 0;
        }
        loadMenuRecord(1);
    }

    public static void loadStage(int menuNum, int phase, int pageArg) {
        try {
            // Each call performs one stage of the load, and stages must run in the order 0, 1, 2,
            // 3. Stage 2 reads from bufferB, which stage 0 loads, and stage 3 uses charBuffer and
            // bufferB through openPage. menuId is set only in stage 0.
            switch (phase) {
                case 0: {
                    menuId = menuNum;
                    itemStats = new int[2][25];
                    charBufferB = new char[128];
                    offsets = new int[150];
                    values = new int[256];
                    flagBuffer = new byte[256];
                    byteRows = new byte[2][];
                    byteRows[0] = new byte[1000];
                    byteRows[1] = new byte[640];
                    textBuffer.setLength(0);
                    // The path template is "/menu00.bin". Chars 5 and 6 are the two digits, so
                    // menuId 7 becomes "/menu07.bin". Only ids 0-99 produce digit characters.
                    textBuffer.insert(0, "/menu00.bin");
                    textBuffer.setCharAt(5, (char) ('0' + menuId / 10));
                    textBuffer.setCharAt(6, (char) ('0' + menuId % 10));
                    bufferB = ResourceLoader.loadBytes(textBuffer.toString());
                    break;
                }

                case 1: {
                    // The previous text data and export table are dropped and collected before the
                    // next load, so the old and new copies are never held at the same time.
                    attrData = null;
                    System.gc();
                    textBuffer.setLength(0);
                    textBuffer.insert(0, "/menu00.txb");
                    textBuffer.setCharAt(5, (char) ('0' + menuId / 10));
                    textBuffer.setCharAt(6, (char) ('0' + menuId % 10));
                    attrData = ResourceLoader.loadBytes(textBuffer.toString());
                    // Byte 2 of the text file plus 2 is kept in slotA.
                    slotA = (attrData[2] & 0xff) + 2;
                    // The text file stores its character count as a little-endian 16-bit value in
                    // bytes 6-7. For example, 0x10, 0x02 gives 0x0210 = 528 chars.
                    charBuffer = new char[attrData[6] & 0xff | (attrData[7] & 0xff) << 8];
                    Game.exportData = null;
                    System.gc();
                    Game.exportData = ResourceLoader.loadBytes("/export.fmx");
                    Game.loadCountryData("/country.bin");
                    break;
                }

                case 2: {
                    // Bytes 12-13 of the menu file hold a little-endian offset to the image table,
                    // e.g. 0x34, 0x01 gives 0x0134 = 308. readByte and readCString read onward
                    // from bufferPos.
                    bufferPos = bufferB[12] & 0xff | (bufferB[13] & 0xff) << 8;
                    int count = readByte();
                    images = new Image[count][];
                    frameMetadata = new byte[count][];
                    bufferD = new byte[count];
                    for (int index = 0; index < count; ++index) {
                        int width = -1;
                        int height = -1;
                        readCString(textBuffer);
                        readCString(nameBuilder);
                        // An image entry has a bitmap path and an optional second path. With both
                        // present, frames are cut from the bitmap using the second file. With only
                        // the first, a single plain image is loaded. With neither, images[index]
                        // stays null and width and height stay -1.
                        if (textBuffer.length() > 0) {
                            if (nameBuilder.length() > 0) {
                                byte[] dataA = ResourceLoader.loadBytes(textBuffer.toString());
                                byte[] dataB = ResourceLoader.loadBytes(nameBuilder.toString());
                                int stride = (dataB[4] & 0xff) | (dataB[5] & 0xff) << 8;
                                // The sprite file carries an 8-byte header followed by fixed-size
                                // frames, so a 72-byte file with stride 16 yields (72 - 8) / 16 =
                                // 4 frames. A zero stride throws here and lands in the catch that
                                // sets Game.errorState.
                                int frames = (dataB.length - 8) / stride;
                                images[index] = new Image[frames];
                                for (int frame = 0; frame < frames; ++frame) {
                                    images[index][frame] = Game.createFrameImage(dataA, dataB, dataA.length, frame);
                                }
                                System.gc();
                            } else {
                                images[index] = new Image[1];
                                images[index][0] = ResourceLoader.loadImage(textBuffer.toString());
                            }
                            width = images[index][0].getWidth();
                            height = images[index][0].getHeight();
                        }
                        readCString(textBuffer);
                        if (textBuffer.length() > 0) {
                            int stride;
                            int frames;
                            frameMetadata[index] = ResourceLoader.loadBytes(textBuffer.toString());
                            byte[] typeBuf = bufferD;
                            int slot = index;
                            int hgt = height;
                            int wid = width;
                            byte[] metaData = frameMetadata[index];
                            stride = metaData.length / 4;
                            frames = metaData.length / 6;
                            // Record size is 4 or 6 bytes; when both fit, 4-byte cells must lie inside the image
                            if (stride << 2 == metaData.length && frames * 6 == metaData.length) {
                                boolean valid = true;
                                int k = 0;

                                while (k < metaData.length / 4) {
                                    int cellX = metaData[k << 2] & 0xff;
                                    int cellY = metaData[1 + (k << 2)] & 0xff;
                                    int cellW = metaData[k << 2 | 2] & 0xff;
                                    int cellH = metaData[k << 2 | 3] & 0xff;

                                    if (cellX <= 0 || cellY <= 0 || cellW + cellX > wid || cellH + cellY > hgt) {
                                        valid = false;
                                        break;
                                    }

                                    ++k;
                                }

                                typeBuf[slot] = (byte) (valid ? 4 : 6);
                            } else if (stride << 2 != metaData.length && frames * 6 == metaData.length) {
                                typeBuf[slot] = 6;
                            } else {
                                typeBuf[slot] = 4;
                            }
                        }
                    }
                    System.gc();
                    break;
                }

                case 3: {
                    // The scratch buffer is sized to the distance between two little-endian
                    // offsets in the header (bytes 8-9 minus bytes 6-7). If the second offset is
                    // smaller, the negative size throws and loadStage records the error.
                    bufferA = new byte[(bufferB[8] & 0xff | (bufferB[9] & 0xff) << 8) - (bufferB[6] & 0xff | (bufferB[7] & 0xff) << 8)];
                    switch (menuId) {
                        case 1: {
                            int base = 0;
                            String version;
                            if ((version = ((MIDlet) Game.midlet).getAppProperty("MIDlet-Version")) != null) {
                                int dot1;
                                // The version must have the form "a.b.c". indexOf(46) searches for
                                // '.', and if either dot is missing the substring or parseInt call
                                // throws. That exception is caught below and turns into
                                // Game.errorState = 1 rather than skipping only the version. Each
                                // part is cut to a byte.
                                dataBuffer[8] = (byte) Integer.parseInt(version.substring(0, dot1 = version.indexOf(46, 0)));
                                int dot2;
                                dataBuffer[9] = (byte) Integer.parseInt(version.substring(++dot1, dot2 = version.indexOf(46, dot1)));
                                dataBuffer[10] = (byte) Integer.parseInt(version.substring(++dot2, version.length()));
                            }

                            itemCursor = 0;
                            cellCoords = new int[40];
                            indexTable = new int[5][8];
                            barRect = new short[8];
                            barRectB = new short[8];
                            Game.statusBytes = new byte[11];
                            groupA = 5;
                            activeSlot = 24;
                            animFrame = 23;
                            cursorBackup = Game.defaultCursor;
                            cursorBackup2 = 0;
                            cursorRow = 0;
                            cursorCol = 0;
                            groupK = 9;
                            frameCount = 0;
                            focusRow = -1;
                            bankA = new byte[18];
                            bankC = new byte[18];
                            bankB = new byte[18];
                            bankD = new byte[18];
                            bankE = new byte[24];
                            bankF = new byte[24];
                            char[] pair;
                            // The first decoded char of entry 126 is cached in charCache.
                            decodeToChars(pair = new char[2], 0, 126, 0);
                            (charCache = new char[1])[0] = pair[0];
                            break;
                        }

                        default:
                            break;
                    }

                    int pageIdx = pageArg;
                    // A pageArg of zero or less selects the default page stored at byte 16 of the
                    // menu file.
                    if (pageArg <= 0) {
                        pageIdx = bufferB[16] & 0xff;
                    }

                    openPage(pageIdx, false);
                    animTimer = 5;
                    System.gc();
                }
            }
        } catch (Exception ex) {
            Game.errorState = 1;
        } catch (OutOfMemoryError err) {
            Game.errorState = 1;
        } catch (Error err) {
            Game.errorState = 1;
        }
    }

    public static void releaseResources() {
        // For menu 2 the 128x20 back buffer is cleared and entry 0 is decoded into it once, which
        // is guarded by barOffset still being 0. This happens before the buffers below are
        // dropped, because it still reads bufferB and charBuffer.
        if (bufferB != null) {
            switch (menuId) {
                case 2:
                    if (barOffset == 0) {
                        graphics = backBuffer;
                        graphics.setClip(0, 0, 128, 20);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 128, 20);
                        decodeToChars(charBuffer, 0, 0, 0);
                        // barOffset is the unsigned byte at dataLimit+13 plus the signed byte at
                        // dataLimit+16 of the menu file.
                        barOffset = (bufferB[dataLimit + 12 + 1] & 0xff) + bufferB[dataLimit + 12 + 4];
                    }
                    break;
                default:
                    break;
            }
        }

        if (images != null) {
            // frameMetadata is created with the same length as images in stage 2, so the same
            // index is valid for both arrays here.
            for (int idx = 0; idx < images.length; ++idx) {
                if (images[idx] != null) {
                    for (int j = 0; j < images[idx].length; ++j) {
                        images[idx][j] = null;
                    }
                }

                images[idx] = null;
                frameMetadata[idx] = null;
            }
        }

        // Every per-menu buffer is cleared so that a following loadStage(…, 0, …) starts from
        // nothing. random, the text builders, backBuffer and dataBuffer are kept, since they
        // belong to the object rather than to a single menu.
        images = null;
        frameMetadata = null;
        bufferD = null;
        bufferB = null;
        attrData = null;
        charBuffer = null;
        bufferA = null;
        charBufferB = null;
        offsets = null;
        values = null;
        flagBuffer = null;
        byteRows = null;
        itemStats = null;
        System.gc();
    }

}
