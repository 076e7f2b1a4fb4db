import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SaveTest
{
    /**
     * A career saved after a transfer and a played round comes back the same: date, club, names,
     * money, squad, tables, calendar and inbox.
     */
    @Test
    public void savedCareerComesBack() throws Exception
    {
        Phone.newCareer();
        Transfers.search();
        Transfers.bid();
        // Moves the date by 8 << 10 = 8192 in its packed form.
        Phone.playUntil((short) (Game.currentDate + (8 << 10)));
        Game.currentDate = Phone.date(10, 8, 2007);
        Phone.playUntil(Phone.date(11, 8, 2007));
        // hub, Club, Save game
        Phone.hub(8, 47);
        Phone.go(Phone.SELECT, 5);
        List saved = state();
        // the main menu, where the day is forgotten; Career, Continue
        Phone.hub(8, 47);
        Phone.choose(4);
        Phone.go(Phone.SELECT, 0);
        // The date and a surname letter are spoiled before Continue, so equal values can only come
        // from the save.
        Game.currentDate = 0;
        GameMenu.surname[0] = 'X';
        Phone.go(Phone.SELECT, 4);
        Phone.go(Phone.SELECT, 5);
        List loaded = state();
        for (int i = 0; i < saved.size(); i++)
        {
            // The part index tells which piece of the career came back different.
            assertEquals("part " + i, saved.get(i), loaded.get(i));
        }
    }

    /**
     * A career saved after a season's end, the club gone down a division: it comes back in the
     * second division, and every club with its own players.
     */
    @Test
    public void careerSavedAfterTheSeasonComesBack() throws Exception
    {
        Phone.newCareer(0, 15);
        // The identity order puts the user's club 15 last in the first division, and club 0 first
        // in the second.
        int[] order = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
        Phone.table(0, order);
        Phone.table(1, order);
        Game.currentDate = Phone.date(19, 6, 2008);
        Phone.playUntil(Phone.date(21, 7, 2008));
        assertEquals(1, Game.userLeague);
        // hub, Club, Save game
        Phone.hub(8, 47);
        Phone.choose(0);
        Phone.go(Phone.SELECT, 5);
        List saved = state();
        // Clubs change divisions at the season's end, so every club's name and squad are compared
        // as well.
        saved.add(clubs());
        // the main menu; Career, Continue
        Phone.hub(8, 47);
        Phone.choose(4);
        Phone.go(Phone.SELECT, 0);
        Phone.go(Phone.SELECT, 4);
        Phone.go(Phone.SELECT, 5);
        List loaded = state();
        loaded.add(clubs());
        for (int i = 0; i < saved.size(); i++)
        {
            assertEquals("part " + i, saved.get(i), loaded.get(i));
        }
    }

    /** Each club of the two divisions: its name and its players. */
    static String clubs()
    {
        StringBuffer s = new StringBuffer();
        for (int league = 0; league < 2; league++)
        {
            for (int club = 0; club < 16; club++)
            {
                int at = 18 + 61 * club;
                // The 8-byte name, then the 40 bytes of 20 two-byte squad ids.
                s.append(Phone.name(Game.teamData[league], at)).append(Arrays.toString(Arrays.copyOfRange(Game.teamData[league], at + 13, at + 53)));
            }
        }
        return s.toString();
    }

    /** What a career is made of, as comparable strings. */
    static List state() throws Exception
    {
        List s = new ArrayList();
        s.add(Game.currentDate + " " + Game.userLeague + " " + Game.userClub + " " + Game.seasonIndex);
        // Fixed lengths of 8, 8 and 11 characters.
        s.add(new String(GameMenu.firstName, 0, 8) + new String(GameMenu.surname, 0, 8) + new String(GameMenu.nickname, 0, 11));
        s.add(Game.openingFunds + " " + Game.gateIncome + " " + Game.sponsorIncome + " " + Game.salesIncome + " "
                + Game.wageExpense + " " + Game.transferExpense);
        s.add(Arrays.toString(Arrays.copyOfRange(Game.teamData[Game.userLeague], 18 + 61 * Game.userClub, 18 + 61 * Game.userClub + 61)));
        s.add(Arrays.deepToString(Game.standings));
        s.add(Arrays.deepToString(Game.inbox));
        // Only the first 16 cup matches are compared.
        s.add(Arrays.deepToString(Arrays.copyOf(Game.cupMatches, 16)));
        // the free pool: its players and where they came from
        List pool = new ArrayList();
        short[][] free = (short[][]) Phone.get(Game.class, "freePlayers");
        for (int i = 0; i < free.length; i++)
        {
            // -1 in the first field marks an empty pool slot.
            if (free[i][0] != -1)
            {
                pool.add(free[i][0] + "/" + free[i][1]);
            }
        }
        s.add(pool.toString());
        List nodes = new ArrayList();
        short[][] queue = (short[][]) Phone.get(Game.class, "calendarNodes");
        for (int i = 0; i < queue.length; i++)
        {
            if (queue[i] != null)
            {
                nodes.add(Arrays.toString(queue[i]));
            }
        }
        // Sorted so that the comparison does not depend on which queue slot a node occupies.
        java.util.Collections.sort(nodes);
        s.add(nodes.toString());
        return s;
    }
}
