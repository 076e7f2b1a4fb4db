import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

// Menu screen state: loads the menu resources in stages and releases them again.
final class GameMenu {

    private static StringBuffer textBuffer;

    private static StringBuffer nameBuilder;

    private static char[] charBuffer;

    private static char[] scratchChars;

    private static char[] thousandsSeparator;

    private static int tableRow;

    private static int soundOn = 0;

    private static int menuId;

    private static int bufferPos;

    private static int dataPos;

    private static int templateTable;

    private static int elementBlock;

    public static int redrawFrames;

    private static int fontTable;

    private static int pageStart;

    private static int textTable;

    public static int firstListItem;

    private static int endListItem;

    private static int cachedKey;

    private static int lineCount;

    private static int scrollStep;

    private static int bankIndex;

    public static int cursor;

    private static int hasCursor;

    private static int commandPos;

    private static int foundOffset;

    private static int returnPage;

    public static int currentPage;

    private static int barOffset;

    private static byte[] elementData;

    private static byte[] softkeyTexts = new byte[2];

    private static byte[] menuData;

    private static byte[] textData;

    private static boolean itemHighlighted;

    public static Graphics graphics;

    private static Image[][] images;

    private static byte[][] frameMetadata;

    private static byte[] metaStride;

    private static byte[][] byteRows;

    private static int[] lineLengths;

    public static byte[] menuRecord;

    public static int[] values;

    private static byte[] valueFlags;

    private static int[][] stateBanks;

    private static boolean overlayActive;

    private static int[] listState = new int[10];

    private static int[] nodeRect = new int[8];

    private static Graphics backBuffer;

    public static byte moreGamesMode = 0;

    public static byte productCount = 0;

    private static String linkUrl;

    public static String[] appNames = new String[]{"f08", "pro", "tet"};

    public static byte[] productSlots;

    public static String[][] productLinks;

    private static byte selectedSlot;

