import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VerdictTest
{
    /**
     * The strongest club must finish in the first three: fifth, the board sacks the manager. The
     * verdict shows as it opens, over the hub's last cell; select then ends the career.
     */
    @Test
    public void fifthPlaceWithTheBestClubEndsTheCareer() throws Exception
    {
        Phone.newCareer(0, 0);
        // Before the verdict this pixel is the hub's dark cell. The same pixel is checked again
        // after the sleep.
        assertEquals(0x103010, Phone.pixel(120, 95));
        // Club 0, the strongest, is listed fifth.
        Phone.table(0, new int[] {1, 2, 3, 4, 0, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15});
        Game.currentDate = Phone.date(19, 6, 2008);
        // The 60 second bound ends the wait if page 37 never opens.
        long end = System.currentTimeMillis() + 60000;
        while (Phone.page() != 37 && System.currentTimeMillis() < end)
        {
            Phone.fast();
            // On the hub in phase 3, select moves the days on.
            if (Phone.page() == 5 && Game.gamePhase == 3)
            {
                Phone.press(Phone.SELECT);
            }
            Thread.sleep(20);
        }
        assertEquals(37, Phone.page());
        assertEquals(149, GameMenu.values[58]);
        // the hub's dark cell gives way to the verdict's pitch, with no key pressed
        Thread.sleep(300);
        assertEquals(0x286028, Phone.pixel(120, 95));
        Phone.go(Phone.SELECT, 0);
    }
}
