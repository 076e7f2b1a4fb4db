import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VerdictTest
{
    /** The strongest club must finish in the first three: fifth, the board sacks the manager. */
    @Test
    public void fifthPlaceWithTheBestClubEndsTheCareer() throws Exception
    {
        Phone.newCareer(0, 0);
        Phone.table(0, new int[] {1, 2, 3, 4, 0, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15});
        Game.cursor = Phone.date(19, 6, 2008);
        long end = System.currentTimeMillis() + 60000;
        while (Phone.page() != 37 && System.currentTimeMillis() < end)
        {
            Phone.fast();
            if (Phone.page() == 5 && Game.inputMode == 3)
            {
                Phone.press(Phone.SELECT);
            }
            Thread.sleep(20);
        }
        assertEquals(37, Phone.page());
        assertEquals(149, GameMenu.values[58]);
        // the verdict shows at the next key; select then ends the career
        Phone.press(Phone.UP);
        Phone.go(Phone.SELECT, 0);
    }
}
