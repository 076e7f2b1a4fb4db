import com.nokia.mid.ui.FullCanvas;

/**
 * All state is static, so every instance shares the tables below.
 */
final class Game extends FullCanvas implements Runnable {
	public static FifaManager manager;
	private static Thread t;
	public static int gameState;
	public static boolean running;
	private static long lastTickTime;
	private static String[] whistleSounds = { "whistle1", "whistle2" };
	private static int[] soundHandles;
	private static boolean[] soundLoaded;
	private static long soundStartTime;
	private static short[][] cachedNodes;
	public static short[][][] roundMatches;
	public static byte[] roundMatchCount;
	private static short[][][] schedule;
	public static byte[] scheduleCount;
	public static short[][][] gFixtures;
	private static byte[][] defatt;
	public static short[][] cupData;
	public static int formCounter;
	public static byte ballPlayer;
	public static byte ballSlot;
	public static short[][] myFixtures;
	public static byte colorShift;
	public static short[][] cupMatches;
	private static short[] cupRoundDates;
	public static short cupStage;
	public static byte cupRound;
	public static short[][] myCupMatches;
	private static byte[] blockC;
	private static byte[] ordinalSuffixIndex;
	public static byte teamCount;
	private static byte forcedResult;
	public static byte[][] teamData;
	public static byte[] forcedScore;

	public static int enqueue(short vl[], boolean setPhase) {
		// Stores the array in the first free of 1024 slots; when all are taken it returns 0 and
		// the event is dropped. enterPhase(2) runs only after a store.
		for (int i = 0; i < 1024; i++) {
			if (cachedNodes[i] == null) {
				cachedNodes[i] = vl;
				if (setPhase) {
					enterPhase(2);
				}
				return 1;
			}
		}

		return 0;
	}

	public static byte chooseTactic() {
		byte move = 0, goal;

		// No tactic once colorShift reaches 4.
		if (colorShift + 1 >= 5) {
			return 0;
		}

		// Player records start at byte 18 of a team row, 61 bytes each; offset 12 is compared with
		// the defatt limits.
		int ownplayer = 18 + ballSlot * 61;
		int slot = findPlayerSlot();
		byte squadSize = teamData[ballPlayer][16];
		goal = teamData[ballPlayer][17];

		// Slot is 1-based; a nonzero low nibble makes only the last three places attack: slots
		// 18-20 of 20.
		if ((goal & 0xf) != 0) {
			if (slot > squadSize - 3) {
				move = 1;
			}
		} else if (teamData[ballPlayer][ownplayer + 12] > defatt[ballPlayer][0]) {
			if (slot > 3) {
				move = 1;
			}
		} else if (teamData[ballPlayer][ownplayer + 12] > defatt[ballPlayer][1] && slot > squadSize - 8) {
			move = 1;
		}

		if (move == 1) {
			return 1; // zaatakowo
		} else {
			return 2; // deffensywa
		}
	}

	public static int findPlayerSlot() {
		// Missing tables and an absent ballSlot both return 1, the same as first place.
		if (teamData != null) {
			if (teamData[ballPlayer] != null) {
				if (gFixtures != null) {
					for (int i = 0; i < teamData[ballPlayer][16]; i++) {
						if (gFixtures[ballPlayer][i][0] == ballSlot) {
							return i + 1;
						}
					}
				}
			}
		}

		return 1;
	}

	// dates are packed as (day << 10) + (month << 5) + year
	private static short addDays(short byteesOfDate, int daysCount) {
		// Day is bits 10-14, month bits 5-9, year bits 0-4; blockC holds month lengths by month-1,
		// so month must be 1 to 12.
		byte d, m, r;

		d = (byte) ((byteesOfDate >> 10) & 31);
		m = (byte) ((byteesOfDate >> 5) & 31);
		r = (byte) (byteesOfDate & 31);
		d = (byte) (d + daysCount);

		byte c = blockC[m - 1];

		if (m == 2 && (r % 4) == 0) {
			c++;
		}

		// Whole months are subtracted until the day fits: day 25 of a 30-day month plus 10 is 35,
		// giving day 5 of the next month. Only the starting month gets the extra day for a year
		// divisible by 4.
		while (d > c) {
			d -= c;

			if (++m > 12) {
				m = 1;
				r++;
			}

			c = blockC[m - 1];
		}

		byteesOfDate = (short) ((d << 10) + (m << 5) + r);
		return byteesOfDate;
	}