    private static byte[] accentMap = new byte[]{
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

    private static short[][] fixtureRows;

    public static long messageTime = 0L;

    public static long messageBlinkTime = 0L;

    public static byte[] firstName;

    public static byte[] surname;

    private static byte[] firstNameShown;

    private static byte[] surnameShown;

    public static byte[] nickname;

    private static byte[] nicknameShown;

    private static int attendance = 30000;

    private static int posX;

    private static int posY;

    private static int velX;

    private static int velY;

    private static int cellIndex;

    public static int pageRows;

    public static int cursorIndex;

    public static int cursorOffset;

    public static int listLength;

    private static int cellsPerRow;

    private static int pagedList;

    private static int resultsRow;

    private static int resultsTop;

    private static byte groupA;

    private static byte playerListPage;

    private static byte squadBackPage;

    private static byte focusRow;

    private static byte searchLeague;

    private static byte searchClub;

    private static byte searchPrice;

    private static short[] homeBarRect;

    private static short[] awayBarRect;

    private static int[] cellCoords;

    private static int[][] hookRects;

    public static byte cupRoundShown;

    private static int[] captionTexts = {101, 0, 116, 0, 144, 0, 139, 0, 145, 0, 23, 0, 123, 0};

    private static int topLine;

    public static int swapHighRow;

    private static byte bidFee;

    private static byte itemSlot;

    private static byte cardBackPage;

    private static byte captionHookSeen = 0;

    private static byte blinkHookSeen = 0;

    private static byte flashOn;

    private static byte flashState;

    private static long lastFlashTime;

    private static long lastToggleTime;

    private static short selectedPlayer;

    private static byte historySeason;

    private static int captionStep = 0;

    private static int nextStep;

    private static long frameStart;

    private static byte barHookSeen = 0;

    private static byte fixtureRow;

    private static long blinkFrameTime;

    private static int blinkFrame = 0;

	private static final int MENU_MAIN = 1;

	private static final int MENU_START = 2;

    private static int savedCursor = -1;

    private static int savedOption = 0;

    private static int overlayReturnPage;

    private static byte substitutionMade;

    private static byte reloadPending;

    private static byte offerBackPage;

    private static byte messageCount;

    private static byte searchPosition;

    private static short[][] inboxRows;

    private static short[] openMessage;

    public static int swapLowRow;


    /**
     * The back buffer matches the 128x20 area that releaseResources clears for menu 2. menuRecord
     * starts zeroed, and bytes 8-10 later receive the version numbers.
     */
    public GameMenu() {
        textBuffer = new StringBuffer(32);
        nameBuilder = new StringBuffer(32);
        backBuffer = Image.createImage(128, 20).getGraphics();
        menuRecord = new byte[20];
        for (int idx = 0; idx < 20; idx++) {
            menuRecord[idx] = 0;
        }
        loadMenuRecord(1);
    }

    public static void loadStage(int menuNum, int phase, int pageArg) {
        try {
            // Each call performs one stage of the load, and stages must run in the order 0, 1, 2,
            // 3. Stage 2 reads from menuData, which stage 0 loads, and stage 3 uses charBuffer and
            // menuData through openPage. menuId is set only in stage 0.
            switch (phase) {
                case 0: {
                    menuId = menuNum;
                    stateBanks = new int[2][25];
                    scratchChars = new char[128];
                    lineLengths = new int[150];
                    values = new int[256];
                    valueFlags = new byte[256];
                    byteRows = new byte[2][];
                    byteRows[0] = new byte[1000];
                    byteRows[1] = new byte[640];
                    textBuffer.setLength(0);
                    // The path template is "/menu00.bin". Chars 5 and 6 are the two digits, so
                    // menuId 7 becomes "/menu07.bin". Only ids 0-99 produce digit characters.
                    textBuffer.insert(0, "/menu00.bin");
                    textBuffer.setCharAt(5, (char) ('0' + menuId / 10));
                    textBuffer.setCharAt(6, (char) ('0' + menuId % 10));
                    menuData = ResourceLoader.loadBytes(textBuffer.toString());
                    break;
                }

                case 1: {
                    // The previous text data and export table are dropped and collected before the
                    // next load, so the old and new copies are never held at the same time.
                    textData = null;
                    System.gc();
                    textBuffer.setLength(0);
                    textBuffer.insert(0, "/menu00.txb");
                    textBuffer.setCharAt(5, (char) ('0' + menuId / 10));
                    textBuffer.setCharAt(6, (char) ('0' + menuId % 10));
                    textData = ResourceLoader.loadBytes(textBuffer.toString());
                    // Byte 2 of the text file plus 2 is kept in textTable.
                    textTable = (textData[2] & 0xff) + 2;
                    // The text file stores its character count as a little-endian 16-bit value in
                    // bytes 6-7. For example, 0x10, 0x02 gives 0x0210 = 528 chars.
                    charBuffer = new char[textData[6] & 0xff | (textData[7] & 0xff) << 8];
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
                    bufferPos = menuData[12] & 0xff | (menuData[13] & 0xff) << 8;
                    int count = readByte();
                    images = new Image[count][];
                    frameMetadata = new byte[count][];
                    metaStride = new byte[count];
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
                                byte[] imageData = ResourceLoader.loadBytes(textBuffer.toString());
                                byte[] blockData = ResourceLoader.loadBytes(nameBuilder.toString());
                                int stride = (blockData[4] & 0xff) | (blockData[5] & 0xff) << 8;
                                // The sprite file carries an 8-byte header followed by fixed-size
                                // frames, so a 72-byte file with stride 16 yields (72 - 8) / 16 =
                                // 4 frames. A zero stride throws here and lands in the catch that
                                // sets Game.errorState.
                                int frames = (blockData.length - 8) / stride;
                                images[index] = new Image[frames];
                                for (int frame = 0; frame < frames; ++frame) {
                                    images[index][frame] = Game.loadImageFromBlock(imageData, blockData, imageData.length, frame);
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
                            int fourCount;
                            int sixCount;
                            frameMetadata[index] = ResourceLoader.loadBytes(textBuffer.toString());
                            byte[] metaData = frameMetadata[index];
                            fourCount = metaData.length / 4;
                            sixCount = metaData.length / 6;
                            // Record size is 4 or 6 bytes; when both fit, 4-byte cells must lie inside the image
                            if (fourCount << 2 == metaData.length && sixCount * 6 == metaData.length) {
                                boolean valid = true;
                                int k = 0;

                                while (k < metaData.length / 4) {
                                    int w = metaData[k << 2] & 0xff;
                                    int h = metaData[1 + (k << 2)] & 0xff;
                                    int srcX = metaData[k << 2 | 2] & 0xff;
                                    int srcY = metaData[k << 2 | 3] & 0xff;

                                    if (w <= 0 || h <= 0 || srcX + w > width || srcY + h > height) {
                                        valid = false;
                                        break;
                                    }

                                    ++k;
                                }

                                metaStride[index] = (byte) (valid ? 4 : 6);
                            } else if (fourCount << 2 != metaData.length && sixCount * 6 == metaData.length) {
                                metaStride[index] = 6;
                            } else {
                                metaStride[index] = 4;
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
                    elementData = new byte[(menuData[8] & 0xff | (menuData[9] & 0xff) << 8) - (menuData[6] & 0xff | (menuData[7] & 0xff) << 8)];
                    switch (menuId) {
                        case MENU_MAIN: {
                            String version;
                            if ((version = ((MIDlet) Game.manager).getAppProperty("MIDlet-Version")) != null) {
                                int dot1;
                                // The version has the form "a.b" or "a.b.c"; "a.b" reads as
                                // "a.b.0". indexOf(46) searches for '.'. A version without a dot
                                // makes the substring call throw, and that exception is caught
                                // below and turns into Game.errorState = 1. Each part is cut to a
                                // byte.
                                if (version.indexOf(46, version.indexOf(46, 0) + 1) < 0) version = version + ".0";
                                menuRecord[8] = (byte) Integer.parseInt(version.substring(0, dot1 = version.indexOf(46, 0)));
                                int dot2;
                                menuRecord[9] = (byte) Integer.parseInt(version.substring(++dot1, dot2 = version.indexOf(46, dot1)));
                                menuRecord[10] = (byte) Integer.parseInt(version.substring(++dot2, version.length()));
                            }

                            cupRoundShown = 0;
                            cellCoords = new int[40];
                            hookRects = new int[5][8];
                            homeBarRect = new short[8];
                            awayBarRect = new short[8];
                            Game.searchFilter = new byte[11];
                            groupA = 5;
                            playerListPage = 24;
                            squadBackPage = 23;
                            searchLeague = Game.userLeague;
                            searchClub = 0;
                            resultsRow = 0;
                            resultsTop = 0;
                            searchPrice = 9;
                            tableRow = 0;
                            focusRow = -1;
                            firstName = new byte[18];
                            firstNameShown = new byte[18];
                            surname = new byte[18];
                            surnameShown = new byte[18];
                            nickname = new byte[24];
                            nicknameShown = new byte[24];
                            char[] pair;
                            // The first char of text 126 is kept in thousandsSeparator, the
                            // separator formatNumber puts between groups of three digits.
                            decodeToChars(pair = new char[2], 0, 126, 0);
                            (thousandsSeparator = new char[1])[0] = pair[0];
                            break;
                        }

                        default:
                            break;
                    }

                    int pageIdx = pageArg;
                    // A pageArg of zero or less selects the default page stored at byte 16 of the
                    // menu file.
                    if (pageArg <= 0) {
                        pageIdx = menuData[16] & 0xff;
                    }

                    openPage(pageIdx, false);
                    redrawFrames = 5;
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
        // dropped, because it still reads menuData and charBuffer.
        if (menuData != null) {
            switch (menuId) {
                case MENU_START:
                    if (barOffset == 0) {
                        graphics = backBuffer;
                        graphics.setClip(0, 0, 128, 20);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 128, 20);
                        decodeToChars(charBuffer, 0, 0, 0);
                        // barOffset is the unsigned byte at fontTable+13 plus the signed byte at
                        // fontTable+16 of the menu file.
                        barOffset = (menuData[fontTable + 12 + 1] & 0xff) + menuData[fontTable + 12 + 4];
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
        // nothing. The text builders, backBuffer and menuRecord are kept, since they
        // belong to the object rather than to a single menu.
        images = null;
        frameMetadata = null;
        metaStride = null;
        menuData = null;
        textData = null;
        charBuffer = null;
        elementData = null;
        scratchChars = null;
        lineLengths = null;
        values = null;
        valueFlags = null;
        byteRows = null;
        stateBanks = null;
        System.gc();
    }

    public static void processInput(int input) {
        boolean matchPage;
        // Bit 16 also raises bit 64, so a record bound to slot 6 fires for either key.
        if ((input & 16) != 0) {
            input |= 64;
        }
        int keys = input;
        // At most nine deferred commands per call; a tenth type-10 record that matches would
        // overrun this array.
        int[] pending = { -1, -1, -1, -1, -1, -1, -1, -1, -1 };
        int pendingCount = 0;
        block: {
            // Records run only when no overlay is active (overlayActive is false) or the current
            // page equals stateBanks[0][5]; otherwise the per-frame updates below still run.
            if (!overlayActive || currentPage == stateBanks[0][5]) {
                if (commandPos > 0) {
                    dataPos = commandPos;
                    int jump = 0;
                    int jumpArg = 0;
                    int targetPage = -1;
                    int handled = 0;
                    // header word: the low bits hold the scroll deltas, the top byte the page handler id
                    int word = (menuData[dataPos] & 255) | ((menuData[dataPos + 1] & 255) << 8) | ((menuData[dataPos + 2] & 255) << 16) | ((menuData[dataPos + 3] & 255) << 24);
                    dataPos += 4;
                    int opcode = word >>> 24;
                    // The first byte is a budget, not a record count. Each record costs 2, a
                    // conditional record 2 more, and types 7 to 9 one more, so the budget must
                    // match the record sizes exactly or reading drifts.
                    for (int remaining = readAltByte(); remaining > 0; remaining -= 2) {
                        int code = readAltByte();
                        int arg = readAltByte();
                        int operand = 0;
                        // Bit 7 makes the record conditional: when values[target] is 0, the
                        // alternate operand replaces arg.
                        if ((code & 128) != 0) {
                            int target = readAltByte();
                            operand = readAltByte();
                            remaining -= 2;
                            if (values[target] == 0) {
                                arg = operand;
                            }
                        }
                        // The low nibble is the action. Bits 4 to 6 pick the key bit that must be
                        // held, e.g. code 0x24 is action 4 on key bit 4.
                        int type = code & 15;
                        int keyBit = (code >> 4) & 7;
                        // Types 7, 8 and 9 carry an extra byte holding the menuRecord index to
                        // write.
                        if (type == 7 || type == 9 || type == 8) {
                            operand = readAltByte();
                            remaining--;
                        }
                        if ((keys & (1 << keyBit)) != 0) {
                            switch (type) {
                                // Falls through into case 1 on purpose, so the registers are saved
                                // before the current page is remembered and the target page opens.
                                case 0:
                                    syncPageVariables(true);
                                // Remembers this page in returnPage, so a later type 2 or 3 record
                                // can return to it.
                                case 1:
                                  returnPage = currentPage;
                                    targetPage = arg;
                                  break;
                                // Falls through into case 3: save the registers, then return to
                                // the page remembered by a type 0 or 1 record.
                                case 2:
                                    syncPageVariables(true);
                                case 3:
                                    targetPage = returnPage;
                                    break;
                                // Steps a counter up. The low six bits of valueFlags give its
                                // range and bit 7 chooses wrap over clamp. With range 5, value 4
                                // becomes 0 when wrapping, else stays 4.
                                case 4:
                                    values[arg] = values[arg] + 1;
                                    if (values[arg] >= (valueFlags[arg] & 63)) {
                                        if ((valueFlags[arg] & 128) == 0) {
                                            values[arg] = (valueFlags[arg] & 63) - 1;
                                        } else {
                                            values[arg] = values[arg] - (valueFlags[arg] & 63);
                                        }
                                    }
                                    redrawFrames = 1;
                                    composeLine(currentPage, 0);
                                    break;
                                // Steps a counter down. With range 5, value 0 becomes 4 when
                                // wrapping, else stays 0.
                                case 5:
                                    values[arg] = values[arg] - 1;
                                    if (values[arg] < 0) {
                                        if ((valueFlags[arg] & 128) == 0) {
                                            values[arg] = 0;
                                        } else {
                                            values[arg] = (valueFlags[arg] & 63) - 1;
                                        }
                                    }
                                    redrawFrames = 1;
                                    composeLine(currentPage, 0);
                                    break;
                                // Only recorded here. The jump runs after all records, and it
                                // skips the scroll handling for this call.
                                case 6:
                                    jump = 1;
                                    jumpArg = arg;
                                  syncPageVariables(true);
                                  break;
                                case 7:
                                case 8:
                                case 9:
                                  menuRecord[operand] = (byte) arg;
                                  break;
                                // Deferred so the page handlers run only after every record has
                                // been read.
                                case 10:
                                    pending[pendingCount++] = arg;
                                    break;
                            }
                            // Marks this key as consumed, so the cursor scrolling below ignores
                            // it.
                            handled |= 1 << keyBit;
                        }
                    }
                    if (pendingCount > 0) {
                        int current = currentPage;
                        // Each command gets the page that was current before any of them ran, even
                        // if one of them changes it.
                        for (int k = 0; k < pendingCount; k++) {
                            handleCommand(menuId, current, keys, pending[k]);
                        }
                    }
                    // 255 in the top byte means the page has no handler.
                    if (opcode != 255) {
                        int id = menuId;
                        int current = currentPage;
                        int bits = keys;
                      // handlers that leave with "break page" skip the slot stepping below
                      page:
                      switch (id) {
                          case MENU_MAIN:
                              switch (opcode) {
                                  case 28:
                                      if ((bits & 1) != 0) {
                                          // Steps down and wraps to the last group, e.g. with 4
                                          // groups, 0 becomes 3. The modulo then keeps the value
                                          // inside 0..Game.leagueCount-1.
                                          Game.selectedGroup = (byte) (Game.selectedGroup - 1);
                                          if (Game.selectedGroup < 0) {
                                              Game.selectedGroup = (byte) (Game.leagueCount - 1);
                                          }
                                          squadBackPage = 23;
                                          Game.selectedGroup = (byte) ((Game.selectedGroup & 255) % Game.leagueCount);
                                          tableRow = 0;
                                          preparePage(id, current);
                                          redrawFrames = 1;
                                          break page;
                                      }
                                      if ((bits & 2) != 0) {
                                          // The mask and modulo wrap the last group back to 0,
                                          // e.g. 3+1 becomes 0 with 4 groups.
                                          Game.selectedGroup = (byte) ((Game.selectedGroup + 1) & 255);
                                          Game.selectedGroup = (byte) ((Game.selectedGroup & 255) % Game.leagueCount);
                                          tableRow = 0;
                                          preparePage(id, current);
                                      }
                                      break page;
                                  case 29:
                                      // Changing group resets the member to 0, because the new
                                      // group may have fewer members.
                                      if ((bits & 1) != 0) {
                                          Game.selectedMember = 0;
                                          Game.selectedGroup = (byte) (Game.selectedGroup - 1);
                                          if (Game.selectedGroup < 0) {
                                              Game.selectedGroup = (byte) (Game.leagueCount - 1);
                                          }
                                          Game.selectedGroup = (byte) ((Game.selectedGroup & 255) % Game.leagueCount);
                                          composeLine(current, 0);
                                          break page;
                                      }
                                      if ((bits & 2) != 0) {
                                          Game.selectedMember = 0;
                                          Game.selectedGroup = (byte) (Game.selectedGroup + 1);
                                          Game.selectedGroup = (byte) ((Game.selectedGroup & 255) % Game.leagueCount);
                                          composeLine(current, 0);
                                      }
                                      break page;
                                  case 30:
                                      if ((bits & 1) != 0) {
                                          // Byte 16 of a Game.teamData row is that group's member
                                          // count. A count of 0 would make the modulo below throw.
                                          short count = Game.teamData[Game.selectedGroup][16];
                                          Game.selectedMember = (byte) (Game.selectedMember - 1);
                                          if (Game.selectedMember < 0) {
                                              Game.selectedMember = (byte) (count - 1);
                                          }
                                          Game.selectedMember = (byte) ((Game.selectedMember & 255) % count);
                                          composeLine(current, 0);
                                          break page;
                                      }
                                      if ((bits & 2) != 0) {
                                          short count = Game.teamData[Game.selectedGroup][16];
                                          Game.selectedMember = (byte) (Game.selectedMember + 1);
                                          Game.selectedMember = (byte) ((Game.selectedMember & 255) % count);
                                          composeLine(current, 0);
                                      }
                                      break page;
                                  // This selector has one extra position, equal to
                                  // Game.leagueCount, beyond the real groups. It counts
                                  // 0..Game.leagueCount inclusive.
                                  case 31:
                                      if ((bits & 1) != 0) {
                                          Game.selectedGroup = (byte) (Game.selectedGroup - 1);
                                          if (Game.selectedGroup < 0) {
                                              Game.selectedGroup = Game.leagueCount;
                                          }
                                          Game.selectedMember = 0;
                                          composeLine(current, 0);
                                          break page;
                                      }
                                      if ((bits & 2) != 0) {
                                          Game.selectedGroup = (byte) ((Game.selectedGroup + 1) & 255);
                                          Game.selectedGroup = (byte) ((Game.selectedGroup & 255) % (Game.leagueCount + 1));
                                          // When the player's own member is 0 in the chosen group,
                                          // start at member 1 so the player is not the default
                                          // choice.
                                          if (Game.userLeague == Game.selectedGroup && Game.userClub == 0) {
                                              Game.selectedMember = 1;
                                          } else {
                                              Game.selectedMember = 0;
                                          }
                                          composeLine(current, 0);
                                      }
                                      break page;
                                  // On the extra position there are no members, so the keys do
                                  // nothing.
                                  case 32:
                                      if (Game.selectedGroup != Game.leagueCount) {
                                          if ((bits & 1) != 0) {
                                              short count = Game.teamData[Game.selectedGroup][16];
                                              Game.selectedMember = (byte) (Game.selectedMember - 1);
                                              // Skips the player's own member while stepping down.
                                              if (Game.userLeague == Game.selectedGroup && Game.userClub == Game.selectedMember) {
                                                  Game.selectedMember = (byte) (Game.selectedMember - 1);
                                              }
                                              if (Game.selectedMember < 0) {
                                                  Game.selectedMember = (byte) count;
                                              }
                                              composeLine(current, 0);
                                          } else if ((bits & 2) != 0) {
                                              short count = Game.teamData[Game.selectedGroup][16];
                                              Game.selectedMember = (byte) (Game.selectedMember + 1);
                                              // Counts members 0..count inclusive, one more than
                                              // the group holds.
                                              Game.selectedMember = (byte) ((Game.selectedMember & 255) % (count + 1));
                                              if (Game.userLeague == Game.selectedGroup && Game.userClub == Game.selectedMember) {
                                                  Game.selectedMember = (byte) (Game.selectedMember + 1);
                                              }
                                              composeLine(current, 0);
                                          }
                                      }
                                      break page;
                                  case 34:
                                      // Acts only when slot 0 is selected.
                                      if ((bits & 1) != 0 && listState[0] == 0) {
                                          // Mode 1, or a session state that rules out choosing
                                          // someone else, or picking oneself, all build the
                                          // selection from the player's own position and open page
                                          // 11. Only a different member opens page 10.
                                          if (Game.gamePhase == 1) {
                                              // Saves the page this was launched from before the
                                              // next page opens.
                                              cardBackPage = (byte) currentPage;
                                              selectedPlayer = Game.getPlayerIndex(Game.userLeague, Game.userClub, cursorIndex);
                                              Game.playerRecord = Game.decodePlayer(selectedPlayer, Game.playerRecord);
                                              openPage(11, false);
                                          } else if ((Game.quickMatch != 1 || Game.gamePhase == 1) && (Game.selectedGroup != Game.userLeague || Game.selectedMember != Game.userClub)) {
                                              cardBackPage = (byte) currentPage;
                                              selectedPlayer = Game.getPlayerIndex(Game.selectedGroup, Game.selectedMember, cursorIndex);
                                              Game.playerRecord = Game.decodePlayer(selectedPlayer, Game.playerRecord);
                                              openPage(10, false);
                                          } else {
                                              cardBackPage = (byte) currentPage;
                                              selectedPlayer = Game.getPlayerIndex(Game.userLeague, Game.userClub, cursorIndex);
                                              Game.playerRecord = Game.decodePlayer(selectedPlayer, Game.playerRecord);
                                              openPage(11, false);
                                          }
                                      }
                                      break page;
                                  case 39:
                                      // values[253] and values[254] are the up and down arrows.
                                      // historySeason stays in 0..min(Game.seasonIndex, 4).
                                      if ((bits & 4) != 0) {
                                          historySeason = (byte) (historySeason - 1);
                                          values[253] = 1;
                                          if (historySeason <= 0) {
                                              values[253] = 0;
                                              historySeason = 0;
                                          }
                                          if (Game.seasonIndex > 0) {
                                              values[254] = 1;
                                          }
                                          composeLine(current, 0);
                                          break page;
                                      }
                                      if ((bits & 8) != 0) {
                                          historySeason = (byte) (historySeason + 1);
                                          values[254] = 1;
                                          if (historySeason >= Game.seasonIndex) {
                                              values[254] = 0;
                                              historySeason = Game.seasonIndex;
                                          } else if (historySeason >= 4) {
                                              values[254] = 0;
                                              historySeason = 4;
                                          }
                                          if (Game.seasonIndex > 0) {
                                              values[253] = 1;
                                          }
                                          composeLine(current, 0);
                                      }
                                      break page;
                                  // values[50] and values[51] are two digits 0..9 that must
                                  // differ. The loop steps past the other digit, e.g. 3 going up
                                  // while the other is 4 gives 5.
                                  case 51:
                                      if ((bits & 1) != 0) {
                                          do {
                                              values[50] = values[50] - 1;
                                              if (values[50] < 0) {
                                                  values[50] = 9;
                                              }
                                              values[50] = values[50] % 10;
                                          }
                                          while (values[50] == values[51]);
                                          break page;
                                      }
                                      if ((bits & 2) != 0) {
                                          do {
                                              values[50] = values[50] + 1;
                                              values[50] = values[50] % 10;
                                          }
                                          while (values[50] == values[51]);
                                      }
                                      break page;
                                  case 52:
                                      if ((bits & 1) != 0) {
                                          do {
                                              values[51] = values[51] - 1;
                                              if (values[51] < 0) {
                                                  values[51] = 9;
                                              }
                                              values[51] = values[51] % 10;
                                          }
                                          while (values[50] == values[51]);
                                          break page;
                                      }
                                      if ((bits & 2) != 0) {
                                          do {
                                              values[51] = values[51] + 1;
                                              values[51] = values[51] % 10;
                                          }
                                          while (values[50] == values[51]);
                                      }
                                      break page;
                                  // Reads values[241] after this press's records have already run,
                                  // so 0 here means the new setting is on.
                                  case 55:
                                      if ((bits & 3) != 0) {
                                          if (values[241] == 0) {
                                              Game.setSoundEnabled(true);
                                              Game.queueSound(0);
                                          } else {
                                              Game.setSoundEnabled(false);
                                              Game.stopPlayback();
                                          }
                                      }
                                      break page;
                                  // Same rule as sound: values[242] is 0 when vibration is being
                                  // switched on, and the phone vibrates once as a confirmation.
                                  case 56:
                                      if ((bits & 3) != 0) {
                                          if (values[242] == 0) {
                                              Game.vibrationEnabled = true;
                                              Game.vibrate();
                                          } else {
                                              Game.vibrationEnabled = false;
                                          }
                                      }
                                      break page;
                                  case 63:
                                  case 64:
                                      break;
                                  case 65:
                                      // Page 60 is excluded from this extra cursor step.
                                      if (current != 60) {
                                          cursor++;
                                      }
                                      break;
                                  // The item cursor runs 0..Game.cupRound inclusive. Page 18
                                  // reopens only when the value actually changed, to avoid a
                                  // redraw when Game.cupRound is 0.
                                  case 66:
                                      byte prevItemCursor = cupRoundShown;
                                      if ((bits & 1) != 0) {
                                          cupRoundShown = (byte) (cupRoundShown - 1);
                                          if (cupRoundShown < 0) {
                                              cupRoundShown = Game.cupRound;
                                          }
                                          if (prevItemCursor != cupRoundShown) {
                                              openPage(18, false);
                                          }
                                          break page;
                                      }
                                      if ((bits & 2) != 0) {
                                          cupRoundShown = (byte) ((cupRoundShown + 1) & 255);
                                          cupRoundShown = (byte) ((cupRoundShown & 255) % (Game.cupRound + 1));
                                          if (prevItemCursor != cupRoundShown) {
                                              openPage(18, false);
                                          }
                                      }
                                      break page;
                                  // Changing the first pick's group resets its member.
                                  // updateFirstPick gets true for group changes and for stepping
                                  // up; only stepping the member down passes false.
                                  case 72:
                                      if ((bits & 1) != 0) {
                                          Game.firstMember = 0;
                                          Game.firstGroup = (byte) (Game.firstGroup - 1);
                                          if (Game.firstGroup < 0) {
                                              Game.firstGroup = (byte) (Game.totalGroups - 1);
                                          }
                                          Game.updateFirstPick(true);
                                          composeLine(current, 0);
                                          break page;
                                      }
                                      if ((bits & 2) != 0) {
                                          Game.firstMember = 0;
                                          Game.firstGroup = (byte) (Game.firstGroup + 1);
                                          // Unlike the selected group, no &255 mask is used here;
                                          // a value of 127 plus 1 would turn negative before the
                                          // modulo.
                                          Game.firstGroup = (byte) (Game.firstGroup % Game.totalGroups);
                                          Game.updateFirstPick(true);
                                          composeLine(current, 0);
                                      }
                                      break page;
                                  case 73:
                                      if ((bits & 1) != 0) {
                                          short count = Game.teamData[Game.firstGroup][16];
                                          Game.firstMember = (byte) (Game.firstMember - 1);
                                          if (Game.firstMember < 0) {
                                              Game.firstMember = (byte) (count - 1);
                                          }
                                          Game.firstMember = (byte) ((Game.firstMember & 255) % count);
                                          Game.updateFirstPick(false);
                                          composeLine(current, 0);
                                          break page;
                                      }
                                      if ((bits & 2) != 0) {
                                          short count = Game.teamData[Game.firstGroup][16];
                                          Game.firstMember = (byte) (Game.firstMember + 1);
                                          Game.firstMember = (byte) (Game.firstMember % count);
                                          Game.updateFirstPick(true);
                                          composeLine(current, 0);
                                      }
                                      break page;
                                  case 74:
                                      if ((bits & 1) != 0) {
                                          // Mirrors the first-pick handlers for the second pick.
                                          Game.secondMember = 0;
                                          Game.secondGroup = (byte) (Game.secondGroup - 1);
                                          if (Game.secondGroup < 0) {
                                              Game.secondGroup = (byte) (Game.totalGroups - 1);
                                          }
                                          Game.updateSecondPick(true);
                                          composeLine(current, 0);
                                          break page;
                                      }
                                      if ((bits & 2) != 0) {
                                          Game.secondMember = 0;
                                          Game.secondGroup = (byte) (Game.secondGroup + 1);
                                          Game.secondGroup = (byte) (Game.secondGroup % Game.totalGroups);
                                          Game.updateSecondPick(true);
                                          composeLine(current, 0);
                                      }
                                      break page;
                                  case 75:
                                      if ((bits & 1) != 0) {
                                          short count = Game.teamData[Game.secondGroup][16];
                                          Game.secondMember = (byte) (Game.secondMember - 1);
                                          if (Game.secondMember < 0) {
                                              Game.secondMember = (byte) (count - 1);
                                          }
                                          Game.secondMember = (byte) ((Game.secondMember & 255) % count);
                                          Game.updateSecondPick(false);
                                          composeLine(current, 0);
                                          break page;
                                      }
                                      if ((bits & 2) != 0) {
                                          short count = Game.teamData[Game.secondGroup][16];
                                          Game.secondMember = (byte) (Game.secondMember + 1);
                                          Game.secondMember = (byte) (Game.secondMember % count);
                                          Game.updateSecondPick(true);
                                          composeLine(current, 0);
                                      }
                                      break page;
                                  default:
                                      break page;
                              }
                              // Reached only by ids 63, 64 and 65. It steps across at most three
                              // slots in productSlots, where a negative entry marks an unused slot.
                              redrawFrames = 1;
                              if ((bits & 1) != 0) {
                                  selectedSlot = (byte) (selectedSlot - 1);
                                  // Wrapping down starts at slot 2 and walks back past unused
                                  // slots. Slot 0 must be non-negative or this walks off the
                                  // array.
                                  if (selectedSlot < 0) {
                                      selectedSlot = 2;
                                      while (productSlots[selectedSlot] < 0) {
                                          selectedSlot = (byte) (selectedSlot - 1);
                                      }
                                  }
                                  // Clears the key so the cursor scrolling below does not apply it
                                  // again.
                                  bits &= -2;
                              }
                              if ((bits & 2) != 0) {
                                  selectedSlot = (byte) (selectedSlot + 1);
                                  // Wrapping up lands on slot 0 at the first unused slot or after
                                  // slot 2.
                                  if (selectedSlot >= 3 || productSlots[selectedSlot] < 0) {
                                      selectedSlot = 0;
                                  }
                                  bits &= -3;
                              }
                              // The slot's value indexes productLinks. Column 0 or 1 gives the link
                              // for ids 63 and 64.
                              values[241] = productSlots[selectedSlot];
                              if (opcode == 63) {
                                  linkUrl = productLinks[values[241]][0];
                              } else if (opcode == 64) {
                                  linkUrl = productLinks[values[241]][1];
                              } else {
                                  linkUrl = null;
                              }
                              if (linkUrl != null) {
                                  // values[242] tells the page whether the current entry has a
                                  // link.
                                  values[242] = 1;
                                  break;
                              } else {
                                  values[242] = 0;
                                  break;
                              }
                          default:
                              break;
                      }
                      // Passes on the keys the slot stepping consumed.
                      keys = bits;
                    }
                    // Removes keys already handled by records, so one press does not both run a
                    // record and move the cursor.
                    keys &= ~handled;
                    // A page switch queued by type 0 to 3 records happens only after every record
                    // and handler has run.
                    if (targetPage >= 0) {
                        openPage(targetPage, false);
                    }
                    if (jump != 0) {
                      switch (menuId) {
                          case MENU_MAIN:
                              switch (jumpArg) {
                                  case 1:
                                      Game.setScreenState(6);
                                      break;
                                  case 2:
                                      try {
                                          // The short sleeps and yields around the request give
                                          // the platform time to act before the app exits.
                                          Thread.sleep(2L);
                                          Thread.yield();
                                          ((MIDlet) Game.manager).platformRequest(linkUrl);
                                          Thread.sleep(2L);
                                          Thread.yield();
                                      } catch (Exception e) {
                                      }
                                      ((MIDlet) Game.manager).notifyDestroyed();
                                      break;
                                  default:
                                      break;
                              }
                              break;
                          case MENU_START:
                              switch (jumpArg) {
                                  case 0:
                                      // A stored 0 means on, for both sound (menuRecord[1]) and
                                      // vibration (menuRecord[2]).
                                      if (menuRecord[1] == 0) {
                                          Game.setSoundEnabled(true);
                                          soundOn = 1;
                                      } else {
                                          Game.setSoundEnabled(false);
                                          soundOn = 0;
                                      }
                                      if (menuRecord[2] == 0) {
                                          Game.vibrationEnabled = true;
                                      } else {
                                          Game.vibrationEnabled = false;
                                      }
                                      Game.setSubState(1);
                                      // Saved after the mode change, so the new sound and
                                      // vibration state persists.
                                      saveMenuRecord();
                                      break;
                                  default:
                                      break;
                              }
                              break;
                          default:
                              break;
                      }
                      // A jump ends input handling for this call, skipping the scrolling and the
                      // arrow updates.
                      break block;
                    }
                    int oldCursor = cursor;
                    if (hasCursor != 0) {
                        // each direction key adds a signed 6-bit delta taken from the header word
                        if ((keys & 1) != 0) {
                            cursor += (word << 14) >> 26;
                        }
                        if ((keys & 2) != 0) {
                            cursor += (word << 8) >> 26;
                        }
                        if ((keys & 4) != 0) {
                            cursor += word << 26 >> 26;
                        }
                        if ((keys & 8) != 0) {
                            cursor += (word << 20) >> 26;
                        }
                        // processKey can set blocked to stop the list from scrolling to follow the
                        // cursor.
                        blocked = false;
                        cursor =
                                processKey(menuId, currentPage, oldCursor, cursor, keys);
                        // For list items (cursor from firstListItem up to endListItem), the table
                        // at menuData offset listState[9] holds one 16-bit little-endian position
                        // per row. listState[5] is the first visible row, [6] its position, [7]
                        // the last row index and [8] the view height.
                        if (!blocked && listState[7] > 0 && cursor >= firstListItem
                                && cursor < endListItem) {
                            int rowPos =
                                    (menuData[listState[9] + ((cursor - firstListItem) << 1)] & 255)
                                    | ((menuData[listState[9]
                                                + ((cursor - firstListItem) << 1)
                                                + 1] & 255) << 8);
                            // Scrolls up one row at a time until the cursor's row position is no
                            // longer above the top.
                            while (rowPos < listState[6]
                                    && listState[5] > 0) {
                                listState[5] =
                                    listState[5] - 1;
                                listState[6] =
                                    (menuData[listState[9] + (listState[5] << 1)]
                                    & 255)
                                        | ((menuData[listState[9]
                                                    + (listState[5] << 1)
                                                    + 1] & 255) << 8);
                            }
                            // Scrolls down until the cursor's row fits in the view, without
                            // passing row listState[7].
                            while (rowPos > listState[6] + listState[8]
                                    && listState[5] < listState[7]) {
                                listState[5] =
                                    listState[5] + 1;
                                listState[6] =
                                    (menuData[listState[9] + (listState[5] << 1)]
                                    & 255)
                                        | ((menuData[listState[9]
                                                    + (listState[5] << 1)
                                                    + 1] & 255) << 8);
                            }
                        }
                    }
                }
                // A negative listState[7] marks free scrolling: topLine is the offset,
                // scrollStep the step size and lineCount the total length.
                if (listState[7] < 0) {
                    if ((keys & 4) != 0) {
                        topLine = topLine - scrollStep;
                        if (topLine < 0) {
                            topLine = 0;
                        }
                    }
                    // Steps down only while a full step still fits before lineCount.
                    if ((keys & 8) != 0 && topLine + scrollStep < lineCount) {
                        topLine += scrollStep;
                    }
                    // Page 17 leaves its arrows alone. Elsewhere the arrows show whether more
                    // content lies above or below.
                    if ((keys & 12) != 0 && currentPage != 17) {
                        if (scrollStep != 0 && topLine > 0) {
                            values[253] = 1;
                        } else {
                            values[253] = 0;
                        }
                        if (scrollStep == 0 || topLine + scrollStep >= lineCount) {
                            values[254] = 0;
                        } else {
                            values[254] = 1;
                        }
                    }
                }
                updateList(keys, 1, 0);
                // values[251] and values[252] say whether the slot can still move back or forward.
                // A listState[2] of -1 means no forward limit.
                if (listState[0] == 0) {
                    values[251] = 0;
                } else {
                    values[251] = 1;
                }
                if (listState[0] == listState[2] || listState[2] == -1) {
                    values[252] = 0;
                } else {
                    values[252] = 1;
                }
                // The second slot axis moves only while slot 0 is selected and the page has no
                // cursor scrolling.
                if (listState[0] == 0 && hasCursor == 0) {
                    updateList(keys, 4, 5);
                }
                // Only pages 10, 11, 16 and 25 take their arrows from the list window.
                if (currentPage != 11 && currentPage != 10 && currentPage != 25
                        && currentPage != 16) {
                } else {
                    if (listState[5] == 0) {
                        values[253] = 0;
                    } else {
                        values[253] = 1;
                    }
                    if (listState[5] == listState[7] || listState[7] == -1) {
                        values[254] = 0;
                    } else {
                        values[254] = 1;
                    }
                }
            }
        }
        if (input != 0) {
            redrawFrames = 1;
        }
        // The page is captured before the pending event can move to state 38, so the page 5 work
        // below uses the old page.
        int current = currentPage;
        if (Game.eventPending) {
            Game.eventPending = false;
            if (currentPage == 26) {
                enterOverlay(38);
            }
        }
        long now = System.currentTimeMillis();
        Game.recordCheatKey(Game.keyPressedCode);
        Game.advanceFrame(now);
        Game.keyPressedCode = 0;
        TextEditor.poll();
        if (current == 5) {
            // Toggles the flash once per second.
            if (now - lastToggleTime > 1000) {
                lastToggleTime = now;
                flashState ^= 1;
                redrawFrames = 1;
            }
            values[16] = cursor;
            // cellCoords holds x,y pairs, one per cursor position.
            int targetX = cellCoords[cursor << 1];
            int targetY = cellCoords[(cursor << 1) + 1];
            if (posX != targetX) {
                int oldX = posX;
                // Moves nine units per frame in the velocity's direction and snaps to the target
                // instead of overshooting it.
                posX += velX * 9;
                if ((oldX < targetX && posX > targetX)
                        || (oldX > targetX && posX < targetX)) {
                    posX = targetX;
                }
                redrawFrames = 1;
            }
            if (posY != targetY) {
                int oldY = posY;
                posY += velY * 9;
                if ((oldY < targetY && posY > targetY)
                        || (oldY > targetY && posY < targetY)) {
                    posY = targetY;
                }
                redrawFrames = 1;
            }
            // Positions outside 0..128 wrap to the opposite edge.
            if (posX < 0) {
                posX = 128;
            }
            if (posX > 128) {
                posX = 0;
            }
            if (posY < 0) {
                posY = 128;
            }
            if (posY > 128) {
                posY = 0;
            }
            // With the cursor on 0 and nothing to resume, the caption shows entry 14 instead.
            if (cursor != 0 || Game.matchPending) {
                values[18] = cursor;
            } else {
                values[18] = 14;
            }
        }
        // A one-shot request. Within 10 seconds of messageTime it toggles values[239] once per
        // second; after that it clears it.
        if (blinkHookSeen == 1) {
            blinkHookSeen = 0;
            if (now - messageTime < 10000) {
                if (now - messageBlinkTime > 1000) {
                    messageBlinkTime = now;
                    values[239] = values[239] ^ 1;
                    redrawFrames = 1;
                }
            } else {
                values[239] = 0;
                redrawFrames = 1;
            }
        }
        if (currentPage == 26) {
            matchPage = true;
        } else if (currentPage == 35) {
            matchPage = true;
        } else if (currentPage == 27) {
            matchPage = true;
        } else if (currentPage == 25) {
            matchPage = true;
        } else if (currentPage == 33) {
            matchPage = true;
        } else if (currentPage == 28) {
            matchPage = true;
        } else if (currentPage == 34) {
            matchPage = true;
        } else {
            matchPage = false;
        }
        if (matchPage) {
            if (Game.overlayMode == 0) {
                if (Game.blinkPhase == 0) {
                    softkeyTexts[1] = 0;
                } else {
                    softkeyTexts[1] = -71;
                }
            }
            // Page 26 forces the flash on and sets theme-dependent colours. Other listed pages
            // blink every 750 ms.
            if (currentPage == 26) {
                flashOn = 1;
                lastFlashTime = now;
                values[6] = Game.theme == 0 ? 2 : 3;
                values[7] = Game.theme == 0 ? 2708765 : 5259296;
                redrawFrames = 1;
            } else if (now - lastFlashTime > 750) {
                lastFlashTime = now;
                flashOn ^= 1;
                redrawFrames = 1;
            }
        }
        // Cycles steps 0 to 5, advancing every 3 seconds. Game.gamePhase 2 holds step 0, and a
        // non-zero Game.quickMatch sets step 6.
        if (captionHookSeen == 1) {
            if (Game.quickMatch == 0) {
                if (now - frameStart > 3000 || Game.gamePhase == 2) {
                    if (Game.gamePhase == 2) {
                        nextStep = 0;
                    } else {
                        nextStep = captionStep + 1;
                        if (nextStep > 5) {
                            nextStep = 0;
                        }
                    }
                    // Restarting the timer without a redraw when the step did not change avoids
                    // needless repaints.
                    if (captionStep == nextStep) {
                        frameStart = now;
                    } else {
                        captionStep = nextStep;
                        frameStart = now;
                        redrawFrames = 1;
                    }
                }
            } else {
                captionStep = 6;
            }
        }
        if (currentPage == 31 || currentPage == 33 || currentPage == 30) {
            if (listState[0] == 0) {
                values[251] = 1;
            }
            // Colour values are 0xRRGGBB: the focused row gets red (0xFF0000) with style 4, other
            // rows yellow (0xFFFF00) with style 3.
            if (cursorIndex == focusRow) {
                values[204] = 4;
                values[205] = 16711680;
            } else {
                values[204] = 3;
                values[205] = 16776960;
            }
        }
    }

    public static void render(Graphics g) {
        graphics = g;
        if (redrawFrames > 0) {
            redrawFrames--;

            if (overlayActive) {
                swapState();
                drawScene(false, true);
                swapState();
            }

            drawScene(true, true);
        }
    }

    private static void drawScene(boolean withSoftkeys, boolean withText) {
        cellIndex = 0;
        captionHookSeen = 0;
        if (pageStart >= 0) {
            bufferPos = pageStart;
            int softkeyFont = readByte();
	int softkeyFrame = readByte();
            readByte();
            readByte();
            int softkeyBar = readByte();
            int margins = readByte();
            readByte();
            int skip = readByte();
            bufferPos = bufferPos + skip + 2;
            int count = readByte();
            bufferPos += count;
            int extra = readByte();
            bufferPos += extra;
            restoreElements();
            drawNode(0, 0, 0, 0, true, false);
            if (withSoftkeys) {
                drawSoftkeys(softkeyFont, softkeyFrame, softkeyBar, margins);
            }
	int page = currentPage;
            Graphics gfx = graphics;
            long now = System.currentTimeMillis();
            if (page == 25 || page == 26 || page == 27 || page == 28 || page == 33 || page == 35 || page == 34) {
                gfx.setClip(0, 0, 128, 128);
                gfx.setColor(Game.palette[Game.homeColor]);
                gfx.fillRect(homeBarRect[4], homeBarRect[5] + homeBarRect[7], homeBarRect[6], 3);
                gfx.setClip(0, 0, 128, 128);
                gfx.setColor(Game.palette[Game.awayColor]);
                gfx.fillRect(awayBarRect[4], awayBarRect[5] + awayBarRect[7], awayBarRect[6], 3);
            }
            if (page == 28 || page == 33 || page == 35 && listLength > 0 || page == 34) {
                drawTextAt(gfx, 64, 127, 2, 188, cursor == 0 ? 0 : 1, 33);
            }
            if (captionHookSeen == 1) {
                int textLen = decodeToChars(charBuffer, 0, captionTexts[captionStep << 1], captionTexts[(captionStep << 1) + 1]);
                drawText(hookRects[3][0] + (hookRects[3][2] >> 1), hookRects[3][1], 3, charBuffer, 0, textLen, 2, 17);
            }
            if (barHookSeen == 1) {
                barHookSeen = 0;
                int x = hookRects[0][4];
                int y = hookRects[0][5];
                int w = hookRects[0][6];
                int h = hookRects[0][7];
                gfx.setClip(0, 0, 128, 128);
                if (currentPage == 26) {
                    int barW = (w * 220) >> 8;
                    int barH = (h << 7) >> 8;
                    gfx.setColor(0);
                    gfx.fillRect(x - 1 + (w >> 1) - (barW >> 1), y - 1 + (h >> 1) - (barH >> 1), barW + 2, barH + 2);
                    gfx.setColor(0x999999);
                    gfx.fillRect(x + (w >> 1) - (barW >> 1), y + (h >> 1) - (barH >> 1), barW, barH);
                    if (Game.activeSide == 0) {
                        gfx.setColor(Game.palette[Game.homeColor]);
                        gfx.fillRect(x + (w >> 1) - (barW >> 1), y + (h >> 1) - (barH >> 1), (barW * Game.ballPosition) / 100, barH);
                    } else {
                        gfx.setColor(Game.palette[Game.awayColor]);
                        gfx.fillRect(x + (w >> 1) - (barW >> 1) + (barW * Game.ballPosition) / 100, y + (h >> 1) - (barH >> 1), barW - (barW * Game.ballPosition) / 100, barH);
                    }
                    drawFrame(x + (w >> 1) - (barW >> 1) + (barW * Game.ballPosition) / 100, y + (h >> 1) - (getFrameHeight(10) >> 1), 10, 0, 17);
                } else if (flashOn != 0) {
                    drawTextAt(gfx, x + (w >> 1), (y + (h >> 1)) - 1, 0, 77, 0, 3);
                }
            }
            if (page == 27) {
                int x = hookRects[1][4];
                int y = hookRects[1][5];
                int w = hookRects[1][6];
                int h = hookRects[1][7];
                int segW = w / 3;
                int halfSeg = w / 6;
                gfx.setClip(0, 0, 128, 128);
                int total = 0;
                for (int k = 0; k < 6; k++) {
                    total += Game.matchStats[k + 12];
                }
                for (int k = 0; k < 3; k++) {
                    values[187] = Game.matchStats[(k + 6) << 1] + Game.matchStats[((k + 6) << 1) + 1];
                    values[187] *= 100;
                    values[187] /= total == 0 ? 1 : total;
                    drawTextAt(gfx, halfSeg + k * segW + x, y + (h >> 1), 2, 72, 0, 17);
                }
            }
            if (page == 5) {
                if (flashState == 1) {
                    drawTextAt(gfx, 64, 126, 2, 168, 0, 33);
                }
                if (Game.currentState == 2) {
                    int x = cellCoords[0];
                    int y = cellCoords[1];
                    if (now - blinkFrameTime > 200L) {
                        blinkFrame = (blinkFrame + 1) % 3;
                        blinkFrameTime = now;
                    }
                    drawSpriteAt(x, y, 0, blinkFrame, 0, 3);
                }
            }
        }
    }

    public static void drawSoftkeys(int font, int frame, int bar, int margins) {
        if (bar != 255) {
            restoreElements();
            int elementPos;
            int layoutHeight = getLayoutHeight(elementPos = elementData[bar << 1] & 255 | (elementData[(bar << 1) + 1] & 255) << 8);
            drawElement(elementPos, true, 0, 128 - layoutHeight, 128, layoutHeight, 0);
        }
        graphics.setClip(0, 0, 128, 128);
        int len1 = decodeToChars(charBuffer, 0, softkeyTexts[0] & 255, 0);
        drawText(margins & 15, 128 - (margins >> 4), font, charBuffer, 0, len1, frame, 36);
        int len2 = decodeToChars(charBuffer, 0, softkeyTexts[1] & 255, 0);
        drawText(128 - (margins & 15), 128 - (margins >> 4), font, charBuffer, 0, len2, frame, 40);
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
        int value = menuData[dataPos] & 255;
        dataPos++;
        return value;
    }

    private static int readByte() {
        int value = menuData[bufferPos] & 255;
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

    private static int getSpriteWidth(int i, int j) {
        return frameMetadata[i][metaStride[i] * j] & 255;
    }

    private static int getSpriteHeight(int i, int j) {
        return frameMetadata[i][metaStride[i] * j + 1] & 255;
    }

    private static int cellOffsetX(int i) {
        if (metaStride[5] == 6) {
            return frameMetadata[5][metaStride[5] * i + 4] & 255;
        }
        return 0;
    }

    private static int cellOffsetY(int i) {
        if (metaStride[5] == 6) {
            return frameMetadata[5][metaStride[5] * i + 5] & 255;
        }
        return 0;
    }

    private static void drawSpriteAt(int x, int y, int sheet, int frame, int image, int anchor) {
        byte[] meta = frameMetadata[sheet];
        int offset = metaStride[sheet] * frame;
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
        byte[] src;
        int pos;
        if (id >= 254) {
            src = byteRows[1 - (id - 254)];
            pos = 0;
        } else {
            src = textData;
            pos = textData[textTable + (id << 1)] & 255 | (textData[textTable + (id << 1) + 1] & 255) << 8;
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
                            out[outPos++] = (byte) scratchChars[m];
                        }
                    } else {
                        n = decodeToBytes(out, outPos, 257 - src[pos + 1], argIdx);
                        outPos += n;
                    }
                    written += n;
                    pos += 2;
                    k += 2;
                } else {
                    out[outPos++] = src[pos];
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
        byte[] src;
        int pos;
        if (id >= 254) {
            src = byteRows[1 - (id - 254)];
            pos = 0;
        } else {
            src = textData;
            pos = textData[textTable + (id << 1)] & 255 | (textData[textTable + (id << 1) + 1] & 255) << 8;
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
                            out[outPos++] = scratchChars[m];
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

    private static int measureText(int font, char[] text, int start, int count) {
        byte gap = menuData[fontTable + font * 6 + 3];
        byte[] meta = frameMetadata[menuData[fontTable + font * 6] & 255];
        int total = 0;
        for (; count > 0; count--) {
            int ch;
            if ((ch = text[start] & 255) >= 192 && ch <= 252) {
                ch = accentMap[(ch - 192 & 63) << 1] & 255;
            }
            if ((meta[ch] & 255) != 255) {
                total += meta[(meta[ch] & 255) * 6 + 256] + gap;
            } else {
                total += gap + 4;
            }
            start++;
        }
        return total;
    }

    private static void drawText(int x, int y, int font, char[] text, int start, int count, int frame, int flags) {
        int height = menuData[fontTable + font * 6 + 2] & 255;
        byte gap = menuData[fontTable + font * 6 + 3];
        if ((menuData[fontTable + font * 6 + 5] & 255) == 255) {
            frame = 0;
        }
        Image image = images[menuData[fontTable + font * 6] & 255][frame];
        byte[] meta;
        if ((meta = frameMetadata[menuData[fontTable + font * 6] & 255]) != null) {
            if ((flags & 9) != 0) {
                int textW = measureText(font, text, start, count);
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
                byte mark = 0;
                int ch;
                // accented characters map to a base glyph plus a mark drawn above it
                if ((ch = text[pos] & 255) >= 192 && ch <= 252) {
                    int idx = (ch - 192 & 63) << 1;
                    mark = accentMap[idx + 1];
                    ch = accentMap[idx] & 255;
                }
                if ((meta[ch] & 255) != 255) {
                    int info = (meta[ch] & 255) * 6 + 256;
                    graphics.setClip(x - meta[info + 4], baseY - meta[info + 5], meta[info], meta[info + 1]);
                    graphics.drawImage(image, x - meta[info + 4] - (meta[info + 2] & 255), baseY - meta[info + 5] - (meta[info + 3] & 255), 20);
                    if (mark > 0) {
                        int markPos = length - mark;
                        graphics.setClip(x - meta[info + 4] + (meta[info] - meta[markPos]) / 2, baseY - (meta[info + 1] + meta[markPos + 1]) - 2, meta[markPos], meta[markPos + 1]);
                        graphics.drawImage(image, x - meta[info + 4] + (meta[info] - meta[markPos]) / 2 - (meta[markPos + 2] & 255), baseY - (meta[info + 1] + meta[markPos + 1]) - (meta[markPos + 3] & 255) - 2, 20);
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
            scratchChars[0] = '-';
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
                scratchChars[written] = (char) (digit + 48);
                forced = 1;
                written++;
            }
            divisor /= 10;
        }
        return written;
    }

    // Draws a grid of layout elements; the middle row and column repeat to fill the area.
    private static void drawGrid(int pos, int x, int y, int w, int h, int cols, int rows) {
        int[] colW = {
            0, 0, 0
        };
        int[] rowH = {
            0, 0, 0
        };
        pos++;
        int start = pos;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (r == 0) {
                    colW[c] = getLayoutWidth(pos);
                }
                if (c == 0) {
                    rowH[r] = getLayoutHeight(pos);
                }
                pos += elementSize(pos);
            }
        }
        int p = start;
        int dy = y;
        for (int r = 0; r < rows; r++) {
            int rowRepeat = 1;
            if (r == 1) {
                rowRepeat = (h - (rowH[0] + rowH[2])) / rowH[1] + 1;
            }
            int q = p;
            for (; rowRepeat > 0; rowRepeat--) {
                int dx = x;
                p = q;
                for (int c = 0; c < cols; c++) {
                    int colRepeat = 1;
                    if (c == 1) {
                        colRepeat = (w - (colW[0] + colW[2])) / colW[1] + 1;
                    }
                    for (; colRepeat > 0; colRepeat--) {
                        drawElement(p, false, dx, dy, colW[c], rowH[r], 0);
                        dx += colW[c];
                    }
                    if (c == 1) {
                        dx = x + w - colW[2];
                    }
                    p += elementSize(p);
                }
                dy += rowH[r];
            }
            if (r == 1) {
                dy = y + h - rowH[2];
            }
        }
    }

    private static int getLayoutWidth(int pos) {
        int width = 0;
        switch (elementData[pos] & 255) {
            case 1:
                width = getSpriteWidth(elementData[pos + 2] & 255, elementData[pos + 3] & 255);
                break;

            case 3:
                width = getFrameWidth(elementData[pos + 2] & 255);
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
                width = elementData[pos + 2] & 255;
                break;

            case 6:
                width = getFrameWidth(elementData[pos + 2] & 255) * (elementData[pos + 3] & 255);
                break;

            case 7:
            case 8:
            case 12:
                width = elementData[pos + 2] & 255;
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
        switch (elementData[pos] & 255) {
            case 1:
                height = getSpriteHeight(elementData[pos + 2] & 255, elementData[pos + 3] & 255);
                break;

            case 3:
                height = getFrameHeight(elementData[pos + 2] & 255);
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
                height = elementData[pos + 3] & 255;
                break;

            case 6:
                height = getFrameHeight(elementData[pos + 2] & 255);
                break;

            case 7:
            case 8:
            case 12:
                height = elementData[pos + 3] & 255;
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

    /* Draws one layout element, clipped to its box. The align value defines the alignment:<br>
    * 0 = left<br>
    * 1 = right<br>
    * 2 = center
    */
    private static void drawElement(int pos, boolean useBoxSize, int x, int y,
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
        switch (elementData[pos] & 255)
        {
        case 1:
            if (elementData[pos + 1] != 0)
            {
                drawSpriteAt(x, y, elementData[pos + 2] & 255, elementData[pos + 3] & 255, elementData[pos + 4] & 255, anchor);
            }
            break;
        case 3:
            if (elementData[pos + 1] != 0)
            {
                drawFrame(x, y, elementData[pos + 2] & 255, elementData[pos + 3] & 255, anchor);
            }
            break;
        case 5:
            if ((elementData[pos + 1] & 1) != 0)
            {
                if (!useBoxSize)
                {
                    width = elementData[pos + 2] & 255;
                    height = elementData[pos + 3] & 255;
                }
                // Boxes widen the clip to the full 128 x 128 screen so the shadow and outline,
                // offset by one pixel, are not cut by the element box.
                graphics.setClip(0, 0, 128, 128);
                // A negative byte 13 (top bit set) turns on a shadow filled one pixel down and
                // right; the low 7 bits are the corner arc size.
                if (elementData[pos + 13] < 0)
                {
                    graphics.setColor(elementData[pos + 10] & 255, elementData[pos + 11] & 255, elementData[pos + 12] & 255);
                    // With a centre anchor the shadow shifts by the full width and the body by
                    // half again, so both end up to the left of the centre point.
                    if ((anchor & 1) != 0)
                    {
                        x -= width;
                    }
                    graphics.fillRect(x + 1, y + 1, width, height);
                }
                int arc = elementData[pos + 13] & 127;
                if ((elementData[pos + 1] & 2) == 0)
                {
                    graphics.setColor(elementData[pos + 4] & 255, elementData[pos + 5] & 255, elementData[pos + 6] & 255);
                    if ((anchor & 1) != 0)
                    {
                        x -= width >> 1;
                    }
                    if ((elementData[pos + 1] & 4) == 0)
                    {
                        graphics.fillRect(x, y, width, height);
                    }
                    else
                    {
                        graphics.fillRoundRect(x, y, width, height, arc, arc);
                    }
                }
                graphics.setColor(elementData[pos + 7] & 255, elementData[pos + 8] & 255, elementData[pos + 9] & 255);
                if ((elementData[pos + 1] & 4) == 0)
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
            if (elementData[pos + 1] != 0)
            {
                int value = (elementData[pos + 5] & 255) << 24 | (elementData[pos + 6] & 255) << 16 | (elementData[pos + 7] & 255) << 8 | elementData[pos + 8] & 255;
                // For a bar the 32-bit value is capped by the max in byte 4: below it the width
                // scales to value / max; e.g. value 3, max 4, width 40 gives 30. At or above the max
                // the full width is kept. A max of zero is only reached when value is negative.
                if (value < elementData[pos + 4])
                {
                    width = value * width / elementData[pos + 4];
                }
                graphics.setClip(x, y, width, height);
                // The clip set above hides the part of the repeated tiles beyond the scaled width,
                // so the bar is drawn whole and cut rather than partially.
                for (int i = elementData[pos + 3] & 255; i > 0; --i)
                {
                    drawFrame(x, y, elementData[pos + 2] & 255, elementData[pos + 9] & 255, anchor);
                    x += getFrameWidth(elementData[pos + 2] & 255);
                }
            }
            break;
        case 7:
            if (elementData[pos + 1] != 0)
            {
                int len = decodeToChars(charBuffer, 0, elementData[pos + 4] & 255, elementData[pos + 5] & 255);
                drawText(x, y, elementData[pos + 6] & 255, charBuffer, 0, len, elementData[pos + 7] & 255, anchor | 16);
            }
            break;
        case 8:
            if (elementData[pos + 1] != 0)
            {
                int length = decodeToChars(charBuffer, 0, elementData[pos + 4] & 255, elementData[pos + 5] & 255);
                // The wrapped layout is rebuilt only when the element position or its text id
                // changes; the key packs pos into the high 16 bits and the two text bytes below,
                // so repeated frames reuse lineLengths[] and only redraw.
                if (cachedKey != (pos << 16 | ((elementData[pos + 4] & 255) << 8 | elementData[pos + 5] & 255)))
                {
                    cachedKey = pos << 16 | ((elementData[pos + 4] & 255) << 8 | elementData[pos + 5] & 255);
                    int fontId = elementData[pos + 6] & 255;
                    char[] chars = charBuffer;
                    int maxWidth = width;
                    int boxHeight = height;
                    int lineIndex = 0;
                    // Lines per box = box height / (font glyph height + line spacing), read from
                    // the 6-byte font record at fontTable + font * 6; e.g. height 40 with 8 + 2
                    // gives 4 rows. A font whose two bytes sum to zero divides by zero.
                    scrollStep = boxHeight / ((menuData[fontTable + fontId * 6 + 1] & 255) + menuData[fontTable + fontId * 6 + 4]);
                    int lineStart = 0;
                    int breakAt = -1;
                    boolean breakLine = false;
                    for (int j = 0; j < length; j++)
                    {
                        char c = (char) (chars[j] & 255);
                        int size;
                        // A line can only break at a space, a backslash or the last character; the
                        // width measured is of the chars copied into scratchChars since lineStart,
                        // not counting the current one.
                        if ( (j == length - 1) || (c == ' ') || (c == '\\'))
                        {
                            size = measureText(fontId, scratchChars, 0, j - lineStart);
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
                        scratchChars[j - lineStart] = c;
                        if (breakLine)
                        {
                            if (breakAt == -1) {
                                // no space to break at: cut the word where it still fits
                                for (size = j; measureText(fontId, scratchChars, 0, size - lineStart + 1) >= maxWidth; --size)
                                	;
                                breakAt = size;
                                c = (char) (chars[size] & 255);
                            }
                            // Each lineLengths entry holds the number of source chars the line
                            // consumes, the break char included; bit 16 marks a line ended by a
                            // backslash.
                            lineLengths[lineIndex] = breakAt - lineStart + 1;
                            if (c == '\\')
                            {
                                lineLengths[lineIndex] |= 65536;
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
                        lineLengths[lineIndex] = length - lineStart;
                        lineIndex++;
                    }
                    lineCount = lineIndex;
                    // values[253] and values[254] flag whether there are lines above and below the
                    // visible window, likely for scroll arrows; e.g. 10 lines, 4 rows, first line
                    // 6 gives up 1, down 0.
                    if (topLine <= 0)
                    {
                        values[253] = 0;
                    }
                    else
                    {
                        values[253] = 1;
                    }
                    if (topLine + scrollStep >= lineCount)
                    {
                        values[254] = 0;
                    }
                    else
                    {
                        values[254] = 1;
                    }
                }
                int firstLine = topLine;
                int fontId = elementData[pos + 6] & 255;
                char[] chars = charBuffer;
                int style = elementData[pos + 7] & 255;
                int start = 0;
                int lineY = y;
                int lineHeight = (menuData[fontTable + fontId * 6 + 1] & 255) + menuData[fontTable + fontId * 6 + 4];
                for (int j = 0; j < lineCount; j++)
                {
                    int lineLength = lineLengths[j];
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
                        drawText(x, lineY, fontId, chars, start, lineLength, style, anchor);
                        lineY += lineHeight;
                    }
                    // start must advance for every line, drawn or not, so hidden lines above the
                    // window keep later lines aligned with their chars.
                    start += lineLengths[j] & 65535;
                }
            }
            break;
        case 12:
            if (elementData[pos + 1] != 0)
            {
                // Number element: a big-endian 32-bit value formatted into scratchChars with the
                // two format bytes, then drawn.
                int len = formatInt( (elementData[pos + 6] & 255) << 24 | (elementData[pos + 7] & 255) << 16 | (elementData[pos + 8] & 255) << 8 | elementData[pos + 9] & 255, elementData[pos + 2], elementData[pos + 3]);
                drawText(x, y, elementData[pos + 4] & 255, scratchChars, 0, len, elementData[pos + 5] & 255, anchor | 16);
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
        switch (elementData[pos] & 0xFF)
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

    /* Copies the element block from menuData into elementData.
    */
    private static void restoreElements()
    {
        // elementData receives fontTable - elementBlock bytes from menuData starting at
        // elementBlock,
        // restoring the unpatched element block; patches from applyPatches are undone by calling
        // this again.
        int i = fontTable - elementBlock;
        System.arraycopy(menuData, elementBlock, elementData, 0, i);
    }

    /* Reads a list of patches and writes them into the elements in elementData if apply is set.
    */
    private static void applyPatches(boolean apply)
    {
        int count = readByte();
        for (int k = 0; k < count; k++)
        {
            int slot = readByte();
            int delta = readByte() + 1;
            int target = delta + (elementData[slot << 1] & 255 | (elementData[(slot << 1) + 1] & 255) << 8);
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
                    elementData[target] = (byte) value;
                }
                target++;
            }
        }
    }

    /* Returns the offset of the command word of the index-th selectable item of the current
     * page, or -1.
    */
    private static int findCommandOffset(int index)
    {
        foundOffset = -1;
        if (pageStart >= 0)
        {
            // Skips the entry header: 7 fixed bytes, then three length-prefixed blocks with 2
            // fixed bytes after the first, landing on the root node.
            dataPos = pageStart;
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
                    // bytes, matching applyPatches.
                    if ( (entry & 128) != 0)
                    {
                        dataPos++;
                    }
                    else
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
    private static int drawNode(int counter, int flags, int x, int y,
                                    boolean draw, boolean highlighted)
    {
        int[] rect = nodeRect;
        int nodeFlags = readByte();
        for (int i = 0; i < 4; i++)
        {
            int value = menuData[bufferPos] & 255 | (menuData[bufferPos + 1] & 255) << 8;
            bufferPos += 2;
            rect[i] = value;
        }
        if ( (flags & 0x01) != 0)
        {
            flags = 0;
            rect[0] -= listState[1];
            rect[1] -= listState[6];
            if ( (listState[7] > 0) && ( (rect[1] < 0) || (rect[1] >= listState[8])))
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
            childCount = readByte();
            if ( (nodeFlags & 128) != 0)
            {
                element = readByte();
            }
            if ( (nodeFlags & 64) != 0)
            {
                altElement = readByte();
            }
            if ( (itemHighlighted) && (altElement != 255))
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
                x -= listState[1];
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
                // A reference node resets elementData, applies its own patches, then jumps to the
                // referenced node through the table at templateTable and applies that node's
                // patches only when it is the selected one. elementData and bufferPos are restored
                // afterwards so siblings see the original data.
                restoreElements();
                applyPatches(true);
                if ( (nodeFlags & 128) != 0)
                {
                    // With no scroll every counted node is highlighted; otherwise only the node
                    // whose counter equals cursor is.
                    if ( (hasCursor == 0) || (cursor == counter))
                    {
                        itemHighlighted = true;
                        if (!overlayActive || currentPage != stateBanks[1][5])
                        {
                            commandPos = bufferPos;
                        }
                    }
                    // The 4 bytes and the length-prefixed block are skipped to stay in step;
                    // commandPos keeps their offset for the selected node.
                    bufferPos += 4;
                    int skip = readByte();
                    bufferPos += skip;
                    counter++;
                }
                int savedPos = bufferPos;
                bufferPos = menuData[templateTable + (nodeIndex << 1)] & 255 | (menuData[templateTable + (nodeIndex << 1) + 1] & 255) << 8;
                readByte();
                applyPatches(itemHighlighted);
                if (draw)
                {
                    drawNode(counter, flags, x, y, draw, itemHighlighted);
                }
                itemHighlighted = false;
                restoreElements();
                bufferPos = savedPos;
                return counter;
            }
        }
        if ( (element != 255) && ( (flags & 0x02) == 0))
        {
            int elementPos = elementData[element << 1] & 255 | (elementData[(element << 1) + 1] & 255) << 8;
            boolean visible = true;
            switch (menuId)
            {
            case MENU_MAIN:
                switch (placement >> 2)
                {
                case 2:
                    // Marker coordinates are scaled from a 160 x 90 map space into the container
                    // rect; e.g. marker x 80 in a 64 px wide box gives 32.
                    rect[0] = rect[4] + Game.lineEnds[0][1] * (rect[6] - rect[2]) / 160;
                    rect[1] = rect[5] + Game.lineEnds[0][0] * (rect[7] - rect[3]) / 90;
                    break;
                case 3:
                    rect[0] = rect[4] + Game.lineEnds[1][1] * (rect[6] - rect[2]) / 160;
                    rect[1] = rect[5] + Game.lineEnds[1][0] * (rect[7] - rect[3]) / 90;
                    break;
                case 6:
                    for (int i = 0; i < 8; i++)
                    {
                        homeBarRect[i] = (short) rect[i];
                    }
                    break;
                case 7:
                    for (int i = 0; i < 8; i++)
                    {
                        awayBarRect[i] = (short) rect[i];
                    }
                    break;
                case 12:
                    System.arraycopy(rect, 0, hookRects[3], 0, 8);
                    captionHookSeen = 1;
                    visible = false;
                    break;
                case 19:
                    // Cell centres are recorded in cellCoords before the sprite offset is applied,
                    // indexed by cellIndex, so cells must be visited in order every frame.
                    rect[1] -= rect[3] >> 2;
                    cellCoords[cellIndex << 1] = rect[0] + (rect[2] >> 1);
                    cellCoords[ (cellIndex << 1) + 1] = rect[1] + (rect[3] >> 1);
                    if (cellIndex == cursor)
                    {
                        rect[0] += rect[2] >> 1;
                        rect[0] -= cellOffsetX(values[16]);
                        rect[1] += rect[3] >> 1;
                        rect[1] -= cellOffsetY(values[16]);
                    }
                    else
                    {
                        rect[0] += rect[2] >> 1;
                        rect[0] -= cellOffsetX(cellIndex);
                        rect[1] += rect[3] >> 1;
                        rect[1] -= cellOffsetY(cellIndex);
                    }
                    cellIndex++;
                    break;
                case 20:
                    rect[0] = posX - (getFrameWidth(7) >> 1);
                    rect[1] = posY - (getFrameHeight(7) >> 1);
                    break;
                case 22:
                    System.arraycopy(rect, 0, hookRects[0], 0, 8);
                    barHookSeen = 1;
                    break;
                case 23:
                    System.arraycopy(rect, 0, hookRects[1], 0, 8);
                    break;
                case 24:
                    if (!highlighted)
                    {
                        rect[1] += 4;
                    }
                    break;
                case 25:
                    graphics.setColor(11252877);
                    graphics.setClip(0, 0, 128, 128);
                    graphics.fillRect(rect[0], getFrameHeight(2), 25, 128 - getFrameHeight(2));
                    break;
                case 26:
                    if (highlighted)
                    {
                        TextEditor.writeText(surname, 0, false);
                        TextEditor.writeText(surnameShown, 0, true);
                        composeLine(currentPage, 0);
                    }
                    break;
                case 27:
                    if (highlighted)
                    {
                        TextEditor.writeText(firstName, 0, false);
                        TextEditor.writeText(firstNameShown, 0, true);
                        composeLine(currentPage, 0);
                    }
                    break;
                case 28:
                    if (highlighted)
                    {
                        TextEditor.writeText(nickname, 0, false);
                        TextEditor.writeText(nicknameShown, 0, true);
                        composeLine(currentPage, 0);
                    }
                    break;
                case 29:
                    // Slots beyond listLength * cellsPerRow are counted but not drawn, so cellIndex
                    // still tracks the slot index.
                    if (cellIndex >= listLength * cellsPerRow)
                    {
                        cellIndex++;
                        visible = false;
                        break;
                    }
                    cellIndex++;
                    // Each record is 5 shorts; the first is the state drawn here, and cellsPerRow
                    // slots share one record.
                    int record = cursorOffset + ( (cellIndex - 1) / cellsPerRow);
                    short state = Game.commandLog[record * 5];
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
                    if (cellIndex >= listLength * cellsPerRow)
                    {
                        cellIndex++;
                        visible = false;
                        break;
                    }
                    cellIndex++;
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
                    rect[0] = rect[4] + (Game.positionPairs[ (placement >> 2) - 43][1] & 255) * (rect[6] - rect[2]) / 160;
                    rect[1] = rect[5] + (Game.positionPairs[ (placement >> 2) - 43][0] & 255) * (rect[7] - rect[3]) / 90;
                    break;
                case 54:
                    blinkHookSeen = 1;
                    break;
                default:
                    break;
                }
                break;
            case MENU_START:
                switch (placement >> 2)
                {
                case 25:
                    graphics.setColor(11252877);
                    graphics.setClip(0, 0, 128, 128);
                    graphics.fillRect(rect[0], getFrameHeight(0), 25, 128 - getFrameHeight(0));
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
            if ( (visible) && (draw))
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
            counter = drawNode(counter, flags, x, y, draw, highlighted);
        }
        return counter;
    }

    // Copies the page's variable table between values[] and menuRecord (store = true writes to
    // menuRecord).
    private static void syncPageVariables(boolean store) {
        // A pageStart of -1 marks a page that is out of range, and such a page has no variables to
        // sync.
        if (pageStart >= 0) {
            int savedPos = bufferPos;
            // A page record starts at pageStart. The byte at offset 7 holds the size of the
            // variable table, and each entry takes 6 bytes: index, flags and a 4-byte
            // little-endian address. A size byte of 18, for example, gives 3 entries.
            bufferPos = pageStart + 7;
            int count = readByte() / 6;
            for (int entry = 0; entry < count; entry++) {
                int index = readByte();
                int flags = readByte();
                valueFlags[index] = (byte) flags;
                int address = menuData[bufferPos] & 0xff | (menuData[bufferPos + 1] & 0xff) << 8 | (menuData[bufferPos + 2] & 0xff) << 16 | (menuData[bufferPos + 3] & 0xff) << 24;
                bufferPos += 4;
                // With flag 0x40 set, the address points into menuRecord and the value is copied
                // in the direction given by store. Without it, the address field is the variable's
                // initial value itself, and it is loaded only when restoring.
                if ((flags & 0x40) != 0) if (store) menuRecord[address] = (byte) values[index]; else values[index] = menuRecord[address]; else if (!store) values[index] = address;
            }
            // Restores bufferPos so the caller's read position is not disturbed by the table walk.
            bufferPos = savedPos;
        }
    }

    private static void setSoftkeys(int first, int second) {
        softkeyTexts[0] = (byte) first;
        softkeyTexts[1] = (byte) second;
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
        // keepState true skips the leave-page handling and keeps values[] and valueFlags.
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
        stateBanks[bankIndex][0] = topLine;
        stateBanks[bankIndex][1] = scrollStep;
        stateBanks[bankIndex][2] = cursor;
        if (itemHighlighted) stateBanks[bankIndex][3] = 1; else stateBanks[bankIndex][3] = 0;
        stateBanks[bankIndex][4] = commandPos;
        stateBanks[bankIndex][5] = currentPage;
        stateBanks[bankIndex][6] = templateTable;
        stateBanks[bankIndex][7] = elementBlock;
        stateBanks[bankIndex][8] = fontTable;
        stateBanks[bankIndex][9] = dataPos;
        stateBanks[bankIndex][10] = pageStart;
        stateBanks[bankIndex][11] = hasCursor;
        stateBanks[bankIndex][12] = lineCount;
        stateBanks[bankIndex][13] = softkeyTexts[0];
        stateBanks[bankIndex][14] = softkeyTexts[1];
        for (int index = 0; index < 10; index++) stateBanks[bankIndex][index + 15] = listState[index];
        bankIndex ^= 1;
        topLine = stateBanks[bankIndex][0];
        scrollStep = stateBanks[bankIndex][1];
        cursor = stateBanks[bankIndex][2];
        if (stateBanks[bankIndex][3] == 1) itemHighlighted = true; else itemHighlighted = false;
        commandPos = stateBanks[bankIndex][4];
        currentPage = stateBanks[bankIndex][5];
        templateTable = stateBanks[bankIndex][6];
        elementBlock = stateBanks[bankIndex][7];
        fontTable = stateBanks[bankIndex][8];
        dataPos = stateBanks[bankIndex][9];
        pageStart = stateBanks[bankIndex][10];
        hasCursor = stateBanks[bankIndex][11];
        lineCount = stateBanks[bankIndex][12];
        softkeyTexts[0] = (byte) stateBanks[bankIndex][13];
        softkeyTexts[1] = (byte) stateBanks[bankIndex][14];
        for (int index = 0; index < 10; index++) listState[index] = stateBanks[bankIndex][index + 15];
        // Any cached entry belongs to the page that was just saved, so it is dropped.
        cachedKey = -1;
        bankIndex ^= 1;
    }

    public static void openPage(int page, boolean keepState) {
        // The leave-page side effects are chosen by menuId and by the page being left. They must
        // run before currentPage is overwritten below.
        if (!(keepState)) {
            bankIndex = 0;
            overlayActive = false;
            int previousPage = currentPage;
            switch (menuId) {
                case MENU_MAIN:
                    switch (previousPage) {
                        case 5:
                            resultsRow = 0;
                            resultsTop = 0;
                            menuRecord[13] = (byte) cursor;
                            break;
                        case 6:
                        case 19:
                        case 51:
                            returnPage = currentPage;
                            break;
                        case 9:
                            bidFee = (byte) (values[7] + 1);
                            break;
                        case 13:
                            if (Game.gamePhase == 1) {
                                layoutRows(Game.getTeamTable(0), Game.getTeamTable(1), 1);
                            }
                            if ((values[77] & 0x01) == 0) Game.playerFlags[selectedPlayer][0] &= (byte) ~0x01; else Game.playerFlags[selectedPlayer][0] |= (byte) (values[77] & 0x01);
                            break;
                        case 15:
                            Game.modifiers[0] = (byte) values[50];
                            Game.modifiers[1] = (byte) values[51];
                            break;
                        case 20:
                            fixtureRows = null;
                            break;
                        case 21:
                            Game.resetPlayerStats();
                            break;
                        case 22:
                            Game.currentEvent[0] = 2;
                            Game.currentEvent[1] = 0;
                            Game.currentEvent[3] = Game.firstMember;
                            Game.currentEvent[4] = Game.secondMember;
                            Game.currentEvent[5] = 4;
                            Game.currentEvent[6] = Game.firstGroup;
                            Game.currentEvent[7] = Game.secondGroup;
                            Game.queueEvent();
                            Game.resetPlayerStats();
                            break;
                        case 28: {
                                // Offset of the formation byte (byte 11) inside the user's 61-byte
                                // club record. For example, club 2 gives 18 + 122 + 11 = 151.
                                int offset = 18 + Game.userClub * 61 + 11;
                                if (Game.styleIndex != values[7]) {
                                    Game.startMove(131072);
                                }
                                if ((Game.teamData[Game.userLeague][offset] & 0xff) != values[6]) {
                                    Game.startMove(262144);
                                }
                                Game.styleIndex = (byte) values[7];
                                Game.teamData[Game.userLeague][offset] = (byte) values[6];
                            }
                            break;
                        case 29: {
                                Game.styleIndex = (byte) values[7];
                                int offset = 18 + Game.userClub * 61 + 11;
                                Game.teamData[Game.userLeague][offset] = (byte) values[6];
                            }
                            break;
                        case 30:
                        case 31:
                            menuRecord[14] = (byte) cursorIndex;
                            menuRecord[15] = (byte) cursorOffset;
                            menuRecord[16] = (byte) cursor;
                            break;
                        case 33:
                            if (substitutionMade == 1) {
                                substitutionMade = 0;
                                layoutRows(Game.getTeamTable(0), Game.getTeamTable(1), 1);
                                Game.startMove(64);
                            } else if (reloadPending == 1) {
                                reloadPending = 0;
                                layoutRows(Game.getTeamTable(0), Game.getTeamTable(1), 1);
                            }
                            menuRecord[14] = (byte) cursorIndex;
                            menuRecord[15] = (byte) cursorOffset;
                            menuRecord[16] = (byte) cursor;
                            break;
                        case 44: {
                                saveMenuRecord();
                            }
                            break;
                        case 52:
                            menuRecord[18] = (byte) cursor;
                            break;
                        case 55:
                            Game.enterPhase(3);
                            break;
                    }
                    break;
                case MENU_START:
                    if (previousPage == 0) {
                        savedCursor = cursor;
                        loadStage(menuId, 1, -1);
                    }
                    break;
            }
        }
        topLine = 0;
        scrollStep = 0;
        cursor = 0;
        itemHighlighted = false;
        commandPos = -1;
        cachedKey = -1;
        currentPage = page;
        // menuData starts with little-endian 16-bit words at bytes 2..9: the page table position,
        // two table offsets and a data limit.
        templateTable = menuData[4] & 0xff | (menuData[5] & 0xff) << 8;
        elementBlock = menuData[6] & 0xff | (menuData[7] & 0xff) << 8;
        fontTable = menuData[8] & 0xff | (menuData[9] & 0xff) << 8;
        dataPos = menuData[2] & 0xff | (menuData[3] & 0xff) << 8;
        // The page table is a count byte followed by one 2-byte offset per page. Page 3, for
        // example, reads its offset at dataPos + 1 + 6. A page at or beyond the count gets
        // pageStart -1.
        if (currentPage < (menuData[dataPos] & 0xff)) {
            dataPos++;
            int start = menuData[dataPos + (currentPage << 1)] & 0xff | (menuData[dataPos + (currentPage << 1) + 1] & 0xff) << 8;
            pageStart = start;
            // Skips the 6-byte page header. Header bytes 2 and 3 are copied by setSoftkeys below.
            dataPos = start + 6;
            hasCursor = readAltByte();
            int skip = readAltByte();
            dataPos += skip;
            firstListItem = readAltByte();
            endListItem = readAltByte();
            setSoftkeys(menuData[pageStart + 2], menuData[pageStart + 3]);
            int list = 0, base = 0;
            // Reads two optional lists, each using 5 listState slots: selection, selected value,
            // highest index (-1 when the list is empty), a 16-bit word, and the start of the
            // 2-byte entry table.
            while (list < 2) {
                listState[base] = 0;
                listState[base + 1] = 0;
                listState[base + 2] = -1;
                int length;
                if ((length = readAltByte()) > 0) {
                    listState[base + 2] = readAltByte();
                    int word = menuData[dataPos] & 0xff | (menuData[dataPos + 1] & 0xff) << 8;
                    dataPos += 2;
                    listState[base + 3] = word;
                    listState[base + 4] = dataPos;
                    // length counts the max byte and the two word bytes already read, so the rest
                    // is the entry table.
                    dataPos += length - 3;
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
            valueFlags[index] = 0;
        }
        syncPageVariables(false);
        preparePage(menuId, currentPage);
    }

    // Moves the selection of one list up or down by the given key bits and reads the selected entry.
    private static void updateList(int keys, int keyMask, int base) {
        if (listState[base + 2] > 0) {
            if ((keys & keyMask) != 0) {
                listState[base]--;
                if (listState[base] < 0) listState[base] = 0;
            }
            // The down key is the bit just above the up key. A keyMask of 4, for example, tests
            // bit 8.
            if ((keys & keyMask + keyMask) != 0) {
                listState[base]++;
                // Selection is clamped to 0..highest index. The selected 16-bit entry is then
                // re-read even when no key was pressed.
                if (listState[base] > listState[base + 2]) listState[base] = listState[base + 2];
            }
            listState[base + 1] = menuData[listState[base + 4] + (listState[base] << 1)] & 0xff | (menuData[listState[base + 4] + (listState[base] << 1) + 1] & 0xff) << 8;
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
            // Copies bytes 0..19 to menuRecord 0..19, including the two bytes that were also taken
            // as savedCursor and savedOption.
            for (int target = 0, source = 0; target < 20; target++, source++) menuRecord[target] = bytes[source];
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
        for (int source = 0, target = 0; source < 20; source++, target++) bytes[target] = menuRecord[source];
        try {
            // The store is deleted and recreated so that it always holds a single record. A failed
            // delete, such as when no store exists yet, sets result 1 but the save still goes on.
            RecordStore.deleteRecordStore(new StringBuffer().append("menu").append(1).toString());
        } catch (Exception e) {
            result = 1;
        }
        try {
            store = RecordStore.openRecordStore(new StringBuffer().append("menu").append(1).toString(), true);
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

    private static void computeRows() {
        int lineHeight = menuData[listState[9] + 2] & 0xff | (menuData[listState[9] + 2 + 1] & 0xff) << 8;
        // Divides the list extent by a line height read from the second list's entry table. That
        // height must not be zero.
        pageRows = 1 + (listState[6] + listState[8]) / lineHeight;
    }

    // Prepares the menu values for the given menu and page.
    private static void preparePage(int menu, int page) {
        // pagedList goes back to 0 on every call. Only screen 24 sets it to 1, so any other screen
        // draws in mode 0 even if the one before it did not.
        pagedList = 0;
        int i;
        switch (menu) {
            case MENU_MAIN: {
                switch (page) {
                    default:
                        break;
                    case 5: {
                        groupA = 5;
                        // Both timers start from the same instant. blinkFrameTime is also set to
                        // frameStart below, so the first elapsed time measured from them is zero.
                        lastToggleTime = frameStart = System.currentTimeMillis();
                        // Fills values[30..38] and values[55..63] with 0..8, so both index ranges
                        // start in identity order.
                        for (i = 0; i < 9; ++i) {
                            GameMenu.values[i + 30] = i;
                            GameMenu.values[i + 55] = i;
                        }
                        // Saves the cursor of the calling screen in values[16] before it is
                        // replaced by the stored cursor from menuRecord[13].
                        GameMenu.values[16] = GameMenu.cursor;
                        blinkFrameTime = frameStart;
                        blinkFrame = 0;
                        GameMenu.cursor = GameMenu.menuRecord[13];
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
                        Game.matchPeriod = 0;
                        break;
                    }
                    case 6: {
                        GameMenu.computeRows();
                        messageCount = 0;
                        i = 0;
                        // Counts how many of the first 20 slots have 1 in their first element.
                        // That count becomes the list length in listLength.
                        while (i < 20) {
                            if (Game.inbox[i][0] == 1) {
                                ++messageCount;
                            }
                            ++i;
                        }
                        GameMenu.listLength = GameMenu.messageCount;
                        GameMenu.cursorIndex = 0;
                        GameMenu.cursorOffset = 0;
                        GameMenu.cellsPerRow = 5;
                        if (GameMenu.listLength < GameMenu.pageRows) {
                            i = 0;
                            while (i < 6) {
                                GameMenu.values[36 + i] = i < GameMenu.listLength ? 1 : 0;
                                ++i;
                            }
                        }
                        GameMenu.loadDateState();
                        GameMenu.updateMarkState();
                        // Same as listLength >= pageRows. values[253]/values[254] are the pair that
                        // many screens here set to 0/1 together, with 254 turned on only when the
                        // list holds at least pageRows entries.
                        if (GameMenu.listLength > GameMenu.pageRows - 1) {
                            GameMenu.values[253] = 0;
                            GameMenu.values[254] = 1;
                        }
                        break;
                    }
                    case 57: 
                    case 58: 
                    case 59: 
                    case 60: {
                        GameMenu.values[243] = GameMenu.productCount > 1 ? 1 : 0;
                        GameMenu.values[241] = GameMenu.productSlots[GameMenu.selectedSlot];
                        break;
                    }
                    case 30: {
                        GameMenu.computeRows();
                        // teamData keeps 18 leading bytes and then one 61-byte record per club.
                        // The field read here is byte 10 of the record (the squad size), so club 2
                        // reads index 18 + 122 + 10 = 150.
                        GameMenu.listLength = Game.teamData[Game.selectedGroup][18 + Game.selectedMember * 61 + 10];
                        // Coming back from focus 10 or 11 restores the saved list position from
                        // menuRecord[14..16]. Any other source starts the list at the top.
                        if (GameMenu.returnPage == 11 || GameMenu.returnPage == 10) {
                            GameMenu.cursorIndex = GameMenu.menuRecord[14];
                            GameMenu.cursorOffset = GameMenu.menuRecord[15];
                            GameMenu.cursor = GameMenu.menuRecord[16];
                        } else {
                            GameMenu.cursorIndex = 0;
                            GameMenu.cursorOffset = 0;
                        }
                        GameMenu.cellsPerRow = 12;
                        GameMenu.loadDateState();
                        GameMenu.updateMarkState();
                        GameMenu.values[253] = 0;
                        GameMenu.values[254] = 1;
                        break;
                    }
                    case 35: {
                        GameMenu.computeRows();
                        GameMenu.listLength = Game.commandCount;
                        GameMenu.cursorIndex = 0;
                        GameMenu.cursorOffset = 0;
                        GameMenu.cellsPerRow = 4;
                        break;
                    }
                    case 44: {
                        GameMenu.values[241] = Game.isAudioEnabled() ? 0 : 1;
                        break;
                    }
                    case 45: {
                        Game.offerPlayer = GameMenu.selectedPlayer;
                        break;
                    }
                    case 52: {
                        // menuRecord[18] picks one of three banks. Values other than 0, 1 or 2
                        // leave every bank untouched.
                        GameMenu.cursor = GameMenu.menuRecord[18];
                        if (GameMenu.cursor == 0) {
                            // The string length is measured inside the first 8 bytes only.
                            // TextEditor then gets that length together with the full width of 8.
                            i = GameMenu.measureCString(firstName, 0, 8);
                            TextEditor.edit(firstName, 0, i, 1, 8);
                            break;
                        }
                        if (GameMenu.cursor == 1) {
                            i = GameMenu.measureCString(surname, 0, 8);
                            TextEditor.edit(surname, 0, i, 1, 8);
                            break;
                        }
                        if (GameMenu.cursor != 2) break;
                        i = GameMenu.measureCString(nickname, 0, 11);
                        TextEditor.edit(nickname, 0, i, 1, 11);
                        break;
                    }
                    case 51: {
                        if (Game.hasResults()) {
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
                        // attendance holds the attendance, taken from a different table for each
                        // match kind. Kind 3 and any unlisted kind keep the previous value.
                        switch (Game.currentEvent[5]) {
                            case 0: {
                                i = 0;
                                while (i < 3) {
                                    // All three events are checked without stopping, so when
                                    // several share the date (Game.currentDate) the last match sets
                                    // the attendance.
                                    if (Game.friendlies[i][2] == Game.currentDate) {
                                        GameMenu.attendance = Game.friendlies[i][5] * 1000;
                                    }
                                    ++i;
                                }
                                break;
                            }
                            case 1: {
                                i = 0;
                                while (i < Game.roundMatchCount[Game.userLeague]) {
                                    // && binds tighter than ||, so this reads as (home check) or
                                    // (away check). The loop stops at the first fixture that
                                    // passes.
                                    if (Game.currentEvent[3] == Game.roundMatches[Game.currentEvent[6]][i][0] && Game.currentEvent[6] == Game.roundMatches[Game.currentEvent[6]][i][6] || Game.currentEvent[4] == Game.roundMatches[Game.currentEvent[7]][i][1] && Game.currentEvent[7] == Game.roundMatches[Game.currentEvent[7]][i][7]) {
                                        GameMenu.attendance = Game.roundMatches[Game.userLeague][i][5] * 1000;
                                        break;
                                    }
                                    ++i;
                                }
                                break;
                            }
                            case 2: {
                                // The stored attendance (in thousands) is scaled by a random
                                // factor of 70..99 percent. (nextRandom() & 0xFF) gives 0..255,
                                // and % 30 brings it to 0..29. A stored 20 gives 20000 * 70..99 /
                                // 100 = 14000..19800. The multiply comes before the divide so no
                                // precision is lost.
                                GameMenu.attendance = Game.teamData[Game.currentEvent[6]][18 + Game.currentEvent[3] * 61 + 9] * 1000 * (70 + (Game.nextRandom() & 0xFF) % 30) / 100;
                                break;
                            }
                            case 4: {
                                GameMenu.attendance = Game.teamData[Game.userLeague][18 + Game.userClub * 61 + 9] * 1000;
                            }
                        }
                        break;
                    }
                    case 7: {
                        GameMenu.openMessage = GameMenu.inboxRows[GameMenu.cursorIndex];
                        // Records of kind 2 whose low byte of field 10 is non-zero use parameter
                        // 156. All others use 40.
                        i = GameMenu.openMessage[11] == 2 && (GameMenu.openMessage[10] & 0xFF) != 0 ? 156 : 40;
                        GameMenu.setSoftkeys(i, 48);
                        GameMenu.openMessage[7] = 0;
                        GameMenu.values[12] = GameMenu.openMessage[5];
                        GameMenu.values[13] = GameMenu.openMessage[6];
                        // Only message kinds 1, 2 and 6 carry an offer. Field 8 is the player id,
                        // field 9 packs the bidding league (high byte) and club (low byte), and the
                        // high byte of field 10 is the fee in millions.
                        if (GameMenu.openMessage[11] == 2 || GameMenu.openMessage[11] == 1 || GameMenu.openMessage[11] == 6) {
                            Game.offerPlayer = GameMenu.openMessage[8];
                            Game.offerLeague = (byte)(GameMenu.openMessage[9] >> 8);
                            Game.offerClub = (byte)GameMenu.openMessage[9];
                            Game.offerFee = GameMenu.openMessage[10] >> 8 & 0xFF;
                            GameMenu.selectedPlayer = Game.offerPlayer;
                            // The player's record is loaded only after Game.offerPlayer is set,
                            // because it is keyed by that id.
                            Game.playerRecord = Game.decodePlayer(Game.offerPlayer, Game.playerRecord);
                        }
                        GameMenu.updateMarkState();
                        break;
                    }
                    case 8: {
                        // Results 9, 10 and 11 map to 2, 0 and 1. Any other result leaves
                        // values[10] as it was.
                        switch (Game.evaluateForm(true)) {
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
                        Game.selectedGroup = GameMenu.searchLeague;
                        Game.selectedMember = GameMenu.searchClub;
                        GameMenu.values[9] = GameMenu.searchPosition;
                        GameMenu.values[10] = GameMenu.searchPrice;
                        break;
                    }
                    case 15: {
                        GameMenu.values[50] = Game.modifiers[0];
                        GameMenu.values[51] = Game.modifiers[1];
                        break;
                    }
                    case 16: {
                        // The net figure is the four incomes minus the two expenses. A negative
                        // result picks value 4 for values[6], and zero or more picks 2.
                        Game.balance = Game.openingFunds + Game.gateIncome + Game.sponsorIncome + Game.salesIncome - Game.wageExpense - Game.transferExpense;
                        if (Game.balance < 0) {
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
                        GameMenu.historySeason = 0;
                        GameMenu.values[253] = 0;
                        // The down marker is shown only when a season has been played
                        // (Game.seasonIndex > 0).
                        if (Game.seasonIndex == 0) {
                            GameMenu.values[254] = 0;
                            break;
                        }
                        GameMenu.values[254] = 1;
                        break;
                    }
                    case 18: {
                        GameMenu.computeRows();
                        // The list length halves with each step of cupRoundShown: 0 gives 16, 1
                        // gives 8, 2 gives 4 and 3 gives 2.
                        GameMenu.listLength = 16 >> GameMenu.cupRoundShown;
                        GameMenu.cursorIndex = 0;
                        GameMenu.cursorOffset = 0;
                        GameMenu.cellsPerRow = 5;
                        GameMenu.loadDateState();
                        GameMenu.updateMarkState();
                        GameMenu.values[57] = GameMenu.cupRoundShown;
                        GameMenu.values[253] = 0;
                        // Only the first two item levels show the down marker.
                        if (GameMenu.cupRoundShown < 2) {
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
                        if (Game.gamePhase != 1 && Game.gamePhase != 6) {
                            if (Game.hasResults()) {
                                GameMenu.values[84] = 1;
                            } else {
                                GameMenu.values[84] = 0;
                            }
                        } else if (Game.matchPeriod == 0) {
                            GameMenu.values[84] = 2;
                        } else if (Game.matchPeriod == 1) {
                            GameMenu.values[84] = 3;
                        }
                        GameMenu.computeRows();
                        GameMenu.listLength = Game.roundMatchCount[Game.userLeague];
                        GameMenu.cursorIndex = 0;
                        GameMenu.cursorOffset = 0;
                        GameMenu.cellsPerRow = 5;
                        GameMenu.loadDateState();
                        GameMenu.updateMarkState();
                        if (GameMenu.listLength > GameMenu.pageRows - 1) {
                            GameMenu.values[253] = 0;
                            GameMenu.values[254] = 1;
                        } else {
                            GameMenu.values[253] = 0;
                            GameMenu.values[254] = 0;
                        }
                        if (Game.matchPeriod == 1) {
                            // Stored as a signed byte, so -64 holds the same bits as 192.
                            GameMenu.softkeyTexts[1] = -64;
                            break;
                        }
                        if (Game.matchPeriod == 0 && Game.gamePhase == 1) {
                            GameMenu.softkeyTexts[1] = 40;
                            break;
                        }
                        // Only this path writes both soft-key bytes. The paths above change a
                        // single byte and keep the other one.
                        GameMenu.softkeyTexts[0] = 40;
                        GameMenu.softkeyTexts[1] = 48;
                        break;
                    }
                    case 22: {
                        Game.firstGroup = 0;
                        Game.firstMember = 0;
                        Game.secondGroup = 0;
                        Game.secondMember = 1;
                        GameMenu.groupA = 0;
                        break;
                    }
                    case 23: {
                        if (Game.matchPeriod == 1) {
                            GameMenu.softkeyTexts[0] = 40;
                        }
                        GameMenu.groupA = 23;
                        GameMenu.playerListPage = 30;
                        GameMenu.computeRows();
                        GameMenu.cursor = 0;
                        // A selectedGroup equal to Game.leagueCount ("all leagues") falls back to
                        // the user's own league before teamData is indexed with it.
                        if (Game.selectedGroup == Game.leagueCount) {
                            Game.selectedGroup = Game.userLeague;
                        }
                        GameMenu.listLength = Game.teamData[Game.selectedGroup][16];
                        // The saved offset is pulled back so that a full page of pageRows rows
                        // still fits before the end of the list.
                        if (GameMenu.tableRow > GameMenu.listLength - GameMenu.pageRows) {
                            GameMenu.tableRow = GameMenu.listLength - GameMenu.pageRows;
                        }
                        GameMenu.cursorIndex = GameMenu.tableRow;
                        GameMenu.cursorOffset = GameMenu.tableRow;
                        GameMenu.cellsPerRow = 12;
                        GameMenu.loadDateState();
                        GameMenu.updateMarkState();
                        GameMenu.values[253] = 0;
                        GameMenu.values[254] = 1;
                        break;
                    }
                    case 24: {
                        GameMenu.playerListPage = 24;
                        offerBackPage = 24;
                        GameMenu.computeRows();
                        GameMenu.listLength = Game.candidateCount;
                        // A saved position that no longer fits the list, or a negative row, resets
                        // both row and column to the top.
                        if (GameMenu.resultsTop > GameMenu.listLength - GameMenu.pageRows || GameMenu.resultsRow < 0) {
                            GameMenu.resultsRow = 0;
                            GameMenu.resultsTop = 0;
                        }
                        GameMenu.cursorIndex = GameMenu.resultsRow;
                        GameMenu.cursorOffset = GameMenu.resultsTop;
                        // cursor is the row inside the visible page: the absolute row minus the
                        // first row shown.
                        GameMenu.cursor = GameMenu.cursorIndex - GameMenu.cursorOffset;
                        GameMenu.cellsPerRow = 3;
                        pagedList = 1;
                        GameMenu.refreshItems();
                        break;
                    }
                    case 9: {
                        GameMenu.values[20] = Game.playerRecord[23];
                        GameMenu.values[232] = Game.playerRecord[25] + Game.seasonIndex;
                        GameMenu.values[19] = Game.playerRecord[24];
                        break;
                    }
                    case 0: {
                        if (GameMenu.productCount <= 0) break;
                        GameMenu.openPage(2, false);
                        break;
                    }
                    case 20: {
                        GameMenu.fixtureRows = GameMenu.buildFixtureList();
                        GameMenu.squadBackPage = 20;
                        GameMenu.playerListPage = 30;
                        GameMenu.computeRows();
                        // The list length is fixtureCounts[Game.userLeague] + 3 plus one for every
                        // non-null Game.myCupMatches item up to and including Game.cupStage.
                        i = Game.fixtureCounts[Game.userLeague] + 3;
                        int n = 0;
                        while (n <= Game.cupStage) {
                            if (Game.myCupMatches[n] != null) {
                                ++i;
                            }
                            ++n;
                        }
                        GameMenu.listLength = i;
                        if (GameMenu.fixtureRow > GameMenu.listLength - GameMenu.pageRows) {
                            // The cast back to byte follows the same clamp as tableRow in screen
                            // 23.
                            GameMenu.fixtureRow = (byte)(GameMenu.listLength - GameMenu.pageRows);
                        }
                        GameMenu.cursorOffset = GameMenu.fixtureRow;
                        GameMenu.cursorIndex = GameMenu.fixtureRow;
                        GameMenu.cellsPerRow = 12;
                        GameMenu.loadDateState();
                        GameMenu.updateMarkState();
                        GameMenu.values[253] = 0;
                        GameMenu.values[254] = 1;
                        break;
                    }
                    case 10: 
                    case 11: {
                        if (page == 11) {
                            if (GameMenu.returnPage == 6) {
                                i = Game.findPlayerLocation(GameMenu.selectedPlayer);
                                // Game.findPlayerLocation packs the league into the low byte and
                                // the club into the next byte. The header changes when that club
                                // is the user's club.
                                if ((byte)i == Game.userLeague && (byte)(i >> 8) == Game.userClub) {
                                    GameMenu.softkeyTexts[0] = -99;
                                } else {
                                    GameMenu.softkeyTexts[0] = 40;
                                }
                                GameMenu.cardBackPage = 7;
                            } else if (Game.gamePhase == 1) {
                                GameMenu.softkeyTexts[0] = 40;
                                GameMenu.cardBackPage = 33;
                            } else {
                                GameMenu.softkeyTexts[0] = 71;
                                GameMenu.cardBackPage = 31;
                            }
                            GameMenu.softkeyTexts[1] = 48;
                        }
                        GameMenu.offerBackPage = 10;
                        byte position = Game.playerRecord[23];
                        GameMenu.values[20] = position;
                        GameMenu.values[232] = Game.playerRecord[25] + Game.seasonIndex;
                        // clubBase is the start of the user's 61-byte club record. Its byte 10
                        // holds the squad size, and 2-byte big-endian ids follow from byte 13.
                        // Entry j=1 reads bytes clubBase+15 and clubBase+16.
                        int clubBase = 18 + Game.userClub * 61;
                        for (int j = 0; j < Game.teamData[Game.userLeague][clubBase + 10]; ++j) {
                            // The loop does not stop on a match, so the last matching entry sets
                            // values[218] and values[219].
                            if ((short)((Game.teamData[Game.userLeague][clubBase + 10 + 3 + (j << 1)] & 0xFF) << 8 | Game.teamData[Game.userLeague][clubBase + 10 + 3 + (j << 1) + 1] & 0xFF) != GameMenu.selectedPlayer) continue;
                            GameMenu.values[218] = Game.playerStats[j][28];
                            GameMenu.values[219] = Game.playerStats[j][27];
                        }
                        // A non-zero Game.playerRecord[23] (the position code) starts the seven
                        // labels at 4, and zero starts them at 11. values[10..16] get consecutive
                        // numbers from that base.
                        int labelBase = position != 0 ? 4 : 11;
                        for (int k = 0; k < 7; ++k) {
                            GameMenu.values[k + 10] = k + labelBase;
                            GameMenu.values[k + 210] = Game.playerRecord[k + 16];
                        }
                        GameMenu.values[9] = Game.playerFlags[GameMenu.selectedPlayer][0] & 1;
                        break;
                    }
                    case 13: {
                        i = Game.findPlayerLocation(GameMenu.selectedPlayer);
                        int league = i & 0xFF;
                        int club = i >> 8 & 0xFF;
                        int base = 18 + club * 61;
                        int offset = base + 53;
                        // Four big-endian ids sit at offsets 53, 55, 57 and 59 of the club
                        // record. Each one that equals selectedPlayer sets a 1 in values[79], [81],
                        // [83] or [85].
                        short holder = (short)((Game.teamData[league][offset] & 0xFF) << 8 | Game.teamData[league][offset + 1] & 0xFF);
                        GameMenu.values[79] = GameMenu.selectedPlayer == holder ? 1 : 0;
                        offset = base + 55;
                        holder = (short)((Game.teamData[league][offset] & 0xFF) << 8 | Game.teamData[league][offset + 1] & 0xFF);
                        GameMenu.values[81] = GameMenu.selectedPlayer == holder ? 1 : 0;
                        offset = base + 57;
                        holder = (short)((Game.teamData[league][offset] & 0xFF) << 8 | Game.teamData[league][offset + 1] & 0xFF);
                        GameMenu.values[83] = GameMenu.selectedPlayer == holder ? 1 : 0;
                        offset = base + 59;
                        holder = (short)((Game.teamData[league][offset] & 0xFF) << 8 | Game.teamData[league][offset + 1] & 0xFF);
                        GameMenu.values[85] = GameMenu.selectedPlayer == holder ? 1 : 0;
                        GameMenu.values[77] = Game.playerFlags[GameMenu.selectedPlayer][0] & 1;
                        break;
                    }
                    case 25: {
                        if (Game.currentState == 0) {
                            if (Game.matchPeriod == 0 || Game.matchPeriod == 2) {
                                GameMenu.values[51] = 82;
                            } else {
                                GameMenu.values[51] = 65;
                            }
                        } else {
                            GameMenu.values[51] = 82;
                        }
                        // Game.matchStats[2] and [3] are raised to at least Game.matchStats[4] and
                        // [5], so the differences in values[172] and values[173] are never
                        // negative.
                        if (Game.matchStats[2] < Game.matchStats[4]) {
                            Game.matchStats[2] = Game.matchStats[4];
                        }
                        if (Game.matchStats[3] < Game.matchStats[5]) {
                            Game.matchStats[3] = Game.matchStats[5];
                        }
                        GameMenu.values[168] = Game.matchStats[2];
                        GameMenu.values[169] = Game.matchStats[3];
                        GameMenu.values[170] = Game.matchStats[4];
                        GameMenu.values[171] = Game.matchStats[5];
                        GameMenu.values[172] = Game.matchStats[2] - Game.matchStats[4];
                        GameMenu.values[173] = Game.matchStats[3] - Game.matchStats[5];
                        GameMenu.values[174] = Game.matchStats[6];
                        GameMenu.values[175] = Game.matchStats[7];
                        GameMenu.values[176] = Game.matchStats[18];
                        GameMenu.values[177] = Game.matchStats[19];
                        GameMenu.values[178] = Game.matchStats[8];
                        GameMenu.values[179] = Game.matchStats[9];
                        GameMenu.values[182] = Game.matchStats[10];
                        GameMenu.values[183] = Game.matchStats[11];
                        int home = Game.matchStats[12] + Game.matchStats[14] + Game.matchStats[16];
                        int away = Game.matchStats[13] + Game.matchStats[15] + Game.matchStats[17];
                        // When both totals are zero a 50/50 split is used, so the percentage below
                        // never divides by zero. Otherwise home = 3 and away = 1 gives 75 and 25.
                        if (home == 0 && away == 0) {
                            away = 50;
                            home = 50;
                        }
                        GameMenu.values[180] = home * 100 / (home + away);
                        // The second share is the rest of 100, so the two always add up to exactly
                        // 100 despite integer rounding.
                        GameMenu.values[181] = 100 - GameMenu.values[180];
                        GameMenu.values[253] = 0;
                        GameMenu.values[254] = 1;
                        break;
                    }
                    case 26: {
                        if (Game.currentState == 0) {
                            if (Game.matchPeriod == 0 || Game.matchPeriod == 2) {
                                GameMenu.values[50] = 83;
                            } else {
                                GameMenu.values[50] = 63;
                            }
                        } else {
                            GameMenu.values[50] = 83;
                        }
                        GameMenu.values[7] = 2708765;
                        GameMenu.values[5] = Game.commentLine;
                        GameMenu.values[167] = Game.periodStart + Game.periodMinute;
                        GameMenu.values[229] = GameMenu.attendance;
                        GameMenu.values[16] = Game.matchPeriod;
                        // Only game type 0 replaces the raw play mode in values[16], using 5 for
                        // modes 0 and 2 and 6 for the others.
                        if (Game.currentState != 0) break;
                        if (Game.matchPeriod != 0 && Game.matchPeriod != 2) {
                            GameMenu.values[16] = 6;
                            break;
                        }
                        GameMenu.values[16] = 5;
                        break;
                    }
                    case 29: {
                        // Falls through into screen 28 after adjusting the soft keys.
                        if (Game.quickMatch != 1) {
                            GameMenu.softkeyTexts[0] = 40;
                        }
                    }
                    case 28: {
                        i = 18 + Game.userClub * 61 + 11;
                        GameMenu.values[6] = Game.teamData[Game.userLeague][i];
                        GameMenu.values[7] = Game.styleIndex;
                        Game.layoutPositions(GameMenu.values[6], GameMenu.values[7], Game.positionPairs);
                        GameMenu.processInput(Game.keyActions);
                        break;
                    }
                    case 37: {
                        switch (Game.seasonVerdict()) {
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
                        if (Game.quickMatch == 1) {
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
                        if (Game.quickMatch == 1) {
                            GameMenu.softkeyTexts[1] = 70;
                        }
                    }
                    case 33: {
                        GameMenu.returnPage = GameMenu.currentPage;
                    }
                    case 34: {
                        GameMenu.focusRow = -1;
                        Game.backupLineup();
                        GameMenu.substitutionMade = 0;
                        GameMenu.computeRows();
                        GameMenu.listLength = Game.teamData[Game.userLeague][18 + Game.userClub * 61 + 10];
                        if (GameMenu.returnPage == 11 || GameMenu.returnPage == 10) {
                            GameMenu.cursorIndex = GameMenu.menuRecord[14];
                            GameMenu.cursorOffset = GameMenu.menuRecord[15];
                            GameMenu.cursor = GameMenu.menuRecord[16];
                        } else {
                            GameMenu.cursorIndex = 0;
                            GameMenu.cursorOffset = 0;
                        }
                        GameMenu.cellsPerRow = 8;
                        GameMenu.loadDateState();
                        GameMenu.updateMarkState();
                        // In a quick match (difficulty 1) the first picked club is shown;
                        // otherwise the user's own club.
                        if (Game.quickMatch != 1) {
                            Game.selectedMember = Game.userClub;
                            Game.selectedGroup = Game.userLeague;
                        } else {
                            Game.selectedMember = Game.firstMember;
                            Game.selectedGroup = Game.firstGroup;
                        }
                        // The up marker is shown unless the cursor is on the first entry. The down
                        // marker is shown while entries remain below the cursor.
                        GameMenu.values[253] = GameMenu.cursorIndex == 0 ? 0 : 1;
                        GameMenu.values[254] = GameMenu.cursorIndex < GameMenu.listLength - 1 ? 1 : 0;
                        GameMenu.values[251] = 1;
                        GameMenu.values[252] = 1;
                        break;
                    }
                    case 55: {
                        int outcome = 0;
                        // outcome is 0 when Game.matchStats[0] is greater than Game.matchStats[1],
                        // 1 when they are equal and 2 when it is smaller.
                        if ((i = Game.matchStats[0] - Game.matchStats[1]) <= 0) {
                            if (i == 0) {
                                ++outcome;
                            } else {
                                outcome += 2;
                            }
                        }
                        GameMenu.values[15] = outcome;
                    }
                }
                GameMenu.composeLine(page, 0);
                return;
            }
            case MENU_START: {
                switch (page) {
                    default: {
                        return;
                    }
                    case 1: {
                        // The cursor is 0 only while soundOn is 0, and 1 otherwise.
                        if (soundOn == 0) {
                            GameMenu.cursor = 0;
                            return;
                        }
                        GameMenu.cursor = 1;
                    }
                }
                return;
            }
        }
    }

    // Dispatches a menu command; only menu 1 carries actions.
    private static void handleCommand(int menu, int page, int keys, int action) {
        switch (menu) {
            case MENU_MAIN:
                switch (action) {
                    case 2:
                        if (Game.currentState == 2) {
                            enterOverlay(38);
                        } else if (Game.currentState == 0) {
                            short stage = Game.currentEvent[5];
                            // The table holds 5 entries per stage, indexed by phase; the byte is
                            // masked so that it reads as 0..255.
                            int nextPage = Game.periodEndPages[stage * 5 + Game.matchPeriod] & 0xff;
                            if (stage == 1) {
                                menuRecord[17] = 5;
                                if (Game.matchPeriod == 1) {
                                    Game.enterPhase(6);
                                }
                            } else if (stage == 4 || stage == 0) {
                                if (Game.matchPeriod == 0) {
                                    Game.enterState(1);
                                } else if (Game.matchPeriod == 1 && stage == 0) {
                                    Game.enterPhase(6);
                                }
                            }
                            openPage(nextPage, false);
                        }
                        return;
                    case 5:
                    case 9:
                    case 18:
                    case 36:
                    case 61:
                    case 90:
                        swapState();
                        overlayActive = false;
                        openPage(currentPage, false);
                        return;
                    case 6:
                        openPage(26, false);
                        return;
                    case 7:
                        Game.searchFilter[0] = (byte) values[87];
                        Game.searchFilter[1] = (byte) values[88];
                        Game.searchFilter[2] = (byte) values[9];
                        // Byte 3 is stored one above values[10].
                        Game.searchFilter[3] = (byte) (values[10] + 1);
                        // The search's league, club, position and price are kept so that page 14
                        // shows them again.
                        searchLeague = Game.selectedGroup;
                        searchClub = Game.selectedMember;
                        searchPosition = (byte) values[9];
                        searchPrice = (byte) values[10];
                        resultsRow = 0;
                        resultsTop = 0;
                        Game.fillCandidates(Game.searchFilter, Game.pendingFlags);
                        // A candidate count above zero shows page 24 and does not open overlay 43.
                        if (Game.candidateCount > 0) {
                            openPage(24, false);
                            return;
                        }
                        enterOverlay(43);
                        return;
                    case 8:
                        composeLine(currentPage, 0);
                        redrawFrames = 2;
                        break;
                    case 10:
                        if (Game.gamePhase == 3) {
                            if (Game.matchPending) {
                                openPage(53, false);
                                return;
                            }
                            Game.enterPhase(2);
                            return;
                        }
                        break;
                    case 11: {
                        Game.enterPhase(3);
                        Game.matchPending = false;
                        // For stage 4 the clearing below is skipped and page 0 opens instead.
                        if (Game.currentEvent[5] == 4) {
                            openPage(0, false);
                            return;
                        }
                        // The scores (fields 3 and 4) of the user's league round are reset to -1
                        // before the match is queued again (enqueue).
                        for (int row = 0; row < Game.roundMatchCount[Game.userLeague]; row++) {
                            Game.roundMatches[Game.userLeague][row][3] = -1;
                            Game.roundMatches[Game.userLeague][row][4] = -1;
                        }
                        Game.enqueue(Game.currentEvent, true);
                        Game.styleIndex = menuRecord[5];
                        // Offset 18 is the record base, each club record is 61 bytes and 11 is
                        // the field inside it; for club 2 that is 18+122+11 = 151.
                        int offset = 18 + Game.userClub * 61 + 11;
                        Game.teamData[Game.userLeague][offset] = menuRecord[4];
                        openPage(5, false);
                        return;
                    }
                    case 19:
                        enterOverlay(40);
                        return;
                    case 20:
                        syncPageVariables(true);
                        return;
                    case 21:
                        Game.playerRecord = Game.decodePlayer(selectedPlayer = Game.candidates[cursorIndex], Game.playerRecord);
                        resultsRow = cursorIndex;
                        resultsTop = cursorOffset;
                        return;
                    case 22: {
                        Game.submitBid(selectedPlayer, Game.userLeague, Game.userClub, values[21], bidFee);
                        return;
                    }
                    case 23:
                        // Rows with any of the low three flag bits set are locked and ignore this
                        // command.
                        if ((Game.playerStats[cursorIndex][30] & 7) != 0) {
                            return;
                        }
                        // First press on a row picks it, second press on the same row cancels, a
                        // press on another row swaps the two; rows whose flags in bits 0..2 of
                        // byte 30 are set cannot be picked.
                        if (focusRow == -1) {
                            focusRow = (byte) cursorIndex;
                            softkeyTexts[0] = 3;
                        } else {
                            if (focusRow == cursorIndex) {
                                focusRow = -1;
                            } else {
                                int lo = focusRow;
                                int hi = cursorIndex;
                                if (lo > hi) {
                                    // XOR three-step swap so that lo <= hi for the crossing test;
                                    // with lo=14, hi=3 it ends as lo=3, hi=14.
                                    int xor = lo ^ hi;
                                    hi ^= xor;
                                    lo = xor ^ hi;
                                }
                                // Moving a row across index 11: the ids stored at offsets 53..60 follow the swap
                                if (lo < 11 && hi >= 11) {
                                    int base = 18 + Game.userClub * 61;
                                    // Ids are read big-endian and masked to 0..65535 while
                                    // getPlayerIndex returns a short, so an id of 0x8000 or more
                                    // never equals loId here and that slot is left unchanged.
                                    int slot53Id = (Game.teamData[Game.userLeague][base + 53] & 0xff) << 8 | Game.teamData[Game.userLeague][base + 54] & 0xff;
                                    int slot57Id = (Game.teamData[Game.userLeague][base + 57] & 0xff) << 8 | Game.teamData[Game.userLeague][base + 58] & 0xff;
                                    int slot55Id = (Game.teamData[Game.userLeague][base + 55] & 0xff) << 8 | Game.teamData[Game.userLeague][base + 56] & 0xff;
                                    int slot59Id = (Game.teamData[Game.userLeague][base + 59] & 0xff) << 8 | Game.teamData[Game.userLeague][base + 60] & 0xff;
                                    short loId = Game.getPlayerIndex(Game.userLeague, Game.userClub, lo);
                                    short hiId = Game.getPlayerIndex(Game.userLeague, Game.userClub, hi);
                                    // Each of the four slots is compared on its own, so if one id
                                    // sits in several slots, every matching slot is repointed to
                                    // hiId.
                                    if (loId == slot53Id) {
                                        Game.teamData[Game.userLeague][base + 53] = (byte) (hiId >> 8);
                                        Game.teamData[Game.userLeague][base + 54] = (byte) hiId;
                                    }
                                    if (loId == slot57Id) {
                                        Game.teamData[Game.userLeague][base + 57] = (byte) (hiId >> 8);
                                        Game.teamData[Game.userLeague][base + 58] = (byte) hiId;
                                    }
                                    if (loId == slot55Id) {
                                        Game.teamData[Game.userLeague][base + 55] = (byte) (hiId >> 8);
                                        Game.teamData[Game.userLeague][base + 56] = (byte) hiId;
                                    }
                                    if (loId == slot59Id) {
                                        Game.teamData[Game.userLeague][base + 59] = (byte) (hiId >> 8);
                                        Game.teamData[Game.userLeague][base + 60] = (byte) hiId;
                                    }
                                }
                                // Swap the two 2-byte entries in place with XOR
                                int base = 18 + 61 * Game.userClub;
                                // Bytes base+13+2*i and base+14+2*i hold row i's 2-byte entry, so
                                // rows lo and hi map to byte pairs that never overlap when lo !=
                                // hi; the XOR swap relies on that, as equal indices would zero the
                                // bytes, and the caller has already returned on focusRow ==
                                // cursorIndex.
                                Game.teamData[Game.userLeague][base + 13 + (lo << 1)] ^= Game.teamData[Game.userLeague][base + 13 + (hi << 1)];
                                Game.teamData[Game.userLeague][base + 13 + (hi << 1)] ^= Game.teamData[Game.userLeague][base + 13 + (lo << 1)];
                                Game.teamData[Game.userLeague][base + 13 + (lo << 1)] ^= Game.teamData[Game.userLeague][base + 13 + (hi << 1)];
                                Game.teamData[Game.userLeague][base + 14 + (lo << 1)] ^= Game.teamData[Game.userLeague][base + 14 + (hi << 1)];
                                Game.teamData[Game.userLeague][base + 14 + (hi << 1)] ^= Game.teamData[Game.userLeague][base + 14 + (lo << 1)];
                                Game.teamData[Game.userLeague][base + 14 + (lo << 1)] ^= Game.teamData[Game.userLeague][base + 14 + (hi << 1)];
                                // The row arrays are swapped to keep Game.playerStats in the same
                                // order as the save bytes swapped above.
                                byte[] tmp = Game.playerStats[lo];
                                Game.playerStats[lo] = Game.playerStats[hi];
                                Game.playerStats[hi] = tmp;
                                // Clearing focusRow ends the two-press pick; softkeyTexts[0] then
                                // marks the result for composeLine.
                                focusRow = -1;
                            }
                            softkeyTexts[0] = 71;
                        }
                        composeLine(currentPage, 0);
                        return;
                    case 24:
                        if (currentPage == 52) {
                            TextEditor.start(0, 1);
                            return;
                        }
                        break;
                    case 25:
                        Game.quickMatch = 1;
                        Game.loadTeamData("/leagueandteamdata.bin");
                        Game.userClub = Game.firstMember;
                        Game.userLeague = Game.firstGroup;
                        Game.loadSlotData(Game.playerStats, Game.teamData, Game.userLeague, Game.userClub);
                        return;
                    case 26: {
                        // Checks whether a saved game record store already exists
                        int found;
                        // The labelled block sets found to 1 and leaves on the first store named
                        // "game0"; a null list or no match gives 0.
                        search: {
                            String[] stores;
                            if ((stores = RecordStore.listRecordStores()) != null) {
                                for (int k = 0; k < stores.length; k++) {
                                    if (stores[k].equals("game0")) {
                                        found = 1;
                                        break search;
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
                        Game.quickMatch = 0;
                        Game.saveGame();
                        return;
                    case 35: {
                        // Value 31 opens overlay 12 or 13 and then still falls through to the
                        // value-7 check below.
                        if (cardBackPage == 31) {
                            if (Game.quickMatch == 1) {
                                enterOverlay(12);
                            } else {
                                enterOverlay(13);
                            }
                        }
                        int packed;
                        // The low byte of Game.findPlayerLocation's result is matched against
                        // Game.userLeague (the league) and bits 8..15 against Game.userClub (the
                        // club); both must match.
                        if (cardBackPage == 7 && ((byte) (packed = Game.findPlayerLocation(selectedPlayer)) == Game.userLeague && (byte) (packed >> 8) == Game.userClub)) {
                            // The fee is added in units of 1000000 only when the user's squad (club
                            // byte 10) has more than 17 players and sellPlayer succeeds (returns
                            // 0); the offer fields are then reset either way.
                            if (Game.teamData[Game.userLeague][18 + Game.userClub * 61 + 10] > 17 && Game.sellPlayer(Game.offerPlayer, Game.offerLeague, Game.offerClub) == 0) {
                                Game.salesIncome += Game.offerFee * 1000000;
                            }
                            Game.offerPlayer = 0;
                            Game.offerLeague = 0;
                            Game.offerClub = 0;
                            Game.offerFee = 0;
                            openPage(5, false);
                            return;
                        }
                        break;
                    }
                    case 37: {
                        int off = 18 + Game.userClub * 61 + 53;
                        // Writes selectedPlayer big-endian into slot 53; cases 38..40 do the same
                        // for slots 55, 57 and 59, each with its own marker in values.
                        Game.teamData[Game.userLeague][off] = (byte) (selectedPlayer >> 8);
                        Game.teamData[Game.userLeague][off + 1] = (byte) selectedPlayer;
                        redrawFrames = 1;
                        values[79] = 1;
                        return;
                    }
                    case 38: {
                        int off = 18 + Game.userClub * 61 + 55;
                        Game.teamData[Game.userLeague][off] = (byte) (selectedPlayer >> 8);
                        Game.teamData[Game.userLeague][off + 1] = (byte) selectedPlayer;
                        redrawFrames = 1;
                        values[81] = 1;
                        return;
                    }
                    case 39: {
                        int off = 18 + Game.userClub * 61 + 57;
                        Game.teamData[Game.userLeague][off] = (byte) (selectedPlayer >> 8);
                        Game.teamData[Game.userLeague][off + 1] = (byte) selectedPlayer;
                        redrawFrames = 1;
                        values[83] = 1;
                        return;
                    }
                    case 40: {
                        int off = 18 + Game.userClub * 61 + 59;
                        Game.teamData[Game.userLeague][off] = (byte) (selectedPlayer >> 8);
                        Game.teamData[Game.userLeague][off + 1] = (byte) selectedPlayer;
                        redrawFrames = 1;
                        values[85] = 1;
                        return;
                    }
                    case 42:
                        openPage(11, false);
                        return;
                    case 43:
                        Game.selectedGroup = Game.userLeague;
                        Game.selectedMember = Game.userClub;
                        return;
                    case 44:
                        openPage(Game.quickMatch == 1 ? 29 : groupA, false);
                        return;
                    case 45:
                        openPage(playerListPage, false);
                        return;
                    case 46:
                        // Only records of type 2 with a nonzero low byte in field 10 name a page
                        // to open.
                        if (openMessage[11] == 2 && (openMessage[10] & 0xff) != 0) {
                            openPage(openMessage[10] & 0xff, false);
                            return;
                        }
                        break;
                    case 47: {
                        int packed;
                        if ((byte) (packed = Game.findPlayerLocation(selectedPlayer)) == Game.userLeague && (byte) (packed >> 8) == Game.userClub) {
                            if (Game.teamData[Game.userLeague][18 + Game.userClub * 61 + 10] > 17 && Game.sellPlayer(Game.offerPlayer, Game.offerLeague, Game.offerClub) == 0) {
                                Game.salesIncome += Game.offerFee * 1000000;
                            }
                            Game.offerPlayer = 0;
                            Game.offerLeague = 0;
                            Game.offerClub = 0;
                            Game.offerFee = 0;
                            openPage(5, false);
                            return;
                        }
                        break;
                    }
                    case 48:
                        // When field 0 and field 6 match the user's club and league, the alternate
                        // pair in fields 7 and 1 is chosen instead.
                        if (fixtureRows[cursorIndex][0] == Game.userClub && fixtureRows[cursorIndex][6] == Game.userLeague) {
                            Game.selectedGroup = (byte) fixtureRows[cursorIndex][7];
                            Game.selectedMember = (byte) fixtureRows[cursorIndex][1];
                            fixtureRow = (byte) cursorIndex;
                            return;
                        }
                        Game.selectedGroup = (byte) fixtureRows[cursorIndex][6];
                        Game.selectedMember = (byte) fixtureRows[cursorIndex][0];
                        fixtureRow = (byte) cursorIndex;
                        return;
                    case 49:
                        openPage(squadBackPage, false);
                        return;
                    case 50:
                        openPage(26, false);
                        menuRecord[11] = menuRecord[4];
                        menuRecord[12] = menuRecord[4];
                        Game.enterPhase(1);
                        return;
                    case 54:
                        openPage(offerBackPage, false);
                        return;
                    case 57:
                        return;
                    case 58:
                        if ((softkeyTexts[0] & 0xff) != 40) {
                            if (Game.matchPeriod != 1 && Game.gamePhase == 1) {
                                openPage(26, false);
                                Game.enterState(1);
                                return;
                            }
                            openPage(5, false);
                            return;
                        }
                        break;
                    case 60: {
                        int inList = 0;
                        if ((Game.playerStats[cursorIndex][30] & 7) != 0) {
                            return;
                        }
                        for (int k = 0; k < Game.substitutionLimit; k++) {
                            if (Game.getPlayerIndex(Game.userLeague, Game.userClub, cursorIndex) == Game.substitutedIds[k]) {
                                inList = 1;
                            }
                        }
                        if (focusRow == -1) {
                            // A new pick is only allowed for a row whose id is not in
                            // Game.substitutedIds and while Game.substitutionCount (the
                            // substitutions made) is below Game.substitutionLimit (the limit).
                            if (inList == 0 && Game.substitutionCount < Game.substitutionLimit) {
                                focusRow = (byte) cursorIndex;
                                softkeyTexts[0] = 3;
                            }
                        } else if (cursorIndex == focusRow) {
                            focusRow = -1;
                        } else if (inList == 0) {
                            swapHighRow = focusRow;
                            swapLowRow = cursorIndex;
                            // Sorted so that swapHighRow >= swapLowRow, so the test below catches a
                            // move that crosses index 11 from either direction.
                            if (swapHighRow < swapLowRow) {
                                swapHighRow ^= swapLowRow;
                                swapLowRow ^= swapHighRow;
                                swapHighRow ^= swapLowRow;
                            }
                            // A move across index 11 is not swapped here; it opens overlay 39, and
                            // case 91 later does the swap and records the new id in
                            // Game.substitutedIds. When the substitution count is already full,
                            // nothing happens and focusRow stays picked.
                            if (swapHighRow >= 11 && swapLowRow < 11) {
                                if (Game.substitutionCount < Game.substitutionLimit) {
                                    focusRow = -1;
                                    enterOverlay(39);
                                }
                            } else {
                                // Fields 0..4 of the two lineup rows are swapped one by one;
                                // focusRow != cursorIndex is known here, so the XOR swap cannot
                                // zero a field.
                                Game.lineup[focusRow][0] ^= Game.lineup[cursorIndex][0];
                                Game.lineup[cursorIndex][0] ^= Game.lineup[focusRow][0];
                                Game.lineup[focusRow][0] ^= Game.lineup[cursorIndex][0];
                                Game.lineup[focusRow][3] ^= Game.lineup[cursorIndex][3];
                                Game.lineup[cursorIndex][3] ^= Game.lineup[focusRow][3];
                                Game.lineup[focusRow][3] ^= Game.lineup[cursorIndex][3];
                                Game.lineup[focusRow][4] ^= Game.lineup[cursorIndex][4];
                                Game.lineup[cursorIndex][4] ^= Game.lineup[focusRow][4];
                                Game.lineup[focusRow][4] ^= Game.lineup[cursorIndex][4];
                                Game.lineup[focusRow][1] ^= Game.lineup[cursorIndex][1];
                                Game.lineup[cursorIndex][1] ^= Game.lineup[focusRow][1];
                                Game.lineup[focusRow][1] ^= Game.lineup[cursorIndex][1];
                                Game.lineup[focusRow][2] ^= Game.lineup[cursorIndex][2];
                                Game.lineup[cursorIndex][2] ^= Game.lineup[focusRow][2];
                                Game.lineup[focusRow][2] ^= Game.lineup[cursorIndex][2];
                                focusRow = -1;
                                reloadPending = 1;
                            }
                        }
                        composeLine(currentPage, 0);
                        return;
                    }
                    case 68:
                        Game.selectedGroup = Game.userLeague;
                        Game.selectedMember = Game.userClub;
                        // tableRow becomes the user's row in the league table (place - 1).
                        tableRow = Game.currentRank() - 1;
                        return;
                    case 69:
                        Game.startCareer();
                        return;
                    case 70:
                        Game.gamePhase = 3;
                        Game.loadTeamData("/leagueandteamdata.bin");
                        Game.resetState();
                        Game.loadGame();
                        Game.loadSlotData(Game.playerStats, Game.teamData, Game.userLeague, Game.userClub);
                        Game.quickMatch = 0;
                        return;
                    case 72:
                        itemSlot = (byte) cursor;
                        return;
                    case 76:
                        if (Game.gamePhase == 1) {
                            int settled = 0;
                            switch (Game.matchPeriod) {
                                case 1:
                                case 3:
                                    // In periods 1 and 3 the match is settled only when the two
                                    // scores (Game.matchStats[0], [1]) differ, and period 4 always
                                    // settles it.
                                    if (Game.matchStats[0] != Game.matchStats[1]) {
                                        settled = 1;
                                    }
                                    break;
                                case 4:
                                    settled = 1;
                                    break;
                                default:
                                    break;
                            }
                            if (settled == 1) {
                                Game.enterPhase(6);
                                openPage(5, false);
                                return;
                            }
                            openPage(26, false);
                            Game.enterState(1);
                            return;
                        }
                        openPage(51, false);
                        return;
                    case 77:
                        Game.selectedGroup = 0;
                        Game.selectedMember = 0;
                        Game.loadTeamData("/leagueandteamdata.bin");
                        Game.resetState();
                        return;
                    case 78:
                        openPage(Game.quickMatch == 1 ? 31 : 5, false);
                        return;
                    case 79:
                        if (Game.quickMatch == 1) {
                            openPage(54, false);
                            return;
                        }
                        break;
                    case 80:
                        if (Game.quickMatch == 1) {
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
                            Game.restoreLineup();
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
                        Game.requestPlayerStop();
                        Game.queueSound(0);
                        return;
                    case 84:
                        Game.requestPlayerStop();
                        Game.queueSound(1);
                        return;
                    case 91: {
                        int free;
                        // Scans for the first negative Game.substitutedIds entry; there is no bound
                        // check, so at least one free entry must exist. Case 60 only gets here
                        // while Game.substitutionCount < Game.substitutionLimit.
                        for (free = 0; Game.substitutedIds[free] >= 0; free++) {
                        }
                        Game.substitutedIds[free] = Game.getPlayerIndex(Game.userLeague, Game.userClub, swapLowRow);
                        Game.substitutionCount++;
                        int side;
                        short offId;
                        short onId;
                        // The user's club is the home side when it is
                        // Game.homeLeague/Game.homeClub; side passes that side (0 home, 1 away) to
                        // addCommand.
                        if (Game.homeClub == Game.userClub && Game.homeLeague == Game.userLeague) {
                            side = 0;
                            offId = Game.getPlayerIndex(Game.homeLeague, Game.homeClub, swapLowRow);
                            onId = Game.getPlayerIndex(Game.homeLeague, Game.homeClub, swapHighRow);
                        } else {
                            side = 1;
                            offId = Game.getPlayerIndex(Game.awayLeague, Game.awayClub, swapLowRow);
                            onId = Game.getPlayerIndex(Game.awayLeague, Game.awayClub, swapHighRow);
                        }
                        Game.addCommand(3, offId, side, Game.periodStart + Game.periodMinute);
                        Game.addCommand(4, onId, side, Game.periodStart + Game.periodMinute);
                        // A negative field 2 means no value is stored yet; it is computed from the
                        // row and the club's formation byte (offset 11) before the swap below
                        // carries it to swapLowRow.
                        if (Game.lineup[swapHighRow][2] < 0) {
                            int base = 18 + Game.selectedMember * 61 + 11;
                            byte formation = Game.teamData[Game.selectedGroup][base];
                            Game.lineup[swapHighRow][2] = (short) Game.computeRating(Game.playerStats[Game.lineup[swapHighRow][0]], Game.rowOfPosition(formation, swapLowRow));
                            Game.lineup[swapHighRow][1] = 600;
                        }
                        // Same repointing of the four ids at offsets 53..60 as in case 23, here
                        // for the pair swapLowRow -> swapHighRow.
                        int base = 18 + Game.userClub * 61;
                        int slot53Id = (Game.teamData[Game.userLeague][base + 53] & 0xff) << 8 | Game.teamData[Game.userLeague][base + 54] & 0xff;
                        int slot57Id = (Game.teamData[Game.userLeague][base + 57] & 0xff) << 8 | Game.teamData[Game.userLeague][base + 58] & 0xff;
                        int slot55Id = (Game.teamData[Game.userLeague][base + 55] & 0xff) << 8 | Game.teamData[Game.userLeague][base + 56] & 0xff;
                        int slot59Id = (Game.teamData[Game.userLeague][base + 59] & 0xff) << 8 | Game.teamData[Game.userLeague][base + 60] & 0xff;
                        short leavingId = Game.getPlayerIndex(Game.userLeague, Game.userClub, swapLowRow);
                        short joiningId = Game.getPlayerIndex(Game.userLeague, Game.userClub, swapHighRow);
                        if (leavingId == slot53Id) {
                            Game.teamData[Game.userLeague][base + 53] = (byte) (joiningId >> 8);
                            Game.teamData[Game.userLeague][base + 54] = (byte) joiningId;
                        }
                        if (leavingId == slot57Id) {
                            Game.teamData[Game.userLeague][base + 57] = (byte) (joiningId >> 8);
                            Game.teamData[Game.userLeague][base + 58] = (byte) joiningId;
                        }
                        if (leavingId == slot55Id) {
                            Game.teamData[Game.userLeague][base + 55] = (byte) (joiningId >> 8);
                            Game.teamData[Game.userLeague][base + 56] = (byte) joiningId;
                        }
                        if (leavingId == slot59Id) {
                            Game.teamData[Game.userLeague][base + 59] = (byte) (joiningId >> 8);
                            Game.teamData[Game.userLeague][base + 60] = (byte) joiningId;
                        }
                        substitutionMade = 1;
                        // Swapped after the ids are repointed, since the getPlayerIndex reads above
                        // must see the order from before the swap.
                        Game.lineup[swapHighRow][0] ^= Game.lineup[swapLowRow][0];
                        Game.lineup[swapLowRow][0] ^= Game.lineup[swapHighRow][0];
                        Game.lineup[swapHighRow][0] ^= Game.lineup[swapLowRow][0];
                        Game.lineup[swapHighRow][3] ^= Game.lineup[swapLowRow][3];
                        Game.lineup[swapLowRow][3] ^= Game.lineup[swapHighRow][3];
                        Game.lineup[swapHighRow][3] ^= Game.lineup[swapLowRow][3];
                        Game.lineup[swapHighRow][4] ^= Game.lineup[swapLowRow][4];
                        Game.lineup[swapLowRow][4] ^= Game.lineup[swapHighRow][4];
                        Game.lineup[swapHighRow][4] ^= Game.lineup[swapLowRow][4];
                        Game.lineup[swapHighRow][1] ^= Game.lineup[swapLowRow][1];
                        Game.lineup[swapLowRow][1] ^= Game.lineup[swapHighRow][1];
                        Game.lineup[swapHighRow][1] ^= Game.lineup[swapLowRow][1];
                        Game.lineup[swapHighRow][2] ^= Game.lineup[swapLowRow][2];
                        Game.lineup[swapLowRow][2] ^= Game.lineup[swapHighRow][2];
                        Game.lineup[swapHighRow][2] ^= Game.lineup[swapLowRow][2];
                        return;
                    }
                    case 93:
                        openPage(cardBackPage, false);
                        return;
                    case 94:
                        if (Game.findPlayerLocation(selectedPlayer) != -1) {
                            openPage(9, false);
                            return;
                        }
                        break;
                    case 95:
                        // softkeyTexts[1] picks the branch: 192 runs action 68 again by recursion
                        // and then opens page 23, but only in phase 1; 48 opens the page stored in
                        // menuRecord[17].
                        if ((softkeyTexts[1] & 0xff) == 192) {
                            if (Game.matchPeriod == 1) {
                                handleCommand(menu, page, keys, 68);
                                openPage(23, false);
                                return;
                            }
                            break;
                        }
                        if ((softkeyTexts[1] & 0xff) == 48) {
                            openPage(menuRecord[17], false);
                            return;
                        }
                        break;
                    case 96:
                        if (returnPage != 19) {
                            tableRow = cursorIndex;
                            Game.selectedMember = (byte) Game.standings[Game.selectedGroup][cursorIndex][0];
                            squadBackPage = 23;
                            openPage(30, false);
                            return;
                        }
                        break;
                    case 97:
                        if (returnPage == 19) {
                            openPage(19, false);
                            return;
                        }
                        openPage(51, false);
                        return;
                    case 98:
                        if (Game.gamePhase != 1 && Game.gamePhase != 6) {
                            openPage(0, false);
                            return;
                        }
                        openPage(26, false);
                        enterOverlay(38);
                        return;
                    case 99:
                        enterOverlay(41);
                        return;
                    case 100:
                    case 101:
                    case 108:
                        if (currentPage == 52) {
                            // All three name banks must be non-empty before the cursor moves; the
                            // first empty one enters state 42, and values[10] records which bank
                            // it was as 0, 1 or 2.
                            if (measureCString(surname, 0, 8) == 0) {
                                Game.frameDelay = 0;
                                enterOverlay(42);
                                values[10] = 0;
                                return;
                            }
                            if (measureCString(firstName, 0, 8) == 0) {
                                Game.frameDelay = 0;
                                enterOverlay(42);
                                values[10] = 1;
                                return;
                            }
                            if (measureCString(nickname, 0, 11) == 0) {
                                Game.frameDelay = 0;
                                enterOverlay(42);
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
                        swapState();
                        overlayActive = false;
                        return;
                    case 103:
                        if (Game.quickMatch == 1) {
                            openPage(32, false);
                            return;
                        }
                        if (Game.isLineupChanged()) {
                            openPage(32, false);
                            return;
                        }
                        openPage(5, false);
                        return;
                    case 104:
                        menuRecord[17] = 51;
                        return;
                    case 105:
                        if (Game.gamePhase == 3) {
                            openPage(47, false);
                            return;
                        }
                        break;
                    case 106:
                        if (Game.currentState == 0) {
                            if (Game.matchPeriod != 0 && Game.matchPeriod != 2) {
                                openPage(25, false);
                                return;
                            }
                            openPage(33, false);
                            return;
                        }
                        openPage(33, false);
                        return;
                    case 107:
                        if (Game.currentState == 0) {
                            if (Game.matchPeriod != 0 && Game.matchPeriod != 2) {
                                openPage(26, false);
                                return;
                            }
                            openPage(28, false);
                            return;
                        }
                        openPage(28, false);
                        return;
                    case 109: {
                        // Each name and its edit copy get their default from text 187 (line 0
                        // first name, 1 surname, 2 nickname) before page 52 opens.
                        decodeToBytes(firstName, 0, 187, 0);
                        decodeToBytes(firstNameShown, 0, 187, 0);
                        decodeToBytes(surname, 0, 187, 1);
                        decodeToBytes(surnameShown, 0, 187, 1);
                        decodeToBytes(nickname, 0, 187, 2);
                        decodeToBytes(nicknameShown, 0, 187, 2);
                        openPage(52, false);
                        return;
                    }
                    case 111: {
                        // The selected slot gives an entry index through productSlots. The page
                        // chosen depends on which of the two strings are null, and the second
                        // string is checked only when moreGamesMode is 1.
                        values[241] = productSlots[selectedSlot];
                        int noA = 0;
                        int noB = 0;
                        if (productLinks[values[241]][0] == null) {
                            noA = 1;
                        }
                        if (moreGamesMode == 1 && productLinks[values[241]][1] == null) {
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

	private static int processKey(int menu, int page, int oldCursor, int newCursor, int keys) {
		if ((keys & 4) != 0) {
			velY = -1;
		}
		if ((keys & 8) != 0) {
			velY = 1;
		}
		if ((keys & 1) != 0) {
			velX = -1;
		}
		if ((keys & 2) != 0) {
			velX = 1;
		}

		if (keys != 0 && menu == MENU_MAIN) {
			if (page == 52) {
				if (newCursor == 0) {
					int len = measureCString(firstName, 0, 8);
					TextEditor.edit(firstName, 0, len, 1, 8);
				}
				if (newCursor == 1) {
					int len = measureCString(surname, 0, 8);
					TextEditor.edit(surname, 0, len, 1, 8);
				}
				if (newCursor == 2) {
					int len = measureCString(nickname, 0, 11);
					TextEditor.edit(nickname, 0, len, 1, 11);
				}
				composeLine(currentPage, 0);
			}
			if (page == 5) {
				if ((keys & 1) != 0 || (keys & 2) != 0 || (keys & 4) != 0 || (keys & 8) != 0) {
					handleCommand(menu, page, keys, 88);
				}
				if (Game.gamePhase == 2) {
					newCursor = oldCursor;
				}
			}
		}

		if (page == 24 || page == 6 || page == 20 || page == 23 || page == 30 || page == 18
				|| page == 19 || page == 31 || page == 34 || page == 35 || page == 33) {
			// Only Up (bit 4) and Down (bit 8) move within the list, and only while oldCursor lies
			// between the first listed row and the item count.
			if (oldCursor >= firstListItem && oldCursor <= endListItem && (keys & 0xC) != 0) {
				if ((keys & 8) != 0) {
					cursorIndex++;
					if (newCursor >= pageRows + firstListItem) {
						if (pagedList == 1) {
							if (listLength > pageRows) {
								cursorOffset += pageRows;
								// Paging down never scrolls past the final page; for example,
								// listLength 12 and pageRows 5 cap the offset at 7.
								if (cursorOffset > listLength - pageRows) {
									cursorOffset = listLength - pageRows;
								}
								cursorIndex = cursorOffset;
								cursor = firstListItem;
								newCursor = cursor;
								refreshItems();
							}
						} else {
							cursorOffset++;
							newCursor = pageRows + firstListItem - 1;
						}
						if (cursorIndex >= listLength) {
							cursorIndex = listLength - 1;
							cursorOffset = listLength - pageRows;
							int fo = findCommandOffset(cursor = endListItem - 1);
							// Four bytes at the frame offset form one little-endian int; bits
							// 6..11 hold a signed jump used to step past the list's last row.
							int commandWord = (menuData[fo] & 0xFF)
									| ((menuData[fo + 1] & 0xFF) << 8)
									| ((menuData[fo + 2] & 0xFF) << 16)
									| ((menuData[fo + 3] & 0xFF) << 24);
							// signed 6-bit jump held in bits 6..11 of the entry
							newCursor = cursor += commandWord << 20 >> 26;
							// A zero jump means there is nowhere to step, so the selection stays
							// pinned to the last visible row instead.
							if ((commandWord << 20 >> 26) == 0) {
								newCursor = pageRows + firstListItem - 1;
							} else {
								cursorOffset = 0;
								cursorIndex = 0;
							}
							redrawFrames = 1;
						}
					}
					// With fewer entries than pageRows rows, the list fits on one page, so the
					// selection follows cursorIndex directly with no scrolling.
					if (listLength < pageRows) {
						if (cursorIndex >= listLength) {
							cursorIndex = listLength - 1;
							int fo = findCommandOffset(cursor = endListItem - 1);
							int commandWord = (menuData[fo] & 0xFF)
									| ((menuData[fo + 1] & 0xFF) << 8)
									| ((menuData[fo + 2] & 0xFF) << 16)
									| ((menuData[fo + 3] & 0xFF) << 24);
							newCursor = cursor += commandWord << 20 >> 26;
							if ((commandWord << 20 >> 26) == 0) {
								newCursor = pageRows + firstListItem - 1;
								cursorIndex = pageRows - 1;
							} else {
								cursorOffset = 0;
								cursorIndex = 0;
							}
							redrawFrames = 1;
						} else {
							if (cursorIndex > listLength - 1) {
								cursorIndex = listLength - 1;
							}
							newCursor = firstListItem + cursorIndex;
						}
					}
					// Clamps the selection to the last real entry so it never lands on an empty
					// row.
					if (newCursor >= firstListItem + listLength) {
						newCursor = firstListItem + listLength - 1;
						cursorIndex = newCursor - firstListItem;
					}
				} else if ((keys & 4) != 0) {
					cursorIndex--;
					if (cursorIndex < cursorOffset) {
						newCursor = cursor = firstListItem;
						if (pagedList == 1) {
							cursorOffset -= pageRows;
							// Paging up stops at the top; the offset never goes negative.
							if (cursorOffset < 0) {
								cursorOffset = 0;
							}
							cursorIndex = cursorOffset;
							refreshItems();
						} else {
							cursorOffset--;
							if (cursorOffset < 0) {
								cursorOffset = 0;
							}
						}
					}
					if (cursorIndex < 0) {
						cursorIndex = 0;
						cursorOffset = 0;
						int fo = findCommandOffset(cursor = firstListItem);
						int commandWord = (menuData[fo] & 0xFF)
								| ((menuData[fo + 1] & 0xFF) << 8)
								| ((menuData[fo + 2] & 0xFF) << 16)
								| ((menuData[fo + 3] & 0xFF) << 24);
						// signed 6-bit jump held in the low bits of the entry
						cursor += commandWord << 26 >> 26;
						newCursor = 0;
						redrawFrames = 1;
					}
				}
				// Slots 253 and 254 flag whether more entries lie above and below; both clear when
				// the list is empty or fits on one page.
				if (listLength > pageRows - 1) {
					if (cursorIndex == 0) {
						values[253] = 0;
					} else {
						values[253] = 1;
					}

					if (cursorIndex == listLength - 1) {
						values[254] = 0;
					} else {
						values[254] = 1;
					}
					if (listLength == 0) {
						values[253] = 0;
						values[254] = 0;
					}
				} else {
					values[253] = 0;
					values[254] = 0;
				}
				composeLine(currentPage, 0);
			}
			// Set for every list page, whether or not the key moved the cursor.
			blocked = true;
		}
		if (page == 29 || page == 28) {
			Game.layoutPositions(values[6], values[7], Game.positionPairs);
			processInput(Game.keyActions);
		}
		// Page 35 with no entries has only one valid row, so newCursor 1 falls back to 0.
		if (page == 35 && listLength == 0 && newCursor == 1) {
			newCursor = 0;
		}
		return newCursor;
	}

	public static void loadDateState() {
		composeLine(currentPage, 0);
		// Game.currentDate (the date) holds the year offset in bits 0..4, the month in bits 5..9
		// and the day in bits 10..14; a month field of 3 yields index 2, and a year field of 7
		// yields 2007 in slot 231.
		values[101] = (Game.currentDate >> 5 & 0x1F) - 1;
		values[230] = Game.currentDate >> 10 & 0x1F;
		values[231] = (Game.currentDate & 0x1F) + 2000;
		redrawFrames = 1;
	}

	public static void updateMarkState() {
		// Slot 100 is 1 as soon as any of the 20 slots has field 7 equal to 1, else 0.
		int isMarked = 0;
		for (int i = 0; i < 20; i++) {
			if (Game.inbox[i][7] == 1) {
				isMarked = 1;
				break;
			}
		}
		if (isMarked != 0) {
			values[100] = 1;
		} else {
			values[100] = 0;
		}
	}

	public static void layoutRows(byte[][] homeSquad, byte[][] awaySquad, int unused) {
		int pos = 1;
		byteRows[1][0] = 0;
		if (Game.teamData != null) {
			for (int row = 0; row < 20; row++) {
				// Rows of Game.playerStats are visited in Game.lineup order; other tables go in plain
				// row order.
				int itemRow = (homeSquad == Game.playerStats) ? Game.lineup[row][0] : row;
				if (homeSquad[itemRow] != null) {
					int len = measureCString(homeSquad[itemRow], 0, 16);
					// A '.' in the second byte marks a two-byte prefix that is skipped when
					// copying the text.
					if (homeSquad[itemRow][1] == '.') {
						pos = writeBytes(homeSquad[itemRow], 2, len - 2, pos, 1);
					} else {
						pos = writeBytes(homeSquad[itemRow], 0, len, pos, 1);
					}
				} else {
					// An empty row still takes a single-space entry so later rows keep their
					// positions.
					pos = writeString(" ", pos, 1);
				}
			}
			for (int row = 0; row < 20; row++) {
				int itemRow = (awaySquad == Game.playerStats) ? Game.lineup[row][0] : row;
				if (awaySquad[itemRow] != null) {
					int len = measureCString(awaySquad[itemRow], 0, 16);
					if (awaySquad[itemRow][1] == '.') {
						pos = writeBytes(awaySquad[itemRow], 2, len - 2, pos, 1);
					} else {
						pos = writeBytes(awaySquad[itemRow], 0, len, pos, 1);
					}
				} else {
					pos = writeString(" ", pos, 1);
				}
			}
		}
	}

	/**
	 * Returns the count of bytes before the first zero, never more than maxLength; the buffer must
	 * hold at least that many bytes from the offset.
	 */
	private static int measureCString(byte[] buffer, int offset, int maxLength) {
		int len = 0;
		while (len < maxLength && buffer[offset + len] != 0) {
			len++;
		}
		return len;
	}

	/*	Composes the text lines the page shows and writes each line's index into values.
	 * Parameters:
	 * page: the page being laid out
	 */
	public static void composeLine( int page, int textLen)
	{
		int needsFooter = 0;
		int newIndex = 0;
		
		// Scaled by one million before formatting; for example, `values[10]` = 2 gives 3000000.
		int money = ( values[10] + 1) * 1000000;

		// Resets the line counter. Every `byteRows[0][0] - 1` read below is the index of the line
		// just written, so this reset must come before the first write.
		byteRows[0][0] = 0;
		
		int firstNameLen = measureCString( firstName, 0, 8);	// string length

		// Each write returns the position just past its text, and that position is passed as the
		// start of the next write. Reordering or dropping a write shifts every later field.
		int firstNameEnd = writeBytes( firstName, 0, firstNameLen, 1, 0);

		int surnameLen = measureCString( surname, 0, 8);	// string length
		
		int surnameEnd = writeBytes( surname, 0, surnameLen, firstNameEnd, 0);

		int teamEnd;
		if( Game.userLeague < Game.leagueCount)
		{
			int tempLen = 0;
			// A member's record starts at byte 18 of the team's block and is 61 bytes long; member
			// 2, for example, starts at 18 + 122 = 140. The name is its first 8 bytes at most.
			int offset = ( 18 + 61 * Game.userClub);
			// The name stops at the first zero byte or after 8 bytes, whichever comes first.
			while( Game.teamData[ Game.userLeague][ offset + tempLen] != 0 && tempLen < 8)
				tempLen++;
			
			teamEnd = writeBytes( Game.teamData[ Game.userLeague], offset, tempLen, surnameEnd, 0);
		}
		else
			teamEnd = writeChars( 140, 0, surnameEnd);

		// `Game.currentDate` (the date) is packed into 5-bit fields: the day (bits 10 to 14) feeds
		// `ordinalSuffix` here; the month (5 to 9) and year (0 to 4) are unpacked below.
		int suffixEnd = writeChars( 127, 0, writeChars( 143, Game.ordinalSuffix( Game.currentDate >> 10 & 0x1F), teamEnd));
		
		// Recomputed on every call, so the shared total always matches the six parts shown below.
		Game.balance = Game.openingFunds + Game.gateIncome + Game.sponsorIncome + Game.salesIncome - Game.transferExpense - Game.wageExpense;
		
		int balanceEnd = writeString( formatNumber( Game.balance, thousandsSeparator), suffixEnd, 0);
		
		int moneyEnd = writeString( formatNumber( money, thousandsSeparator), balanceEnd, 0);
		
		int valueEnd = writeString( formatNumber( Game.playerRecord[ 26] * 1000000, thousandsSeparator), moneyEnd, 0);
		
		String managerName;
		
		// With a nonzero first byte in `firstName`, that byte is put in front of the `surname`
		// text with a dot between them.
		if( firstName != null && firstName[ 0] != 0)
		{
			int tempLen = measureCString( surname, 0, 8);	// string length
			managerName = new String( surname, 0, tempLen);

			managerName = "" + (char) firstName[ 0] + "." + managerName;
		}
		else
		{
			// Unlike the other reads, this loop has no 8-byte cap and depends on `surname`
			// containing a zero byte.
			while( surname[ newIndex] != 0)
				newIndex++;
			managerName = new String( surname, 0, newIndex);
		}

		int managerEnd = writeString( managerName, valueEnd, 0);

		// Stores the month (bits 5 to 9 of `Game.currentDate`) minus one; a stored value of 0
		// becomes -1.
		captionTexts[ 1] = ( Game.currentDate >> 5 & 0x1F) - 1;
		if( values[ 1] < 0) 
			values[ 1] = 0; 
		values[101] = ( Game.currentDate >> 5 & 0x1F) - 1;
		values[230] = Game.currentDate >> 10 & 0x1F;
		// Bits 0 to 4 hold the year as an offset from 2000; a field value of 5 gives 2005.
		values[231] = ( Game.currentDate & 0x1F) + 2000;	// current year

		int profileEnd;
		if( Game.offerPlayer >= 0)
		{
			byte[] profile = Game.playerRecord;
			int offset = 0;

			while( profile[ offset] != 0 && offset < 16)	// string length
				offset++;
			
			profileEnd = writeBytes( profile, 0, offset, managerEnd, 0);
		}
		else
			profileEnd = writeString( " ", managerEnd, 0);

		int memberLen = 0;
		int opponentEnd;
		if( Game.offerLeague == Game.touringGroup)
			opponentEnd = writeChars( 34, Game.offerClub, profileEnd);
		else
		{
			int offset = ( 18 + 61 * Game.offerClub);
			while( Game.teamData[ Game.offerLeague][ offset + memberLen] != 0 && memberLen < 8)
				memberLen++;
	
			opponentEnd = writeBytes( Game.teamData[ Game.offerLeague], offset, memberLen, profileEnd, 0);	
		}
		
		int formEnd = writeString( formatNumber( Game.offerFee * 1000000, thousandsSeparator), opponentEnd, 0);

		// `Game.recentResults` is a ring of 5 entries, read oldest first starting at
		// `Game.formIndex`. With start 3, the order is 3, 4, 0, 1, 2.
		for( int k = 0;k < 5;++k)
		{
			int slot = ( k + Game.formIndex) % 5;
			// A value of -1 in column 4 marks a slot with no game; it still writes one line, so
			// the field count stays fixed at five.
			if( Game.recentResults[ slot][ 4] != -1)
			{
				// Column 0 minus column 1 chooses one of three marks, for a positive, negative or
				// zero difference.
				int goalDiff = Game.recentResults[ slot][ 0] - Game.recentResults[ slot][ 1];
				if( goalDiff > 0)
					formEnd = writeChars( 36, 0, formEnd); 
				else if( goalDiff < 0)
					formEnd = writeChars( 36, 1, formEnd); 
				else
					formEnd = writeChars( 36, 2, formEnd);
			}
			else
			{
				formEnd = writeChars( 170, 0, formEnd);
			}
		}
		
		int placeEnd;
		if( Game.quickMatch != 1)
		{
			values[225] = Game.currentRank();
			placeEnd = writeChars( 143, Game.ordinalSuffix( values[225]), formEnd);
		}
		else
			placeEnd = writeString( "", formEnd, 0);
	
		int leagueEnd;
		if( Game.teamData != null && Game.userLeague < Game.leagueCount)
		{
			int nameLength = 0;
			// Team names sit at byte 0 of the team's block and run up to 16 bytes.
			while( Game.teamData[ Game.userLeague][ nameLength] != 0 && nameLength < 16)	// string length				
				nameLength++;

			leagueEnd = writeBytes( Game.teamData[ Game.userLeague], 0, nameLength, placeEnd, 0);
		}
		else
			leagueEnd = writeChars( 140, 0, placeEnd);

		int levelEnd = writeString( formatNumber( ( values[7] + 1) * 1000000, thousandsSeparator), leagueEnd, 0);

		int detailEnd;
		if( page == 7 && openMessage != null)
		{
			switch( openMessage[ 11])
			{
				case 7:
				{
					// The amount is split across two shorts, high half first. The `& 0xFFFF` masks
					// keep a negative low short from setting the upper bits; 1 and -1 give
					// 0x1FFFF.
					int amountEnd = writeString( formatNumber( ( openMessage[ 8] & 0xFFFF) << 16 | openMessage[ 9] & 0xFFFF, thousandsSeparator), levelEnd, 0);	// amount

					values[226] = openMessage[ 10];
					detailEnd = writeChars( 143, Game.ordinalSuffix( values[226]), amountEnd);

					break;
				}
					
				default:
					detailEnd = writeString( " ", levelEnd, 0);
					break;
			}
		}
		else
			detailEnd = writeString( " ", levelEnd, 0);

		if( swapHighRow >= 0 && swapLowRow >= 0 && Game.lineup != null)
		{
			short offId = Game.getPlayerIndex( Game.userLeague, Game.userClub, swapLowRow);
			// Each club record keeps 20 two-byte player ids, high byte first, starting 13 bytes
			// into the record.
			int idsOffset = 18 + 61 * Game.userClub + 13;
			int firstFound = 0;
			int secondFound = 0;
			// The loop does not stop at the first match, so an id stored twice writes the
			// player's name twice.
			for( int slot = 0;slot < 20;slot++)
			{
				if( ( ( Game.teamData[ Game.userLeague][ idsOffset + ( slot << 1)] & 0xFF) << 8 | Game.teamData[ Game.userLeague][ idsOffset + ( slot << 1) + 1] & 0xFF) == offId)
				{
					int playerNameLen = measureCString( Game.playerStats[ slot], 0, 16);
					detailEnd = writeBytes( Game.playerStats[ slot], 0, playerNameLen, detailEnd, 0);
					firstFound = 1;
				}
			}
			short onId = Game.getPlayerIndex( Game.userLeague, Game.userClub, swapHighRow);
			int idsOffset2 = 18 + 61 * Game.userClub + 13;
			for( int slot = 0;slot < 20;slot++)
			{
				if( ( ( Game.teamData[ Game.userLeague][ idsOffset2 + ( slot << 1)] & 0xFF) << 8 | Game.teamData[ Game.userLeague][ idsOffset2 + ( slot << 1) + 1] & 0xFF) == onId)
				{
					int playerNameLen = measureCString( Game.playerStats[ slot], 0, 16);
					detailEnd = writeBytes( Game.playerStats[ slot], 0, playerNameLen, detailEnd, 0);
					secondFound = 1;
				}
			}
			// When a key is not found, an empty line is written so the fields after it keep their
			// positions.
			if( firstFound == 0)
				detailEnd = writeString( "", detailEnd, 0);
			if( secondFound == 0)
				detailEnd = writeString( "", detailEnd, 0);
		}
		else
			detailEnd = writeString( "", writeString( "", detailEnd, 0), 0);

		int statsEnd;
		if( page == 16)
		{
			int sumEnd = writeString( formatNumber( Game.balance, thousandsSeparator), detailEnd, 0);
			
			values[0] = 0;
			int gateEnd = writeString( formatNumber( Game.gateIncome, thousandsSeparator), sumEnd, 0);
			
			values[1] = 1;
			int sponsorsEnd = writeString( formatNumber( Game.sponsorIncome, thousandsSeparator), gateEnd, 0);
			
			values[2] = 2;
			int salesEnd = writeString( formatNumber( Game.salesIncome, thousandsSeparator), sponsorsEnd, 0);
			
			values[3] = 3;
			int wagesEnd = writeString( formatNumber( Game.wageExpense, thousandsSeparator), salesEnd, 0);
			
			values[4] = 4;
			statsEnd = writeString( formatNumber( Game.transferExpense, thousandsSeparator), wagesEnd, 0);
			
			values[5] = 5;
		}
		else 
			statsEnd = writeString( "", writeString( "", writeString( "", writeString( "", writeString( "", writeString( "", detailEnd, 0), 0), 0), 0), 0), 0);
		
		int lineEnd = writeString( formatNumber( attendance, thousandsSeparator), statsEnd, 0);	

		// Runs twice. While an overlay is open (overlayActive), the first pass lays out the page
		// under it (overlayReturnPage) and the second pass the overlay's page. Otherwise the same
		// page is laid out twice, and its second pass overwrites the `values` slots from the first.
		for( int i = 0;i < 2;++i)
		{
			int passPage;
			if( overlayActive)
			{
				if( i == 0)
					passPage = overlayReturnPage;
				else 
					passPage = page;
			}
			else
				passPage = page;

			switch( passPage)
			{
				case 6:
				{
					// `Game.inbox` is a ring of 20. Reading starts at `Game.inboxHead - 1` and
					// goes backwards, wrapping from -1 to 19, so row 0 is the newest record.
					inboxRows = new short[20][];

					int recordIndex = Game.inboxHead - 1;
					for( int row = 0;row < 20;row++)
					{
						if( recordIndex < 0) recordIndex = 19;

						inboxRows[ row] = Game.inbox[ recordIndex];

						recordIndex--;
					}
					
					// Shows at most `pageRows` rows starting at `cursorOffset`, and never
					// goes past `listLength`.
					for( int row = 0;row + cursorOffset < cursorOffset + pageRows && row + cursorOffset < listLength;row++)
					{
						short[] record = inboxRows[ row + cursorOffset];

						// History rows use 4 `values` slots each: row 1 uses 4 to 7.
						values[0 + ( row << 2)] = record[ 7];
						
						int resultEnd = writeChars( 50, record[ 3], lineEnd);
						values[0 + ( row << 2) + 1] = byteRows[ 0][ 0] - 1;

						// `record[1]` packs a date in 5-bit fields, the same way as
						// `Game.currentDate`.
						values[ 164] = record[ 1] >> 10 & 0x1F;
						values[ 165] = record[ 1] >> 5 & 0x1F;	// month
						values[ 166] = record[ 1] & 0x1F;	// year

						int dateEnd = writeChars( 102, 0, resultEnd);
						values[0 + ( row << 2) + 2] = byteRows[ 0][ 0] - 1;

						lineEnd = writeChars( 51, record[ 4], dateEnd);
						values[0 + ( row << 2) + 3] = byteRows[ 0][ 0] - 1;
					}
					break;
				}

				case 7:
					values[7] = 50;
					// Depends on `inboxRows` having been filled by an earlier page 6 layout.
					values[8] = inboxRows[ cursorIndex][ 3];
					values[ 164] = inboxRows[ cursorIndex][ 1] >> 10 & 0x1F;
					values[ 165] = inboxRows[ cursorIndex][ 1] >> 5 & 0x1F;	// month
					values[ 166] = inboxRows[ cursorIndex][ 1] & 0x1F;	// year
					lineEnd = writeChars( 102, 0, lineEnd);
					values[11] = byteRows[ 0][ 0] - 1;
					break;

				case 9:
				case 10:
				case 11:
				{
					int profileLen = 0;
					while( Game.playerRecord[ profileLen] != 0 && profileLen < 16)	// string length
						profileLen++;

					int profileNameEnd = writeBytes( Game.playerRecord, 0, profileLen, lineEnd, 0); 
					values[3] = byteRows[ 0][ 0] - 1;

					// The owner value packs the team index in its low byte and the member index in
					// the next byte. A negative value means no owner.
					int owner = Game.findPlayerLocation( selectedPlayer);
					int ownerTeam = owner & 0xFF;
					int ownerOffset = 18 + 61 * ( owner >> 8 & 0xFF);
					
					int ownerEnd;
					if( owner >= 0)
					{
						int ownerLen = 0;
						while( Game.teamData[ ownerTeam][ ownerOffset + ownerLen] != 0 && ownerLen < 8)
							ownerLen++;

						ownerEnd = writeBytes( Game.teamData[ ownerTeam], ownerOffset, ownerLen, profileNameEnd, 0);
						values[4] = byteRows[ 0][ 0] - 1;
					}
					else 
					{ 
						// Set before the no-owner text is written.
						softkeyTexts[ 0] = 40;
						ownerEnd = writeChars( 189, 0, profileNameEnd); 
						values[4] = byteRows[ 0][ 0] - 1;
					}

					int countryOffset = Game.countryNameOffset( Game.playerRecord[ 24]);
					// `Game.countryNames` (the country names, indexed by the player's country byte
					// 24) holds length-prefixed entries: the byte at the offset gives the length
					// and the text follows it.
					lineEnd = writeBytes( Game.countryNames, countryOffset + 1, Game.countryNames[ countryOffset], ownerEnd, 0);
					values[19] = byteRows[ 0][ 0] - 1;
					break;
				}

				case 14:
				{
					if( Game.selectedGroup == Game.leagueCount)
					{
						int firstEnd = writeChars( 140, 0, lineEnd);
						values[87] = byteRows[ 0][ 0] - 1;
						lineEnd = writeChars( 140, 0, firstEnd);
						values[88] = byteRows[ 0][ 0] - 1;
						break;
					}

					int teamLen = 0;
					while( Game.teamData[ Game.selectedGroup][ teamLen] != 0 && teamLen < 16)	// string length
						teamLen++;
				
					int teamNameEnd = writeBytes( Game.teamData[ Game.selectedGroup], 0, teamLen, lineEnd, 0);
					values[87] = byteRows[ 0][ 0] - 1;
					
					// Byte 16 of the league block holds its club count; a selectedMember equal to
					// it means all clubs and gets text 140 instead of a name.
					short clubCount = Game.teamData[ Game.selectedGroup][ 16];
					if( Game.selectedMember == clubCount)
					{
						lineEnd = writeChars( 140, 0, teamNameEnd);
						values[88] = byteRows[ 0][ 0] - 1;
						break;
					}

					int memberOffset = ( 18 + 61 * Game.selectedMember);
					int memberNameLen = 0;
					while( Game.teamData[ Game.selectedGroup][ memberOffset + memberNameLen] != 0 && memberNameLen < 8)
						memberNameLen++;
						
					lineEnd = writeBytes( Game.teamData[ Game.selectedGroup], memberOffset, memberNameLen, teamNameEnd, 0);
					values[88] = byteRows[ 0][ 0] - 1;
					break;
				}

				case 17:	// season history
				{
					values[3] = historySeason;	// season shown
							
					int itemNameEnd = writeString( managerName, lineEnd, 0);
					values[0] = byteRows[ 0][ 0] - 1;
					int generalEnd = writeBytes( nickname, 0, 11, itemNameEnd, 0);
					values[1] = byteRows[ 0][ 0] - 1;

					if( Game.userLeague == Game.touringGroup)
					{
						lineEnd = writeChars( 34, Game.userClub, generalEnd);
						values[2] = byteRows[ 0][ 0] - 1;
					}
					else
					{
						int memberNameLen = 0;
						
						int memberOffset = ( 18 + 61 * Game.userClub);
						while( Game.teamData[ Game.userLeague][ memberOffset + memberNameLen] != 0 && memberNameLen < 8)
							memberNameLen++;
				
						lineEnd = writeBytes( Game.teamData[ Game.userLeague], memberOffset, memberNameLen, generalEnd, 0);	
						values[2] = byteRows[ 0][ 0] - 1;

						values[12] = 23;
					}							

					if( historySeason < 5)
					{
						byte[] seasonRecord = Game.seasonHistory[ historySeason];

						if( seasonRecord != null)
						{						  
							if( seasonRecord[ 0] == -1)
								values[4] = 24;
							else
								values[4] = seasonRecord[ 0];
								
							if( seasonRecord[ 1] == -1)
							{
								lineEnd = writeString( "-", lineEnd, 0);
								values[5] = byteRows[ 0][ 0] - 1;
								break;
							}

							lineEnd = writeChars( 31, seasonRecord[ 1], lineEnd);
							values[5] = byteRows[ 0][ 0] - 1;
						}
					}	
					break;
				}

				case 18:
				{
					int startRow = 0;
					switch( cupRoundShown)
					{
						case 0:
							startRow = 0;
							break;
						case 1:
							startRow = 16;
							break;
						case 2:
							startRow = 24;
							break;
						case 3:
							startRow = 28;
							break;
						case 4:
							startRow = 30;
							break;
						default:
							break;
					}
					for( int row = 0;row + cursorOffset < cursorOffset + pageRows && row + cursorOffset < listLength;row++)
					{
						short[] tie = Game.cupMatches[ startRow + row + cursorOffset];
											
						short homeIdx = tie[ 0];
						short awayIdx = tie[ 1];
						
						short homeLeagueIdx = tie[ 6];
						short awayLeagueIdx = tie[ 7];
											
						int homeOffset = ( 18 + homeIdx * 61);
						int homeLen = 0;
						while( Game.teamData[ homeLeagueIdx][ homeOffset + homeLen] != 0 && homeLen < 8)
							homeLen++;
					
						int homeNameEnd = writeBytes( Game.teamData[ homeLeagueIdx], homeOffset, homeLen, lineEnd, 0); 	// club name
						// Tie rows use 6 `values` slots each: home line, away line, two score
						// lines, and two style codes.
						values[0 + row * 6] = byteRows[ 0][ 0] - 1;

						int awayOffset = ( 18 + awayIdx * 61);
						int awayLen = 0;
						while( Game.teamData[ awayLeagueIdx][ awayOffset + awayLen] != 0 && awayLen < 8)
							awayLen++;
								
						int awayNameEnd = writeBytes( Game.teamData[ awayLeagueIdx], awayOffset, awayLen, homeNameEnd, 0); 	// club name
						values[0 + row * 6 + 1] = byteRows[ 0][ 0] - 1;

						// A score is shown only when both columns 3 and 4 are set. Otherwise two
						// empty lines keep the row at 6 slots.
						if( tie[ 3] != -1 && tie[ 4] != -1)
						{
							values[ 162] = tie[ 3];
							int homeGoalsEnd = writeChars( 105, 0, awayNameEnd);
							values[0 + row * 6 + 2] = byteRows[ 0][ 0] - 1;
							values[ 163] = tie[ 4];
							lineEnd = writeChars( 105, 1, homeGoalsEnd);
							values[0 + row * 6 + 3] = byteRows[ 0][ 0] - 1;
						}
						else
						{
							int blankEnd = writeString( "", awayNameEnd, 0);
							values[0 + row * 6 + 2] = byteRows[ 0][ 0] - 1;
							lineEnd = writeString( "", blankEnd, 0);
							values[0 + row * 6 + 3] = byteRows[ 0][ 0] - 1;
						}
																							
						// The user's club gets style 3 on its own side of the tie; every other
						// name gets 2.
						if( tie[ 6] == Game.userLeague && tie[ 0] == Game.userClub)
							values[0 + row * 6 + 4] = 3;
						else
							values[0 + row * 6 + 4] = 2;
								
						if( tie[ 7] == Game.userLeague && tie[ 1] == Game.userClub)
							values[0 + row * 6 + 5] = 3;
						else
							values[0 + row * 6 + 5] = 2;
					}
					break;
				}

				case 19:
				{
					byte team = Game.userLeague;
					for( int row = 0;row + cursorOffset < cursorOffset + pageRows && row + cursorOffset < listLength;row++)
					{
						short[] fixture = Game.roundMatches[ team][ row + cursorOffset];
											
						short homeIdx = fixture[ 0];
						short awayIdx = fixture[ 1];
											
						int homeOffset = ( 18 + homeIdx * 61);
						int homeLen = 0;
						while( Game.teamData[ team][ homeOffset + homeLen] != 0 && homeLen < 8)
							homeLen++;
					
						int homeNameEnd = writeBytes( Game.teamData[ team], homeOffset, homeLen, lineEnd, 0); 	// club name
						values[0 + row * 6] = byteRows[ 0][ 0] - 1;

						int awayOffset = ( 18 + awayIdx * 61);
						int awayLen = 0;
						while( Game.teamData[ team][ awayOffset + awayLen] != 0 && awayLen < 8)
							awayLen++;
								
						int awayNameEnd = writeBytes( Game.teamData[ team], awayOffset, awayLen, homeNameEnd, 0); 	// club name
						values[0 + row * 6 + 1] = byteRows[ 0][ 0] - 1;

						if( fixture[ 3] != -1 && fixture[ 4] != -1)
						{
							values[ 162] = fixture[ 3];
							int homeGoalsEnd = writeChars( 105, 0, awayNameEnd);
							values[0 + row * 6 + 2] = byteRows[ 0][ 0] - 1;
							values[ 163] = fixture[ 4];
							lineEnd = writeChars( 105, 1, homeGoalsEnd);
							values[0 + row * 6 + 3] = byteRows[ 0][ 0] - 1;
						}
						else
						{
							int blankEnd = writeString( "", awayNameEnd, 0);
							values[0 + row * 6 + 2] = byteRows[ 0][ 0] - 1;
							lineEnd = writeString( "", blankEnd, 0);
							values[0 + row * 6 + 3] = byteRows[ 0][ 0] - 1;
						}
																							
						if( fixture[ 6] == Game.userLeague && fixture[ 0] == Game.userClub)
							values[0 + row * 6 + 4] = 3;
						else
							values[0 + row * 6 + 4] = 2;
								
						if( fixture[ 7] == Game.userLeague && fixture[ 1] == Game.userClub)
							values[0 + row * 6 + 5] = 3;
						else
							values[0 + row * 6 + 5] = 2;
					}
					break;
				}

				case 20:
				{
					byte ownClub = Game.userClub;
					for( int row = 0;row + cursorOffset < cursorOffset + pageRows && row + cursorOffset < listLength;row++)
					{	
						// Rows use 5 `values` slots each. When the record's first club is the
						// user's, the other party (columns 7 and 1) is shown instead.
						short[] record = fixtureRows[ row + cursorOffset];
						short member = record[ 0];
						short team = record[ 6];
					
						if( member == ownClub && team == Game.userLeague)
						{
							team = record[ 7];
							member = record[ 1];
						
							values[ 0 + row * 5 + 2] = 103;
						}
						else
							values[ 0 + row * 5 + 2] = 104;
				
						values[ 0 + row * 5 + 4] = record[ 8];

						int nameOffset;
						int memberEnd;
						if( team == Game.touringGroup)
						{
							nameOffset = 0;
							memberEnd = writeChars( 34, member, lineEnd);
							values[0 + row * 5] = byteRows[ 0][ 0] - 1;
						}	
						else
						{
							nameOffset = 18 + member * 61;
							// Writes all 8 name bytes without looking for a zero terminator.
							memberEnd = writeBytes( Game.teamData[ team], nameOffset, 8, lineEnd, 0);
							values[0 + row * 5] = byteRows[ 0][ 0] - 1;
						}

						int resultEnd;
						if( record[ 3] != -1 && record[ 4] != -1)
						{
							values[ 220] = record[ 3];
							values[ 221] = record[ 4];
							resultEnd = writeChars( 87, 0, memberEnd);
							values[ 0 + row * 5 + 1] = byteRows[ 0][ 0] - 1;
						}
						else
						{
							resultEnd = writeChars( 40, nameOffset, memberEnd);
							values[ 0 + row * 5 + 1] = byteRows[ 0][ 0] - 1;
						}

						values[ 164] = record[ 2] >> 10 & 0x1F;
						values[ 165] = record[ 2] >> 5 & 0x1F;	// month
						values[ 166] = record[ 2] & 0x1F;	// year

						lineEnd = writeChars( 102, 0, resultEnd);
						values[ 0 + row * 5 + 3] = byteRows[ 0][ 0] - 1;
					}
					break;
				}

				case 21:
				{
					int teamLen = 0;
					while( Game.teamData[ Game.selectedGroup][ teamLen] != 0 && teamLen < 16)	// string length
						teamLen++;

					int teamNameEnd = writeBytes( Game.teamData[ Game.selectedGroup], 0, teamLen, lineEnd, 0); 
					values[87] = byteRows[ 0][ 0] - 1;

					int memberOffset = ( 18 + 61 * Game.selectedMember);
					int memberNameLen = 0;
				
					while( Game.teamData[ Game.selectedGroup][ memberOffset + memberNameLen] != 0 && memberNameLen < 8)
						memberNameLen++;
					
					lineEnd = writeBytes( Game.teamData[ Game.selectedGroup], memberOffset, memberNameLen, teamNameEnd, 0); 
					values[88] = byteRows[ 0][ 0] - 1;
					break;
				}

				case 22:
				{
					int firstEnd;
					if( Game.firstGroup == Game.touringGroup)
					{
						int touringEnd = writeChars( 124, 0, lineEnd);
						values[0] = byteRows[ 0][ 0] - 1;
						firstEnd = writeChars( 34, Game.firstMember, touringEnd);
						values[1] = byteRows[ 0][ 0] - 1;
					}
					else
					{
						int teamLen = 0;
						while( Game.teamData[ Game.firstGroup][ teamLen] != 0 && teamLen < 16)	// string length
							teamLen++;
					
						int teamNameEnd = writeBytes( Game.teamData[ Game.firstGroup], 0, teamLen, lineEnd, 0);
						values[0] = byteRows[ 0][ 0] - 1;
						
						int memberOffset = ( 18 + 61 * Game.firstMember);
						int memberNameLen = 0;
						while( Game.teamData[ Game.firstGroup][ memberOffset + memberNameLen] != 0 && memberNameLen < 8)
							memberNameLen++;
					
						firstEnd = writeBytes( Game.teamData[ Game.firstGroup], memberOffset, memberNameLen, teamNameEnd, 0);
						values[1] = byteRows[ 0][ 0] - 1;
					}

					if( Game.secondGroup == Game.touringGroup)
					{
						int touringEnd = writeChars( 124, 0, firstEnd);
						values[2] = byteRows[ 0][ 0] - 1;
						lineEnd = writeChars( 34, Game.secondMember, touringEnd);
						values[3] = byteRows[ 0][ 0] - 1; 
						break;
					}

					int teamLen = 0;
					while( Game.teamData[ Game.secondGroup][ teamLen] != 0 && teamLen < 16)	// string length
						teamLen++;
						
					int teamNameEnd = writeBytes( Game.teamData[ Game.secondGroup], 0, teamLen, firstEnd, 0);
					values[2] = byteRows[ 0][ 0] - 1;
						
					int memberOffset = ( 18 + 61 * Game.secondMember);
					int memberNameLen = 0;
					while( Game.teamData[ Game.secondGroup][ memberOffset + memberNameLen] != 0 && memberNameLen < 8)
						memberNameLen++;
							 
					lineEnd = writeBytes( Game.teamData[ Game.secondGroup], memberOffset, memberNameLen, teamNameEnd, 0); 
					values[3] = byteRows[ 0][ 0] - 1;
					break;
				}

				case 23:
				{
					byte team = Game.selectedGroup;

					int teamLen = 0;
					while( Game.teamData[ team][ teamLen] != 0 && teamLen < 16)	// string length
						teamLen++;

					lineEnd = writeBytes( Game.teamData[ team], 0, teamLen, lineEnd, 0);
					values[0] = byteRows[ 0][ 0] - 1;
					
					for( int row = 0;row + cursorOffset < cursorOffset + pageRows && row + cursorOffset < listLength;row++)
					{
						short[] standing = Game.standings[ team][ row + cursorOffset];
														
						// `standing[0]` is the club index used to locate the name.
						int memberOffset = ( 18 + 61 * standing[ 0]);

						lineEnd = writeBytes( Game.teamData[ team], memberOffset, 8, lineEnd, 0);
						values[ 1 + ( row << 1)] = byteRows[ 0][ 0] - 1;

						if( standing[ 0] == ( short) Game.userClub && team == Game.userLeague)
							values[ 1 + ( row << 1) + 1] = 3;
						else if( row + cursorOffset >= listLength - 3 && row + cursorOffset < listLength)
							values[ 1 + ( row << 1) + 1] = 4;
						else
							values[ 1 + ( row << 1) + 1] = 2;
							
						// Stats use 7 slots per row from 102: position (1-based), five stat
						// columns, then a derived value. `standing[2]` = 4 and `standing[3]` = 2 give 4
						// × 3 + 2 = 14.
						values[ 102 + row * 7] = row + cursorOffset + 1;
						values[ 102 + row * 7 + 1] = standing[ 1];
						values[ 102 + row * 7 + 2] = standing[ 2];
						values[ 102 + row * 7 + 3] = standing[ 3];
						values[ 102 + row * 7 + 4] = standing[ 4];
						values[ 102 + row * 7 + 5] = standing[ 5];
						values[ 102 + row * 7 + 6] = standing[ 2] * 3 + standing[ 3];
					}
					break;
				}

				case 24:
				{
					// This loop indexes `Game.searchRows` by `row` alone, while the bound also
					// depends on `cursorOffset`.
					for( int row = 0;row < pageRows && row + cursorOffset < listLength;row++)
					{
						int entryLen = measureCString( Game.searchRows[ row], 0, 16);	// string length
						
						int entryEnd = writeBytes( Game.searchRows[ row], 0, entryLen, lineEnd, 0);
						values[ 1 + ( row << 1)] = byteRows[ 0][ 0] - 1;
						
						// Bytes 19 and 18 hold the team and member index; 255 in either means
						// there is no linked member.
						int entryTeam = Game.searchRows[ row][ 19] & 0xFF;
						int entryMember = Game.searchRows[ row][ 18] & 0xFF;
						
						if( entryTeam != 255 && entryMember != 255)
						{
							int memberOffset = 18 + entryMember * 61;
							int memberNameLen = measureCString( Game.teamData[ entryTeam], memberOffset, 8);	// string length
							lineEnd = writeBytes( Game.teamData[ entryTeam], memberOffset, memberNameLen, entryEnd, 0); 	// club name
						}
						else
							lineEnd = writeChars( 189, 0, entryEnd);
						
						values[ 1 + ( row << 1) + 1] = byteRows[ 0][ 0] - 1;
					}
					values[ 226] = cursorIndex + 1;
					values[ 227] = listLength;
					break;
				}

				case 26:
					if( Game.exportData != null)
					{
						// `Game.exportData` holds entries that each start with a 4-byte
						// little-endian length, beginning at offset 4. This loop skips the first
						// `Game.commentLine` entries; for example, a length of 10 moves the offset
						// 14 bytes forward.
						int messageOffset = 4;
						for( int message = 0;message < Game.commentLine;message++)
						{
							messageOffset += ( ( Game.exportData[ messageOffset + 3] & 0xFF) << 24 | ( Game.exportData[ messageOffset + 2] & 0xFF) << 16
									| ( Game.exportData[ messageOffset + 1] & 0xFF) << 8 | Game.exportData[ messageOffset] & 0xFF) + 4;
						}

						int messageLen = ( Game.exportData[ messageOffset + 3] & 0xFF) << 24 | ( Game.exportData[ messageOffset + 2] & 0xFF) << 16
								| ( Game.exportData[ messageOffset + 1] & 0xFF) << 8 | Game.exportData[ messageOffset] & 0xFF;

						// Skips the length field so `messageOffset` points at the message text.
						messageOffset += 4;

						lineEnd = writeMarkedText( Game.exportData, messageOffset, messageLen, lineEnd, 0);
					}
					else
						lineEnd = writeString( "", lineEnd, 0);
					values[5] = byteRows[ 0][ 0] - 1;
					// fall through
				case 25:
				case 27:
				case 28:
				case 38:
				case 39:
					needsFooter = 1;
					break;

				case 30:
				case 31:
				case 33:
				case 34:
					needsFooter = 1;
					if( Game.teamData != null)
					{
						int memberOffset = ( 18 + Game.selectedMember * 61);
						int memberNameLen = 0;
						while( Game.teamData[ Game.selectedGroup][ memberOffset + memberNameLen] != 0 && memberNameLen < 8)
							memberNameLen++;
						if( Game.selectedGroup == Game.touringGroup)
						{
							lineEnd = writeChars( 34, Game.selectedMember, lineEnd);
							values[222] = byteRows[ 0][ 0] - 1;
						}
						else
						{
							lineEnd = writeBytes( Game.teamData[ Game.selectedGroup], memberOffset, memberNameLen, lineEnd, 0); // club name
							values[222] = byteRows[ 0][ 0] - 1;
						}

						int infoOffset = ( 18 + Game.selectedMember * 61);
						// Byte 11 of the club record is its formation, used with
						// `Game.formationSlots` and `Game.rowOfPosition`.
						byte formation = Game.teamData[ Game.selectedGroup][ infoOffset + 11];
						for( int row = 0;row + cursorOffset < cursorOffset + pageRows && row + cursorOffset < listLength;row++)
						{
							values[ row + 61] = Game.formationSlots[ formation][ row + cursorOffset];

							byte[] playerInfo;
							if( Game.selectedGroup == Game.userLeague && Game.selectedMember == Game.userClub)
							{
								if( page != 33 && page != 34)
								{
									playerInfo = Game.playerStats[ row + cursorOffset];
								}
								else
								{
									short playerRow = Game.lineup[ row + cursorOffset][ 0];
									playerInfo = Game.playerStats[ playerRow];
								}
								if( currentPage == 33)
								{
									// Byte 30 of a player record holds a 3-bit value. On page
									// 33, the level comes from bits 0 to 2 of byte 29; on other
									// pages it comes from bits 3 to 5.
									values[ row + 72] = playerInfo[ 30] & 0x07;
									values[ row + 182] = ( ( playerInfo[ 29] & 0x07) == 0 ? 0 : 1);
									values[ row + 193] = playerInfo[ 29] & 0x07;
									values[ row + 94] = 255 << 16 | 255 << 8;
								}
								else
								{
									values[ row + 72] = playerInfo[ 30] & 0x07;
									values[ row + 182] = ( ( playerInfo[ 29] >> 3 & 0x07) == 0 ? 0 : 1);
									values[ row + 193] = playerInfo[ 29] >> 3 & 0x07;
									values[ row + 94] = 255 << 16 | 255 << 8;
								}
								
								// A byte-30 value of 3 forces the flag and the level to 1 and uses
								// a different color.
								if( values[ row + 72] == 3)
								{
									values[ row + 182] = 1;
									values[ row + 193] = 1;
									values[ row + 94] = 255 << 16;
								}
							}
							else
							{
								short playerId = Game.getPlayerIndex( Game.selectedGroup, Game.selectedMember, row + cursorOffset);
								playerInfo = Game.decodePlayer( playerId, Game.playerRecord);
						
								// Rows for any club other than the user's get no flags or
								// levels.
								values[ row + 72] = 0;
								values[ row + 182] = 0;
								values[ row + 193] = 0;
							}
							lineEnd = writeBytes( playerInfo, 0, 16, lineEnd, 0);
							values[ row + 6] = byteRows[ 0][ 0] - 1;

							values[ row + 17] = playerInfo[ 23];
							
							if( page == 34)
							{
								values[ row + 200] = Game.lineup[ row + cursorOffset][ 3] / 10;
								values[ row + 83] = row;
								values[ row + 127] = Game.lineup[ row + cursorOffset][ 1] / 100;
								if( Game.lineup[ row + cursorOffset][ 1] < 0)
									values[ row + 116] = 21;
								else 
									values[ row + 116] = row;
							}

							// Only the row at `focusRow` gets style 4; every other row gets 2.
							if( focusRow != row + cursorOffset)
							{
								values[ row + 28] = 2;
								values[ row + 39] = 2;
								values[ row + 50] = 2;
							}
							else
							{
								values[ row + 28] = 4;
								values[ row + 39] = 4;
								values[ row + 50] = 4;
							}

							switch( Game.rowOfPosition( formation, row + cursorOffset))
							{					
								case 0:								
									values[ row + 105] = 8089922;
									break;
								case 1:								
									values[ row + 105] = 7572058;
									break;
								case 2:								
									values[ row + 105] = 5929356;
									break;
								case 3:								
									values[ row + 105] = 10254691;
									break;
								case 4:								
									values[ row + 105] = 7565667;
									break;
								default:
									break;
							}
						}
					}
					break;

				case 35:
					needsFooter = 1;
					if( Game.teamData != null)
					{
						for( int row = 0;row + cursorOffset < cursorOffset + pageRows && row + cursorOffset < listLength;row++)
						{
							int eventIndex = cursorOffset + row;
							// `Game.commandLog` holds 5 entries per match event (addCommand):
							// type, player id high byte then low byte, side, and minute.
							int playerId = ( Game.commandLog[ eventIndex * 5 + 1] & 0xFF) << 8 | Game.commandLog[ eventIndex * 5 + 1 + 1] & 0xFF;
							short side = Game.commandLog[ eventIndex * 5 + 3];
							int minute = Game.commandLog[ eventIndex * 5 + 4] & 0xFF;
							short eventType = Game.commandLog[ eventIndex * 5];
							int squadRow;
							// Side 0 looks the id up in the home squad
							// (Game.homeLeague/Game.homeClub), any other side in the away squad
							// (Game.awayLeague/Game.awayClub).
							if( side == 0)
								squadRow = Game.findSlotIndex( Game.homeLeague, Game.homeClub, playerId);
							else
								squadRow = Game.findSlotIndex( Game.awayLeague, Game.awayClub, playerId);
							lineEnd = writeBytes( Game.getTeamTable( side)[ squadRow], 0, 16, lineEnd, 0);
							values[ 19 + ( row << 1)] = byteRows[ 0][ 0] - 1;
							values[ 18 + ( row << 1)] = eventType;
							values[ row + 233] = minute;
						}
					}
					break;

				case 40:
				case 41:
					needsFooter = 1;
					break;

				case 52:
				{
					// The field currently being edited shows its edit buffer; the other two show
					// their saved data.
					int firstShownLen = measureCString( cursor == 0 ? firstNameShown : firstName, 0, 8);
					int firstShownEnd = writeBytes( cursor == 0 ? firstNameShown : firstName, 0, firstShownLen, lineEnd, 0);
					values[0] = byteRows[ 0][ 0] - 1;
					int surnameShownLen = measureCString( cursor == 1 ? surnameShown : surname, 0, 8);
					int surnameShownEnd = writeBytes( cursor == 1 ? surnameShown : surname, 0, surnameShownLen, firstShownEnd, 0);
					values[1] = byteRows[ 0][ 0] - 1;
					int nicknameShownLen = measureCString( cursor == 2 ? nicknameShown : nickname, 0, 11);
					lineEnd = writeBytes( cursor == 2 ? nicknameShown : nickname, 0, nicknameShownLen, surnameShownEnd, 0);
					values[2] = byteRows[ 0][ 0] - 1;
					break;
				}

				case 53:
				case 54:
				{
					int homeEnd;
					// `Game.currentEvent` columns 6 and 7 hold the two league indexes, 3 and 4 the
					// club indexes, and column 5 goes to `values[12]`.
					if( Game.currentEvent[ 6] == Game.touringGroup)
					{
						homeEnd = writeChars( 34, Game.currentEvent[ 3], lineEnd);
						values[10] = byteRows[ 0][ 0] - 1;
					}
					else
					{
						int memberOffset = 18 + 61 * Game.currentEvent[ 3];
						int memberNameLen = 0;
						while( Game.teamData[ Game.currentEvent[ 6]][ memberOffset + memberNameLen] != 0 && memberNameLen < 8)
							memberNameLen++;
						homeEnd = writeBytes( Game.teamData[ Game.currentEvent[ 6]], memberOffset, memberNameLen, lineEnd, 0);
						values[10] = byteRows[ 0][ 0] - 1;
					}
					if( Game.currentEvent[ 7] == Game.touringGroup)
					{
						lineEnd = writeChars( 34, Game.currentEvent[ 4], homeEnd);
						values[11] = byteRows[ 0][ 0] - 1;
					}
					else
					{
						int memberOffset = 18 + 61 * Game.currentEvent[ 4];
						int memberNameLen = 0;
						while( Game.teamData[ Game.currentEvent[ 7]][ memberOffset + memberNameLen] != 0 && memberNameLen < 8)
							memberNameLen++;
						lineEnd = writeBytes( Game.teamData[ Game.currentEvent[ 7]], memberOffset, memberNameLen, homeEnd, 0);
						values[11] = byteRows[ 0][ 0] - 1;
					}
					values[12] = Game.currentEvent[ 5];
					break;
				}

				default:
					break;
			}
		}

		short[] matchInfo = Game.currentEvent;
		// The footer names both sides of the match. It is added only when a case above set
		// `needsFooter` and `matchInfo[0]` is 2, and it overwrites `values[0]` and `values[1]`.
		if( needsFooter == 1 && matchInfo != null && matchInfo[ 0] == 2)
		{
			int homeEnd;
			if( matchInfo[ 6] == Game.touringGroup)
			{
				homeEnd = writeChars( 34, matchInfo[ 3], lineEnd);
				values[0] = byteRows[ 0][ 0] - 1;
			}
			else
			{
				int nameLength = 0;
				int memberOffset = 18 + 61 * matchInfo[ 3];
				while( Game.teamData[ matchInfo[ 6]][ memberOffset + nameLength] != 0 && nameLength < 8)
					nameLength++;
				homeEnd = writeBytes( Game.teamData[ matchInfo[ 6]], memberOffset, nameLength, lineEnd, 0);
				values[0] = byteRows[ 0][ 0] - 1;
			}
			if( matchInfo[ 7] == Game.touringGroup)
			{
				writeChars( 34, matchInfo[ 4], homeEnd);
				values[1] = byteRows[ 0][ 0] - 1;
				// Returns early because the footer is the last part of the layout.
				return;
			}
			int nameLength = 0;
			int memberOffset = 18 + 61 * matchInfo[ 4];
			while( Game.teamData[ matchInfo[ 7]][ memberOffset + nameLength] != 0 && nameLength < 8)
				nameLength++;
			writeBytes( Game.teamData[ matchInfo[ 7]], memberOffset, nameLength, homeEnd, 0);
			values[1] = byteRows[ 0][ 0] - 1;
		}
	}
	

    // The three preseason friendlies (Game.friendlies), then the club's league fixtures merged by
    // date with up to five cup ties (Game.myCupMatches).
    private static short[][] buildFixtureList()
    {
        short[][] table = null;
        short leagueIdx = 0;
        int cupCount = 0;
        int rows = Game.fixtureCounts[Game.userLeague] + 3;
        try
        {
            // At most five cup ties are counted, and counting stops at the first null. Each
            // one adds a row to the table.
            for (; cupCount < 5 && Game.myCupMatches[cupCount] != null; cupCount++)
            {
                rows++;
            }
            short cupIdx = 0;
            table = new short[rows][];
            for (int row = 0; row < rows; row++)
            {
                if (row < 3)
                {
                    table[row] = Game.friendlies[row];
                }
                else
                {
                    short[] cand;
                    if (leagueIdx < Game.fixtureCounts[Game.userLeague])
                    {
                        cand = Game.myFixtures[leagueIdx];
                        leagueIdx++;
                    }
                    else
                    {
                        cand = null;
                    }
                    // This is a merge by date (the third field). When the cup tie's date comes
                    // first (Game.compareDates gives 2), it takes the row, and leagueIdx is stepped
                    // back so the league fixture is tried again on the next row.
                    if (cupIdx <= Game.cupStage)
                    {
                        if (cand != null)
                        {
                            int cmp = Game.compareDates(cand[2], Game.myCupMatches[cupIdx][2]);
                            if (cmp == 2)
                            {
                                cand = Game.myCupMatches[cupIdx];
                                cupIdx++;
                                leagueIdx--;
                            }
                        }
                        else
                        {
                            // Once league fixtures run out, a cup tie is used only if the user's
                            // club plays in that round.
                            boolean inRound = Game.isScheduled(Game.userClub, Game.userLeague, (byte)cupIdx);
                            if (inRound)
                            {
                                cand = Game.myCupMatches[cupIdx];
                                cupIdx++;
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
            // This branch only runs when returnPage is 5. It records in fixtureRow the first row
            // whose date (field 2) is today (Game.currentDate) or later, and returns early.
            if (returnPage == 5)
            {
                for (int row = 0; row < rows; row++)
                {
                    int cmp;
                    if ((cmp = Game.compareDates(table[row][2], Game.currentDate)) == 2 || cmp == 1)
                    {
                        fixtureRow = (byte)row;
                        return table;
                    }
                }
            }
        }
        catch (Exception ex) {}
        return table;
    }

    // Formats the absolute value with the given separator between groups of three digits.
    private static String formatNumber(int value, char[] separator)
    {
        String separatorStr = new String(separator);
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
                result = separatorStr.concat(result);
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
                mode = digitVal ^ Game.activeSide;
                wordStart += 2;
                cmpLen = wordLen - 2;
            }
            else
            {
                mode = Game.activeSide;
                cmpLen = wordLen;
            }
            int replaced = 0;
            // The loop does not stop at the first match, so any later token of the same length and
            // bytes also emits an escape.
            for (int tokenIdx = 0; tokenIdx < Game.playerWords.length; tokenIdx++)
            {
                byte[] token = Game.playerWords[tokenIdx];
                int length = Game.playerWords[tokenIdx].length;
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
                        if (src[k + wordStart] != token[k])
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
                    if (tokenIdx != 41 && tokenIdx != 44)
                    {
                        if (tokenIdx == 48 || tokenIdx == 49)
                        {
                            mode = (Game.homeClub == Game.userClub && Game.homeLeague == Game.userLeague) ? 0 : 1;
                        }
                    }
                    else
                    {
                        mode = Game.activeSide ^ 1;
                    }
                    replaced = 1;
                    byteRows[0][pos++] = 123;
                    byteRows[0][pos++] = 3;
                    // The written code byte is 1 + mode * 20 + code. For example, mode 1 and code
                    // 4 give 25. Output is only unambiguous while code stays below 20.
                    int code = Game.chooseSlot(tokenIdx, mode, mode == 0 ? Game.homeFormation : Game.awayFormation);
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

    private static int writeChars(int textId, int line, int pos)
    {
        byteRows[0][0]++;
        int len = decodeToChars(charBuffer, 0, textId, line);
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
        byte[] bs = Game.stringToBytes(text);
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
                rows[0][0] -= (byte)(getSpriteHeight(3, 0) / 2 - 3);
                rows[0][1] -= (byte)(getSpriteWidth(3, 0) / 2);
                rows[1][0] += (byte)(getSpriteHeight(3, 0) / 2 - 3);
                rows[1][1] -= (byte)(getSpriteWidth(3, 0) / 2);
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
                rows[0][0] -= (byte)(getSpriteHeight(3, 1) / 2 - 3);
                rows[0][1] += (byte)(getSpriteWidth(3, 1) + 6);
                rows[1][0] += (byte)(getSpriteHeight(3, 1) / 2 - 3);
                rows[1][1] += (byte)(getSpriteWidth(3, 1) + 6);
                return;
            }
            case 3:
            {
                values[30] = 3;
                values[31] = 3;
                values[33] = 1;
                values[34] = 1;
                rows[0][0] -= (byte)(getSpriteHeight(3, 3) / 2 - 3);
                rows[0][1] += (byte)(getSpriteWidth(3, 3) + 6);
                rows[1][0] += (byte)(getSpriteHeight(3, 3) / 2 + 3);
                rows[1][1] += (byte)(getSpriteWidth(3, 3) + 6);
                return;
            }
            case 4:
            {
                values[30] = 2;
                values[31] = 2;
                values[33] = 1;
                values[34] = 1;
                rows[0][0] -= (byte)(getSpriteHeight(3, 2) / 2 - 3);
                rows[0][1] += (byte)(getSpriteWidth(3, 2) + 6);
                rows[1][0] += (byte)(getSpriteHeight(3, 2) / 2 + 3);
                rows[1][1] += (byte)(getSpriteWidth(3, 2) + 6);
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
        // pageRows entries are shown, starting at cursorOffset in Game.candidates. The caller must
        // keep cursorOffset + pageRows within bounds.
        for (int i = 0; i < pageRows; i++)
        {
            Game.storeSearchRow(Game.decodePlayer(Game.candidates[cursorOffset + i], Game.playerRecord), Game.candidates[cursorOffset + i], i);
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

    public static void readChunk()
    {
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(new StringBuffer().append("game").append(Game.chunkIndex).toString(), false);
            System.gc();
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            // Only the first enumerated record is read, straight into saveBuffer at offset 0. The
            // buffer must be large enough to hold it.
            store.getRecord(enumeration.nextRecordId(), Game.saveBuffer, 0);
            Game.bufferPos = 0;
            // After each load the slot moves on, so the next call reads the next numbered store.
            Game.chunkIndex++;
            if (store != null)
            {
                store.closeRecordStore();
            }
        }
        catch (Exception ex)
        {
            // a store left open could not be deleted by the next save
            try { store.closeRecordStore(); } catch (Exception e) {}
        }
        System.gc();
    }

    public static void writeChunk()
    {
        try
        {
            // The store is deleted first so it ends up holding exactly one record. A failed
            // delete, such as when the store does not exist yet, is ignored.
            RecordStore.deleteRecordStore(new StringBuffer().append("game").append(Game.chunkIndex).toString());
        }
        catch (Exception ex) {}
        RecordStore store = null;
        try
        {
            (store = RecordStore.openRecordStore(new StringBuffer().append("game").append(Game.chunkIndex).toString(), true)).addRecord(Game.saveBuffer, 0, Game.bufferPos);
            // Once written, the pending length is cleared and the slot moves on to the next store
            // name.
            Game.bufferPos = 0; Game.chunkIndex++;
            if (store != null)
            {
                store.closeRecordStore();
            }
        }
        catch (Exception ex)
        {
            try { store.closeRecordStore(); } catch (Exception e) {}
        }
        System.gc();
    }
}
