import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NameTest
{
    /**
     * An empty name is refused: the name page stays, with the message that says which. A letter
     * still pending when the cursor moves on is kept.
     */
    @Test
    public void emptyNameIsRefused() throws Exception
    {
        Phone.toMainMenu();
        Phone.go(Phone.SELECT, 3);
        Phone.go(Phone.SELECT, 52);
        while (GameMenu.firstName[0] != 0)
        {
            Phone.press(Phone.BACK);
        }
        Phone.go(Phone.SELECT, 42);
        // values[10] at 1 selects the message for the empty name.
        assertEquals(1, GameMenu.values[10]);
        Phone.go(Phone.SELECT, 52);
        Phone.press('2');
        // DOWN moves to the next name; the A still pending from '2' is committed, not lost.
        Phone.press(Phone.DOWN);
        assertEquals(52, Phone.page());
        assertEquals("A", new String(GameMenu.firstName, 0, 1));
        assertEquals(0, GameMenu.firstName[1]);
    }
}