	// 0 - first date earlier, 1 - equal, 2 - first date later
	public static int fiveCompare(short data, short data2) {
		// Year, then month, then day decide; two dates are equal only when their packed values
		// match.
		int d1 = (data >> 10) & 31;
		int m1 = (data >> 5) & 31;
		int y1 = data & 31;
		int d2 = (data2 >> 10) & 31;
		int m2 = (data2 >> 5) & 31;
		int y2 = data2 & 31;

		if (y1 > y2) {
			return 2;
		}

		if (y1 < y2) {
			return 0;
		}

		if (m1 > m2) {
			return 2;
		}

		if (m1 < m2) {
			return 0;
		}

		if (d1 > d2) {
			return 2;
		}

		if (d1 < d2) {
			return 0;
		}

		return 1;
	}

	private static void pushForm(short[] fform) {
		// cupData is a ring of the five latest own results; formCounter points at the oldest,
		// overwritten next.
		cupData[formCounter] = fform;
		formCounter = (formCounter + 1) % 5;
	}

	public static int evaluateForm(boolean flag) {
		int balance = 0;

		// All five entries must be set. Four wins and one loss give 3 and return 9.
		for (int i = 0; i < 5; i++) {
			short[] form = cupData[i];

			if (form[0] > form[1]) {
				balance++;
			} else if (form[0] < form[1]) {
				balance--;
			}
		}

		if (balance >= 3) {
			return 9;
		}

		if (balance <= -7) {
			return 10;
		}

		return 11;
	}

	public static boolean hasResults() {
		// prepareRound resets scores to -1, so a home score here means the round is played.
		if (roundMatches[ballPlayer][0][3] != -1) {
			return true;
		}

		return false;
	}

