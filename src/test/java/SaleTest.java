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
        // Each club's record is 61 bytes from offset 18 in its league's array: club 3 starts at
        // 201. The squad count is at +10, and two-byte ids start at +13.
        int club = 18 + 61 * Game.userClub;
        byte[] own = Game.teamData[Game.userLeague];
        // Offset +13 +10 is the id of squad row 5.
        short id = SquadTest.id(club + 13 + 10);
        // an offer of 9 millions from the second division's first club
        sell(id, 1 << 8 | 0);
        assertEquals(17, own[club + 10]);
        // findPlayerLocation has the opposite layout, league in the low byte and club in the high,
        // so a player still at home gives userLeague | userClub << 8.
        assertEquals(Game.userLeague | Game.userClub << 8, Game.findPlayerLocation(id));
        assertEquals(0, Game.salesIncome);
    }

    /**
     * A starter sold to a club with no player of his position: he takes the club's first empty
     * place, the substitute who takes his own stays only in the squad, and every player keeps his
     * own fitness.
     */
    @Test
    public void starterSoldToAClubWithoutHisPosition() throws Exception
    {
        Phone.newCareer();
        int club = 18 + 61 * Game.userClub;
        byte[] own = Game.teamData[Game.userLeague];
        // a player joins from the second division, as a bid brings him: 18 in the squad
        Method join = Game.class.getDeclaredMethod("signPlayer", short.class);
        join.setAccessible(true);
        // The id in row 16 (+32) of the second division's first club, read big-endian.
        join.invoke(null, new Short((short) ((Game.teamData[1][18 + 13 + 32] & 0xff) << 8 | Game.teamData[1][18 + 13 + 33] & 0xff)));
        // a starter, and a club without a player of his position
        short id = -1;
        int buyer = -1;
        // Only rows 1 to 10 are tried. The search stops at the first starter for whom a buyer
        // exists.
        for (int row = 1; row < 11 && buyer < 0; row++)
        {
            id = SquadTest.id(club + 13 + 2 * row);
            byte position = Game.decodePlayer(id, new byte[31])[23];
            for (int t = 0; t < 2 && buyer < 0; t++)
            {
                for (int c = 0; c < 16 && buyer < 0; c++)
                {
                    // The user's own club counts as having the position, so it is never chosen as
                    // buyer.
                    boolean has = t == Game.userLeague && c == Game.userClub;
                    for (int k = 0; k < 20 && !has; k++)
                    {
                        int at = 18 + 61 * c + 13 + 2 * k;
                        short other = (short) ((Game.teamData[t][at] & 0xff) << 8 | Game.teamData[t][at + 1] & 0xff);
                        // -1 marks an empty squad place and matches no position.
                        has = other != -1 && Game.decodePlayer(other, new byte[31])[23] == position;
                    }
                    // The same layout as findPlayerLocation: league low, club high.
                    buyer = has ? -1 : t | c << 8;
                }
            }
        }
        assertTrue(buyer >= 0);
        // Kept before the sale, because afterwards this place holds the substitute.
        int place = indexOf(own, club, id);
        java.util.Map fitness = new java.util.HashMap();
        for (int row = 0; row < own[club + 10]; row++)
        {
            // playerStats rows follow squad rows. A distinct fitness of 40 + row per player shows
            // whether stats stay with the player or the row.
            Game.playerStats[row][27] = (byte) (40 + row);
            fitness.put(new Short(SquadTest.id(club + 13 + 2 * row)), new Byte((byte) (40 + row)));
        }
        // Swaps bytes into the offer's layout: league 1, club 5 is 1 | 5 << 8 = 1281 here and is
        // passed as 1 << 8 | 5 = 261.
        sell(id, (buyer & 0xff) << 8 | buyer >> 8);
        assertEquals(buyer, Game.findPlayerLocation(id));
        short substitute = SquadTest.id(club + 13 + 2 * place);
        int clubs = 0;
        for (int t = 0; t < 2; t++)
        {
            for (int c = 0; c < 16; c++)
            {
                clubs += indexOf(Game.teamData[t], 18 + 61 * c, substitute) >= 0 ? 1 : 0;
            }
        }
        // The substitute must be in exactly one club, his own, and not copied into the buyer's
        // squad.
        assertEquals(1, clubs);
        for (int row = 0; row < own[club + 10]; row++)
        {
            // Each id must keep the fitness it was given, wherever its row moved.
            assertEquals(fitness.get(new Short(SquadTest.id(club + 13 + 2 * row))), new Byte(Game.playerStats[row][27]));
        }
    }

    /**
     * An offer of 9 millions for a player from a club (league in the high byte, club in the low),
     * as the calendar makes it; then hub, Inbox: read the offer, view the player, sell.
     */
    static void sell(short id, int buyer) throws Exception
    {
        Method offer = Game.class.getDeclaredMethod("queueMessage", int.class, int.class, int.class, int.class,
                short.class, short.class, short.class, short.class, short.class);
        offer.setAccessible(true);
        // Kind 155 is the one listedPlayerIsSold looks for in message[5]. The fee's high byte is
        // millions: 9 << 8 | 11 = 2315, read back as 9.
        offer.invoke(null, 2, 0, 155, 0, Game.currentDate, (short) 2, id, (short) buyer, (short) (9 << 8 | 11));
        // Polls every 20 ms until gamePhase is 3, with no time limit.
        while (Game.gamePhase != 3)
        {
            Thread.sleep(20);
        }
        Phone.hub(1, 6);
        Phone.go(Phone.SELECT, 7);
        Phone.go(Phone.SELECT, 11);
        Phone.go(Phone.SELECT, 5);
    }

    /** The squad place of a player in a club's record, or -1. */
    static int indexOf(byte[] league, int club, short id)
    {
        // 20 squad places, each a big-endian id at +13 + 2k.
        for (int k = 0; k < 20; k++)
        {
            if ((short) ((league[club + 13 + 2 * k] & 0xff) << 8 | league[club + 14 + 2 * k] & 0xff) == id)
            {
                return k;
            }
        }
        return -1;
    }

    /**
     * A player put on the list from his card, with 18 in the squad after a bid: a club's offer
     * for him comes in, and sold, he plays for that club; the fee is in the sales and the balance.
     */
    @Test
    public void listedPlayerIsSold() throws Exception
    {
        Phone.newCareer();
        int club = 18 + 61 * Game.userClub;
        byte[] own = Game.teamData[Game.userLeague];
        // Offset +24 is the id of squad row 12, the row put on the list below.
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
        // At most the 31 days of August 2007, one day at a time.
        for (int day = 1; row < 0 && day <= 31; day++)
        {
            Phone.playUntil(Phone.date(day, 8, 2007));
            for (int r = 0; r < 20; r++)
            {
                // The inbox is a ring of 20. r counts back from the slot before inboxHead: with
                // inboxHead 3, r 0 is slot 2 and r 3 is slot 19. Adding 19 keeps the index from
                // going negative.
                short[] message = Game.inbox[(Game.inboxHead + 19 - r) % 20];
                // The squad must also be at 18, so that selling leaves 17 rather than being
                // refused as at 17.
                if (row < 0 && message[5] == 155 && message[8] == id && own[club + 10] == 18)
                {
                    row = r;
                }
            }
        }
        assertTrue("no offer for the listed player", row >= 0);
        short[] offer = Game.inbox[(Game.inboxHead + 19 - row) % 20];
        // The fee's high byte in millions: 9 << 8 | 11 gives 9000000.
        int fee = (offer[10] >> 8 & 0xff) * 1000000;
        // hub, Inbox: read the offer, view the player, sell
        Phone.hub(1, 6);
        Phone.row(row);
        Phone.go(Phone.SELECT, 7);
        Phone.go(Phone.SELECT, 11);
        // Read just before the select that completes the sale.
        int balance = Game.balance;
        Phone.go(Phone.SELECT, 5);
        assertEquals(17, own[club + 10]);
        // offer[9] holds league high and club low, so it is byte-swapped into findPlayerLocation's
        // order.
        assertEquals(offer[9] >> 8 | (offer[9] & 0xff) << 8, Game.findPlayerLocation(id));
        assertEquals(fee, Game.salesIncome);
        assertEquals(balance + fee, Game.balance);
    }
}
