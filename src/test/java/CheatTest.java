import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CheatTest
{
    /**
     * In a match, #3608*01 gives the user a 3-0 win at once; one wrong key on the way and the
     * match goes on. (Keys 6 and 8 also move, so the match's other pages open on the way.)
     */
    @Test
    public void cheatForcesTheResult() throws Exception
    {
        Phone.newCareer();
        Phone.skipTo(Phone.date(10, 8, 2007));
        // The delays are copied before toKickOff speeds them up and put back after, so the keys
        // arrive while the match runs at its own pace.
        int[] min = (int[]) ((int[]) Phone.get(Game.class, "eventDelays")).clone();
        int[] max = (int[]) ((int[]) Phone.get(Game.class, "minuteDelays")).clone();
        Phone.toKickOff();
        Phone.set(Game.class, "eventDelays", min);
        Phone.set(Game.class, "minuteDelays", max);
        // One digit off; half a second later gamePhase is still 1, so the match is still on.
        type("#3607*01");
        Thread.sleep(500);
        assertEquals(1, Game.gamePhase);
        type("#3608*01");
        Phone.waitFor(5);
        // The slot just before formIndex holds the latest of the five results.
        short[] last = Game.recentResults[(Game.formIndex + 4) % 5];
        assertEquals(3, last[0]);
        assertEquals(0, last[1]);
    }

    static void type(String keys) throws Exception
    {
        for (int i = 0; i < keys.length(); i++)
        {
            Phone.press(keys.charAt(i));
        }
    }
}
