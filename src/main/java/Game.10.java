import com.nokia.mid.ui.FullCanvas;
import javax.microedition.media.Player;

final class Game extends FullCanvas implements Runnable
{


   static public FifaManager manager;
   static private Thread thread;    
   static public int counter;
   static private long  frameStartTime;
   
   static private String[] whistleSounds = new String[] {"whistle1","whistle2"};
   private static boolean soundActive;
   private static boolean playerIdle;
   private static Player player;  

   
      
           
   static private byte[][] chosenSlots;   
   static public  byte[][] playerStats;
   static private byte[][] awayTable;
   static public  byte[][] playerFlags;
   static public  short[]  currentEvent;
   static public  int inputMode;
   static public  short cursor;
   static public  int difficulty; 
   static public  byte[][] groupRoster;
   static public  short[][][] formations;
   static public  byte[] countsPerTeam;
   static private byte[][] bufferTable;
   static public  byte currentTeam;
   static public  byte ballY;
   static public  byte activeTeam;
   static private byte moveX, moveY;
   static public  byte curSlot;
   static private byte[][] cupData2;
   static public  byte focusedLine;
   static public  short[][] bench;
   static public  int currentState;
   static public  byte dayNight;
   static public  byte homeTeam;
   static public  byte awayPlayer;
   static public  byte awayTeam;
   static private int kickoffIndex;
   static public  int minuteMarker;
   static public  int baseTime;
   static public  int baseValue;
   static private long  startTime;
   static private long  lastEventTime;
   static private int bufferCount;  
   static public  int ballTimer;
   static private int  eventFlags;
                                                
   static private int eventCursor;
                                                                   
   static public  byte activeSide;
   static private long frameTime;
   static private int slotCount;
   static public  byte teamCount2;
   static private short[][] fatigueTable;
   static public  byte[][] teamData;
	static public byte[] byteScratch;
   static public  byte ballHeight;
   static public  byte ballSpin;
      
   static private byte[] eventTypes;
   static private short[] ageTable;
   static private byte[] actionTypes;
   static private byte[][] actionParams;
	static private int fallbackSlot;
      
