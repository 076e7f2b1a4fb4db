import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SubstitutionTest
{
    /**
     * In a league match three substitutes may come on; a fourth change is refused. A substitute
     * moved up the bench comes on with his own rating.
     */
    @Test
    public void fourthSubstitutionIsRefused() throws Exception
    {
        Phone.newCareer();
        Phone.skipTo(Phone.date(10, 8, 2007));
        Phone.toKickOff();
        assertEquals(3, Game.substitutionLimit);
        // bench rows 11 and 15 swapped: the first change brings on the player from row 15
        substitute(11, 15);
        for (int r = 5; r < 8; r++)
        {
            // With r = 5, 6, 7 this pairs lineup rows 5 to 7 with bench rows 11 to 13. Row 11 now
            // holds the player from row 15.
            substitute(r, 6 + r);
            Phone.waitFor(39);
            Phone.go(Phone.SELECT, 33);
        }
        assertEquals(3, Game.substitutionCount);
        // the lineup rows swapped: the substitute plays, rated and fit
        assertEquals(600, Game.lineup[7][1]);
        byte formation = Game.teamData[Game.userLeague][18 + 61 * Game.userClub + 11];
        assertEquals(15, Game.lineup[5][0]);
        assertEquals(Game.computeRating(Game.playerStats[15], Game.rowOfPosition(formation, 5)), Game.lineup[5][2]);
        // A fourth pick is refused: page 33 stays, the count stays 3, and no row stays focused.
        substitute(8, 14);
        assertEquals(33, Phone.page());
        assertEquals(3, Game.substitutionCount);
        assertEquals(-1, ((Byte) Phone.get(GameMenu.class, "focusRow")).intValue());
    }

    /** From the live match: substitutes, pick row a, then row b. */
    static void substitute(int a, int b) throws Exception
    {
        // Page 26 is the live match, and right leads to the substitutes on page 33. Later calls
        // already start there.
        if (Phone.page() == 26)
        {
            Phone.go(Phone.RIGHT, 33);
        }
        Phone.row(a);
        Phone.press(Phone.SELECT);
        Phone.row(b);
        Phone.press(Phone.SELECT);
    }
}
