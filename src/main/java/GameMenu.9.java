import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Builds the menu's text lines from game state and records, in `values`, the line index where each
 * field landed so the drawing code can find it.
 */
final class GameMenu
{
	private static Random random;
	private static int counter;
	private static int limit;
	private static int step;
	public static int activeValue;
	private static int delay;
	public static int editField;
	public static int currentFunc;
	private static byte[] textMark = new byte[2];
	public static Graphics graphics;
	private static Image[][] images;
	private static byte[][] lineState;
	private static int[] intTable;
	public static byte[] byteData;
	public static int[] values;
	private static int[][] intGrid;
	private static boolean reportModeActive;
	private static int previousFunc;
	public static byte menuState = 0;
	public static byte menuSubState = 0;
	private static String text;
	public static String[] resourceNames = {"f08", "pro", "tet"};
	public static byte[] byteBuffer;
	public static String[][] textTable;
	private static byte byteIndex;
	private static short[][] recordRows;
	public static long lastTime = 0L;
	public static long currentTime = 0L;
	public static byte[] dataBufA;
	public static byte[] dataBufB;
	private static byte[] dataBufAEdit;
	private static byte[] dataBufBEdit;
	public static byte[] general_data;
	private static byte[] generalDataEdit;
	private static int animation_display_timer = 30000;
	public static int cursor_item;
	public static int cursorIndex;
	public static int cursor_position;
	public static int cursor_write_offset;
	public static int secondRowSlot;
	public static int firstRowSlot;
	private static byte selectionByte;
	private static byte markerByte;
	private static byte holdByte;
	private static byte waitByte;
	private static byte highlightRow;
	private static byte pendingByte;
	private static byte repeatByte;
	private static byte toggleByte = 0;
	private static byte extraByte;
	private static short lookupKey;
	private static char[] numberChars;
	private static int[] offsetTable;
	private static short[][] historyRows;
	private static short[] detailRecord;
	public static byte tableGroup;
	private static byte title_block_index;
	private static int[] stack = {101, 0, 116, 0, 144, 0, 139, 0, 145, 0, 23, 0, 123, 0};

