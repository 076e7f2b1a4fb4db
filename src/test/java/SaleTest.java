import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

public class SaleTest
{
    /** With 17 players a club may not sell: accepting an offer leaves the squad as it was. */
    @Test
    public void saleAtSeventeenIsRefused() throws Exception
    {
        Phone.newCareer();
        int club = 18 + 61 * Game.ballY;
        byte[] own = Game.teamData[Game.currentTeam];
        short id = (short) ((own[club + 13 + 10] & 0xff) << 8 | own[club + 13 + 11] & 0xff);
        // an offer of 9 millions from the second division's first club, as the calendar makes it
        Method offer = Game.class.getDeclaredMethod("queueTimedEvent", int.class, int.class, int.class, int.class,
                short.class, short.class, short.class, short.class, short.class);
        offer.setAccessible(true);
        offer.invoke(null, 2, 0, 155, 0, Game.cursor, (short) 2, id, (short) (1 << 8 | 0), (short) (9 << 8 | 11));
        while (Game.inputMode != 3)
        {
            Thread.sleep(20);
        }
        // hub, Inbox: read the offer, view the player, sell
        Phone.hub(1, 6);
        Phone.go(Phone.SELECT, 7);
        Phone.go(Phone.SELECT, 11);
        Phone.go(Phone.SELECT, 5);
        assertEquals(17, own[club + 10]);
        assertEquals(Game.currentTeam | Game.ballY << 8, Game.findPageOf(id));
        assertEquals(0, Game.fourthIncome);
    }
}
