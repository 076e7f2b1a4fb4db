import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CalendarTest
{
    /** Days run from the career's start through the first league round, 11 August 2007. */
    @Test
    public void daysRunThroughTheFirstRound() throws Exception
    {
        Phone.newCareer();
        Phone.playUntil(Phone.date(11, 8, 2007));
        assertEquals(Phone.date(11, 8, 2007), Game.cursor);
        // the coach's report of a match is in the inbox
        boolean report = false;
        for (int i = 0; i < 20; i++)
        {
            report |= Game.pairScores[i][0] == 1 && Game.pairScores[i][5] == 110;
        }
        assertTrue(report);
        // every match of the round has a result, in both divisions, and the table counts them
        for (int league = 0; league < 2; league++)
        {
            int played = 0;
            for (int i = 0; i < Game.roundMatchCount[league]; i++)
            {
                assertTrue(Game.roundMatches[league][i][3] >= 0 && Game.roundMatches[league][i][4] >= 0);
            }
            for (int row = 0; row < Game.teamData[league][16]; row++)
            {
                played += Game.fixtureLinks[league][row][1];
            }
            assertEquals(Game.teamData[league][16], played);
        }
    }
}