   static public void loadTeamData(String rsName)
   {
      int offset  = 0, t, p, col, j, k, outB;
      int player2 = 0,player3=0,player4 = 0,player5=0,player6=0,player7=0,player8=0;
      byte nameLength;
      byte[] result = ResourceLoader.loadBytes(rsName);     
      
      offset++;//第一位是隊伍的數量
      teamCount2 = result[0];
      // The table is created only on the first load and reused afterwards, so its row count comes
      // from that first call.
      if(teamData==null)
      teamData = new byte[teamCount2][1482];
      
      // Zeroing is needed because the rows are reused between loads and names shorter than their
      // field rely on zero padding.
      for( t=0;t<teamCount2;t++)
         for( j=0;j<1482;j++)
            teamData[t][j]=0;
            
      slotCount   =teamCount2*24*3;
      if(fatigueTable==null)
      fatigueTable = new short[slotCount][2];

      for( t=0;t<slotCount;t++)
      {
         // -1 in both columns marks an unused entry.
         fatigueTable[t][0] = -1;
         fatigueTable[t][1] = -1;
      }
      
      for( t=0;t<teamCount2;t++)
      {
         nameLength = result[offset++];

         System.arraycopy(result,offset,teamData[t],0,nameLength );
         offset+=nameLength ;                
         teamData[t][16] = result[offset++] ;//球員的數量
         teamData[t][17] = result[offset++];
         
         col   = 18; 
         
         for(p=0;p<teamData[t][16];p++)	
         {
            boolean subOn2=false;
            
            //長度大於128時只有一段名字
            if(((outB=(result[offset++]&0xff)))>128)
            {
               outB %=128;
               subOn2   =true;
            }
            
            if(subOn2)
            {
               System.arraycopy(result,offset,teamData[t],col,outB);
               col+=8;
               offset+=outB;
            }
            else
            {
               System.arraycopy(result,offset,teamData[t],col,outB);
               col+=8;
               offset+=outB;
               byte secondLength = result[offset++];
               System.arraycopy(result,offset,teamData[t],col,secondLength);
               offset+=secondLength;
               col+=8;
            }
            
            teamData[t][col++] = result[offset++];
            teamData[t][col++] = result[offset++];
            teamData[t][col++] = 17;
            teamData[t][col++] = result[offset++];
            teamData[t][col++] = result[offset++];
            byte linkCount = result[offset++];
            System.arraycopy(result,offset,teamData[t],col,34);
            offset+=34;
            col+=34;
            
            for(k=17;k<20;k++)
            {
               teamData[t][col++] = -1;
               teamData[t][col++] = -1;
            }
            // Only entries past 17 carry links, two bytes each; a count of 17 or less reads none.
            for(k=17;k<linkCount;k++)
            {
               // Java evaluates the left operand first, so the high byte is read before the low
               // byte. The second argument packs team and player, e.g. t=2, p=5 gives 0x0205.
               registerLink((short)(((result[offset++]&0xff)<<8)|(result[offset++]&0xff)),
                            (short)(((t&0xff)<<8)|(p&0xff)));
            }
            
            //從球員自己的數據中複製四個16位的值
            int q=18+p*61+13+(result[offset++]<<1);
            short value=(short)(((teamData[t][q]&0xff)<<8)|(teamData[t][q+1]&0xff));
            teamData[t][col++] = (byte)(value>>8);
            teamData[t][col++] = (byte)(value);
            
            q=18+p*61+13+(result[offset++]<<1);
            value=(short)(((teamData[t][q]&0xff)<<8)|(teamData[t][q+1]&0xff));
            teamData[t][col++] = (byte)(value>>8);
            teamData[t][col++] = (byte)(value);
            
            q=18+p*61+13+(result[offset++]<<1);
            value=(short)(((teamData[t][q]&0xff)<<8)|(teamData[t][q+1]&0xff));
            teamData[t][col++] = (byte)(value>>8);
            teamData[t][col++] = (byte)(value);
            
            q=18+p*61+13+(result[offset++]<<1);
            value=(short)(((teamData[t][q]&0xff)<<8)|(teamData[t][q+1]&0xff));
            teamData[t][col++] = (byte)(value>>8);
            teamData[t][col++] = (byte)(value);
         }
      }

      bufferTable= new byte[teamCount2][2];
      for( t=0;t<teamCount2;t++)
      {
         byte best   =   0;
         // A team with no players keeps best 0 and worst 100, so the spread is -100 and the
         // thresholds come out as 30 and 70.
         byte worst  = 100;
         
         for(p=0;p<teamData[t][16];p++)
         {
   	  		if((outB=teamData[t][18+p*61+12])>best)best =(byte)outB;
   			if(outB<worst)   worst = (byte)outB;
         }
         
         //最低值加上差距的70%和30%
         j   =(best-worst);
         // Fixed-point share of the spread, floored. Example: best 90, worst 50 gives spread 40,
         // so 40*70/100 = 28 and the threshold is 78; the 30% threshold is 50+12 = 62.
         int tempA=(j<<16);
         int tempB=(tempA*70/100)>>16;
         bufferTable[t][0] = (byte)(worst+tempB);
         
         tempA=(j<<16);
         tempB=(tempA*30/100)>>16;
         bufferTable[t][1] = (byte)(worst+tempB); 
      }
      // From here on teamCount2 holds the last valid team index, not the count; ballHeight keeps
      // the count and ballSpin the same last index.
      ballHeight    = (byte)teamCount2;        ballSpin      = (byte)(teamCount2-1);             teamCount2--;System.gc(); 	  
   }
   static public int enterState(int state)
   {
      int flags;
      currentState =state;

      switch (state)
      {
         case 0:
            startPlayback();  
            if(!(minuteMarker==1||minuteMarker==3))
               queueSound(1);
            else queueSound(1);
            GameMenu.openPage(26, false);
            processEvent(minuteMarker);
            break;
         case 1:
            // The marker is advanced before it is used, so the first-segment branch below runs
            // only when it was -1 on entry.
            minuteMarker++;
            startPlayback();
            queueSound(0);
			
			// Chained assignment: both activeSide and baseValue become 0.
			activeSide=(byte)(baseValue=0);
            baseTime    = eventTypes[minuteMarker];
                        
            eventFlags=     0;
            byte overall1   = teamData[homeTeam][18+61*dayNight+11];
               byte overall2   = teamData[awayTeam][18+61*awayPlayer+ 11];
            if((minuteMarker==0))
            {
               activeSide= 0; 
               flags   =0x80000;
         
               switch (currentEvent[5])
               {   
                  case 0:
                     flags   |= 0x8000000;
                     break;
                     
                  case 1:
                     flags |= 0x200000;            
                     
                     switch (evaluateForm(true))
                     {   
                        case 9:
                           flags |= 0x400000|0x2000000;
                           break;
                        case 10:
                           flags |= 0x800000|0x4000000;    
                           break;
                        default:
                           break; 
                     }
                       
                  break;
                  
                  case 2:
                  case 3:
                        flags  |=  0x1000000;   
                  break;
                  
                  default:
                  break;
                  
               }
            }
            else   
            {  
               activeSide= 1;
               flags =  0x100;
            }
   
            ageTable = buildMoves(getTeamTable(0), getTeamTable(1), (short) 0, flags, (short) (minuteMarker % 2),
                                      (short) kickoffIndex, overall1, overall2);
         
            if(GameMenu.colorIndex==26)
            {  
                  GameMenu.openPage(26, false);   
            }
              
            ballTimer = 50;
            bufferCount = 50;
            eventCursor =0; 
            GameMenu.layoutRows(getTeamTable(0), getTeamTable(1), 1);   
            // Falls through into state 2 so the clocks restart, and currentState ends as 2.
            enterState(2);
            break;
      
         case 2:
         {
            long lastTime=  System.currentTimeMillis();
            // One clock reading for all three timestamps, so every elapsed difference starts at
            // zero.
            lastEventTime=startTime=frameTime=lastTime;
            break;
         }
         
         default:
         break;
         
      }
      return 0;
   }
   private static int processEvent(int eventType) {
		int i;
		switch (eventType) {
		case 0:
			if (currentEvent[5] == 1)
				setMatchScores((short) currentTeam, false);
			else if (currentEvent[5] == 2) {
				if (hasRecordFor((short) ballY, (short) currentTeam, focusedLine))
					refreshRecords(0, false, 0);
			} else if (currentEvent[5] == 3)
				;
			else if (currentEvent[5] == 0) {
				for (int row = 0; row < 3; row++) {
					// Only the first of the three rows that matches gets the scores.
					if (compareDates(bench[row][2], cursor) != 1)   
						continue;
						
					bench[row][3] = (short)byteScratch[0];
					bench[row][4] = (short)byteScratch[1];
					break;
				}
			}
			
			break;

		case 1:
			if (currentEvent[5] == 1)
				setMatchScores((short) currentTeam, true);
			else if (currentEvent[5] == 2) {
				if (hasRecordFor((short) ballY, (short) currentTeam, focusedLine)) {
					refreshRecords(0, true, 0);
					if (byteScratch[0] != byteScratch[1])
						buildRound(++focusedLine);
				}
			} 
			else if (currentEvent[5] == 0) {
				for (int row = 0; row < 3; row++) {
					if (bench[row][2] != cursor)
						continue;
				
					bench[row][3] = (short)byteScratch[0];
					bench[row][4] = (short)byteScratch[1];
					break;
				}
			}
			break;

		case 2:
			if (currentEvent[5] == 2)
				refreshRecords(0, true, 2);
			break;

		case 3:
			if (currentEvent[5] == 2)
				refreshRecords(0, true, 2);
			if( byteScratch[0]!=byteScratch[1])
				if (currentEvent[5] == 2) {
					// focusedLine is advanced before buildRound sees it.
					i = ++focusedLine;
					buildRound(i);
				}
			break;

		case 4:
			if (currentEvent[5] == 2) {
					refreshRecords(0, true, 2);
					i = ++focusedLine;
					buildRound(i);
				}
			break;
		}
		return 0;
	}
   