	/*	組合畫面要顯示的文字行，並把各行的位置寫入 values
	 * 參數: 
	 * type:目前的功能
	 */
	public static void composeLine( int type, int textLen)
	{
		int needsFooter = 0;
		int newIndex = 0;
		
		// Scaled by one million before formatting; for example, `values[10]` = 2 gives 3000000.
		int money = ( values[10] + 1) * 1000000;

		// Resets the line counter. Every `lineState[0][0] - 1` read below is the index of the line
		// just written, so this reset must come before the first write.
		lineState[0][0] = 0;
		
		int prefixLen = measureCString( dataBufA, 0, 8);	//取得字串長度

		// Each write returns the position just past its text, and that position is passed as the
		// start of the next write. Reordering or dropping a write shifts every later field.
		int prefixEnd = writeBytes( dataBufA, 0, prefixLen, 1, 0);

		int nameLen = measureCString( dataBufB, 0, 8);	//取得字串長度
		
		int nameEnd = writeBytes( dataBufB, 0, nameLen, prefixEnd, 0);

		int teamEnd;
		if( GameData.controlling_id < GameData.data_update_type)
		{
			int tempLen = 0;
			// A member's record starts at byte 18 of the team's block and is 61 bytes long; member
			// 2, for example, starts at 18 + 122 = 140. The name is its first 8 bytes at most.
			int offset = ( 18 + 61 * GameData.controlling_member);
			// The name stops at the first zero byte or after 8 bytes, whichever comes first.
			while( GameData.player_name[ GameData.controlling_id][ offset + tempLen] != 0 && tempLen < 8)
				tempLen++;
			
			teamEnd = writeBytes( GameData.player_name[ GameData.controlling_id], offset, tempLen, nameEnd, 0);
		}
		else
			teamEnd = writeChars( 140, 0, nameEnd);

		// `join_date` is packed into 5-bit fields: bits 10 to 14 feed `lookupKind` here, bits 5 to
		// 9 and bits 0 to 4 are unpacked below.
		int kindEnd = writeChars( 127, 0, writeChars( 143, GameData.lookupKind( GameData.join_date >> 10 & 0x1F), teamEnd));
		
		// Recomputed on every call, so the shared total always matches the six parts shown below.
		GameData.sum_of_points = GameData.base_points + GameData.bonus_points + GameData.extra_points + GameData.award_points - GameData.penalty_points - GameData.deduction_points;
		
		int pointsEnd = writeString( formatNumber( GameData.sum_of_points, numberChars), kindEnd, 0);
		
		int moneyEnd = writeString( formatNumber( money, numberChars), pointsEnd, 0);
		
		int scoreEnd = writeString( formatNumber( GameData.profile_data[ 26] * 1000000, numberChars), moneyEnd, 0);
		
		String tempString;
		
		// With a nonzero first byte in `dataBufA`, that byte is put in front of the `dataBufB`
		// text with a dot between them.
		if( dataBufA != null && dataBufA[ 0] != 0)
		{
			int tempLen = measureCString( dataBufB, 0, 8);	//取得字串長度
			tempString = new String( dataBufB, 0, tempLen);

			tempString = "" + (char) dataBufA[ 0] + "." + tempString;
		}
		else
		{
			newIndex = 0;
			// Unlike the other reads, this loop has no 8-byte cap and depends on `dataBufB`
			// containing a zero byte.
			while( dataBufB[ newIndex] != 0)
				newIndex++;
			tempString = new String( dataBufB, 0, newIndex);
		}

		int itemEnd = writeString( tempString, scoreEnd, 0);

		// Stores bits 5 to 9 of `join_date` minus one; a stored value of 0 becomes -1.
		stack[ 1] = ( GameData.join_date >> 5 & 0x1F) - 1;
		if( values[ 1] < 0) 
			values[ 1] = 0; 
		values[101] = ( GameData.join_date >> 5 & 0x1F) - 1;
		values[230] = GameData.join_date >> 10 & 0x1F;
		// Bits 0 to 4 hold the year as an offset from 2000; a field value of 5 gives 2005.
		values[231] = ( GameData.join_date & 0x1F) + 2000;	//入會的年份

		int profileEnd;
		if( GameData.profile_slot >= 0)
		{
			byte[] profile = GameData.profile_data;
			int offset = 0;

			while( profile[ offset] != 0 && offset < 16)	//取得字串長度
				offset++;
			
			profileEnd = writeBytes( profile, 0, offset, itemEnd, 0);
		}
		else
			profileEnd = writeString( " ", itemEnd, 0);

		int memberLen = 0;
		int opponentEnd;
		if( GameData.selected_team == GameData.coach_team)
			opponentEnd = writeChars( 34, GameData.opponent_member, profileEnd);
		else
		{
			int offset = ( 18 + 61 * GameData.opponent_member);
			while( GameData.player_name[ GameData.opponent_team][ offset + memberLen] != 0 && memberLen < 8)
				memberLen++;
	
			opponentEnd = writeBytes( GameData.player_name[ GameData.opponent_team], offset, memberLen, profileEnd, 0);	
		}
		
		int formEnd = writeString( formatNumber( GameData.career_score * 1000000, numberChars), opponentEnd, 0);

		// `recent_games` is a ring of 5 entries, read oldest first starting at
		// `recent_game_start`. With start 3, the order is 3, 4, 0, 1, 2.
		for( int flag = 0;flag < 5;++flag)
		{
			int tailOffset = ( flag + GameData.recent_game_start) % 5;
			// A value of -1 in column 4 marks a slot with no game; it still writes one line, so
			// the field count stays fixed at five.
			if( GameData.recent_games[ tailOffset][ 4] != -1)
			{
				// Column 0 minus column 1 chooses one of three marks, for a positive, negative or
				// zero difference.
				int progression = GameData.recent_games[ tailOffset][ 0] - GameData.recent_games[ tailOffset][ 1];
				if( progression > 0)
					formEnd = writeChars( 36, 0, formEnd); 
				else if( progression < 0)
					formEnd = writeChars( 36, 1, formEnd); 
				else
					formEnd = writeChars( 36, 2, formEnd);
			}
			else
			{
				formEnd = writeChars( 170, 0, formEnd);
			}
		}
		
		int actionEnd;
		if( GameData.game_mode != 1)
		{
			values[225] = GameData.getActionCount();
			actionEnd = writeChars( 143, GameData.lookupKind( values[225]), formEnd);
		}
		else
			actionEnd = writeString( "", formEnd, 0);
	
		int controlEnd;
		if( GameData.player_name != null && GameData.controlling_id < GameData.data_update_type)
		{
			int nameLength = 0;
			int offset2 = 0;
			// Team names sit at byte 0 of the team's block and run up to 16 bytes.
			while( GameData.player_name[ GameData.controlling_id][ nameLength] != 0 && nameLength < 16)	//取得字串長度				
				nameLength++;

			controlEnd = writeBytes( GameData.player_name[ GameData.controlling_id], 0, nameLength, actionEnd, 0);
		}
		else
			controlEnd = writeChars( 140, 0, actionEnd);

		int levelEnd = writeString( formatNumber( ( values[7] + 1) * 1000000, numberChars), controlEnd, 0);

		int detailEnd;
		if( type == 7 && detailRecord != null)
		{
			switch( detailRecord[ 11])
			{
				case 7:
				{
					// The amount is split across two shorts, high half first. The `& 0xFFFF` masks
					// keep a negative low short from setting the upper bits; 1 and -1 give
					// 0x1FFFF.
					int amountEnd = writeString( formatNumber( ( detailRecord[ 8] & 0xFFFF) << 16 | detailRecord[ 9] & 0xFFFF, numberChars), levelEnd, 0);	//數量

					values[226] = detailRecord[ 10];
					detailEnd = writeChars( 143, GameData.lookupKind( values[226]), amountEnd);

					break;
				}
					
				default:
					detailEnd = writeString( " ", levelEnd, 0);
					break;
			}
		}
		else
			detailEnd = writeString( " ", levelEnd, 0);

		if( secondRowSlot >= 0 && firstRowSlot >= 0 && GameData.skill_list != null)
		{
			short firstKey = GameData.getRowKey( GameData.controlling_id, GameData.controlling_member, firstRowSlot);
			// Each member keeps 20 two-byte keys, high byte first, starting 13 bytes into the
			// member record.
			int keyOffset = 18 + 61 * GameData.controlling_member + 13;
			int firstFound = 0;
			int secondFound = 0;
			// The loop does not stop at the first match, so a key stored twice writes its skill
			// name twice.
			for( int slot = 0;slot < 20;slot++)
			{
				if( ( ( GameData.player_name[ GameData.controlling_id][ keyOffset + ( slot << 1)] & 0xFF) << 8 | GameData.player_name[ GameData.controlling_id][ keyOffset + ( slot << 1) + 1] & 0xFF) == firstKey)
				{
					int skillLen = measureCString( GameData.skill_records[ slot], 0, 16);
					detailEnd = writeBytes( GameData.skill_records[ slot], 0, skillLen, detailEnd, 0);
					firstFound = 1;
				}
			}
			short secondKey = GameData.getRowKey( GameData.controlling_id, GameData.controlling_member, secondRowSlot);
			int secondOffset = 18 + 61 * GameData.controlling_member + 13;
			for( int slot = 0;slot < 20;slot++)
			{
				if( ( ( GameData.player_name[ GameData.controlling_id][ secondOffset + ( slot << 1)] & 0xFF) << 8 | GameData.player_name[ GameData.controlling_id][ secondOffset + ( slot << 1) + 1] & 0xFF) == secondKey)
				{
					int skillLen = measureCString( GameData.skill_records[ slot], 0, 16);
					detailEnd = writeBytes( GameData.skill_records[ slot], 0, skillLen, detailEnd, 0);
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
		if( type == 16)
		{
			int sumEnd = writeString( formatNumber( GameData.sum_of_points, numberChars), detailEnd, 0);
			
			values[0] = 0;
			int bonusEnd = writeString( formatNumber( GameData.bonus_points, numberChars), sumEnd, 0);
			
			values[1] = 1;
			int extraEnd = writeString( formatNumber( GameData.extra_points, numberChars), bonusEnd, 0);
			
			values[2] = 2;
			int awardEnd = writeString( formatNumber( GameData.award_points, numberChars), extraEnd, 0);
			
			values[3] = 3;
			int deductionEnd = writeString( formatNumber( GameData.deduction_points, numberChars), awardEnd, 0);
			
			values[4] = 4;
			statsEnd = writeString( formatNumber( GameData.penalty_points, numberChars), deductionEnd, 0);
			
			values[5] = 5;
		}
		else 
			statsEnd = writeString( "", writeString( "", writeString( "", writeString( "", writeString( "", writeString( "", detailEnd, 0), 0), 0), 0), 0), 0);
		
		int lineEnd = writeString( formatNumber( animation_display_timer, numberChars), statsEnd, 0);	

		// Runs twice. In report mode, the first pass lays out the previous function's fields and
		// the second pass the current one. Otherwise the same function is laid out twice, and its
		// second pass overwrites the `values` slots from the first.
		for( int i = 0;i < 2;++i)
		{
			int curFunc;
			if( reportModeActive)
			{
				if( i == 0)
					curFunc = previousFunc;
				else 
					curFunc = type;
			}
			else
				curFunc = type;

			switch( curFunc)
			{
				case 6:
				{
					// `history_records` is a ring of 20. Reading starts at `history_head - 1` and
					// goes backwards, wrapping from -1 to 19, so row 0 is the newest record.
					historyRows = new short[20][];

					int recordIndex = GameData.history_head - 1;
					for( int row = 0;row < 20;row++)
					{
						if( recordIndex < 0) recordIndex = 19;

						historyRows[ row] = GameData.history_records[ recordIndex];

						recordIndex--;
					}
					
					// Shows at most `cursor_item` rows starting at `cursor_position`, and never
					// goes past `cursor_write_offset`.
					for( int row = 0;row + cursor_position < cursor_position + cursor_item && row + cursor_position < cursor_write_offset;row++)
					{
						short[] record = historyRows[ row + cursor_position];

						// History rows use 4 `values` slots each: row 1 uses 4 to 7.
						values[0 + ( row << 2)] = record[ 7];
						
						int resultEnd = writeChars( 50, record[ 3], lineEnd);
						values[0 + ( row << 2) + 1] = lineState[ 0][ 0] - 1;

						// `record[1]` packs a date in 5-bit fields, the same way as `join_date`.
						values[ 164] = record[ 1] >> 10 & 0x1F;
						values[ 165] = record[ 1] >> 5 & 0x1F;	//月
						values[ 166] = record[ 1] & 0x1F;	//日

						int dateEnd = writeChars( 102, 0, resultEnd);
						values[0 + ( row << 2) + 2] = lineState[ 0][ 0] - 1;

						lineEnd = writeChars( 51, record[ 4], dateEnd);
						values[0 + ( row << 2) + 3] = lineState[ 0][ 0] - 1;
					}
					break;
				}

				case 7:
					values[7] = 50;
					// Depends on `historyRows` having been filled by an earlier type 6 layout.
					values[8] = historyRows[ cursorIndex][ 3];
					values[ 164] = historyRows[ cursorIndex][ 1] >> 10 & 0x1F;
					values[ 165] = historyRows[ cursorIndex][ 1] >> 5 & 0x1F;	//月
					values[ 166] = historyRows[ cursorIndex][ 1] & 0x1F;	//日
					lineEnd = writeChars( 102, 0, lineEnd);
					values[11] = lineState[ 0][ 0] - 1;
					break;

				case 9:
				case 10:
				case 11:
				{
					int profileLen = 0;
					while( GameData.profile_data[ profileLen] != 0 && profileLen < 16)	//取得字串長度
						profileLen++;

					int profileNameEnd = writeBytes( GameData.profile_data, 0, profileLen, lineEnd, 0); 
					values[3] = lineState[ 0][ 0] - 1;

					// The owner value packs the team index in its low byte and the member index in
					// the next byte. A negative value means no owner.
					int owner = GameData.findOwner( lookupKey);
					int ownerTeam = owner & 0xFF;
					int ownerOffset = 18 + 61 * ( owner >> 8 & 0xFF);
					
					int ownerEnd;
					if( owner >= 0)
					{
						int ownerLen = 0;
						while( GameData.player_name[ ownerTeam][ ownerOffset + ownerLen] != 0 && ownerLen < 8)
							ownerLen++;

						ownerEnd = writeBytes( GameData.player_name[ ownerTeam], ownerOffset, ownerLen, profileNameEnd, 0);
						values[4] = lineState[ 0][ 0] - 1;
					}
					else 
					{ 
						// Set before the no-owner text is written.
						textMark[ 0] = 40;
						ownerEnd = writeChars( 189, 0, profileNameEnd); 
						values[4] = lineState[ 0][ 0] - 1;
					}

					int teamNameOffset = GameData.calculate_position_type( GameData.profile_data[ 24]);
					// `team_name` holds length-prefixed entries: the byte at the offset gives the
					// length and the text follows it.
					lineEnd = writeBytes( GameData.team_name, teamNameOffset + 1, GameData.team_name[ teamNameOffset], ownerEnd, 0);
					values[19] = lineState[ 0][ 0] - 1;
					break;
				}

				case 14:
				{
					if( GameData.selected_team == GameData.data_update_type)
					{
						int firstEnd = writeChars( 140, 0, lineEnd);
						values[87] = lineState[ 0][ 0] - 1;
						lineEnd = writeChars( 140, 0, firstEnd);
						values[88] = lineState[ 0][ 0] - 1;
						break;
					}

					int teamLen = 0;
					while( GameData.player_name[ GameData.selected_team][ teamLen] != 0 && teamLen < 16)	//取得字串長度
						teamLen++;
				
					int teamNameEnd = writeBytes( GameData.player_name[ GameData.selected_team], 0, teamLen, lineEnd, 0);
					values[87] = lineState[ 0][ 0] - 1;
					
					// Byte 16 of the team block holds the leader's member index; the leader gets
					// the fixed text instead of a name.
					short leaderMember = (short) GameData.player_name[ GameData.selected_team][ 16];
					if( GameData.selected_member == leaderMember)
					{
						lineEnd = writeChars( 140, 0, teamNameEnd);
						values[88] = lineState[ 0][ 0] - 1;
						break;
					}

					int memberOffset = ( 18 + 61 * GameData.selected_member);
					int memberNameLen = 0;
					while( GameData.player_name[ GameData.selected_team][ memberOffset + memberNameLen] != 0 && memberNameLen < 8)
						memberNameLen++;
						
					lineEnd = writeBytes( GameData.player_name[ GameData.selected_team], memberOffset, memberNameLen, teamNameEnd, 0);
					values[88] = lineState[ 0][ 0] - 1;
					break;
				}

				case 17:	//棒次表
				{
					values[3] = title_block_index;	//棒次
							
					int itemNameEnd = writeString( tempString, lineEnd, 0);
					values[0] = lineState[ 0][ 0] - 1;
					int generalEnd = writeBytes( general_data, 0, 11, itemNameEnd, 0);
					values[1] = lineState[ 0][ 0] - 1;

					if( GameData.controlling_id == GameData.coach_team)
					{
						lineEnd = writeChars( 34, GameData.controlling_member, generalEnd);
						values[2] = lineState[ 0][ 0] - 1;
					}
					else
					{
						int memberNameLen = 0;
						
						int memberOffset = ( 18 + 61 * GameData.controlling_member);
						while( GameData.player_name[ GameData.controlling_id][ memberOffset + memberNameLen] != 0 && memberNameLen < 8)
							memberNameLen++;
				
						lineEnd = writeBytes( GameData.player_name[ GameData.controlling_id], memberOffset, memberNameLen, generalEnd, 0);	
						values[2] = lineState[ 0][ 0] - 1;

						values[12] = 23;
					}							

					if( title_block_index < 5)
					{
						byte[] slot = GameData.order_slots[ title_block_index];

						if( slot != null)
						{						  
							if( slot[ 0] == -1)
								values[4] = 24;
							else
								values[4] = slot[ 0];
								
							if( slot[ 1] == -1)
							{
								lineEnd = writeString( "-", lineEnd, 0);
								values[5] = lineState[ 0][ 0] - 1;
								break;
							}

							lineEnd = writeChars( 31, slot[ 1], lineEnd);
							values[5] = lineState[ 0][ 0] - 1;
						}
					}	
					break;
				}

				case 18:
				{
					int startRow = 0;
					switch( tableGroup)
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
					int listedCount = 0;
					for( int row = 0;row + cursor_position < cursor_position + cursor_item && row + cursor_position < cursor_write_offset;row++)
					{
						short[] trade = GameData.trade_records[ startRow + row + cursor_position];
											
						short fromMember = trade[ 0];
						short toMember = trade[ 1];
						
						short fromTeam = trade[ 6];
						short toTeam = trade[ 7];
											
						int fromOffset = ( 18 + fromMember * 61);
						int fromLen = 0;
						while( GameData.player_name[ fromTeam][ fromOffset + fromLen] != 0 && fromLen < 8)
							fromLen++;
					
						int fromEnd = writeBytes( GameData.player_name[ fromTeam], fromOffset, fromLen, lineEnd, 0); 	//選手名
						// Trade rows use 6 `values` slots each: from-line, to-line, two rank
						// lines, and two style codes.
						values[0 + row * 6] = lineState[ 0][ 0] - 1;

						int toOffset = ( 18 + toMember * 61);
						int toLen = 0;
						while( GameData.player_name[ toTeam][ toOffset + toLen] != 0 && toLen < 8)
							toLen++;
								
						int toEnd = writeBytes( GameData.player_name[ toTeam], toOffset, toLen, fromEnd, 0); 	//選手名
						values[0 + row * 6 + 1] = lineState[ 0][ 0] - 1;

						// A rank is shown only when both columns 3 and 4 are set. Otherwise two
						// empty lines keep the row at 6 slots.
						if( trade[ 3] != -1 && trade[ 4] != -1)
						{
							values[ 162] = trade[ 3];
							int rankEnd = writeChars( 105, 0, toEnd);
							values[0 + row * 6 + 2] = lineState[ 0][ 0] - 1;
							values[ 163] = trade[ 4];
							lineEnd = writeChars( 105, 1, rankEnd);
							values[0 + row * 6 + 3] = lineState[ 0][ 0] - 1;
						}
						else
						{
							int blankEnd = writeString( "", toEnd, 0);
							values[0 + row * 6 + 2] = lineState[ 0][ 0] - 1;
							lineEnd = writeString( "", blankEnd, 0);
							values[0 + row * 6 + 3] = lineState[ 0][ 0] - 1;
						}
																							
						// The controlling member gets style 3 on their own side of the trade;
						// every other name gets 2.
						if( trade[ 6] == GameData.controlling_id && trade[ 0] == GameData.controlling_member)
							values[0 + row * 6 + 4] = 3;
						else
							values[0 + row * 6 + 4] = 2;
								
						if( trade[ 7] == GameData.controlling_id && trade[ 1] == GameData.controlling_member)
							values[0 + row * 6 + 5] = 3;
						else
							values[0 + row * 6 + 5] = 2;
					}
					break;
				}

				case 19:
				{
					byte team = GameData.controlling_id;
					int listedCount = 0;
					for( int row = 0;row + cursor_position < cursor_position + cursor_item && row + cursor_position < cursor_write_offset;row++)
					{
						short[] transfer = GameData.transfer_records[ team][ row + cursor_position];
											
						short fromMember = transfer[ 0];
						short toMember = transfer[ 1];
											
						int fromOffset = ( 18 + fromMember * 61);
						int fromLen = 0;
						while( GameData.player_name[ team][ fromOffset + fromLen] != 0 && fromLen < 8)
							fromLen++;
					
						int fromEnd = writeBytes( GameData.player_name[ team], fromOffset, fromLen, lineEnd, 0); 	//選手名
						values[0 + row * 6] = lineState[ 0][ 0] - 1;

						int toOffset = ( 18 + toMember * 61);
						int toLen = 0;
						while( GameData.player_name[ team][ toOffset + toLen] != 0 && toLen < 8)
							toLen++;
								
						int toEnd = writeBytes( GameData.player_name[ team], toOffset, toLen, fromEnd, 0); 	//選手名
						values[0 + row * 6 + 1] = lineState[ 0][ 0] - 1;

						if( transfer[ 3] != -1 && transfer[ 4] != -1)
						{
							values[ 162] = transfer[ 3];
							int rankEnd = writeChars( 105, 0, toEnd);
							values[0 + row * 6 + 2] = lineState[ 0][ 0] - 1;
							values[ 163] = transfer[ 4];
							lineEnd = writeChars( 105, 1, rankEnd);
							values[0 + row * 6 + 3] = lineState[ 0][ 0] - 1;
						}
						else
						{
							int blankEnd = writeString( "", toEnd, 0);
							values[0 + row * 6 + 2] = lineState[ 0][ 0] - 1;
							lineEnd = writeString( "", blankEnd, 0);
							values[0 + row * 6 + 3] = lineState[ 0][ 0] - 1;
						}
																							
						if( transfer[ 6] == GameData.controlling_id && transfer[ 0] == GameData.controlling_member)
							values[0 + row * 6 + 4] = 3;
						else
							values[0 + row * 6 + 4] = 2;
								
						if( transfer[ 7] == GameData.controlling_id && transfer[ 1] == GameData.controlling_member)
							values[0 + row * 6 + 5] = 3;
						else
							values[0 + row * 6 + 5] = 2;
					}
					break;
				}

				case 20:
				{
					byte memberId = GameData.controlling_member;
					for( int row = 0;row + cursor_position < cursor_position + cursor_item && row + cursor_position < cursor_write_offset;row++)
					{	
						// Rows use 5 `values` slots each. When the record's first member is the
						// controlling member, the other party (columns 7 and 1) is shown instead.
						short[] record = recordRows[ row + cursor_position];
						short member = record[ 0];
						short team = record[ 6];
					
						if( member == memberId)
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
						if( team == GameData.coach_team)
						{
							nameOffset = 0;
							memberEnd = writeChars( 34, member, lineEnd);
							values[0 + row * 5] = lineState[ 0][ 0] - 1;
						}	
						else
						{
							nameOffset = 18 + member * 61;
							// Writes all 8 name bytes without looking for a zero terminator.
							memberEnd = writeBytes( GameData.player_name[ team], nameOffset, 8, lineEnd, 0);
							values[0 + row * 5] = lineState[ 0][ 0] - 1;
						}

						int resultEnd;
						if( record[ 3] != -1 && record[ 4] != -1)
						{
							values[ 220] = record[ 3];
							values[ 221] = record[ 4];
							resultEnd = writeChars( 87, 0, memberEnd);
							values[ 0 + row * 5 + 1] = lineState[ 0][ 0] - 1;
						}
						else
						{
							resultEnd = writeChars( 40, nameOffset, memberEnd);
							values[ 0 + row * 5 + 1] = lineState[ 0][ 0] - 1;
						}

						values[ 164] = record[ 2] >> 10 & 0x1F;
						values[ 165] = record[ 2] >> 5 & 0x1F;	//月
						values[ 166] = record[ 2] & 0x1F;	//日

						lineEnd = writeChars( 102, 0, resultEnd);
						values[ 0 + row * 5 + 3] = lineState[ 0][ 0] - 1;
					}
					break;
				}

				case 21:
				{
					int teamLen = 0;
					while( GameData.player_name[ GameData.selected_team][ teamLen] != 0 && teamLen < 16)	//取得字串長度
						teamLen++;

					int teamNameEnd = writeBytes( GameData.player_name[ GameData.selected_team], 0, teamLen, lineEnd, 0); 
					values[87] = lineState[ 0][ 0] - 1;

					int memberOffset = ( 18 + 61 * GameData.selected_member);
					int memberNameLen = 0;
				
					while( GameData.player_name[ GameData.selected_team][ memberOffset + memberNameLen] != 0 && memberNameLen < 8)
						memberNameLen++;
					
					lineEnd = writeBytes( GameData.player_name[ GameData.selected_team], memberOffset, memberNameLen, teamNameEnd, 0); 
					values[88] = lineState[ 0][ 0] - 1;
					break;
				}

				case 22:
				{
					int firstEnd;
					if( GameData.swap_team1 == GameData.coach_team)
					{
						int coachEnd = writeChars( 124, 0, lineEnd);
						values[0] = lineState[ 0][ 0] - 1;
						firstEnd = writeChars( 34, GameData.swap_member1, coachEnd);
						values[1] = lineState[ 0][ 0] - 1;
					}
					else
					{
						int teamLen = 0;
						while( GameData.player_name[ GameData.swap_team1][ teamLen] != 0 && teamLen < 16)	//取得字串長度
							teamLen++;
					
						int teamNameEnd = writeBytes( GameData.player_name[ GameData.swap_team1], 0, teamLen, lineEnd, 0);
						values[0] = lineState[ 0][ 0] - 1;
						
						int memberOffset = ( 18 + 61 * GameData.swap_member1);
						int memberNameLen = 0;
						while( GameData.player_name[ GameData.swap_team1][ memberOffset + memberNameLen] != 0 && memberNameLen < 8)
							memberNameLen++;
					
						firstEnd = writeBytes( GameData.player_name[ GameData.swap_team1], memberOffset, memberNameLen, teamNameEnd, 0);
						values[1] = lineState[ 0][ 0] - 1;
					}

					if( GameData.swap_team2 == GameData.coach_team)
					{
						int coachEnd = writeChars( 124, 0, firstEnd);
						values[2] = lineState[ 0][ 0] - 1;
						lineEnd = writeChars( 34, GameData.swap_member2, coachEnd);
						values[3] = lineState[ 0][ 0] - 1; 
						break;
					}

					int teamLen = 0;
					while( GameData.player_name[ GameData.swap_team2][ teamLen] != 0 && teamLen < 16)	//取得字串長度
						teamLen++;
						
					int teamNameEnd = writeBytes( GameData.player_name[ GameData.swap_team2], 0, teamLen, firstEnd, 0);
					values[2] = lineState[ 0][ 0] - 1;
						
					int memberOffset = ( 18 + 61 * GameData.swap_member2);
					int memberNameLen = 0;
					while( GameData.player_name[ GameData.swap_team2][ memberOffset + memberNameLen] != 0 && memberNameLen < 8)
						memberNameLen++;
							 
					lineEnd = writeBytes( GameData.player_name[ GameData.swap_team2], memberOffset, memberNameLen, teamNameEnd, 0); 
					values[3] = lineState[ 0][ 0] - 1;
					break;
				}

				case 23:
				{
					byte team = GameData.selected_team;
					int statRow = 0;

					int teamLen = 0;
					while( GameData.player_name[ team][ teamLen] != 0 && teamLen < 16)	//取得字串長度
						teamLen++;

					lineEnd = writeBytes( GameData.player_name[ team], 0, teamLen, lineEnd, 0);
					values[0] = lineState[ 0][ 0] - 1;
					
					for( int row = 0;row + cursor_position < cursor_position + cursor_item && row + cursor_position < cursor_write_offset;row++)
					{
						short[] stats = GameData.member_stats[ team][ row + cursor_position];
														
						// `stats[0]` is the member index used to locate the name.
						int memberOffset = ( 18 + 61 * stats[ 0]);

						lineEnd = writeBytes( GameData.player_name[ team], memberOffset, 8, lineEnd, 0);
						values[ 1 + ( row << 1)] = lineState[ 0][ 0] - 1;

						if( stats[ 0] == ( short) GameData.controlling_member && team == GameData.controlling_id)
							values[ 1 + ( row << 1) + 1] = 3;
						else if( row + cursor_position >= cursor_write_offset - 3 && row + cursor_position < cursor_write_offset)
							values[ 1 + ( row << 1) + 1] = 4;
						else
							values[ 1 + ( row << 1) + 1] = 2;
							
						// Stats use 7 slots per row from 102: position (1-based), five stat
						// columns, then a derived value. `stats[2]` = 4 and `stats[3]` = 2 give 4
						// × 3 + 2 = 14.
						values[ 102 + statRow * 7] = row + cursor_position + 1;
						values[ 102 + statRow * 7 + 1] = stats[ 1];
						values[ 102 + statRow * 7 + 2] = stats[ 2];
						values[ 102 + statRow * 7 + 3] = stats[ 3];
						values[ 102 + statRow * 7 + 4] = stats[ 4];
						values[ 102 + statRow * 7 + 5] = stats[ 5];
						values[ 102 + statRow * 7 + 6] = stats[ 2] * 3 + stats[ 3];
						statRow++;
					}
					break;
				}

				case 24:
				{
					int entryCount = 0, entryOffset = 0;
					// This loop indexes `entry_records` by `row` alone, while the bound also
					// depends on `cursor_position`.
					for( int row = 0;row < cursor_item && row + cursor_position < cursor_write_offset;row++)
					{
						int entryLen = measureCString( GameData.entry_records[ row], 0, 16);	//取得字串長度
						
						int entryEnd = writeBytes( GameData.entry_records[ row], 0, entryLen, lineEnd, 0);
						values[ 1 + ( row << 1)] = lineState[ 0][ 0] - 1;
						
						// Bytes 19 and 18 hold the team and member index; 255 in either means
						// there is no linked member.
						int entryTeam = GameData.entry_records[ row][ 19] & 0xFF;
						int entryMember = GameData.entry_records[ row][ 18] & 0xFF;
						
						if( entryTeam != 255 && entryMember != 255)
						{
							int memberOffset = 18 + entryMember * 61;
							int memberNameLen = measureCString( GameData.player_name[ entryTeam], memberOffset, 8);	//取得字串長度
							lineEnd = writeBytes( GameData.player_name[ entryTeam], memberOffset, memberNameLen, entryEnd, 0); 	//選手名
						}
						else
							lineEnd = writeChars( 189, 0, entryEnd);
						
						values[ 1 + ( row << 1) + 1] = lineState[ 0][ 0] - 1;
					}
					values[ 226] = cursorIndex + 1;
					values[ 227] = cursor_write_offset;
					break;
				}

				case 26:
					if( GameData.message_data != null)
					{
						// `message_data` holds entries that each start with a 4-byte little-endian
						// length, beginning at offset 4. This loop skips the first `message_index`
						// entries; for example, a length of 10 moves the offset 14 bytes forward.
						int messageOffset = 4;
						for( int message = 0;message < GameData.message_index;message++)
						{
							messageOffset += ( ( GameData.message_data[ messageOffset + 3] & 0xFF) << 24 | ( GameData.message_data[ messageOffset + 2] & 0xFF) << 16
									| ( GameData.message_data[ messageOffset + 1] & 0xFF) << 8 | GameData.message_data[ messageOffset] & 0xFF) + 4;
						}

						int messageLen = ( GameData.message_data[ messageOffset + 3] & 0xFF) << 24 | ( GameData.message_data[ messageOffset + 2] & 0xFF) << 16
								| ( GameData.message_data[ messageOffset + 1] & 0xFF) << 8 | GameData.message_data[ messageOffset] & 0xFF;

						// Skips the length field so `messageOffset` points at the message text.
						messageOffset += 4;

						lineEnd = writeMarkedText( GameData.message_data, messageOffset, messageLen, lineEnd, 0);
					}
					else
						lineEnd = writeString( "", lineEnd, 0);
					values[5] = lineState[ 0][ 0] - 1;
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
					if( GameData.player_name != null)
					{
						int memberOffset = ( 18 + GameData.selected_member * 61);
						int memberNameLen = 0;
						while( GameData.player_name[ GameData.selected_team][ memberOffset + memberNameLen] != 0 && memberNameLen < 8)
							memberNameLen++;
						if( GameData.selected_team == GameData.coach_team)
						{
							lineEnd = writeChars( 34, GameData.selected_member, lineEnd);
							values[222] = lineState[ 0][ 0] - 1;
						}
						else
						{
							lineEnd = writeBytes( GameData.player_name[ GameData.selected_team], memberOffset, memberNameLen, lineEnd, 0); //選手名
							values[222] = lineState[ 0][ 0] - 1;
						}

						int infoOffset = ( 18 + GameData.selected_member * 61);
						// Byte 11 of the member record selects the row set used in
						// `player_info_array` and `get_animal_id`.
						byte backup = GameData.player_name[ GameData.selected_team][ infoOffset + 11];
						for( int row = 0;row + cursor_position < cursor_position + cursor_item && row + cursor_position < cursor_write_offset;row++)
						{
							values[ row + 61] = GameData.player_info_array[ backup][ row + cursor_position];

							byte[] threeTypesInfo;
							if( GameData.selected_team == GameData.controlling_id && GameData.selected_member == GameData.controlling_member)
							{
								if( type != 33 && type != 34)
								{
									threeTypesInfo = GameData.skill_records[ row + cursor_position];
								}
								else
								{
									short detailRowIndex = GameData.skill_list[ row + cursor_position][ 0];
									threeTypesInfo = GameData.skill_records[ detailRowIndex];
								}
								int offset2 = 0;
								if( currentFunc == 33)
								{
									// Byte 30 of a skill record holds a 3-bit value. In function
									// 33, the level comes from bits 0 to 2 of byte 29; in other
									// functions it comes from bits 3 to 5.
									values[ row + 72] = threeTypesInfo[ 30] & 0x07;
									values[ row + 182] = ( ( threeTypesInfo[ 29] & 0x07) == 0 ? 0 : 1);
									values[ row + 193] = threeTypesInfo[ 29] & 0x07;
									values[ row + 94] = 255 << 16 | 255 << 8;
								}
								else
								{
									values[ row + 72] = threeTypesInfo[ 30] & 0x07;
									values[ row + 182] = ( ( threeTypesInfo[ 29] >> 3 & 0x07) == 0 ? 0 : 1);
									values[ row + 193] = threeTypesInfo[ 29] >> 3 & 0x07;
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
								short detailRowIndex = GameData.getRowKey( GameData.selected_team, GameData.selected_member, row + cursor_position);
								int offset2 = 0;
								threeTypesInfo = GameData.getRowBytes( detailRowIndex, GameData.profile_data);
						
								// Rows for anyone other than the controlling member get no flags
								// or levels.
								values[ row + 72] = 0;
								values[ row + 182] = 0;
								values[ row + 193] = 0;
							}
							lineEnd = writeBytes( threeTypesInfo, 0, 16, lineEnd, 0);
							values[ row + 6] = lineState[ 0][ 0] - 1;

							byte strIndex = threeTypesInfo[ 23];
							
							values[ row + 17] = strIndex;
							
							if( type == 34 && type == 34)
							{
								values[ row + 200] = GameData.skill_list[ row + cursor_position][ 3] / 10;
								values[ row + 83] = row;
								values[ row + 127] = GameData.skill_list[ row + cursor_position][ 1] / 100;
								if( GameData.skill_list[ row + cursor_position][ 1] < 0)
									values[ row + 116] = 21;
								else 
									values[ row + 116] = row;
							}

							// Only the row at `highlightRow` gets style 4; every other row gets 2.
							if( highlightRow != row + cursor_position)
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

							switch( GameData.get_animal_id( backup, row + cursor_position))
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
					if( GameData.player_name != null)
					{
						for( int row = 0;row + cursor_position < cursor_position + cursor_item && row + cursor_position < cursor_write_offset;row++)
						{
							int rank = cursor_position + row;
							// `ranking_data` uses 5 bytes per rank: a mark, a two-byte id with the
							// high byte first, a group, and an unsigned value.
							int skillId = ( GameData.ranking_data[ rank * 5 + 1] & 0xFF) << 8 | GameData.ranking_data[ rank * 5 + 1 + 1] & 0xFF;
							short skillGroup = GameData.ranking_data[ rank * 5 + 3];
							int rankValue = GameData.ranking_data[ rank * 5 + 4] & 0xFF;
							short rankMark = GameData.ranking_data[ rank * 5];
							int skillIndex;
							// Group 0 looks the id up in the primary skills and any other group in
							// the secondary skills.
							if( skillGroup == 0)
								skillIndex = GameData.findSkillIndex( GameData.primary_skills, GameData.primary_skill_count, skillId);
							else
								skillIndex = GameData.findSkillIndex( GameData.secondary_skills, GameData.secondary_skill_count, skillId);
							lineEnd = writeBytes( GameData.getSkillTable( skillGroup)[ skillIndex], 0, 16, lineEnd, 0);
							values[ 19 + ( row << 1)] = lineState[ 0][ 0] - 1;
							values[ 18 + ( row << 1)] = rankMark;
							values[ row + 233] = rankValue;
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
					int bufALen = measureCString( editField == 0 ? dataBufAEdit : dataBufA, 0, 8);
					int bufAEnd = writeBytes( editField == 0 ? dataBufAEdit : dataBufA, 0, bufALen, lineEnd, 0);
					values[0] = lineState[ 0][ 0] - 1;
					int bufBLen = measureCString( editField == 1 ? dataBufBEdit : dataBufB, 0, 8);
					int bufBEnd = writeBytes( editField == 1 ? dataBufBEdit : dataBufB, 0, bufBLen, bufAEnd, 0);
					values[1] = lineState[ 0][ 0] - 1;
					int generalLen = measureCString( editField == 2 ? generalDataEdit : general_data, 0, 11);
					lineEnd = writeBytes( editField == 2 ? generalDataEdit : general_data, 0, generalLen, bufBEnd, 0);
					values[2] = lineState[ 0][ 0] - 1;
					break;
				}

				case 53:
				case 54:
				{
					int homeEnd;
					// `match_info` columns 6 and 7 hold the two team indexes, 3 and 4 the member
					// indexes, and column 5 goes to `values[12]`.
					if( GameData.match_info[ 6] == GameData.coach_team)
					{
						homeEnd = writeChars( 34, GameData.match_info[ 3], lineEnd);
						values[10] = lineState[ 0][ 0] - 1;
					}
					else
					{
						int memberOffset = 18 + 61 * GameData.match_info[ 3];
						int memberNameLen = 0;
						while( GameData.player_name[ GameData.match_info[ 6]][ memberOffset + memberNameLen] != 0 && memberNameLen < 8)
							memberNameLen++;
						homeEnd = writeBytes( GameData.player_name[ GameData.match_info[ 6]], memberOffset, memberNameLen, lineEnd, 0);
						values[10] = lineState[ 0][ 0] - 1;
					}
					if( GameData.match_info[ 7] == GameData.coach_team)
					{
						lineEnd = writeChars( 34, GameData.match_info[ 4], homeEnd);
						values[11] = lineState[ 0][ 0] - 1;
					}
					else
					{
						int memberOffset = 18 + 61 * GameData.match_info[ 4];
						int memberNameLen = 0;
						while( GameData.player_name[ GameData.match_info[ 7]][ memberOffset + memberNameLen] != 0 && memberNameLen < 8)
							memberNameLen++;
						lineEnd = writeBytes( GameData.player_name[ GameData.match_info[ 7]], memberOffset, memberNameLen, homeEnd, 0);
						values[11] = lineState[ 0][ 0] - 1;
					}
					values[12] = GameData.match_info[ 5];
					break;
				}

				default:
					break;
			}
		}

		short[] matchInfo = GameData.match_info;
		// The footer names both sides of the match. It is added only when a case above set
		// `needsFooter` and `match_info[0]` is 2, and it overwrites `values[0]` and `values[1]`.
		if( needsFooter == 1 && matchInfo != null && matchInfo[ 0] == 2)
		{
			int homeEnd;
			if( matchInfo[ 6] == GameData.coach_team)
			{
				homeEnd = writeChars( 34, matchInfo[ 3], lineEnd);
				values[0] = lineState[ 0][ 0] - 1;
			}
			else
			{
				int nameLength = 0;
				int memberOffset = 18 + 61 * matchInfo[ 3];
				while( GameData.player_name[ matchInfo[ 6]][ memberOffset + nameLength] != 0 && nameLength < 8)
					nameLength++;
				homeEnd = writeBytes( GameData.player_name[ matchInfo[ 6]], memberOffset, nameLength, lineEnd, 0);
				values[0] = lineState[ 0][ 0] - 1;
			}
			if( matchInfo[ 7] == GameData.coach_team)
			{
				int nameLength = 0;
				writeChars( 34, matchInfo[ 4], homeEnd);
				values[1] = lineState[ 0][ 0] - 1;
				// Returns early because the footer is the last part of the layout.
				return;
			}
			int nameLength = 0;
			int memberOffset = 18 + 61 * matchInfo[ 4];
			while( GameData.player_name[ matchInfo[ 7]][ memberOffset + nameLength] != 0 && nameLength < 8)
				nameLength++;
			writeBytes( GameData.player_name[ matchInfo[ 7]], memberOffset, nameLength, homeEnd, 0);
			values[1] = lineState[ 0][ 0] - 1;
		}
	}
	
}
