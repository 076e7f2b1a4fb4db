import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormationTest
{
    /**
     * A formation and a style chosen on the tactics page are the ones the next match sets up. The
     * next career's club keeps its own formation after its first match.
     */
    @Test
    public void chosenFormationReachesTheMatch() throws Exception
    {
        Phone.newCareer();
        // hub, Tactics: the next formation, the next style
        Phone.hub(3, 28);
        while (GameMenu.values[6] != 1)
        {
            Phone.press(Phone.RIGHT);
        }
        while (GameMenu.values[7] != 1)
        {
            Phone.press(Phone.UP);
        }
        Phone.go(Phone.BACK, 5);
        // Leaving the page stores formation and style in menuRecord 4 and 5.
        assertEquals(1, GameMenu.menuRecord[4]);
        assertEquals(1, GameMenu.menuRecord[5]);
        Phone.toKickOff();
        assertEquals(1, Game.gamePhase);
        // Byte 11 of the club's record takes the chosen formation.
        assertEquals(1, Game.teamData[Game.userLeague][18 + 61 * Game.userClub + 11]);
        assertEquals(1, Game.homeClub == Game.userClub ? Game.homeFormation : Game.awayFormation);
        byte[][] formation = (byte[][]) Phone.get(Game.class, "formationBonus");
        byte[][] style = (byte[][]) Phone.get(Game.class, "styleBonus");
        // ratingBonus is the formation and style bonuses summed for the match's two modifiers.
        int first = Game.modifiers[0], second = Game.modifiers[1];
        assertEquals(formation[1][first] + formation[1][second] + style[1][first] + style[1][second],
                ((Integer) Phone.get(Game.class, "ratingBonus")).intValue());
        // cheat 0 wins the match at once; a new career with a club of formation 0, its first match
        ((boolean[]) Phone.get(Game.class, "cheatUnlocked"))[0] = true;
        Phone.waitFor(5);
        // The second division's third club keeps formation 0, in byte 11, before and after its
        // first match.
        Phone.newCareer(1, 2);
        assertEquals(0, Game.teamData[Game.userLeague][18 + 61 * Game.userClub + 11]);
        Phone.toKickOff();
        ((boolean[]) Phone.get(Game.class, "cheatUnlocked"))[0] = true;
        Phone.waitFor(5);
        assertEquals(0, Game.teamData[Game.userLeague][18 + 61 * Game.userClub + 11]);
    }
}
