import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
    /** The host starts the MIDlet: the start question, then the logos, then the main menu. */
    @Test
    public void startsIntoTheMainMenu() throws Exception
    {
        Phone.start();
        // Page 1 holds the start question, so toMainMenu has to get past it and the logos before
        // the menu checks.
        assertEquals(1, Phone.page());
        Phone.toMainMenu();
        // menu 1 read the suite's version when it loaded
        assertEquals(1, GameMenu.menuRecord[8]);
        assertEquals(0, GameMenu.menuRecord[9]);
        assertEquals(0, GameMenu.menuRecord[10]);
        // the suite names no other products
        assertEquals(-1, GameMenu.moreGamesMode);
    }
}