	private static boolean drawCupRound(int round) {
		// Rounds 0-4 hold 16, 8, 4, 2 and 1 matches stored back to back in cupMatches from 0, 16,
		// 24, 28 and 30; a round of 5 or more sets cupRound to 4 and returns false.
		int firstMatch = 0;
		int matchCount = 0;

		if (round < 5) {
			cupRound = (byte) round;

			switch (round) {
				case 0:
					cupStage = (byte) round;
					firstMatch = 0;
					matchCount = 16;
					break;
				case 1:
					firstMatch = 16;
					matchCount = 8;
					break;
				case 2:
					firstMatch = 24;
					matchCount = 4;
					break;
				case 3:
					firstMatch = 28;
					matchCount = 2;
					break;
				case 4:
					firstMatch = 30;
					matchCount = 1;
					break;
				default:
					break;
			}

			// pairs of (team, player) entering this round
			short[] entrants = new short[matchCount << 2];
			int prevFirst = 0;
			int prevCount = 0;

			if (round == 0) {
				short partner = -1;

				// The partner is the first other team whose byte 17 has the same high nibble.
				for (short team = 0; team < teamCount; team++) {
					if (team != ballPlayer && (byte) (teamData[ballPlayer][17] >> 4) == (byte) (teamData[team][17] >> 4)) {
						partner = team;
						break;
					}
				}

				short[] ownPlayers = new short[teamData[ballPlayer][16]];

				for (short s = 0; s < teamData[ballPlayer][16]; s++) {
					ownPlayers[s] = s;
				}

				if (partner != -1) {
					short[] partnerPlayers = new short[teamData[partner][16]];

					for (short s = 0; s < teamData[partner][16]; s++) {
						partnerPlayers[s] = s;
					}

					int pos = 0;

					// Both squads need at least 16 players or the picking loops never end; pick 0
					// is always ballSlot, so the own player is always drawn.
					for (short s = 0; s < 16; s++) {
						short pick;

						if (s == 0) {
							pick = (short) ballSlot;
						} else {
							do {
								pick = (short) ((nextRandom() & 0xff) % teamData[ballPlayer][16]);
							} while (ownPlayers[pick] == -1 || pick == ballSlot);
						}

						entrants[pos++] = (short) ballPlayer;
						entrants[pos++] = ownPlayers[pick];
						ownPlayers[pick] = -1;

						short other;

						do {
							other = (short) ((nextRandom() & 0xff) % teamData[partner][16]);
						} while (partnerPlayers[other] == -1);

						entrants[pos++] = partner;
						entrants[pos++] = partnerPlayers[other];
						partnerPlayers[other] = -1;
					}
				} else {
					int pos = 0;

					// Without a partner 32 own-team entrants fill the round; places past the squad
					// size get player -1.
					for (short s = 0; s < 32; s++) {
						if (s < teamData[ballPlayer][16]) {
							entrants[pos++] = (short) ballPlayer;
							entrants[pos++] = ownPlayers[s];
							ownPlayers[s] = -1;
						} else {
							entrants[pos++] = (short) ballPlayer;
							entrants[pos++] = -1;
						}
					}
				}
			} else {
				switch (round) {
					case 1:
						prevFirst = 0;
						prevCount = 16;
						break;
					case 2:
						prevFirst = 16;
						prevCount = 8;
						break;
					case 3:
						prevFirst = 24;
						prevCount = 4;
						break;
					case 4:
						prevFirst = 28;
						prevCount = 2;
						break;
					default:
						break;
				}

				// winners of the previous round go on
				int pos = 0;

				for (short s = 0; s < prevCount; s++) {
					short[] match = cupMatches[prevFirst + s];

					// A home player of -1 sends the away side on, an away player of -1 the home
					// side; otherwise home goes on only with a strictly higher score, so a draw
					// passes the away side.
					if (match[0] != -1) {
						if (match[1] == -1) {
							entrants[pos++] = match[6];
							entrants[pos++] = match[0];
							continue;
						}

						if (match[3] > match[4]) {
							entrants[pos++] = match[6];
							entrants[pos++] = match[0];
							continue;
						}
					}

					entrants[pos++] = match[7];
					entrants[pos++] = match[1];
				}
			}

			// shuffle the entrants
			for (short s = 0; s < matchCount << 1; s++) {
				short first;
				short second;

				// Two distinct pair positions per swap, matchCount*2 swaps in all; the mask keeps
				// values 0-255 before the modulo.
				do {
					first = (short) ((nextRandom() & 0xff) % (matchCount << 1));
					second = (short) ((nextRandom() & 0xff) % (matchCount << 1));
				} while (first == second);

				short team = entrants[first << 1];
				short player = entrants[(first << 1) + 1];
				entrants[first << 1] = entrants[second << 1];
				entrants[(first << 1) + 1] = entrants[(second << 1) + 1];
				entrants[second << 1] = team;
				entrants[(second << 1) + 1] = player;
			}

			for (short s = 0; s < matchCount; s++) {
				// Layout: 0 home player, 1 away player, 2 date, 3 and 4 goals (-1 unplayed), 5
				// home player's field 9, 6 home team, 7 away team, 8 kind (2 cup, 1 league).
				short[] match = new short[9];
				match[6] = entrants[s << 2];
				match[0] = entrants[(s << 2) + 1];
				match[7] = entrants[(s << 2) + 2];
				match[1] = entrants[(s << 2) + 3];
				match[8] = 2;
				match[2] = cupRoundDates[round];
				match[3] = -1;
				match[4] = -1;
				match[5] = (short) teamData[match[6]][18 + match[0] * 61 + 9];
				cupMatches[firstMatch + s] = match;

				if (match[6] == ballPlayer && match[0] == ballSlot || match[7] == ballPlayer && match[1] == ballSlot) {
					registerFixture(match, 2);
					myCupMatches[round] = match;
				}
			}

			// Queues event 11 for this round's date without a phase change.
			short[] event = new short[3];
			event[0] = 11;
			event[1] = cupRoundDates[round];
			event[2] = 1;
			enqueue(event, false);
			return true;
		}

		cupRound = 4;
		return false;
	}

	// sorts items by keys, descending
	private static void quickSortDesc(short[] items, byte[] keys, int low, int high) {
		// Hoare partition in descending order; keys swap with items so both stay aligned. low and
		// high must be valid indices; equal keys may reorder.
		int i = low;
		int j = high;
		byte pivot = keys[(low + high) / 2];

		do {
			while (keys[i] > pivot) {
				i++;
			}

			while (keys[j] < pivot) {
				j--;
			}

			if (i <= j) {
				byte key = keys[i];
				keys[i] = keys[j];
				keys[j] = key;
				short item = items[i];
				items[i] = items[j];
				items[j] = item;
				i++;
				j--;
			}
		} while (i <= j);

		if (low < j) {
			quickSortDesc(items, keys, low, j);
		}

		if (i < high) {
			quickSortDesc(items, keys, i, high);
		}
	}

