import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

final class GameMenu {
    private static Random random;
    private static int frameCounter = 0;
    public static int animTimer;
    private static int menuId;
    private static int dataPos;
    public static int actionCount;
    private static int itemCount;
    private static int cursorX;
    private static int itemCount2;
    private static int scrollStep;
    public static int cursor;
    private static int hasScroll;
    private static int lastCommand;
    private static int focusIndex;
    public static int colorIndex;
    private static byte[] header = new byte[2];
    private static byte[] bufferB;
    private static boolean flagEnabled;
    private static char[] charBuffer;
    public static Graphics graphics;
    private static char[] charBufferB;
    private static byte[][] byteRows;
    public static byte[] dataBuffer;
    public static int[] values;
    private static byte[] flagBuffer;
    private static int[][] itemStats;
    private static boolean enabled;
    private static int[] baseCoords = new int[10];
    private static int[] choiceSlots = new int[8];
    public static byte balance = 0;
    private static String linkUrl;
    public static byte[] bitmapData;
    public static String[][] entries;
    private static byte selectedSlot;
    private static boolean blocked;
    public static long elapsedTime = 0L;
    public static long activeTeamKey = 0L;
    private static byte[] bankC;
    private static int posX;
    private static int posY;
    private static int velX;
    private static int velY;
    public static int gameFlag;
    public static int cursorIndex;
    public static int cursorOffset;
    public static int highlightA;
    private static byte column;
    private static byte itemSlot;
    private static byte activeSlot;
    private static byte animFrame;
    private static byte bonusValue;
    private static byte focusRow;
    private static byte animating = 0;
    private static byte baseLevel = 0;
    private static byte flashOn;
    private static byte flashState;
    private static long lastFlashTime;
    private static long lastToggleTime;
    private static short activeTile;
    private static int[] cellCoords;
    private static int frameCount;
    public static byte itemCursor;
    private static byte colorIndexB;
    private static int prevStep = 0;
    private static int nextStep;
    private static long frameStart;

