/*
 * Runs the transfer search on a new career and checks each candidate against the filter and the
 * order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SearchTest
{
    /** Forwards of the second division's clubs worth at most 10 millions, dearest first. */
    @Test
    public void searchFindsOnlyWhatTheFilterAsks() throws Exception
    {
        Phone.newCareer();
        Transfers.search();
        assertEquals(24, Phone.page());
        assertTrue(Game.candidateCount > 0);
        byte[] groups = (byte[]) Phone.get(Game.class, "positionGroups");
        // Starts above the cap of 10, so the first fee passes; each later fee must not exceed the
        // one before.
        int last = 99;
        for (int i = 0; i < Game.candidateCount; i++)
        {
            short id = Game.candidates[i];
            byte[] player = Game.decodePlayer(id, new byte[31]);
            assertEquals(3, groups[player[23]]);
            assertTrue(player[26] <= 10 && player[26] <= last);
            last = player[26];
            // The location's low byte is the league, so 1 means the second division.
            assertEquals(1, Game.findPlayerLocation(id) & 0xff);
        }
    }
}
