/*
 * Checks the first-division table page after the first league round, reading each row from the
 * values the menu shows on page 23.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LeagueTableTest
{
    /** After the first round the table page lists the clubs by points, then goal difference. */
    @Test
    public void tableIsInOrderAfterARound() throws Exception
    {
        Phone.newCareer();
        // skipTo plays to 24 July and then jumps the date, so the next call plays only the 11
        // August round.
        Phone.skipTo(Phone.date(10, 8, 2007));
        Phone.playUntil(Phone.date(11, 8, 2007));
        // hub, League, Table
        Phone.hub(4, 51);
        Phone.choose(1);
        Phone.go(Phone.SELECT, 23);
        int lastPoints = 99;
        int lastDifference = 99;
        for (int row = 0; row < 8; row++)
        {
            // Each row has seven values from index 102: position, played, won, drawn, lost,
            // difference, points; row 2 starts at 116.
            int at = 102 + 7 * row;
            int played = GameMenu.values[at + 1], won = GameMenu.values[at + 2], drawn = GameMenu.values[at + 3];
            int lost = GameMenu.values[at + 4], difference = GameMenu.values[at + 5], points = GameMenu.values[at + 6];
            assertEquals(row + 1, GameMenu.values[at]);
            assertEquals(1, played);
            assertEquals(played, won + drawn + lost);
            assertEquals(3 * won + drawn, points);
            // The starting 99 lets row 0 pass; on equal points the goal difference may not rise.
            assertTrue(points < lastPoints || points == lastPoints && difference <= lastDifference);
            lastPoints = points;
            lastDifference = difference;
        }
    }
}
