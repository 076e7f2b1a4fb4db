import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SeasonEndTest
{
    /**
     * The last club of the first division finishes last: the season ends, it goes down, the
     * second division's best three go up, and the next season is set up; the history shows the
     * season and the place.
     */
    @Test
    public void lastThreeGoDownAndTheFirstThreeGoUp() throws Exception
    {
        // The user's club is club 15 of the first division.
        Phone.newCareer(0, 15);
        String own = name(0, 15);
        String promoted = name(1, 0);
        // Identity order: club 15 finishes 16th, last, and club 0 of the second division finishes
        // first.
        Phone.table(0, new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15});
        Phone.table(1, new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15});
        // Jumps near the season's end, then plays past it into the next season.
        Game.currentDate = Phone.date(19, 6, 2008);
        Phone.playUntil(Phone.date(21, 7, 2008));
        assertEquals(1, Game.seasonIndex);
        // the user's club went down with it, and is told so
        assertEquals(1, Game.userLeague);
        assertEquals(own, name(Game.userLeague, Game.userClub));
        boolean told = false;
        for (int i = 0; i < 20; i++)
        {
            told |= Game.inbox[i][0] == 1 && Game.inbox[i][5] == 17;
        }
        assertTrue(told);
        // the second division's winner plays in the first now
        boolean up = false;
        for (int club = 0; club < 16; club++)
        {
            up |= name(0, club).equals(promoted);
        }
        assertTrue(up);
        // the new season starts on 21 July 2008, its first friendly four days later
        assertEquals(Phone.date(21, 7, 2008), Game.currentDate);
        assertEquals(Phone.date(25, 7, 2008), Game.friendlies[0][2]);
        // the offers (node 8) and the board's look at the form (9) go on, once each
        int[] chains = new int[32];
        short[][] queue = (short[][]) Phone.get(Game.class, "calendarNodes");
        for (int i = 0; i < queue.length; i++)
        {
            if (queue[i] != null)
            {
                chains[queue[i][0]]++;
            }
        }
        assertEquals(1, chains[8]);
        assertEquals(1, chains[9]);
        // hub, Club, History: the first season, finished last
        Phone.hub(8, 47);
        Phone.choose(1);
        Phone.go(Phone.SELECT, 17);
        int seasons = 1;
        // Searches for the row whose first column reads "1" and whose next row reads "1st". The
        // season and the place are then read in columns values[3] and values[4].
        while (!("1".equals(Phone.text(seasons, 0)) && "1st".equals(Phone.text(seasons + 1, 0))))
        {
            seasons++;
        }
        assertEquals("1", Phone.text(seasons, GameMenu.values[3]));
        // 16th is last of the 16 clubs.
        assertEquals("16th", Phone.text(seasons + 1, GameMenu.values[4]));
    }

    static String name(int league, int club)
    {
        // The name is the club record's first 8 bytes, trimmed of padding.
        return new String(Game.teamData[league], 18 + club * 61, 8).trim();
    }
}