	// sorts rows by keys, descending
	private static void quickSortRows(short[][] rows, short[] keys, int low, int high) {
		// Same as quickSortDesc but moves whole rows.
		int i = low;
		int j = high;
		short pivot = keys[(low + high) / 2];

		do {
			while (keys[i] > pivot) {
				i++;
			}

			while (keys[j] < pivot) {
				j--;
			}

			if (i <= j) {
				short key = keys[i];
				keys[i] = keys[j];
				keys[j] = key;
				short[] row = rows[i];
				rows[i] = rows[j];
				rows[j] = row;
				i++;
				j--;
			}
		} while (i <= j);

		if (low < j) {
			quickSortRows(rows, keys, low, j);
		}

		if (i < high) {
			quickSortRows(rows, keys, i, high);
		}
	}

	private static int prepareRound(short team, short date) {
		// Clears the team's scores, then builds the round scheduled on date (schedule rows: round
		// in 0, date in 1); returns 0 if none is.
		for (int i = 0; i < roundMatchCount[team]; i++) {
			roundMatches[team][i][3] = -1;
			roundMatches[team][i][4] = -1;
		}

		for (int i = 0; i < scheduleCount[team]; i++) {
			if (schedule[team][i][1] == date) {
				generateRoundPairings(team, schedule[team][i][0], teamData[team][16], date, -1);

				byte own = ballPlayer;

				// order the matches by the first differing attribute of the home player
				for (int pass = 0; pass < roundMatchCount[own] - 1; pass++) {
					for (int k = 0; k < roundMatchCount[own] - 1 - pass; k++) {
						byte first = (byte) roundMatches[own][k][0];
						byte second = (byte) roundMatches[own][k + 1][0];
						int diff = 0;

						for (int attr = 0; attr < 8; attr++) {
							int d = teamData[own][18 + first * 61 + attr] - teamData[own][18 + second * 61 + attr];

							if (d != 0) {
								diff = d;
								break;
							}
						}

						// Swapping when first is greater gives ascending order by the home
						// player's first differing attribute, on ballPlayer's list.
						if (diff > 0) {
							short[] match = roundMatches[own][k];
							roundMatches[own][k] = roundMatches[own][k + 1];
							roundMatches[own][k + 1] = match;
						}
					}
				}

				return 1;
			}
		}

		return 0;
	}

	private static void updateTable(short team) {
		// Table rows hold player, played, wins, draws, losses and goal difference.
		for (int i = 0; i < roundMatchCount[team]; i++) {
			short[] match = roundMatches[team][i];
			int homeResult;
			int awayResult;

			if (match[3] > match[4]) {
				homeResult = 3;
				awayResult = 0;
			} else if (match[3] < match[4]) {
				homeResult = 0;
				awayResult = 3;
			} else {
				homeResult = 1;
				awayResult = 1;
			}

			short homeDiff = (short) (match[3] - match[4]);
			short awayDiff = (short) (match[4] - match[3]);
			addResult(team, match[0], (short) homeResult, homeDiff);
			addResult(team, match[1], (short) awayResult, awayDiff);
		}

		short[][] table = gFixtures[team];
		short size = (short) teamData[team][16];
		short[] keys = new short[size];

		// sort by points
		for (int i = 0; i < size; i++) {
			short[] row = table[i];
			// Points are wins*3 + draws: 4 wins and 2 draws give 14.
			keys[i] = (short) (row[2] * 3 + row[3]);
		}

		quickSortRows(table, keys, 0, size - 1);

		// within equal points sort by goal difference
		for (int i = 0; i < size; i++) {
			// The first sort permuted the keys, so they are rebuilt from the sorted rows.
			keys[i] = table[i][5];
		}

		// Sorts each run of equal points by goal difference; needs at least two rows, since
		// table[1] is read first.
		int start = 0;
		int end = 1;

		do {
			if (table[start][2] * 3 + table[start][3] != table[end][2] * 3 + table[end][3]) {
				end--;
				quickSortRows(table, keys, start, end);
				start = end + 1;
				end = start + 1;
			} else if (end == size - 1) {
				quickSortRows(table, keys, start, end);
				start = end + 1;
				end = start + 1;
			} else {
				end++;
			}
		} while (end < size);
	}

