import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExtraTimeTest
{
    /**
     * A cup tie level after the second half goes on into extra time; a lead at its half-time
     * counts as no win yet.
     */
    @Test
    public void levelCupTieGoesToExtraTime() throws Exception
    {
        Phone.newCareer();
        // Copied before toKickOff speeds the delays up, to be put back for extra time.
        int[] min = (int[]) ((int[]) Phone.get(Game.class, "eventDelays")).clone();
        int[] max = (int[]) ((int[]) Phone.get(Game.class, "minuteDelays")).clone();
        Game.currentDate = Phone.date(28, 9, 2007);
        Phone.toKickOff();
        // currentEvent[5] is 2: a cup tie.
        assertEquals(2, Game.currentEvent[5]);
        // the second half ends level
        playUntil(1, 2, true);
        score(0);
        playUntil(1, 0, true);
        // extra time at the pace of play, so that its first half is caught running
        Phone.set(Game.class, "eventDelays", min);
        Phone.set(Game.class, "minuteDelays", max);
        playUntil(2, -1, false);
        // Page 26 is the match page.
        assertEquals(26, Phone.page());
        // the next round is not drawn while the tie goes on
        assertEquals(0, Game.cupRound);
        // the user one goal up at half-time of extra time
        score(1);
        playUntil(2, 0, true);
        assertEquals(0, Game.cupStage);
        assertEquals(0, Game.cupRound);
    }

    /**
     * Plays on, through the breaks, until the period (matchPeriod) is in the match state given
     * (-1: any), quickly or at the pace of play.
     */
    static void playUntil(int period, int state, boolean quick) throws Exception
    {
        // The wait is capped at 60 s; the assert after the loop reports a period that was never
        // reached.
        long end = System.currentTimeMillis() + 60000;
        while (!at(period, state) && System.currentTimeMillis() < end)
        {
            if (quick)
            {
                Phone.fast();
            }
            // Select moves play on past a break only on the match page in state 0, or on page 18.
            if (((Phone.page() == 26 && state() == 0) || Phone.page() == 18) && !at(period, state))
            {
                Phone.press(Phone.SELECT);
            }
            Thread.sleep(5);
        }
        assertEquals(period, Game.matchPeriod);
    }

    static boolean at(int period, int state) throws Exception
    {
        return Game.matchPeriod == period && (state < 0 || state() == state);
    }

    static int state() throws Exception
    {
        return ((Integer) Phone.get(Game.class, "currentState")).intValue();
    }

    /**
     * The half's events are known from its start: the score is set so that they end it with the
     * user the given number of goals up.
     */
    static void score(int lead) throws Exception
    {
        // Stopped for 200 ms so that periodEvents and the score stay still while they are read and
        // set.
        Game.stopThread();
        Thread.sleep(200);
        short[] events = (short[]) Phone.get(Game.class, "periodEvents");
        int home = 0, away = 0;
        // The events from eventCursor to events[0] are still to come. Each takes 8 shorts,
        // starting at index 3.
        for (int k = ((Integer) Phone.get(Game.class, "eventCursor")).intValue(); k < events[0]; k++)
        {
            // Shorts 3 and 4 of the event are joined into one int; bit value 4 is a home goal and
            // 8 an away goal.
            int flags = (events[3 + (k << 3) + 3] & 65535) << 16 | events[3 + (k << 3) + 4] & 65535;
            home += (flags & 4) != 0 ? 1 : 0;
            away += (flags & 8) != 0 ? 1 : 0;
        }
        boolean userAway = Game.currentEvent[4] == Game.userClub && Game.currentEvent[7] == Game.userLeague;
        // Example: 2 home and 1 away goals to come, a lead of 1, the user at home. The scores are
        // set to 1 and 1, so the half ends 3-2.
        Game.matchStats[0] = (byte) (Math.max(home, away) - home + (userAway ? 0 : lead));
        Game.matchStats[1] = (byte) (Math.max(home, away) - away + (userAway ? lead : 0));
        // Brings the game back after stopThread.
        Phone.canvas().getClass().getMethod("showNotify").invoke(Phone.canvas());
    }
}