   static public int computeRating(byte[] blob, int mode)
   {
      int rating=0;            
      switch(ratingOf(blob)) 
      {
      
         case 0:
         
            // Each case averages four attributes scaled by 50, e.g. 60, 70, 80 and 90 give 15000/4
            // = 3750. A 3/4 cut then gives 2812, and (rating<<1)/4 halves it. Modes with no branch
            // keep the full value.
            rating  =(blob[17]*50+blob[18]*50+blob[16]*50+blob[19]*50)/4;
            if(mode!=0)
            {
               rating = rating*3/4; 
            }
            break;
            
         case 1:
         
            rating = (blob[22]*50+blob[19]*50+blob[17]*50+blob[18]*50)/4;
            if(mode==0)
            {
               rating = rating*3/4;                    
            }
            else if(mode==2)
            {
               rating = rating*3/4;     
            }
            else if(mode==2) 
            {
               rating = (rating<<1)/4;
            }
            
         break;
         
         case 2:
         
            {    
               rating = (blob[18]*50+blob[19]*50+blob[21]*50+blob[20]*50)/4;      
               if(mode==0)
               {
                      rating = (rating<<1)/4; 
               }
               else if(mode==1)
               {
                   rating = rating*3/4;      
               }
               else if(mode==3)
               {
                   rating = rating*3/4;      
               }
            }
         break;
           
         case 3:
         
            {       
               rating = (blob[22]*50+blob[16]*50+blob[21]*50+blob[20]*50)/4;          
               if(mode==0)
               {
                     rating = rating/4; 
               }
               else if(mode==1)
               {
                  rating = (rating<<1)/4;
                        
               }
               else if(mode==2)
               {
                  rating = rating*9/10; 
               }
            }
         break;
       
         default:
            break;
            
      }
	        return rating;      
   }
   /**
    * -1 marks a free entry in all 50 slots of both teams.
    */
   private static void clearAssignments() {
		for (int t = 0; t < 2; t++)
			for (int k = 0; k < 50; k++)
				chosenSlots[t][k] = -1;
	}
   private static boolean isSlotFree(int slot, int team) {
		int k;
		for (k = 0; k < 50; k++) {
			if (chosenSlots[team][k] == slot)
				return false;
		}
		return true;
	}
   public static int chooseSlot(int slot, int teamIdx, int type) {
		int defCount, midCount, fwdCount;
		int start;
		int candidate;
		int step;
		byte roleFlags;
		byte[][] squad;
		int pickedSlot1 = -1;
		defCount = 0;
		midCount = 0;
		fwdCount = 0;
		roleFlags = actionParams[type][0];
		// A previous pick is kept while its column 30 is still 0. Slots 41 and above are always
		// picked again.
		if (chosenSlots[teamIdx][slot] != -1 && slot < 41) {

			squad = getTeamTable(teamIdx);
			int pick = chosenSlots[teamIdx][slot];
			int stamina = squad[pick][30];

			if (stamina == 0)
				return chosenSlots[teamIdx][slot];
		}
		// Only layouts 3, 4 and 5 fill the counts; with any other value they stay 0 and the modulo
		// in cases 1 to 3 throws ArithmeticException.
		if (roleFlags == 3) {
			defCount = actionParams[type][1];
			midCount = actionParams[type][2];
			fwdCount = actionParams[type][3];
		} else if (roleFlags == 4) {
			defCount = actionParams[type][1];
			midCount = actionParams[type][2];
			fwdCount = actionParams[type][3] + actionParams[type][4];
		} else if (roleFlags == 5) {
			defCount = actionParams[type][1];
			midCount = actionParams[type][2] + actionParams[type][3] + actionParams[type][4];
			fwdCount = actionParams[type][5];
		}
		if (slot == 41) {
			pickedSlot1 = fallbackSlot;
		} else if (slot == 48) {
			pickedSlot1 = GameMenu.highlightB;
		} else if (slot == 49) {
			pickedSlot1 = GameMenu.highlightA;
		} else {
			int actionType ; 
			
			actionType=actionTypes[slot];
			
			switch (actionType) {
			case 0:
				pickedSlot1 = 0;
				break;

			case 1: {
				// The mask keeps the random value non-negative, so the modulo gives a start in
				// 0..defCount-1. Candidates run from 1 because index 0 is taken by case 0.
				start = (nextRandom() & 0xffff) % defCount;
				for (step = 0; step < defCount; step++) {
					candidate = 1 + (start + step) % defCount;
					if (isSlotFree(candidate, teamIdx) && getTeamTable(teamIdx)[candidate][30] == 0) {
						pickedSlot1 = candidate;
						break;
					}
				}
			}
				break;


			case 2: {
				start = (nextRandom() & 0xffff) % midCount;
				for (step = 0; step < midCount; step++) {
					// Midfield candidates follow the defenders, starting at defCount+1.
					candidate = defCount + 1 + (start + step) % midCount;
					if (isSlotFree(candidate, teamIdx) && getTeamTable(teamIdx)[candidate][30] == 0) {
						pickedSlot1 = candidate;
						break;
					}
				}
			}
				break;

			case 3: {
				start = (nextRandom() & 0xffff) % fwdCount;
				for (step = 0; step < fwdCount; step++) {
					candidate = defCount + 1 + midCount + (start + step) % fwdCount;
					if (isSlotFree(candidate, teamIdx) && getTeamTable(teamIdx)[candidate][30] == 0) {
						pickedSlot1 = candidate;
						break;
					}
				}
			}
				break;

			case 5: {
				// At marker 4 the stored moveX or moveY pick is used instead of the stats lookup.
				if (minuteMarker==4)
				pickedSlot1= (teamIdx==0)?moveX:moveY;
				else
				{
				if (teamIdx == 0) {
					short[] stats1 = readStats((short) homeTeam, (short) dayNight);
					pickedSlot1 = findSlotIndex(homeTeam, dayNight, stats1[2]);
				} 
				else {
					short[] stats2 = readStats((short) awayTeam, (short) awayPlayer);
					pickedSlot1 = findSlotIndex(awayTeam, awayPlayer, stats2[2]);
				}
				}
			}
				break;
			}

		}
		//沒有選到時從前十名球員中隨機挑一個空閒的
		if (pickedSlot1 < 0) {
			start = (nextRandom() & 0xffff) % 10;
			// Steps 1 to 10 visit each of the candidates 1 to 10 once. If none is free, -1 is
			// stored, which reads as free again.
			for (step = 1; step < 11; step++) {
				candidate = 1 + (start + step) % 10;
				if (isSlotFree(candidate, teamIdx) && getTeamTable(teamIdx)[candidate][30] == 0) {
					pickedSlot1 = candidate;
					break;
				}
			}
		}
		chosenSlots[teamIdx][slot] = (byte) pickedSlot1;
		return pickedSlot1;
	}
   public static byte[][] getTeamTable(int team) 
   {
	// Team 0 gets playerStats when difficulty is 1 or the home selection matches ballY and
	// currentTeam. Team 1 gets it only on the matching away selection. Every other case gets
	// awayTable.
	if((team==0&&(difficulty==1||(ballY==dayNight&&currentTeam==homeTeam)))||(team==1&&(ballY==awayPlayer&&currentTeam==awayTeam))) 
			return playerStats;
		else
			return awayTable;
   	
   }
   static Player     currentPlayer()      { return player;         }
   /**
    * Clears the player and always returns null.
    */
   static Player     getWhistlePlayer()   { return player=null;    }
   /**
    * Always returns true.
    */
   static boolean    markWhistleReady()   { return playerIdle=true;  }
   /**
    * Always returns false.
    */
   static boolean    markWhistleMuted()   { return soundActive=false;  } 
}
