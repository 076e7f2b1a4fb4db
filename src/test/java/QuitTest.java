/*
 * Selects the main menu's fourth entry, waits up to five seconds for Game's private thread field
 * to clear, then checks that another MIDlet object is running.
 */
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuitTest
{
    /** Quit in the main menu ends the MIDlet and its worker thread. */
    @Test
    public void quitEndsTheMidlet() throws Exception
    {
        Phone.toMainMenu();
        Object game = Phone.midlet();
        Phone.choose(3);
        Phone.press(Phone.SELECT);
        long end = System.currentTimeMillis() + 5000;
        // Polling every 20 ms until a deadline lets a hang fail the assertion instead of blocking.
        while (Phone.get(Game.class, "thread") != null && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
        }
        assertNull(Phone.get(Game.class, "thread"));
        Thread.sleep(500);
        assertTrue(Phone.midlet() != game);
    }
}
