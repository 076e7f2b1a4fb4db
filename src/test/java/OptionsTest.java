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
        Phone.choose(2);
        Phone.go(Phone.SELECT, 44);
        while (Game.isAudioEnabled())
        {
            Phone.press(Phone.LEFT);
        }
        Phone.choose(2);
        // steps right from "Normal" stop at "Fast", the last speed
        while (GameMenu.values[40] != 2)
        {
            Phone.press(Phone.RIGHT);
        }
        // One more RIGHT at Fast leaves the speed at 2.
        Phone.press(Phone.RIGHT);
        assertEquals(2, GameMenu.values[40]);
        Phone.go(Phone.BACK, 0);
        // Both are zeroed so that the new GameMenu must read them back from the saved options:
        // sound 1, speed 2.
        GameMenu.menuRecord[1] = 0;
        GameMenu.menuRecord[3] = 0;
        new GameMenu();
        assertEquals(1, GameMenu.menuRecord[1]);
        assertEquals(2, GameMenu.menuRecord[3]);
    }
}
