import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CupTest
{
    /** The draw puts all 32 clubs in the cup; after the first round's day the 16 winners are drawn. */
    @Test
    public void winnersOfTheFirstRoundAreDrawnForTheNext() throws Exception
    {
        Phone.newCareer();
        java.util.Set clubs = new java.util.HashSet();
        for (int i = 0; i < 16; i++)
        {
            short[] tie = Game.leagueTable[i];
            clubs.add(tie[6] + ":" + tie[0]);
            clubs.add(tie[7] + ":" + tie[1]);
        }
        assertEquals(32, clubs.size());
        short day = ((short[]) Phone.get(Game.class, "cupRoundDates"))[0];
        Game.cursor = Phone.date(28, 9, 2007);
        Phone.playUntil(day);
        assertEquals(1, Game.focusedLine);
        java.util.Set winners = new java.util.HashSet();
        for (int i = 0; i < 16; i++)
        {
            short[] tie = Game.leagueTable[i];
            assertTrue(tie[3] != tie[4]);
            winners.add(tie[3] > tie[4] ? tie[6] + ":" + tie[0] : tie[7] + ":" + tie[1]);
        }
        java.util.Set drawn = new java.util.HashSet();
        for (int i = 16; i < 24; i++)
        {
            short[] tie = Game.leagueTable[i];
            drawn.add(tie[6] + ":" + tie[0]);
            drawn.add(tie[7] + ":" + tie[1]);
        }
        assertEquals(winners, drawn);
    }
}