	private static void addResult(short team, short player, short result, short goalDiff) {
		// Result 0, 1 or 3 adds a loss, draw or win; other values count only the game and goal
		// difference. An unknown player changes nothing.
		for (int i = 0; i < teamData[team][16]; i++) {
			if (player == gFixtures[team][i][0]) {
				gFixtures[team][i][1]++;

				switch (result) {
					case 0: // loss
						gFixtures[team][i][4]++;
						break;
					case 1: // draw
						gFixtures[team][i][3]++;
						break;
					case 3: // win
						gFixtures[team][i][2]++;
						break;
					default:
						break;
				}

				gFixtures[team][i][5] += goalDiff;
				return;
			}
		}
	}

	private static byte[] randomScore(byte homeTeam, byte homePlayer, byte awayTeam, byte awayPlayer) {
		byte[] score = new byte[2];
		byte homeRating = teamData[homeTeam][18 + homePlayer * 61 + 12];
		byte awayRating = teamData[awayTeam][18 + awayPlayer * 61 + 12];
		// A side may score 0-2 only with an edge: home needs a rating 3 higher, away 4. At 70
		// against 66 home gets 5/4 = 1, so 0-2 goals, and away gets -1, so 0-1.
		byte homeEdge = (byte) ((homeRating - awayRating + 1) / 4);
		byte awayEdge = (byte) ((awayRating - homeRating) / 4);
		int homeRange;

		if (homeEdge > 0) {
			homeRange = 3;
		} else {
			homeRange = 2;
		}

		int awayRange;

		if (awayEdge > 0) {
			awayRange = 3;
		} else {
			awayRange = 2;
		}

		score[0] = (byte) ((nextRandom() & 0xff) % homeRange);
		score[1] = (byte) ((nextRandom() & 0xff) % awayRange);
		return score;
	}

	private static void simulateRound(short team, boolean accumulate) {
		if (!accumulate) {
			for (int i = 0; i < roundMatchCount[team]; i++) {
				byte[] score = randomScore((byte) team, (byte) roundMatches[team][i][0], (byte) team, (byte) roundMatches[team][i][1]);
				roundMatches[team][i][3] = (short) score[0];
				roundMatches[team][i][4] = (short) score[1];

				if (team == ballPlayer && (ballSlot == roundMatches[team][i][0] || ballSlot == roundMatches[team][i][1])) {
					roundMatches[team][i][3] = (short) forcedScore[0];
					roundMatches[team][i][4] = (short) forcedScore[1];
				}
			}
		} else {
			for (int i = 0; i < roundMatchCount[team]; i++) {
				byte[] score = randomScore((byte) team, (byte) roundMatches[team][i][0], (byte) team, (byte) roundMatches[team][i][1]);
				// Goals are added to the stored score, not replacing it.
				roundMatches[team][i][3] += (short) score[0];
				roundMatches[team][i][4] += (short) score[1];

				if (team == ballPlayer && (ballSlot == roundMatches[team][i][0] || ballSlot == roundMatches[team][i][1])) {
					roundMatches[team][i][3] = (short) forcedScore[0];
					roundMatches[team][i][4] = (short) forcedScore[1];

					// 1 gives the own player a 2-0 win, 2 a 1-0 defeat; 3 goes by list position,
					// home losing 0-1 in the first half and winning 1-0 after. Other values keep
					// forcedScore.
					switch (forcedResult) {
						case 1:
							if (ballSlot == roundMatches[team][i][0]) {
								roundMatches[team][i][3] = 2;
								roundMatches[team][i][4] = 0;
								break;
							}

							roundMatches[team][i][3] = 0;
							roundMatches[team][i][4] = 2;
							break;
						case 2:
							if (ballSlot == roundMatches[team][i][0]) {
								roundMatches[team][i][3] = 0;
								roundMatches[team][i][4] = 1;
								break;
							}

							roundMatches[team][i][3] = 1;
							roundMatches[team][i][4] = 0;
							break;
						case 3:
							if (i < roundMatchCount[team] / 2) {
								roundMatches[team][i][3] = 0;
								roundMatches[team][i][4] = 1;
								break;
							}

							roundMatches[team][i][3] = 1;
							roundMatches[team][i][4] = 0;
							break;
						default:
							break;
					}

					// own goals, opponent's goals, opponent, away flag
					short[] form = new short[5];

					// form[3] is 1 when the own player is away.
					if (ballSlot == roundMatches[team][i][0]) {
						form[0] = roundMatches[team][i][3];
						form[1] = roundMatches[team][i][4];
						form[2] = roundMatches[team][i][1];
						form[3] = 0;
						form[4] = 0;
					} else {
						form[0] = roundMatches[team][i][4];
						form[1] = roundMatches[team][i][3];
						form[2] = roundMatches[team][i][0];
						form[3] = 1;
						form[4] = 0;
					}

					pushForm(form);

					short date = roundMatches[team][i][2];
					short[] fixture = null;

					// Copies the score into the own fixture on the same date.
					for (int k = 0; k < scheduleCount[ballPlayer]; k++) {
						if (fiveCompare(date, myFixtures[k][2]) == 1) {
							fixture = myFixtures[k];
							break;
						}
					}

					if (fixture != null) {
						fixture[3] = roundMatches[team][i][3];
						fixture[4] = roundMatches[team][i][4];
					}
				}
			}
		}
	}

