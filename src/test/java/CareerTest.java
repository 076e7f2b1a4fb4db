import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CareerTest
{
    /** A new career: a name typed on the keypad, a club of the second division, then the hub. */
    @Test
    public void startsACareerWithTheChosenClub() throws Exception
    {
        Phone.toMainMenu();
        Phone.go(Phone.SELECT, 3);
        Phone.go(Phone.SELECT, 52);
        // clear the first name and type "BO": 2 2 is B, 6 6 6 is O, a pause commits a letter
        Phone.press(Phone.BACK);
        // '2' twice gives B and '6' three times gives O; the O stays pending until the pause.
        Phone.press('2', 2);
        Phone.press('6', 3);
        // 1300 ms is longer than the editor's 1000 ms pause, so the pending O is committed.
        Thread.sleep(1300);
        assertEquals("BO", new String(GameMenu.firstName, 0, 2));
        assertEquals(0, GameMenu.firstName[2]);
        Phone.go(Phone.SELECT, 21);
        while (Game.selectedGroup != 1)
        {
            Phone.press(Phone.RIGHT);
        }
        Phone.choose(1);
        while (Game.selectedMember != 2)
        {
            Phone.press(Phone.RIGHT);
        }
        Phone.choose(2);
        Phone.go(Phone.SELECT, 5);
        assertEquals(1, Game.userLeague);
        assertEquals(2, Game.userClub);
        // the hub shows the third club of the second division on 22 July 2007
        assertEquals(22 << 10 | 7 << 5 | 7, Game.currentDate);
        // The club's name is the first 8 bytes of its 61-byte record, trimmed as the page line is.
        String club = new String(Game.teamData[1], 18 + 2 * 61, 8).trim();
        assertEquals(club, line(2));
    }

    /** Line n of the rows the game writes for the page (text 255). */
    static String line(int n) throws Exception
    {
        char[] out = new char[64];
        java.lang.reflect.Method m = GameMenu.class.getDeclaredMethod("decodeToChars", char[].class, int.class, int.class, int.class);
        m.setAccessible(true);
        // decodeToChars writes from out[0] and returns the count; 64 chars are taken as room
        // enough for one row.
        int len = ((Integer) m.invoke(null, out, 0, 255, n)).intValue();
        return new String(out, 0, len).trim();
    }
}