    public static void processInput(int input) {
        boolean disabled;
        // Advances the shared generator once per input call, so later draws depend on how many
        // input calls came before them.
        random.nextInt();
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
            // Records run only when input is not enabled or the current page equals
            // itemStats[0][5]; otherwise the per-frame updates below still run.
            if (!enabled || colorIndex == itemStats[0][5]) {
                if (lastCommand > 0) {
                    dataPos = lastCommand;
                    int jump = 0;
                    int jumpArg = 0;
                    int oldPos = -1;
                    int handled = 0;
                    // header word: the low bits hold the scroll deltas, the top byte the page handler id
                    int word = (bufferB[dataPos] & 255) | ((bufferB[dataPos + 1] & 255) << 8) | ((bufferB[dataPos + 2] & 255) << 16) | ((bufferB[dataPos + 3] & 255) << 24);
                    dataPos += 4;
                    int packed = word;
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
                        int bits = code & 15;
                        int slot = (code >> 4) & 7;
                        // Types 7, 8 and 9 carry an extra byte holding the dataBuffer index to
                        // write.
                        if (bits == 7 || bits == 9 || bits == 8) {
                            operand = readAltByte();
                            remaining--;
                        }
                        if ((keys & (1 << slot)) != 0) {
                            switch (bits) {
                                // Falls through into case 1 on purpose, so the registers are saved
                                // before the current page is remembered and the target page opens.
                                case 0:
                                    transferRegisters(true);
                                // Remembers this page in focusIndex, so a later type 2 or 3 record
                                // can return to it.
                                case 1:
                                  focusIndex = colorIndex;
                                    oldPos = arg;
                                  break;
                                // Falls through into case 3: save the registers, then return to
                                // the page remembered by a type 0 or 1 record.
                                case 2:
                                    transferRegisters(true);
                                case 3:
                                    oldPos = focusIndex;
                                    break;
                                // Steps a counter up. The low six bits of flagBuffer give its
                                // range and bit 7 chooses wrap over clamp. With range 5, value 4
                                // becomes 0 when wrapping, else stays 4.
                                case 4:
                                    int[] iArr = values;
                                    iArr[arg] = iArr[arg] + 1;
                                    if (values[arg] >= (flagBuffer[arg] & 63)) {
                                        if ((flagBuffer[arg] & 128) == 0) {
                                            values[arg] = (flagBuffer[arg] & 63) - 1;
                                        } else {
                                            values[arg] = values[arg] - (flagBuffer[arg] & 63);
                                        }
                                    }
                                    animTimer = 1;
                                    composeLine(colorIndex, 0);
                                    break;
                                // Steps a counter down. With range 5, value 0 becomes 4 when
                                // wrapping, else stays 0.
                                case 5:
                                    int[] iArr2 = values;
                                    iArr2[arg] = iArr2[arg] - 1;
                                    if (values[arg] < 0) {
                                        if ((flagBuffer[arg] & 128) == 0) {
                                            values[arg] = 0;
                                        } else {
                                            values[arg] = (flagBuffer[arg] & 63) - 1;
                                        }
                                    }
                                    animTimer = 1;
                                    composeLine(colorIndex, 0);
                                    break;
                                // Only recorded here. The jump runs after all records, and it
                                // skips the scroll handling for this call.
                                case 6:
                                    jump = 1;
                                    jumpArg = arg;
                                  transferRegisters(true);
                                  break;
                                case 7:
                                case 8:
                                case 9:
                                  dataBuffer[operand] = (byte) arg;
                                  break;
                                // Deferred so the page handlers run only after every record has
                                // been read.
                                case 10:
                                    pending[pendingCount++] = arg;
                                    break;
                            }
                            // Marks this key as consumed, so the cursor scrolling below ignores
                            // it.
                            handled |= 1 << slot;
                        }
                    }
                    if (pendingCount > 0) {
                        int current = colorIndex;
                        // Each command gets the page that was current before any of them ran, even
                        // if one of them changes it.
                        for (int operand = 0; operand < pendingCount; operand++) {
                            handleCommand(menuId, current, keys, pending[operand]);
                        }
                    }
                    // 255 in the top byte means the page has no handler.
                    if (opcode != 255) {
                        int id = menuId;
                        int current = colorIndex;
                        int operand = opcode;
                        int bits = keys;
                        int slot = current;
                        int pageId = id;
                      // handlers that leave with "break page" skip the slot stepping below
                      page:
                      switch (id) {
                          case 1:
                              switch (operand) {
                                  case 28:
                                      if ((bits & 1) != 0) {
                                          // Steps down and wraps to the last group, e.g. with 4
                                          // groups, 0 becomes 3. The modulo then keeps the value
                                          // inside 0..groupCount-1.
                                          Game.selectedGroup = (byte) (Game.selectedGroup - 1);
                                          if (Game.selectedGroup < 0) {
                                              Game.selectedGroup = (byte) (Game.groupCount - 1);
                                          }
                                          animFrame = 23;
                                          Game.selectedGroup = (byte) ((Game.selectedGroup & 255) % Game.groupCount);
                                          frameCount = 0;
                                          dispatchAction(pageId, slot);
                                          animTimer = 1;
                                          break page;
                                      }
                                      if ((bits & 2) != 0) {
                                          // The mask and modulo wrap the last group back to 0,
                                          // e.g. 3+1 becomes 0 with 4 groups.
                                          Game.selectedGroup = (byte) ((Game.selectedGroup + 1) & 255);
                                          Game.selectedGroup = (byte) ((Game.selectedGroup & 255) % Game.groupCount);
                                          frameCount = 0;
                                          dispatchAction(pageId, slot);
                                      }
                                      break page;
                                  case 29:
                                      // Changing group resets the member to 0, because the new
                                      // group may have fewer members.
                                      if ((bits & 1) != 0) {
                                          Game.selectedMember = (byte) 0;
                                          Game.selectedGroup = (byte) (Game.selectedGroup - 1);
                                          if (Game.selectedGroup < 0) {
                                              Game.selectedGroup = (byte) (Game.groupCount - 1);
                                          }
                                          Game.selectedGroup = (byte) ((Game.selectedGroup & 255) % Game.groupCount);
                                          composeLine(slot, 0);
                                          break page;
                                      }
                                      if ((bits & 2) != 0) {
                                          Game.selectedMember = (byte) 0;
                                          Game.selectedGroup = (byte) (Game.selectedGroup + 1);
                                          Game.selectedGroup = (byte) ((Game.selectedGroup & 255) % Game.groupCount);
                                          composeLine(slot, 0);
                                      }
                                      break page;
                                  case 30:
                                      if ((bits & 1) != 0) {
                                          // Column 16 of a groupTable row is that group's member
                                          // count. A count of 0 would make the modulo below throw.
                                          short count = (short) Game.groupTable[Game.selectedGroup][16];
                                          Game.selectedMember = (byte) (Game.selectedMember - 1);
                                          if (Game.selectedMember < 0) {
                                              Game.selectedMember = (byte) (count - 1);
                                          }
                                          Game.selectedMember = (byte) ((Game.selectedMember & 255) % count);
                                          composeLine(slot, 0);
                                          break page;
                                      }
                                      if ((bits & 2) != 0) {
                                          short count = (short) Game.groupTable[Game.selectedGroup][16];
                                          Game.selectedMember = (byte) (Game.selectedMember + 1);
                                          Game.selectedMember = (byte) ((Game.selectedMember & 255) % count);
                                          composeLine(slot, 0);
                                      }
                                      break page;
                                  // This selector has one extra position, equal to groupCount,
                                  // beyond the real groups. It counts 0..groupCount inclusive.
                                  case 31:
                                      if ((bits & 1) != 0) {
                                          Game.selectedGroup = (byte) (Game.selectedGroup - 1);
                                          if (Game.selectedGroup < 0) {
                                              Game.selectedGroup = Game.groupCount;
                                          }
                                          Game.selectedMember = (byte) 0;
                                          composeLine(slot, 0);
                                          break page;
                                      }
                                      if ((bits & 2) != 0) {
                                          Game.selectedGroup = (byte) ((Game.selectedGroup + 1) & 255);
                                          Game.selectedGroup = (byte) ((Game.selectedGroup & 255) % (Game.groupCount + 1));
                                          // When the player's own member is 0 in the chosen group,
                                          // start at member 1 so the player is not the default
                                          // choice.
                                          if (Game.ownGroup == Game.selectedGroup && Game.ownMember == 0) {
                                              Game.selectedMember = (byte) 1;
                                          } else {
                                              Game.selectedMember = (byte) 0;
                                          }
                                          composeLine(slot, 0);
                                      }
                                      break page;
                                  // On the extra position there are no members, so the keys do
                                  // nothing.
                                  case 32:
                                      if (Game.selectedGroup != Game.groupCount + 1 - 1) {
                                          if ((bits & 1) != 0) {
                                              short count = (short) Game.groupTable[Game.selectedGroup][16];
                                              Game.selectedMember = (byte) (Game.selectedMember - 1);
                                              // Skips the player's own member while stepping down.
                                              if (Game.ownGroup == Game.selectedGroup && Game.ownMember == Game.selectedMember) {
                                                  Game.selectedMember = (byte) (Game.selectedMember - 1);
                                              }
                                              if (Game.selectedMember < 0) {
                                                  Game.selectedMember = (byte) count;
                                              }
                                              composeLine(slot, 0);
                                          } else if ((bits & 2) != 0) {
                                              short count = (short) Game.groupTable[Game.selectedGroup][16];
                                              Game.selectedMember = (byte) (Game.selectedMember + 1);
                                              // Counts members 0..count inclusive, one more than
                                              // the group holds.
                                              Game.selectedMember = (byte) ((Game.selectedMember & 255) % (count + 1));
                                              if (Game.ownGroup == Game.selectedGroup && Game.ownMember == Game.selectedMember) {
                                                  Game.selectedMember = (byte) (Game.selectedMember + 1);
                                              }
                                              composeLine(slot, 0);
                                          }
                                      }
                                      break page;
                                  case 34:
                                      // Acts only when slot 0 is selected.
                                      if ((bits & 1) != 0 && baseCoords[0] == 0) {
                                          // Mode 1, or a session state that rules out choosing
                                          // someone else, or picking oneself, all build the
                                          // selection from the player's own position and open page
                                          // 11. Only a different member opens page 10.
                                          if (Game.gameMode == 1) {
                                              // Saves the page this was launched from before the
                                              // next page opens.
                                              bonusValue = (byte) colorIndex;
                                              activeTile = Game.encodeSelection(Game.ownGroup, Game.ownMember, cursorIndex);
                                              Game.selectionCode = Game.combineSelection(activeTile, Game.selectionCode);
                                              openPage(11, false);
                                          } else if ((Game.sessionState != 1 || Game.gameMode == 1) && (Game.selectedGroup != Game.ownGroup || Game.selectedMember != Game.ownMember)) {
                                              bonusValue = (byte) colorIndex;
                                              activeTile = Game.encodeSelection(Game.selectedGroup, Game.selectedMember, cursorIndex);
                                              Game.selectionCode = Game.combineSelection(activeTile, Game.selectionCode);
                                              openPage(10, false);
                                          } else {
                                              bonusValue = (byte) colorIndex;
                                              activeTile = Game.encodeSelection(Game.ownGroup, Game.ownMember, cursorIndex);
                                              Game.selectionCode = Game.combineSelection(activeTile, Game.selectionCode);
                                              openPage(11, false);
                                          }
                                      }
                                      break page;
                                  case 39:
                                      // values[253] and values[254] are the left and right arrows.
                                      // colorIndexB stays in 0..min(entryCount, 4).
                                      if ((bits & 4) != 0) {
                                          colorIndexB = (byte) (colorIndexB - 1);
                                          values[253] = 1;
                                          if (colorIndexB <= 0) {
                                              values[253] = 0;
                                              colorIndexB = (byte) 0;
                                          }
                                          if (Game.entryCount > 0) {
                                              values[254] = 1;
                                          }
                                          composeLine(slot, 0);
                                          break page;
                                      }
                                      if ((bits & 8) != 0) {
                                          colorIndexB = (byte) (colorIndexB + 1);
                                          values[254] = 1;
                                          if (colorIndexB >= Game.entryCount) {
                                              values[254] = 0;
                                              colorIndexB = Game.entryCount;
                                          } else if (colorIndexB >= 4) {
                                              values[254] = 0;
                                              colorIndexB = 4;
                                          }
                                          if (Game.entryCount > 0) {
                                              values[253] = 1;
                                          }
                                          composeLine(slot, 0);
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
                                              // continue goes to the while test, so the loop
                                              // repeats only while the two digits collide.
                                              continue;
                                          }
                                          while (values[50] == values[51]);
                                          break page;
                                      }
                                      if ((bits & 2) != 0) {
                                          do {
                                              values[50] = values[50] + 1;
                                              values[50] = values[50] % 10;
                                              continue;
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
                                              continue;
                                          }
                                          while (values[50] == values[51]);
                                          break page;
                                      }
                                      if ((bits & 2) != 0) {
                                          do {
                                              values[51] = values[51] + 1;
                                              values[51] = values[51] % 10;
                                              continue;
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
                                              Game.playSound(0);
                                          } else {
                                              Game.setSoundEnabled(false);
                                              Game.stopSound();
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
                                      if (slot != 60) {
                                          cursor++;
                                      }
                                      break;
                                  // The item cursor runs 0..maxItem inclusive. Page 18 reopens
                                  // only when the value actually changed, to avoid a redraw when
                                  // maxItem is 0.
                                  case 66:
                                      byte prevItemCursor = itemCursor;
                                      if ((bits & 1) != 0) {
                                          itemCursor = (byte) (itemCursor - 1);
                                          if (itemCursor < 0) {
                                              itemCursor = Game.maxItem;
                                          }
                                          if (prevItemCursor != itemCursor) {
                                              openPage(18, false);
                                          }
                                          break page;
                                      }
                                      if ((bits & 2) != 0) {
                                          itemCursor = (byte) ((itemCursor + 1) & 255);
                                          itemCursor = (byte) ((itemCursor & 255) % (Game.maxItem + 1));
                                          if (prevItemCursor != itemCursor) {
                                              openPage(18, false);
                                          }
                                      }
                                      break page;
                                  // Changing the first pick's group resets its member.
                                  // updateFirstPick gets true for group changes and for stepping
                                  // up; only stepping the member down passes false.
                                  case 72:
                                      if ((bits & 1) != 0) {
                                          Game.firstMember = (byte) 0;
                                          Game.firstGroup = (byte) (Game.firstGroup - 1);
                                          if (Game.firstGroup < 0) {
                                              Game.firstGroup = (byte) (Game.pickGroupCount - 1);
                                          }
                                          Game.updateFirstPick(true);
                                          composeLine(slot, 0);
                                          break page;
                                      }
                                      if ((bits & 2) != 0) {
                                          Game.firstMember = (byte) 0;
                                          Game.firstGroup = (byte) (Game.firstGroup + 1);
                                          // Unlike the selected group, no &255 mask is used here;
                                          // a value of 127 plus 1 would turn negative before the
                                          // modulo.
                                          Game.firstGroup = (byte) (Game.firstGroup % Game.pickGroupCount);
                                          Game.updateFirstPick(true);
                                          composeLine(slot, 0);
                                      }
                                      break page;
                                  case 73:
                                      if ((bits & 1) != 0) {
                                          short count = (short) Game.groupTable[Game.firstGroup][16];
                                          Game.firstMember = (byte) (Game.firstMember - 1);
                                          if (Game.firstMember < 0) {
                                              Game.firstMember = (byte) (count - 1);
                                          }
                                          Game.firstMember = (byte) ((Game.firstMember & 255) % count);
                                          Game.updateFirstPick(false);
                                          composeLine(slot, 0);
                                          break page;
                                      }
                                      if ((bits & 2) != 0) {
                                          short count = (short) Game.groupTable[Game.firstGroup][16];
                                          Game.firstMember = (byte) (Game.firstMember + 1);
                                          Game.firstMember = (byte) (Game.firstMember % count);
                                          Game.updateFirstPick(true);
                                          composeLine(slot, 0);
                                      }
                                      break page;
                                  case 74:
                                      if ((bits & 1) != 0) {
                                          // Mirrors the first-pick handlers for the second pick.
                                          Game.secondMember = (byte) 0;
                                          Game.secondGroup = (byte) (Game.secondGroup - 1);
                                          if (Game.secondGroup < 0) {
                                              Game.secondGroup = (byte) (Game.pickGroupCount - 1);
                                          }
                                          Game.updateSecondPick(true);
                                          composeLine(slot, 0);
                                          break page;
                                      }
                                      if ((bits & 2) != 0) {
                                          Game.secondMember = (byte) 0;
                                          Game.secondGroup = (byte) (Game.secondGroup + 1);
                                          Game.secondGroup = (byte) (Game.secondGroup % Game.pickGroupCount);
                                          Game.updateSecondPick(true);
                                          composeLine(slot, 0);
                                      }
                                      break page;
                                  case 75:
                                      if ((bits & 1) != 0) {
                                          short count = (short) Game.groupTable[Game.secondGroup][16];
                                          Game.secondMember = (byte) (Game.secondMember - 1);
                                          if (Game.secondMember < 0) {
                                              Game.secondMember = (byte) (count - 1);
                                          }
                                          Game.secondMember = (byte) ((Game.secondMember & 255) % count);
                                          Game.updateSecondPick(false);
                                          composeLine(slot, 0);
                                          break page;
                                      }
                                      if ((bits & 2) != 0) {
                                          short count = (short) Game.groupTable[Game.secondGroup][16];
                                          Game.secondMember = (byte) (Game.secondMember + 1);
                                          Game.secondMember = (byte) (Game.secondMember % count);
                                          Game.updateSecondPick(true);
                                          composeLine(slot, 0);
                                      }
                                      break page;
                                  default:
                                      break page;
                              }
                              // Reached only by ids 63, 64 and 65. It steps across at most three
                              // slots in bitmapData, where a negative entry marks an unused slot.
                              animTimer = 1;
                              if ((bits & 1) != 0) {
                                  selectedSlot = (byte) (selectedSlot - 1);
                                  // Wrapping down starts at slot 2 and walks back past unused
                                  // slots. Slot 0 must be non-negative or this walks off the
                                  // array.
                                  if (selectedSlot < 0) {
                                      selectedSlot = (byte) 2;
                                      while (bitmapData[selectedSlot] < 0) {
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
                                  if (selectedSlot >= 3 || bitmapData[selectedSlot] < 0) {
                                      selectedSlot = (byte) 0;
                                  }
                                  bits &= -3;
                              }
                              // The slot's value indexes entries. Column 0 or 1 gives the link for
                              // ids 63 and 64.
                              values[241] = bitmapData[selectedSlot];
                              if (operand == 63) {
                                  linkUrl = entries[values[241]][0];
                              } else if (operand == 64) {
                                  linkUrl = entries[values[241]][1];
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
                    if (oldPos >= 0) {
                        openPage(oldPos, false);
                    }
                    if (jump != 0) {
                        int id = menuId;
                        int operand = jumpArg;
                      switch (id) {
                          case 1:
                              switch (operand) {
                                  case 1:
                                      Game.showScreen(6);
                                      break;
                                  case 2:
                                      try {
                                          // The short sleeps and yields around the request give
                                          // the platform time to act before the app exits.
                                          Thread.sleep(2L);
                                          Thread.yield();
                                          ((MIDlet) Game.midlet).platformRequest(linkUrl);
                                          Thread.sleep(2L);
                                          Thread.yield();
                                      } catch (Exception e) {
                                      }
                                      ((MIDlet) Game.midlet).notifyDestroyed();
                                      break;
                                  default:
                                      break;
                              }
                              break;
                          case 2:
                              switch (operand) {
                                  case 0:
                                      // A stored 0 means on, for both sound (dataBuffer[1]) and
                                      // vibration (dataBuffer[2]).
                                      if (dataBuffer[1] == 0) {
                                          Game.setSoundEnabled(true);
                                          frameCounter = 1;
                                      } else {
                                          Game.setSoundEnabled(false);
                                          frameCounter = 0;
                                      }
                                      if (dataBuffer[2] == 0) {
                                          Game.vibrationEnabled = true;
                                      } else {
                                          Game.vibrationEnabled = false;
                                      }
                                      Game.changeMode(1);
                                      // Saved after the mode change, so the new sound and
                                      // vibration state persists.
                                      saveSettings();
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
                    if (hasScroll != 0) {
                        // each direction key adds a signed 6-bit delta taken from the header word
                        if ((keys & 1) != 0) {
                            cursor += (packed << 14) >> 26;
                        }
                        if ((keys & 2) != 0) {
                            cursor += (packed << 8) >> 26;
                        }
                        if ((keys & 4) != 0) {
                            cursor += packed << 26 >> 26;
                        }
                        if ((keys & 8) != 0) {
                            cursor += (packed << 20) >> 26;
                        }
                        // processKey can set blocked to stop the list from scrolling to follow the
                        // cursor.
                        blocked = false;
                        cursor =
                                processKey(menuId, colorIndex, oldCursor, cursor, keys);
                        // For list items (cursor from actionCount up to itemCount), the table at
                        // bufferB offset baseCoords[9] holds one 16-bit little-endian position per
                        // row. baseCoords[5] is the first visible row, [6] its position, [7] the
                        // last row index and [8] the view height.
                        if (!blocked && baseCoords[7] > 0 && cursor >= actionCount
                                && cursor < itemCount) {
                            int count =
                                    (bufferB[baseCoords[9] + ((cursor - actionCount) << 1)] & 255)
                                    | ((bufferB[baseCoords[9]
                                                + ((cursor - actionCount) << 1)
                                                + 1] & 255) << 8);
                            // Scrolls up one row at a time until the cursor's row position is no
                            // longer above the top.
                            while (count < baseCoords[6]
                                    && baseCoords[5] > 0) {
                                baseCoords[5] =
                                    baseCoords[5] - 1;
                                baseCoords[6] =
                                    (bufferB[baseCoords[9] + (baseCoords[5] << 1)]
                                    & 255)
                                        | ((bufferB[baseCoords[9]
                                                    + (baseCoords[5] << 1)
                                                    + 1] & 255) << 8);
                            }
                            // Scrolls down until the cursor's row fits in the view, without
                            // passing row baseCoords[7].
                            while (count > baseCoords[6] + baseCoords[8]
                                    && baseCoords[5] < baseCoords[7]) {
                                baseCoords[5] =
                                    baseCoords[5] + 1;
                                baseCoords[6] =
                                    (bufferB[baseCoords[9] + (baseCoords[5] << 1)]
                                    & 255)
                                        | ((bufferB[baseCoords[9]
                                                    + (baseCoords[5] << 1)
                                                    + 1] & 255) << 8);
                            }
                        }
                    }
                }
                // A negative baseCoords[7] marks free scrolling: itemCount2 is the offset,
                // scrollStep the step size and cursorX the total length.
                if (baseCoords[7] < 0) {
                    if ((keys & 4) != 0) {
                        itemCount2 = itemCount2 - scrollStep;
                        if (itemCount2 < 0) {
                            itemCount2 = 0;
                        }
                    }
                    // Steps down only while a full step still fits before cursorX.
                    if ((keys & 8) != 0 && itemCount2 + scrollStep < cursorX) {
                        itemCount2 += scrollStep;
                    }
                    // Page 17 leaves its arrows alone. Elsewhere the arrows show whether more
                    // content lies above or below.
                    if ((keys & 12) != 0 && colorIndex != 17) {
                        if (scrollStep != 0 && itemCount2 > 0) {
                            values[253] = 1;
                        } else {
                            values[253] = 0;
                        }
                        if (scrollStep == 0 || itemCount2 + scrollStep >= cursorX) {
                            values[254] = 0;
                        } else {
                            values[254] = 1;
                        }
                    }
                }
                stepSlot(keys, 1, 0);
                // values[251] and values[252] say whether the slot can still move back or forward.
                // A baseCoords[2] of -1 means no forward limit.
                if (baseCoords[0] == 0) {
                    values[251] = 0;
                } else {
                    values[251] = 1;
                }
                if (baseCoords[0] == baseCoords[2] || baseCoords[2] == -1) {
                    values[252] = 0;
                } else {
                    values[252] = 1;
                }
                // The second slot axis moves only while slot 0 is selected and the page has no
                // cursor scrolling.
                if (baseCoords[0] == 0 && hasScroll == 0) {
                    stepSlot(keys, 4, 5);
                }
                // Only pages 10, 11, 16 and 25 take their arrows from the list window.
                if (colorIndex != 11 && colorIndex != 10 && colorIndex != 25
                        && colorIndex != 16) {
                } else {
                    if (baseCoords[5] == 0) {
                        values[253] = 0;
                    } else {
                        values[253] = 1;
                    }
                    if (baseCoords[5] == baseCoords[7] || baseCoords[7] == -1) {
                        values[254] = 0;
                    } else {
                        values[254] = 1;
                    }
                }
            }
        }
        if (input != 0) {
            animTimer = 1;
        }
        // The page is captured before the pending event can move to state 38, so the page 5 work
        // below uses the old page.
        int current = colorIndex;
        if (Game.eventPending) {
            Game.eventPending = false;
            if (colorIndex == 26) {
                enterState(38);
            }
        }
        long now = System.currentTimeMillis();
        Game.processPending(Game.pendingInput);
        Game.updateTime(now);
        Game.pendingInput = 0;
        Decoder.poll();
        if (current == 5) {
            // Toggles the flash once per second.
            if (now - lastToggleTime > 1000) {
                lastToggleTime = now;
                flashState ^= 1;
                animTimer = 1;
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
                animTimer = 1;
            }
            if (posY != targetY) {
                int oldY = posY;
                posY += velY * 9;
                if ((oldY < targetY && posY > targetY)
                        || (oldY > targetY && posY < targetY)) {
                    posY = targetY;
                }
                animTimer = 1;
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
            if (current == 5) {
                // With the cursor on 0 and nothing to resume, the caption shows entry 14 instead.
                if (cursor != 0 || Game.resumeAvailable) {
                    values[18] = cursor;
                } else {
                    values[18] = (byte) 14;
                }
            }
        }
        // A one-shot request. Within 10 seconds of elapsedTime it toggles values[239] once per
        // second; after that it clears it.
        if (baseLevel == 1) {
            baseLevel = 0;
            if (now - elapsedTime < 10000) {
                if (now - activeTeamKey > 1000) {
                    activeTeamKey = now;
                    values[239] = values[239] ^ 1;
                    animTimer = 1;
                }
            } else {
                values[239] = 0;
                animTimer = 1;
            }
        }
        if (colorIndex == 26) {
            disabled = true;
        } else if (colorIndex == 35) {
            disabled = true;
        } else if (colorIndex == 27) {
            disabled = true;
        } else if (colorIndex == 25) {
            disabled = true;
        } else if (colorIndex == 33) {
            disabled = true;
        } else if (colorIndex == 28) {
            disabled = true;
        } else if (colorIndex == 34) {
            disabled = true;
        } else {
            disabled = false;
        }
        if (disabled) {
            if (Game.overlayMode == 0) {
                if (Game.alertState == 0) {
                    header[1] = 0;
                } else {
                    header[1] = -71;
                }
            }
            // Page 26 forces the flash on and sets theme-dependent colours. Other listed pages
            // blink every 750 ms.
            if (colorIndex == 26) {
                flashOn = 1;
                lastFlashTime = (int) now;
                values[6] = Game.theme == 0 ? (short) 2 : (short) 3;
                values[7] = Game.theme == 0 ? 2708765 : 5259296;
                animTimer = 1;
            } else if (now - lastFlashTime > 750) {
                lastFlashTime = now;
                flashOn ^= 1;
                animTimer = 1;
            }
        }
        // Cycles steps 0 to 5, advancing every 3 seconds. Game mode 2 holds step 0, and a non-zero
        // session state sets step 6.
        if (animating == 1) {
            if (Game.sessionState == 0) {
                if (now - frameStart > 3000 || Game.gameMode == 2) {
                    if (Game.gameMode == 2) {
                        nextStep = 0;
                    } else {
                        nextStep = prevStep + 1;
                        if (nextStep > 5) {
                            nextStep = 0;
                        }
                    }
                    // Restarting the timer without a redraw when the step did not change avoids
                    // needless repaints.
                    if (prevStep == nextStep) {
                        frameStart = now;
                    } else {
                        prevStep = nextStep;
                        frameStart = now;
                        animTimer = 1;
                    }
                }
            } else {
                prevStep = 6;
            }
        }
        if (colorIndex == 31 || colorIndex == 33 || colorIndex == 30) {
            if (baseCoords[0] == 0) {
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
}
