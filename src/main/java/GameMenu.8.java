import java.util.Random;

import javax.microedition.lcdui.Graphics;

final class GameMenu {
	private static Random random;
	public static int animTimer;
	public static int actionCount;
	private static int itemCount;
	public static int cursor;
	public static int colorIndex;
	private static byte[] bufferB;
	private static char[] charBuffer;
	public static Graphics graphics;
	private static byte[][] byteRows;
	public static int[] values;
	private static int[] choiceSlots = new int[8];
	public static String[][] entries;
	private static boolean blocked;
	public static byte[] bankA;
	public static byte[] bankB;
	public static byte[] bankE;
	private static int velX;
	private static int velY;
	public static int gameFlag;
	public static int cursorIndex;
	public static int cursorOffset;
	public static int bonus;
	private static int drawMode;
	private static short[] currentRecord;

	private static int processKey(int screenType, int command, int row, int selection, int keys) {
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

		if (keys != 0 && screenType == 1) {
			if (command == 52) {
				if (selection == 0) {
					int len = measureCString(bankA, 0, 8);
					TextEditor.edit(bankA, 0, len, 1, 8);
				}
				if (selection == 1) {
					int len = measureCString(bankB, 0, 8);
					TextEditor.edit(bankB, 0, len, 1, 8);
				}
				if (selection == 2) {
					int len = measureCString(bankE, 0, 11);
					TextEditor.edit(bankE, 0, len, 1, 11);
				}
				composeLine(colorIndex, 0);
			}
			if (command == 5) {
				if ((keys & 1) != 0 || (keys & 2) != 0 || (keys & 4) != 0 || (keys & 8) != 0) {
					handleCommand(screenType, command, keys, 88);
				}
				if (GameState.inputMode == 2) {
					selection = row;
				}
			}
		}

		if (command == 24 || command == 6 || command == 20 || command == 23 || command == 30 || command == 18
				|| command == 19 || command == 31 || command == 34 || command == 35 || command == 33) {
			// Only Up (bit 4) and Down (bit 8) move within the list, and only while the row lies
			// between the first listed row and the item count.
			if (row >= actionCount && row <= itemCount && (keys & 0xC) != 0) {
				if ((keys & 8) != 0) {
					cursorIndex++;
					if (selection >= gameFlag + actionCount) {
						if (drawMode == 1) {
							if (bonus > gameFlag) {
								cursorOffset += gameFlag;
								// Paging down never scrolls past the final page; for example,
								// bonus 12 and gameFlag 5 cap the offset at 7.
								if (cursorOffset > bonus - gameFlag) {
									cursorOffset = bonus - gameFlag;
								}
								cursorIndex = cursorOffset;
								cursor = actionCount;
								selection = cursor;
								refreshItems();
							}
						} else {
							cursorOffset++;
							selection = gameFlag + actionCount - 1;
						}
						if (cursorIndex >= bonus) {
							cursorIndex = bonus - 1;
							cursorOffset = bonus - gameFlag;
							int fo = findFrameOffset(cursor = itemCount - 1);
							// Four bytes at the frame offset form one little-endian int; bits
							// 6..11 hold a signed jump used to step past the list's last row.
							int stateVal = (bufferB[fo] & 0xFF)
									| ((bufferB[fo + 1] & 0xFF) << 8)
									| ((bufferB[fo + 2] & 0xFF) << 16)
									| ((bufferB[fo + 3] & 0xFF) << 24);
							// signed 6-bit jump held in bits 6..11 of the entry
							selection = cursor += stateVal << 20 >> 26;
							// A zero jump means there is nowhere to step, so the selection stays
							// pinned to the last visible row instead.
							if ((stateVal << 20 >> 26) == 0) {
								selection = gameFlag + actionCount - 1;
							} else {
								cursorOffset = 0;
								cursorIndex = 0;
							}
							animTimer = 1;
						}
					}
					// With fewer entries than gameFlag rows, the list fits on one page, so the
					// selection follows cursorIndex directly with no scrolling.
					if (bonus < gameFlag) {
						if (cursorIndex >= bonus) {
							cursorIndex = bonus - 1;
							int fo = findFrameOffset(cursor = itemCount - 1);
							int stateVal = (bufferB[fo] & 0xFF)
									| ((bufferB[fo + 1] & 0xFF) << 8)
									| ((bufferB[fo + 2] & 0xFF) << 16)
									| ((bufferB[fo + 3] & 0xFF) << 24);
							selection = cursor += stateVal << 20 >> 26;
							if ((stateVal << 20 >> 26) == 0) {
								selection = gameFlag + actionCount - 1;
								cursorIndex = gameFlag - 1;
							} else {
								cursorOffset = 0;
								cursorIndex = 0;
							}
							animTimer = 1;
						} else {
							if (cursorIndex > bonus - 1) {
								cursorIndex = bonus - 1;
							}
							selection = actionCount + cursorIndex;
						}
					}
					// Clamps the selection to the last real entry so it never lands on an empty
					// row.
					if (selection >= actionCount + bonus) {
						selection = actionCount + bonus - 1;
						cursorIndex = selection;
					}
				} else if ((keys & 4) != 0) {
					cursorIndex--;
					if (cursorIndex < cursorOffset) {
						selection = cursor = actionCount;
						if (drawMode == 1) {
							cursorOffset -= gameFlag;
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
						int fo = findFrameOffset(cursor = actionCount);
						int stateVal = (bufferB[fo] & 0xFF)
								| ((bufferB[fo + 1] & 0xFF) << 8)
								| ((bufferB[fo + 2] & 0xFF) << 16)
								| ((bufferB[fo + 3] & 0xFF) << 24);
						// signed 6-bit jump held in the low bits of the entry
						cursor += stateVal << 26 >> 26;
						selection = 0;
						animTimer = 1;
					}
				}
				// Slots 253 and 254 flag whether more entries lie above and below; both clear when
				// the list is empty or fits on one page.
				if (bonus > gameFlag - 1) {
					if (cursorIndex == 0) {
						values[253] = 0;
					} else {
						values[253] = 1;
					}

					if (cursorIndex == bonus - 1) {
						values[254] = 0;
					} else {
						values[254] = 1;
					}
					if (bonus == 0) {
						values[253] = 0;
						values[254] = 0;
					}
				} else {
					values[253] = 0;
					values[254] = 0;
				}
				composeLine(colorIndex, 0);
			}
			// Set for every list command, whether or not the key moved the cursor.
			blocked = true;
		}
		if (command == 29 || command == 28) {
			GameState.applySelection(values[6], values[7], GameState.selectionTarget);
			processInput(GameState.nextScreen);
		}
		// Command 35 with no entries has only one valid row, so selection 1 falls back to 0.
		if (command == 35 && bonus == 0 && selection == 1) {
			selection = 0;
		}
		return selection;
	}

	public static void loadDateState() {
		composeLine(colorIndex, 0);
		// packedDate holds the day in bits 0..4, month in bits 5..9 and year offset in bits
		// 10..14; a month field of 3 yields index 2, and a day field of 7 yields 2007 in slot 231.
		values[101] = (GameState.packedDate >> 5 & 0x1F) - 1;
		values[230] = GameState.packedDate >> 10 & 0x1F;
		values[231] = (GameState.packedDate & 0x1F) + 2000;
		animTimer = 1;
	}

	public static void updateMarkState() {
		// Slot 100 is 1 as soon as any of the 20 slots has field 7 equal to 1, else 0.
		int isMarked = 0;
		for (int i = 0; i < 20; i++) {
			if (GameState.slots[i][7] == 1) {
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

	public static void layoutRows(byte[][] mask1, byte[][] attrGrid, int itemCount) {
		int charIndex = 1;
		byteRows[1][0] = 0;
		if (GameState.saveData != null) {
			for (int row = 0; row < 20; row++) {
				// Rows of the names table are visited in nameOrder; other tables go in plain row
				// order.
				int itemRow = (mask1 == GameState.names) ? GameState.nameOrder[row][0] : row;
				if (mask1[itemRow] != null) {
					int len = measureCString(mask1[itemRow], 0, 16);
					// A '.' in the second byte marks a two-byte prefix that is skipped when
					// copying the text.
					if (mask1[itemRow][1] == '.') {
						charIndex = decodeToBytes(mask1[itemRow], 2, len - 2, charIndex, 1);
					} else {
						charIndex = decodeToBytes(mask1[itemRow], 0, len, charIndex, 1);
					}
				} else {
					// An empty row still takes a single-space entry so later rows keep their
					// positions.
					charIndex = writeString(" ", charIndex, 1);
				}
			}
			for (int row = 0; row < 20; row++) {
				int itemRow = (attrGrid == GameState.names) ? GameState.nameOrder[row][0] : row;
				if (attrGrid[itemRow] != null) {
					int len = measureCString(attrGrid[itemRow], 0, 16);
					if (attrGrid[itemRow][1] == '.') {
						charIndex = decodeToBytes(attrGrid[itemRow], 2, len - 2, charIndex, 1);
					} else {
						charIndex = decodeToBytes(attrGrid[itemRow], 0, len, charIndex, 1);
					}
				} else {
					charIndex = writeString(" ", charIndex, 1);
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
}
