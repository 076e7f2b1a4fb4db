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
        assertEquals(Phone.date(11, 8, 2007), Game.currentDate);
        // the coach's report of a match is in the inbox
        boolean report = false;
        // Any of the 20 inbox entries may hold the report.
        for (int i = 0; i < 20; i++)
        {
            report |= Game.inbox[i][0] == 1 && Game.inbox[i][5] == 110;
        }
        assertTrue(report);
        // every match of the round has a result, in both divisions, and the table counts them
        for (int league = 0; league < 2; league++)
        {
            int played = 0;
            for (int i = 0; i < Game.roundMatchCount[league]; i++)
            {
                // A negative score at 3 or 4 would mean the match has no result.
                assertTrue(Game.roundMatches[league][i][3] >= 0 && Game.roundMatches[league][i][4] >= 0);
            }
            // Byte 16 of the league's data is the row count. Each club played once, so the played
            // column sums to it.
            for (int row = 0; row < Game.teamData[league][16]; row++)
            {
                played += Game.standings[league][row][1];
            }
            assertEquals(Game.teamData[league][16], played);
        }
    }

    /**
     * A new career's offers start today or on a day to come, whatever day is drawn: a day already
     * gone never comes again, and with it no offer would come all season.
     */
    @Test
    public void offersStartOnADayToCome() throws Exception
    {
        Phone.newCareer();
        // The worker is stopped and given 200 ms to end, so setupSeason runs here with no other
        // thread changing the same fields.
        Game.stopThread();
        Thread.sleep(200);
        java.lang.reflect.Method setup = Game.class.getDeclaredMethod("setupSeason", short.class, boolean.class);
        setup.setAccessible(true);
        short[][] queue = (short[][]) Phone.get(Game.class, "calendarNodes");
        for (int seed = 0; seed < 64; seed++)
        {
            // Cleared before each seed, so only that seed's nodes are checked.
            java.util.Arrays.fill(queue, null);
            Phone.set(Game.class, "randomSeed", new Long(seed));
            setup.invoke(null, new Short(Phone.date(21, 7, 2007)), Boolean.TRUE);
            for (int i = 0; i < queue.length; i++)
            {
                // For every one of the 64 seeds, no node of kind 8 may give 0 from compareDates
                // against today.
                assertTrue(queue[i] == null || queue[i][0] != 8 || Game.compareDates(queue[i][1], Game.currentDate) != 0);
            }
        }
        // As in ExtraTimeTest.score, called after stopThread so the game goes on for the tests
        // that follow.
        Phone.canvas().getClass().getMethod("showNotify").invoke(Phone.canvas());
    }
}
