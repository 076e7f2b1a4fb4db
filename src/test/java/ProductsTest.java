import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class ProductsTest
{
    /**
     * A descriptor naming two known products, one with both links, lists them; buying the first
     * hands its link to the phone and ends the game. Its version has no third part.
     */
    @Test
    public void productsFromTheDescriptor() throws Exception
    {
        // Every message text shown is collected. The buy link is checked only as the end of the
        // last one, because List.toString closes with "]".
        final List shown = new ArrayList();
        Message.addListener(new MessageListener()
        {
            public void showMessage(int level, String title, String text, Throwable e)
            {
                shown.add(text);
            }
        });
        Phone.descriptor = "src/test/resources/products.jad";
        Phone.toMainMenu();
        // copyOfRange stops before index 11, so this reads bytes 8, 9 and 10. The 0 in byte 10 is
        // the version's missing third part.
        assertArrayEquals(new byte[] {1, 2, 0}, java.util.Arrays.copyOfRange(GameMenu.menuRecord, 8, 11));
        assertEquals(1, GameMenu.moreGamesMode);
        assertEquals(2, GameMenu.productCount);
        // Two products fill the first two slots. -1 marks the third as empty.
        assertArrayEquals(new byte[] {1, 2, -1}, GameMenu.productSlots);
        assertEquals(null, GameMenu.productLinks[2][1]);
        // More games: the first product has both links
        Phone.choose(3);
        Phone.go(Phone.SELECT, 57);
        assertEquals(1, GameMenu.values[241]);
        // Ending the game is seen as a different MIDlet object, so the current one is kept for
        // comparison.
        Object game = Phone.midlet();
        Phone.press(Phone.SELECT);
        // Polls every 20 ms for at most 5 seconds.
        long end = System.currentTimeMillis() + 5000;
        while (Phone.midlet() == game && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
        }
        assertTrue(Phone.midlet() != game);
        // Gives the message carrying the link time to reach the listener after the MIDlet has
        // changed.
        Thread.sleep(200);
        assertTrue(shown.toString(), shown.toString().endsWith("http://localhost/buy/pro]"));
    }
}
