import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BidTest
{
    /** A bid above the player's price is accepted a week later: he joins, the fee is paid. */
    @Test
    public void acceptedBidBringsThePlayer() throws Exception
    {
        Phone.newCareer();
        Transfers.search();
        short id = Game.candidates[0];
        int seller = Game.findPageOf(id);
        Phone.go(Phone.SELECT, 10);
        Phone.go(Phone.SELECT, 9);
        int fee = Game.byteBuffer[26] + 4;
        while (GameMenu.values[7] < fee - 1)
        {
            Phone.press(Phone.RIGHT);
        }
        Phone.go(Phone.SELECT, 45);
        Phone.go(Phone.SELECT, 5);
        Phone.playUntil((short) (Game.cursor + (8 << 10)));
        int club = 18 + 61 * Game.ballY;
        byte[] own = Game.teamData[Game.currentTeam];
        assertEquals(18, own[club + 10]);
        assertEquals(id, (short) ((own[club + 13 + 34] & 0xff) << 8 | own[club + 13 + 35] & 0xff));
        assertEquals(Game.currentTeam | Game.ballY << 8, Game.findPageOf(id));
        assertTrue(Game.findPageOf(id) != seller);
        assertEquals(fee * 1000000, Game.secondExpense);
    }
}
