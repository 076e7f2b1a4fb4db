import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CupTest
{
    /**
     * The draw puts all 32 clubs in the cup; after the first round's day the 16 winners are drawn.
     * The user's tie, away at the other league's club of his own slot, is an away game in his form.
     */
    @Test
    public void winnersOfTheFirstRoundAreDrawnForTheNext() throws Exception
    {
        Phone.newCareer();
        java.util.Set clubs = new java.util.HashSet();
        short[][] ties = new short[2][];
        int[] sides = new int[2];
        for (int i = 0; i < 32; i++)
        {
            short[] tie = Game.leagueTable[i / 2];
            clubs.add(tie[6 + i % 2] + ":" + tie[i % 2]);
            if (tie[i % 2] == Game.ballY)
            {
                ties[tie[6 + i % 2]] = tie;
                sides[tie[6 + i % 2]] = i % 2;
            }
        }
        assertEquals(32, clubs.size());
        // the draw as it may fall: the clubs the two meet meet each other, the user goes away to
        // the second division's club of his slot
        short[] own = ties[0], other = ties[1];
        if (own != other)
        {
            short[] met = {own[1 - sides[0]], own[7 - sides[0]], other[1 - sides[1]], other[7 - sides[1]]};
            other[0] = met[0];
            other[6] = met[1];
            other[1] = met[2];
            other[7] = met[3];
            other[5] = Game.teamData[other[6]][18 + other[0] * 61 + 9];
        }
        own[0] = own[1] = (short) Game.ballY;
        own[6] = 1;
        own[7] = 0;
        own[5] = Game.teamData[1][18 + Game.ballY * 61 + 9];
        short[][] queue = (short[][]) Phone.get(Game.class, "cachedNodes");
        for (int i = 0; i < queue.length; i++)
        {
            if (queue[i] != null && queue[i][0] == 2 && queue[i][5] == 2)
            {
                queue[i][3] = queue[i][4] = (short) Game.ballY;
                queue[i][6] = 1;
                queue[i][7] = 0;
            }
        }
        short day = ((short[]) Phone.get(Game.class, "cupRoundDates"))[0];
        Game.cursor = Phone.date(28, 9, 2007);
        Phone.playUntil(day);
        assertEquals(1, Game.focusedLine);
        short[] form = Game.cupData[(Game.formIndex + 4) % 5];
        assertEquals(1, form[3]);
        assertEquals(own[4], form[0]);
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
