import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QuickMatchTest
{
    /**
     * Main menu, Quick match, the clubs as they are, Play, kick off, to full time: the result page
     * shows the outcome of the score the match ended with; OK goes back to the main menu.
     */
    @Test
    public void resultFollowsTheScore() throws Exception
    {
        Phone.toMainMenu();
        Phone.choose(1);
        Phone.go(Phone.SELECT, 22);
        Phone.choose(4);
        Phone.press(Phone.SELECT);
        int home = -1, away = -1;
        // The whole match gets at most two minutes; after that, waitFor decides.
        long end = System.currentTimeMillis() + 120000;
        while (Phone.page() != 55 && System.currentTimeMillis() < end)
        {
            Phone.fast();
            int page = Phone.page();
            // Each break overwrites home and away, so the values left are those from full time.
            if (page == 26 && ((Integer) Phone.get(Game.class, "currentState")).intValue() == 0)
            {
                // a break or full time: the score as the match page shows it
                home = GameMenu.values[220];
                away = GameMenu.values[221];
                Phone.press(Phone.SELECT);
            }
            else if (page == 53 || page == 54)
            {
                Phone.press(Phone.SELECT);
            }
            Thread.sleep(20);
        }
        Phone.waitFor(55);
        // The expected outcome code is 0 for a home win, 1 for a draw and 2 for an away win.
        assertEquals(home > away ? 0 : home == away ? 1 : 2, GameMenu.values[15]);
        Phone.go(Phone.SELECT, 0);
    }
}
