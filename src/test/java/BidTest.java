import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BidTest
{
    /**
     * A bid above the player's price: its message names him, and no club or fee that the bid's
     * record does not carry; a week later it is accepted, he joins, the fee is paid.
     */
    @Test
    public void acceptedBidBringsThePlayer() throws Exception
    {
        Phone.newCareer();
        Transfers.search();
        short id = Game.candidates[0];
        int seller = Game.findPlayerLocation(id);
        int fee = Transfers.bid();
        // hub, Inbox: the newest message, the bid's
        Phone.hub(1, 6);
        Phone.go(Phone.SELECT, 7);
        // values[12] holds the message's text id, 22 for the bid, and values[13] the line passed
        // with it to Phone.text.
        assertEquals(22, GameMenu.values[12]);
        String message = Phone.text(GameMenu.values[12], GameMenu.values[13]);
        // Club records start at byte 18 of the league's data and take 61 bytes each.
        int club = 18 + 61 * Game.userClub;
        byte[] own = Game.teamData[Game.userLeague];
        assertTrue(message, message.indexOf(Phone.name(Game.decodePlayer(id, new byte[31]), 0)) >= 0);
        assertFalse(message, message.indexOf(Phone.name(own, club)) >= 0);
        // No digit at all in the message, so it states no fee.
        assertFalse(message, message.matches(".*[0-9].*"));
        Phone.go(Phone.BACK, 6);
        Phone.go(Phone.BACK, 5);
        // Dates pack the day above bit 10, so adding 8 << 10 puts the day field 8 on, past the
        // week the bid waits.
        Phone.playUntil((short) (Game.currentDate + (8 << 10)));
        // After the transfer, byte 10 of the record reads 18. The player's id is in the 18th
        // two-byte slot, at 13 + 34.
        assertEquals(18, own[club + 10]);
        assertEquals(id, (short) ((own[club + 13 + 34] & 0xff) << 8 | own[club + 13 + 35] & 0xff));
        // A location packs the league in the low byte and the club slot in the one above.
        assertEquals(Game.userLeague | Game.userClub << 8, Game.findPlayerLocation(id));
        assertTrue(Game.findPlayerLocation(id) != seller);
        // bid returns the fee in millions, and the expense is counted in single units.
        assertEquals(fee * 1000000, Game.transferExpense);
    }

    /** Two bids settled on one day: the money left covers either fee, so only one player joins. */
    @Test
    public void secondBidOfTheDayIsWeighedAgainstWhatIsLeft() throws Exception
    {
        Phone.newCareer();
        Transfers.search();
        short first = Game.candidates[0];
        int fee = Transfers.bid();
        Transfers.search();
        short second = Game.candidates[0];
        fee += Transfers.bid();
        // Balance is set one million below the two fees together, and openingFunds drops by the
        // same amount, so balance - openingFunds stays as it was.
        Game.openingFunds -= Game.balance - (fee - 1) * 1000000;
        Game.balance = (fee - 1) * 1000000;
        Phone.playUntil((short) (Game.currentDate + (8 << 10)));
        int own = Game.userLeague | Game.userClub << 8;
        // The ^ of the two comparisons demands that exactly one of the two players joins.
        assertTrue(Game.findPlayerLocation(first) == own ^ Game.findPlayerLocation(second) == own);
    }

    /** With no free player left to take his place, his place at the seller is left empty: he is at one club. */
    @Test
    public void soldPlayerLeavesAnEmptyPlace() throws Exception
    {
        Phone.newCareer();
        Transfers.search();
        short id = Game.candidates[0];
        int seller = Game.findPlayerLocation(id);
        short[][] pool = (short[][]) Phone.get(Game.class, "freePlayers");
        for (int i = 0; i < pool.length; i++)
        {
            // Setting every entry's first field to -1 leaves no free player to fill the seller's
            // slot.
            pool[i][0] = -1;
        }
        Transfers.bid();
        Phone.playUntil((short) (Game.currentDate + (8 << 10)));
        byte[] club = Game.teamData[seller & 0xff];
        // These are the seller's 20 two-byte player slots, bytes 13 to 52 of its record.
        for (int at = 18 + 61 * (seller >> 8) + 13; at < 18 + 61 * (seller >> 8) + 53; at += 2)
        {
            // Ids are compared as unsigned 16-bit values, the way the slot bytes are read.
            assertTrue(((club[at] & 0xff) << 8 | club[at + 1] & 0xff) != (id & 0xffff));
        }
        assertEquals(Game.userLeague | Game.userClub << 8, Game.findPlayerLocation(id));
    }
}
