import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MatchTest
{
    /** The first league match, kick-off to full time: its score is in the table. */
    @Test
    public void scoreReachesTheTable() throws Exception
    {
        Phone.newCareer();
        Phone.skipTo(Phone.date(10, 8, 2007));
        Phone.toKickOff();
        // currentEvent[5] is 1 for a league match.
        assertEquals(1, Game.currentEvent[5]);
        Phone.playUntil(Phone.date(11, 8, 2007));
        short[] last = Game.recentResults[(Game.formIndex + 4) % 5];
        int scored = last[0], conceded = last[1];
        short[] row = null;
        // The user's row is found by the club slot at index 0 among the first division's 16 rows.
        for (int i = 0; i < 16; i++)
        {
            if (Game.standings[0][i][0] == Game.userClub)
            {
                row = Game.standings[0][i];
            }
        }
        assertEquals(1, row[1]);
        assertEquals(scored > conceded ? 1 : 0, row[2]);
        assertEquals(scored == conceded ? 1 : 0, row[3]);
        assertEquals(scored < conceded ? 1 : 0, row[4]);
        assertEquals(scored - conceded, row[5]);
    }

    /** In the first friendly, the fitness page's first rows show their own players' fitness. */
    @Test
    public void fitnessPageShowsEachRowsFitness() throws Exception
    {
        Phone.newCareer();
        Phone.toKickOff();
        // Adding 1 << 10 to this date below moves the day field on by one.
        short day = Game.currentDate;
        Phone.go(Phone.RIGHT, 33);
        Phone.go(Phone.RIGHT, 34);
        for (int row = 0; row < 3; row++)
        {
            // Fitness rows start at values[200] and show lineup fitness divided by 10, so 87 shows
            // as 8.
            assertEquals(Game.lineup[row][3] / 10, GameMenu.values[row + 200]);
        }
        Phone.go(Phone.BACK, 33);
        Phone.go(Phone.BACK, 26);
        // the next day: the match is over and the game back on the hub
        Phone.playUntil((short) (day + (1 << 10)));
    }
}
