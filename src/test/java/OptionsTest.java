import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class OptionsTest
{
    /** Options: sound off, the fastest match speed; leaving saves them, a new start reads them back. */
    @Test
    public void settingsAreSavedAndReadBack() throws Exception
    {
        Phone.toMainMenu();
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.SELECT);
        Phone.waitFor(44);
        Phone.press(Phone.LEFT);
        assertFalse(Game.isAudioEnabled());
        Phone.press(Phone.DOWN, 2);
        // three steps right from "Normal" stop at "Fast", the last speed
        Phone.press(Phone.RIGHT, 3);
        assertEquals(2, GameMenu.values[40]);
        Phone.press(Phone.BACK);
        Phone.waitFor(0);
        GameMenu.dataBuffer[1] = 0;
        GameMenu.dataBuffer[3] = 0;
        new GameMenu();
        assertEquals(1, GameMenu.dataBuffer[1]);
        assertEquals(2, GameMenu.dataBuffer[3]);
    }
}
