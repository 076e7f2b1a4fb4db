import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NameTest
{
    /** An empty name is refused: the name page stays, with the message that says which. */
    @Test
    public void emptyNameIsRefused() throws Exception
    {
        Phone.toMainMenu();
        Phone.press(Phone.SELECT);
        Phone.waitFor(3);
        Phone.press(Phone.SELECT);
        Phone.waitFor(52);
        Phone.press(Phone.BACK);
        Phone.press(Phone.SELECT);
        assertEquals(42, Phone.page());
        assertEquals(1, GameMenu.values[10]);
        Phone.press(Phone.SELECT);
        assertEquals(52, Phone.page());
    }
}
