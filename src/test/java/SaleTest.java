import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        short id = SquadTest.id(club + 13 + 10);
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

    /**
     * A player put on the list from his card, with 18 in the squad after a bid: a club's offer
     * for him comes in, and sold, he plays for that club; the fee is in the sales and the balance.
     */
    @Test
    public void listedPlayerIsSold() throws Exception
    {
        Phone.newCareer();
        int club = 18 + 61 * Game.ballY;
        byte[] own = Game.teamData[Game.currentTeam];
        short id = SquadTest.id(club + 13 + 24);
        // hub, Squad: row 12's card, Options, On the list, Close; back to the hub
        Phone.hub(2, 31);
        Phone.row(12);
        Phone.go(Phone.LEFT, 11);
        Phone.go(Phone.SELECT, 13);
        Phone.choose(4);
        Phone.press(Phone.SELECT);
        Phone.choose(5);
        Phone.go(Phone.SELECT, 11);
        Phone.go(Phone.BACK, 31);
        Phone.go(Phone.BACK, 5);
        Transfers.search();
        Transfers.bid();
        // the days run until the calendar's offer for him is in the inbox
        int row = -1;
        for (int day = 1; row < 0 && day <= 31; day++)
        {
            Phone.playUntil(Phone.date(day, 8, 2007));
            for (int r = 0; r < 20; r++)
            {
                short[] message = Game.pairScores[(Game.ballX + 19 - r) % 20];
                if (row < 0 && message[5] == 155 && message[8] == id && own[club + 10] == 18)
                {
                    row = r;
                }
            }
        }
        assertTrue("no offer for the listed player", row >= 0);
        short[] offer = Game.pairScores[(Game.ballX + 19 - row) % 20];
        int fee = (offer[10] >> 8 & 0xff) * 1000000;
        // hub, Inbox: read the offer, view the player, sell
        Phone.hub(1, 6);
        Phone.row(row);
        Phone.go(Phone.SELECT, 7);
        Phone.go(Phone.SELECT, 11);
        int balance = Game.balance;
        Phone.go(Phone.SELECT, 5);
        assertEquals(17, own[club + 10]);
        assertEquals(offer[9] >> 8 | (offer[9] & 0xff) << 8, Game.findPageOf(id));
        assertEquals(fee, Game.fourthIncome);
        assertEquals(balance + fee, Game.balance);
    }
}