	// round-robin pairings; a negative round swaps home and away
	private static void generateRoundPairings(short team, int round, int teamSize, short date, int fixtureIndex) {
		// Circle method: player teamSize-1 stays fixed and the others rotate by offset, giving
		// teamSize/2 matches, so teamSize must be even. With teamSize 6, round 0 pairs 0-5, 1-4,
		// 2-3 and round 1 pairs 5-3, 4-2, 0-1.
		int base;

		if (round < 0) {
			base = -round - 1;
		} else {
			base = round;
		}

		int matchIndex = 0;
		int offset;

		if ((base & 1) == 0) {
			offset = base / 2;
		} else {
			offset = (teamSize - 1) / 2 + base / 2 + 1;
		}

		for (int k = 0; k < teamSize / 2; k++) {
			int home = (offset + k) % (teamSize - 1);
			int away;

			// The fixed player meets home; on odd rounds the fixed player is the home side.
			if (k == 0) {
				if ((base & 1) != 0) {
					away = home;
					home = teamSize - 1;
				} else {
					away = teamSize - 1;
				}
			} else {
				away = (teamSize - 1 - k + offset) % (teamSize - 1);
			}

			if (round < 0) {
				roundMatches[team][matchIndex][0] = (short) away;
				roundMatches[team][matchIndex][1] = (short) home;
			} else {
				roundMatches[team][matchIndex][0] = (short) home;
				roundMatches[team][matchIndex][1] = (short) away;
			}

			roundMatches[team][matchIndex][2] = date;
			roundMatches[team][matchIndex][6] = team;
			roundMatches[team][matchIndex][7] = team;

			// Only the match of ballSlot gets a new rating in field 5; other matches keep what
			// they held.
			if (team == ballPlayer && (roundMatches[team][matchIndex][0] == ballSlot || roundMatches[team][matchIndex][1] == ballSlot)) {
				int ratingIndex = 18 + roundMatches[team][matchIndex][0] * 61 + 9;
				int variance = (nextRandom() & 0xffff) % 20;
				// Scales the home player's field 9 by 80 to 99 percent: 50 with variance 10 gives
				// 50*90/100 = 45.
				int rating = (teamData[team][ratingIndex] * (variance + 80) << 16) / 100 >> 16;
				roundMatches[team][matchIndex][5] = (short) rating;
			}

			// An index of -1 leaves myFixtures untouched.
			if (fixtureIndex != -1 && team == ballPlayer && (ballSlot == home || ballSlot == away)) {
				myFixtures[fixtureIndex][0] = roundMatches[team][matchIndex][0];
				myFixtures[fixtureIndex][1] = roundMatches[team][matchIndex][1];
				myFixtures[fixtureIndex][6] = (short) ballPlayer;
				myFixtures[fixtureIndex][7] = (short) ballPlayer;
				myFixtures[fixtureIndex][8] = 1;
				myFixtures[fixtureIndex][2] = date;
			}

			matchIndex++;
		}
	}

	public static byte ordinalSuffix(int value) {
		if (value < 0) {
			value = -value;
		}

		byte suffix = ordinalSuffixIndex[value % 10];

		if (value > 10) {
			// Digits are dropped until the value is 100 or less: 1112 becomes 111, then 11,
			// returning 3.
			for (; value > 100; value /= 10) {}

			if (value == 11) {
				suffix = 3;
			} else if (value == 12) {
				suffix = 3;
			} else if (value == 13) {
				suffix = 3;
			}
		}

		return suffix;
	}
}
