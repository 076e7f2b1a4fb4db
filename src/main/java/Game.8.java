import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

final class Game extends FullCanvas implements Runnable {
    public static FifaManager manager;
    private static byte[] rawData;
    public static int mode;
    private static boolean firstFlag;
    private static boolean secondFlag;
    private static boolean thirdFlag;
    private static boolean fourthFlag;
    public static boolean activeFlag;
    private static boolean fifthFlag;
    private static Sound[] sounds;
    private static byte[][] resourceData;
    private static int[] intValues;
    private static byte[] byteValues;
    public static byte[][] playerStats;
    public static byte[] byteRow;
    public static byte[][] playerInfo;
    public static short[][] lineup;
    private static byte[][] lineupBackup;
    private static short[][] records;
    public static short[] counters;
    public static int inputMode;
    public static short progressValue;
    public static boolean optionEnabled;
    public static byte[][] smallTables;
    public static short[][][] teamRecords;
    public static byte[] teamRecordCounts;
    private static short[][][] squadPairs;
    public static byte[] squadSizes;
    public static short[][][] teamPlayerStats;
    private static byte[][] lookupTable;
    public static short[][] groupTable;
    public static int roundValue;
    public static short[][] playerRecords;
    public static byte savedOption;
    public static byte ballY;
    public static byte curSlot;
    public static short[][] squadDetails;
    public static byte startTeam;
    public static byte startSlot;
    private static short savedCode;
    public static byte stageIndex;
    private static byte[][] swaps;
    private static byte swapCount;
    public static short[][] entries;
    private static short[] entryHeader;
    public static short extraCount;
    public static byte entryMode;
    public static short[][] extraEntries;
    public static short[][] tripleRecords;
    public static int balance;
    public static int firstIncome;
    public static int secondIncome;
    public static int thirdIncome;
    public static int fourthIncome;
    public static int firstExpense;
    public static int secondExpense;
    public static short playerCount;
    private static int pendingCapacity;
    public static byte teamCount;
    public static byte styleIndex;
    public static int bufferPos;
    public static byte chunkIndex;
    private static short[][] pendingMoves;
    /**
     * Each team row holds 61-byte blocks starting at 18 + formation * 61; inside a block, +10 is a
     * count, +11 and +12 are single bytes, +13..+52 are twenty big-endian two-byte player ids, and
     * +53..+60 are eight further bytes. For formation 2, slot 3 the id starts at 18 + 122 + 13 + 6
     * = 159.
     */
    public static byte[][] teamData;
    public static byte[] modifiers;
    private static byte[] positionGroups;
    public static byte[][] lineEnds;
    private static byte[][] formationBonus;
    private static byte[][] styleBonus;
    private static int ratingBonus;
    private static byte[][] formationRows;
    private static int[][] rowOffsets;
    private static byte[][] rowShifts;
    public static byte[] saveBuffer;

