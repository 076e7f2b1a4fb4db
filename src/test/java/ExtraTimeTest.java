import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExtraTimeTest
{
    /** A cup tie level after the second half goes on into extra time. */
    @Test
    public void levelCupTieGoesToExtraTime() throws Exception
    {
        Phone.newCareer();
        Game.cursor = Phone.date(28, 9, 2007);
        Phone.toKickOff();
        assertEquals(2, Game.currentEvent[5]);
        // play on to the start of the second half
        while (!(Game.minuteMarker == 1 && ((Integer) Phone.get(Game.class, "currentState")).intValue() == 2))
        {
            Phone.fast();
            if ((Phone.page() == 26 && ((Integer) Phone.get(Game.class, "currentState")).intValue() == 0) || Phone.page() == 18)
            {
                Phone.press(Phone.SELECT);
            }
            Thread.sleep(5);
        }
        // the half's events are known from its start: the score is set so that they end it level
        Game.stopThread();
        Thread.sleep(200);
        short[] events = (short[]) Phone.get(Game.class, "entryTable");
        int home = 0, away = 0;
        for (int k = ((Integer) Phone.get(Game.class, "eventCursor")).intValue(); k < events[0]; k++)
        {
            int flags = (events[3 + (k << 3) + 3] & 65535) << 16 | events[3 + (k << 3) + 4] & 65535;
            home += (flags & 4) != 0 ? 1 : 0;
            away += (flags & 8) != 0 ? 1 : 0;
        }
        Game.byteScratch[0] = (byte) (Math.max(home, away) - home);
        Game.byteScratch[1] = (byte) (Math.max(home, away) - away);
        Phone.canvas().getClass().getMethod("showNotify").invoke(Phone.canvas());
        long end = System.currentTimeMillis() + 60000;
        while (Game.minuteMarker < 2 && System.currentTimeMillis() < end)
        {
            Phone.fast();
            if ((Phone.page() == 26 && ((Integer) Phone.get(Game.class, "currentState")).intValue() == 0) || Phone.page() == 18)
            {
                Phone.press(Phone.SELECT);
            }
            Thread.sleep(5);
        }
        assertEquals(2, Game.minuteMarker);
        assertEquals(26, Phone.page());
        // the next round is not drawn while the tie goes on
        assertEquals(0, Game.focusedLine);
    }
}