    // A slot holding 0xFFFF is empty.
    private static boolean hasFreeSlot(short team, short formation) {
        // All 20 slots are scanned, whatever the count at +10 says.
        for (int slot = 0; slot < 20; slot++) {
            int offset = 18 + formation * 61 + 13 + (slot << 1);
            if (((short) ((teamData[team][offset] & 0xff) << 8 | teamData[team][offset + 1] & 0xff) & 0xffff) == 65535) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the first row whose player is 0xFFFF and returns its index, or -1 when all
     * pendingCapacity rows are taken.
     */
    private static int addPendingMove(short player, short origin) {
        for (int i = 0; i < pendingCapacity; i++) {
            if ((pendingMoves[i][0] & 0xffff) == 65535) {
                pendingMoves[i][0] = player;
                pendingMoves[i][1] = origin;
                return i;
            }
        }
        return -1;
    }

    // Sorts the keys in descending order and moves the matching slot bytes along with them.
    private static void sortSlots(byte[] data, int formation, short[] keys, int low, int high) {
        int left = low;
        int right = high;
        short pivot = keys[(low + high) / 2];
        while (true) {
            if (keys[left] > pivot) {
                left++;
                continue;
            }
            while (keys[right] < pivot) {
                right--;
            }
            if (left <= right) {
                short key = keys[left];
                keys[left] = keys[right];
                keys[right] = key;
                int leftOffset = 18 + formation * 61 + (13 + (left << 1));
                int rightOffset = 18 + formation * 61 + (13 + (right << 1));
                byte high1 = data[leftOffset];
                data[leftOffset] = data[rightOffset];
                data[rightOffset] = high1;
                byte low1 = data[leftOffset + 1];
                data[leftOffset + 1] = data[rightOffset + 1];
                data[rightOffset + 1] = low1;
                left++;
                right--;
            }
            if (left > right) {
                if (low < right) {
                    sortSlots(data, formation, keys, low, right);
                }
                if (left < high) {
                    sortSlots(data, formation, keys, left, high);
                }
                return;
            }
        }
    }

    /**
     * Fills points[0] and then one point per player, row by row, so points needs 1 + the sum of
     * the row counts in formationRows[formation]. X uses integer division: with 4 players, style 4
     * gives 6, 32, 58, 84 and other styles give 11, 33, 55, 77.
     */
    public static byte[][] layoutPositions(int formation, int style, byte[][] points) {
        int index = 1;
        byte rows = formationRows[formation][0];
        points[0][0] = 45;
        points[0][1] = 2;
        for (int row = 1; row < rows + 1; row++) {
            byte perRow = formationRows[formation][row];
            int column = 0;
            while (column < perRow) {
                if (style == 4) {
                    points[index][0] = (byte) (column * (105 / perRow) + 105 / (perRow << 1) - 7);
                } else {
                    points[index][0] = (byte) (column * (90 / perRow) + 90 / (perRow << 1));
                }
                points[index][1] = (byte) rowOffsets[formation][row - 1];
                points[index][1] += rowShifts[style][row - 1];
                // Row 2, or row 3 for formation 1, also records its first and last points in
                // lineEnds.
                if (row == 2 || formation == 1 && row == 3) {
                    if (column == 0) {
                        lineEnds[0][0] = points[index][0];
                        lineEnds[0][1] = points[index][1];
                    }
                    if (column == perRow - 1) {
                        lineEnds[1][0] = points[index][0];
                        lineEnds[1][1] = points[index][1];
                    }
                }
                column++;
                index++;
            }
        }
        return points;
    }

    /**
     * Position 0 is always row 0 and anything above 10 row 4. The loop stops before the last row,
     * so positions it does not reach fall through to row 3.
     */
    public static int rowOfPosition(int formation, int position) {
        int index = 1;
        byte rows = formationRows[formation][0];
        if (position == 0) {
            return 0;
        }
        if (position > 10) {
            return 4;
        }
        for (int row = 1; row < rows; row++) {
            byte perRow = formationRows[formation][row];
            int column = 0;
            while (column < perRow) {
                if (index == position) {
                    return row;
                }
                column++;
                index++;
            }
        }
        return 3;
    }

    private static int positionGroupOf(byte[] player) {
        if (player != null) {
            return positionGroups[player[23]];
        }
        // A null player counts as group 4.
        return 4;
    }

    private static void computeRatingBonus() {
        int offset = 18 + curSlot * 61 + 11;
        byte formation = teamData[ballY][offset];
        // Adds the formation bonus and the style bonus for both modifiers.
        ratingBonus = formationBonus[formation][modifiers[0]] + formationBonus[formation][modifiers[1]]
                + styleBonus[styleIndex][modifiers[0]] + styleBonus[styleIndex][modifiers[1]];
    }

    private static int readInt() {
        // Java evaluates the operands left to right, so the first byte read becomes the high byte.
        // The bytes 00 00 01 2C give 300.
        return (readByte() & 0xff) << 24 | (readByte() & 0xff) << 16 | (readByte() & 0xff) << 8 | readByte() & 0xff;
    }

    private static short readShort() {
        return (short) ((readByte() & 0xff) << 8 | readByte() & 0xff);
    }

    private static void readShorts(short[] values, int count) {
        for (int i = 0; i < count; i++) {
            values[i] = readShort();
        }
    }

    private static void readBytes(byte[] values, int count) {
        for (int i = 0; i < count; i++) {
            values[i] = readByte();
        }
    }

    /**
     * Reads that go past 6144 bytes rely on readChunk refilling saveBuffer and moving bufferPos
     * back inside it.
     */
    private static byte readByte() {
        if (bufferPos < 6144) {
            return saveBuffer[bufferPos++];
        }
        // Buffer exhausted: fetch the next chunk.
        SaveStorage.readChunk();
        return saveBuffer[bufferPos++];
    }

    /**
     * The read order must match saveGame field for field. One extra or missing byte shifts
     * everything after it.
     */
    public static void loadGame() {
        bufferPos = 0;
        chunkIndex = 0;
        // Loads the first chunk before any field is read.
        SaveStorage.readChunk();
        readBytes(SaveStorage.globalData, 8);
        readBytes(SaveStorage.globalOptions, 8);
        readBytes(SaveStorage.globalState, 11);
        for (int i = 0; i < 5; i++) {
            readBytes(smallTables[i], 3);
        }
        for (int team = 0; team < teamCount; team++) {
            for (int k = 0; k < squadSizes[team]; k++) {
                readShorts(squadPairs[team][k], 2);
            }
        }
        readBytes(squadSizes, teamCount);
        roundValue = readByte();
        for (int i = 0; i < 5; i++) {
            readShorts(groupTable[i], 5);
        }
        for (int i = 0; i < 20; i++) {
            readShorts(playerRecords[i], 12);
        }
        savedOption = readByte();
        // startTeam and startSlot keep the loaded team and formation, while ballY and curSlot may
        // change later.
        startTeam = ballY = readByte();
        startSlot = curSlot = readByte();
        savedCode = readShort();
        for (int i = 0; i < squadSizes[ballY]; i++) {
            readShorts(squadDetails[i], 9);
        }
        for (int team = 0; team < teamCount; team++) {
            for (int k = 0; k < teamRecordCounts[team]; k++) {
                readShorts(teamRecords[team][k], 9);
            }
        }
        for (int team = 0; team < teamCount; team++) {
            for (int k = 0; k < teamData[team][16]; k++) {
                for (int m = 0; m < 6; m++) {
                    teamPlayerStats[team][k][m] = readByte();
                }
            }
        }
        stageIndex = readByte();
        for (int i = 0; i < 3; i++) {
            readShorts(tripleRecords[i], 9);
        }
        firstIncome = readInt();
        secondIncome = readInt();
        thirdIncome = readInt();
        fourthIncome = readInt();
        firstExpense = readInt();
        secondExpense = readInt();
        // The balance is not stored. It is rebuilt as the four incomes minus the two expenses.
        balance = firstIncome + secondIncome + thirdIncome + fourthIncome - secondExpense - firstExpense;
        modifiers[0] = readByte();
        modifiers[1] = readByte();
        progressValue = readShort();
        int base = 18 + curSlot * 61;
        teamData[ballY][base + 10] = readByte();
        for (int slot = 0; slot < 20; slot++) {
            byte high = readByte();
            byte low = readByte();
            // playerInfo byte 0 follows only occupied slots, as saveGame writes it only for ids
            // other than 0xFFFF.
            short player = (short) ((high & 0xff) << 8 | low & 0xff);
            teamData[ballY][base + 13 + (slot << 1)] = high;
            teamData[ballY][base + 13 + (slot << 1) + 1] = low;
            if ((player & 0xffff) != 65535) {
                playerInfo[player][0] = readByte();
            }
        }
        teamData[ballY][base + 11] = readByte();
        styleIndex = readByte();
        teamData[ballY][base + 12] = readByte();
        for (int k = 53; k <= 60; k++) {
            teamData[ballY][base + k] = readByte();
        }
        optionEnabled = readByte() == 1;
        readShorts(counters, 8);
        short recordCount = readShort();
        for (int i = 0; i < recordCount; i++) {
            short type = readShort();
            // The length includes the type at index 0, so length - 1 shorts follow. Type 0 or an
            // unknown type gives -1, and new short[-1] throws NegativeArraySizeException.
            byte length = recordLength(type);
            short[] record = new short[length];
            record[0] = type;
            for (int k = 1; k < length; k++) {
                record[k] = readShort();
            }
            storeRecord(record, false);
        }
        extraCount = readByte();
        SaveStorage.entryMode = entryMode = readByte();
        byte leading = leadingCount(entryMode);
        byte trailing = trailingCount(entryMode);
        for (int i = 0; i < leading + trailing; i++) {
            entries[i] = new short[9];
            readShorts(entries[i], 9);
        }
        readShorts(entryHeader, 5);
        // -1 means no extra entries. Otherwise extraCount + 1 entries follow.
        if (extraCount != -1) {
            for (int i = 0; i < extraCount + 1; i++) {
                extraEntries[i] = new short[9];
                readShorts(extraEntries[i], 9);
            }
        }
        short transferCount = readShort();
        int slotBase = 0;
        for (int t = 0; t < transferCount; t++) {
            short player = readShort();
            byte team = readByte();
            byte formation = readByte();
            byte slot = readByte();
            // A transfer is applied only with a slot of 0 or more and a known team and formation.
            if (slot >= 0 && team != -1 && formation != -1) {
                slotBase = 18 + formation * 61;
                int offset = slotBase + 13 + (slot << 1);
                short previous = (short) ((teamData[team][offset] & 0xff) << 8 | teamData[team][offset + 1] & 0xff);
                // A displaced player is flagged and queued once, with team in the high byte and
                // formation in the low byte of origin, unless it is already pending.
                if (previous != -1) {
                    boolean pending = false;
                    for (int k = 0; k < pendingCapacity; k++) {
                        if (previous == pendingMoves[k][0]) {
                            pending = true;
                            break;
                        }
                    }
                    if (!pending) {
                        short origin = (short) ((team & 0xff) << 8 | formation & 0xff);
                        // Flag 4 marks a player that changed team.
                        playerInfo[previous][0] |= 4;
                        addPendingMove(previous, origin);
                    }
                }
                teamData[team][offset] = (byte) (player >> 8);
                teamData[team][offset + 1] = (byte) player;
                playerInfo[player][0] |= 4;
            }
            // A slot of 17 or above in a block other than the current one raises that block's
            // count.
            if (slot >= 17 && (ballY != team || curSlot != formation)) {
                teamData[team][slotBase + 10]++;
            }
        }
        int ownBase = 18 + curSlot * 61;
        // Only the first count entries of the current block carry these four stats.
        for (int i = 0; i < teamData[ballY][ownBase + 10]; i++) {
            playerStats[i][27] = readByte();
            playerStats[i][28] = readByte();
            playerStats[i][29] = readByte();
            playerStats[i][30] = readByte();
        }
        swapCount = readByte();
        for (int i = 0; i < swapCount; i++) {
            swaps[i][0] = readByte();
            swaps[i][1] = readByte();
            swaps[i][2] = readByte();
            swaps[i][3] = readByte();
            byte firstTeam = swaps[i][0];
            byte firstFormation = swaps[i][1];
            byte secondTeam = swaps[i][2];
            byte secondFormation = swaps[i][3];
            int firstOffset = 18 + firstFormation * 61;
            int secondOffset = 18 + secondFormation * 61;
            // Swaps the whole 61-byte blocks of two team/formation pairs through a copy, so both
            // sides keep a consistent slot list.
            byte[] temp = new byte[61];
            System.arraycopy(teamData[firstTeam], firstOffset, temp, 0, 61);
            System.arraycopy(teamData[secondTeam], secondOffset, teamData[firstTeam], firstOffset, 61);
            System.arraycopy(temp, 0, teamData[secondTeam], secondOffset, 61);
            System.gc();
        }
    }

    private static void writeShorts(short[] values, int count) {
        for (int i = 0; i < count; i++) {
            writeShort(values[i]);
        }
    }

    /**
     * raw does not change what is written.
     */
    private static void writeBytes(byte[] values, int count, boolean raw) {
        for (int i = 0; i < count; i++) {
            writeByte(values[i]);
        }
    }

    private static void writeInt(int value) {
        writeByte((byte) (value >> 24));
        writeByte((byte) (value >> 16));
        writeByte((byte) (value >> 8));
        writeByte((byte) value);
    }

    private static void writeShort(short value) {
        writeByte((byte) (value >> 8));
        writeByte((byte) value);
    }

    /**
     * Writes past 6144 bytes rely on writeChunk emptying saveBuffer and moving bufferPos back.
     */
    private static void writeByte(byte value) {
        if (bufferPos < 6144) {
            saveBuffer[bufferPos++] = value;
            return;
        }
        // Buffer full: flush it before writing on.
        SaveStorage.writeChunk();
        saveBuffer[bufferPos++] = value;
    }

    public static void saveGame() {
        bufferPos = 0;
        chunkIndex = 0;
        SaveStorage.beginSave();
        writeBytes(SaveStorage.globalData, 8, true);
        writeBytes(SaveStorage.globalOptions, 8, true);
        writeBytes(SaveStorage.globalState, 11, true);
        for (int i = 0; i < 5; i++) {
            writeBytes(smallTables[i], 3, false);
        }
        for (int team = 0; team < teamCount; team++) {
            for (int k = 0; k < squadSizes[team]; k++) {
                writeShorts(squadPairs[team][k], 2);
            }
        }
        for (int team = 0; team < teamCount; team++) {
            writeByte(squadSizes[team]);
        }
        // roundValue is stored in one byte. Values outside -128..127 come back changed.
        writeByte((byte) roundValue);
        for (int i = 0; i < 5; i++) {
            writeShorts(groupTable[i], 5);
        }
        for (int i = 0; i < 20; i++) {
            writeShorts(playerRecords[i], 12);
        }
        writeByte(savedOption);
        writeByte(ballY);
        writeByte(curSlot);
        writeShort(savedCode);
        for (int i = 0; i < squadSizes[ballY]; i++) {
            writeShorts(squadDetails[i], 9);
        }
        for (int team = 0; team < teamCount; team++) {
            for (int k = 0; k < teamRecordCounts[team]; k++) {
                writeShorts(teamRecords[team][k], 9);
            }
        }
        for (int team = 0; team < teamCount; team++) {
            for (int k = 0; k < teamData[team][16]; k++) {
                for (int m = 0; m < 6; m++) {
                    writeByte((byte) teamPlayerStats[team][k][m]);
                }
            }
        }
        writeByte(stageIndex);
        for (int i = 0; i < 3; i++) {
            writeShorts(tripleRecords[i], 9);
        }
        writeInt(firstIncome);
        writeInt(secondIncome);
        writeInt(thirdIncome);
        writeInt(fourthIncome);
        writeInt(firstExpense);
        writeInt(secondExpense);
        writeByte(modifiers[0]);
        writeByte(modifiers[1]);
        writeShort(progressValue);
        int base = 18 + curSlot * 61;
        writeByte(teamData[ballY][base + 10]);
        for (int slot = 0; slot < 20; slot++) {
            short player = (short) ((teamData[ballY][base + 13 + (slot << 1)] & 0xff) << 8
                    | teamData[ballY][base + 13 + (slot << 1) + 1] & 0xff);
            writeShort(player);
            if ((player & 0xffff) != 65535) {
                writeByte(playerInfo[player][0]);
            }
        }
        writeByte(teamData[ballY][base + 11]);
        writeByte(styleIndex);
        writeByte(teamData[ballY][base + 12]);
        for (int k = 53; k <= 60; k++) {
            writeByte(teamData[ballY][base + k]);
        }
        // Stored as 1 or 0. On load only 1 reads as true.
        if (optionEnabled) {
            writeByte((byte) 1);
        } else {
            writeByte((byte) 0);
        }
        writeShorts(counters, 8);
        // The count has to come before the records, because loadGame reads it to know how many to
        // take.
        short recordCount = 0;
        for (int i = 0; i < 1024; i++) {
            if (records[i] != null) {
                recordCount++;
            }
        }
        writeShort(recordCount);
        for (int i = 0; i < 1024; i++) {
            if (records[i] != null) {
                byte length = recordLength(records[i][0]);
                // Writes the type too, which loadGame reads on its own before the rest.
                writeShorts(records[i], length);
            }
        }
        writeByte((byte) extraCount);
        writeByte(entryMode);
        byte leading = leadingCount(entryMode);
        byte trailing = trailingCount(entryMode);
        for (int i = 0; i < leading + trailing; i++) {
            writeShorts(entries[i], 9);
        }
        writeShorts(entryHeader, 5);
        if (extraCount != -1) {
            for (int i = 0; i < extraCount + 1; i++) {
                writeShorts(extraEntries[i], 9);
            }
        }
        // Players with flag 4 are counted first, because the count is written before the entries.
        int transferCount = 0;
        for (int p = 0; p < playerCount; p++) {
            if ((playerInfo[p][0] & 4) == 4) {
                transferCount++;
            }
        }
        writeShort((short) transferCount);
        for (int p = 0; p < playerCount; p++) {
            if ((playerInfo[p][0] & 4) == 4) {
                // The location packs the formation in the high byte and the team in the low byte.
                int location = findPlayerLocation(p);
                byte team = (byte) location;
                byte formation = (byte) (location >> 8);
                if (formation != -1 && team != -1) {
                    writeShort((short) p);
                    writeByte(team);
                    writeByte(formation);
                    int slotBase = 18 + formation * 61;
                    // The slot byte is written only when the player is found among the first count
                    // slots of that block.
                    for (int slot = 0; slot < teamData[team][slotBase + 10]; slot++) {
                        if ((short) ((teamData[team][slotBase + 13 + (slot << 1)] & 0xff) << 8
                                | teamData[team][slotBase + 13 + (slot << 1) + 1] & 0xff) == p) {
                            writeByte((byte) slot);
                            break;
                        }
                    }
                }
            }
        }
        int ownBase = 18 + curSlot * 61;
        for (int i = 0; i < teamData[ballY][ownBase + 10]; i++) {
            writeByte(playerStats[i][27]);
            writeByte(playerStats[i][28]);
            writeByte(playerStats[i][29]);
            writeByte(playerStats[i][30]);
        }
        writeByte(swapCount);
        for (int i = 0; i < swapCount; i++) {
            writeByte(swaps[i][0]);
            writeByte(swaps[i][1]);
            writeByte(swaps[i][2]);
            writeByte(swaps[i][3]);
        }
        // Flushes the last, partly filled buffer. Without this call the tail of the save is lost.
        SaveStorage.writeChunk();
    }

    /**
     * The length counts the type short itself.
     */
    private static byte recordLength(short type) {
        switch (type) {
            case 0:
                return -1;
            case 1:
                return 12;
            case 2:
                return 8;
            case 3:
                return 9;
            case 4:
                return 5;
            case 5:
                return 6;
            case 6:
                return 5;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Compares row references, not contents. A row changed in place still counts as unchanged.
     */
    public static boolean isLineupChanged() {
		for(int i=0; i<20; i++) {
			if(playerStats[i] != lineupBackup[i]) return true;
		}	
		return false;
	}
	
	/**
	 * Puts back the row arrays stored by backupLineup. Edits made inside those arrays stay.
	 */
	public static void restoreLineup() {
		for(int i=0; i<20; i++) playerStats[i] = lineupBackup[i];
	}

	public static void backupLineup() {
		for(int i=0; i<20; i++) lineupBackup[i] = playerStats[i];
	}
	
	public static short getPlayerIndex(int teamId, int formation, int slot) {
		int playerOffset = 18 + formation*61 + 13;
	
		// For the current team and formation in input mode 1, slot is first mapped through
		// lineup[slot][0].
		if(teamId == ballY && formation == curSlot && inputMode == 1) {
			int index = lineup[slot][0];
			return (short)(((teamData[teamId][playerOffset + (index*2)] & 255) << 8) | (teamData[teamId][playerOffset + (index*2) + 1] & 255));
		}
		
		return (short)(((teamData[teamId][playerOffset + (slot*2)] & 255) << 8) | (teamData[teamId][playerOffset + (slot*2) + 1] & 255));
	}
}
