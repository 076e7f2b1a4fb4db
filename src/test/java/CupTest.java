import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CupTest
{
    /**
     * The draw puts all 32 clubs in the cup; after the first round's day the 16 winners are drawn.
     * The user's tie, away at the other league's club of his own slot, names that club in his
     * fixtures and is an away game in his form.
     */
    @Test
    public void winnersOfTheFirstRoundAreDrawnForTheNext() throws Exception
    {
        Phone.newCareer();
        java.util.Set clubs = new java.util.HashSet();
        short[][] ties = new short[2][];
        int[] sides = new int[2];
        // 32 sides: tie i / 2 holds club slots at 0 and 1 and their leagues at 6 and 7, so
        // "league:slot" names each side once.
        for (int i = 0; i < 32; i++)
        {
            short[] tie = Game.cupMatches[i / 2];
            clubs.add(tie[6 + i % 2] + ":" + tie[i % 2]);
            // The user's slot number matches one club in each league; ties is indexed by league,
            // and the user's league is 0 here.
            if (tie[i % 2] == Game.userClub)
            {
                ties[tie[6 + i % 2]] = tie;
                sides[tie[6 + i % 2]] = i % 2;
            }
        }
        assertEquals(32, clubs.size());
        // the draw as it may fall: the clubs the two meet meet each other, the user goes away to
        // the second division's club of his slot
        short[] own = ties[0], other = ties[1];
        // When the two already meet in one tie, there is nothing to swap. Otherwise their
        // opponents are paired in the second tie.
        if (own != other)
        {
            // For a side s, 1 - s and 7 - s pick the other side's slot and league.
            short[] met = {own[1 - sides[0]], own[7 - sides[0]], other[1 - sides[1]], other[7 - sides[1]]};
            other[0] = met[0];
            other[6] = met[1];
            other[1] = met[2];
            other[7] = met[3];
            other[5] = Game.teamData[other[6]][18 + other[0] * 61 + 9];
        }
        // The user's tie: at home, slot userClub of league 1; away, the user in league 0.
        own[0] = own[1] = (short) Game.userClub;
        own[6] = 1;
        own[7] = 0;
        own[5] = Game.teamData[1][18 + Game.userClub * 61 + 9];
        short[][] queue = (short[][]) Phone.get(Game.class, "calendarNodes");
        for (int i = 0; i < queue.length; i++)
        {
            // A calendar node of kind 2 with [5] at 2 is the cup tie, as currentEvent[5] is 2 for
            // a cup match; it gets the same sides.
            if (queue[i] != null && queue[i][0] == 2 && queue[i][5] == 2)
            {
                queue[i][3] = queue[i][4] = (short) Game.userClub;
                queue[i][6] = 1;
                queue[i][7] = 0;
            }
        }
        // hub, League, My fixtures: the tie names the club the user meets
        Phone.hub(4, 51);
        Phone.choose(2);
        Phone.go(Phone.SELECT, 20);
        short[][] fixtures = (short[][]) Phone.get(GameMenu.class, "fixtureRows");
        int row = 0;
        // Index 8 of a fixture row is 2 for the cup tie.
        while (fixtures[row][8] != 2)
        {
            row++;
        }
        Phone.row(row);
        // values holds five entries per shown row, counted from cursorOffset; the row's first
        // entry is the opponent's text line.
        assertEquals(SeasonEndTest.name(1, Game.userClub), CareerTest.line(GameMenu.values[5 * (row - GameMenu.cursorOffset)]));
        Phone.go(Phone.BACK, 51);
        Phone.go(Phone.BACK, 5);
        short day = ((short[]) Phone.get(Game.class, "cupRoundDates"))[0];
        // The date is moved to 28 September 2007 so the days up to the cup date are played from
        // there.
        Game.currentDate = Phone.date(28, 9, 2007);
        Phone.playUntil(day);
        assertEquals(1, Game.cupRound);
        short[] form = Game.recentResults[(Game.formIndex + 4) % 5];
        // form[3] is 1 for an away game. form[0] is the user's goals, which as the away side are
        // own[4].
        assertEquals(1, form[3]);
        assertEquals(own[4], form[0]);
        java.util.Set winners = new java.util.HashSet();
        for (int i = 0; i < 16; i++)
        {
            short[] tie = Game.cupMatches[i];
            // A cup tie always ends with a winner, so the two scores differ.
            assertTrue(tie[3] != tie[4]);
            winners.add(tie[3] > tie[4] ? tie[6] + ":" + tie[0] : tie[7] + ":" + tie[1]);
        }
        java.util.Set drawn = new java.util.HashSet();
        // The second round's 8 ties are the entries 16 to 23.
        for (int i = 16; i < 24; i++)
        {
            short[] tie = Game.cupMatches[i];
            drawn.add(tie[6] + ":" + tie[0]);
            drawn.add(tie[7] + ":" + tie[1]);
        }
        assertEquals(winners, drawn);
    }

    /**
     * A semi-final won: the cup pays for the win, as for any round before the final. Two starters
     * banned after it both make way for substitutes.
     */
    @Test
    public void semiFinalWonPaysForTheWin() throws Exception
    {
        Phone.newCareer();
        java.lang.reflect.Method draw = Game.class.getDeclaredMethod("drawCupRound", int.class);
        draw.setAccessible(true);
        // the first three rounds as played: the user wins his ties, the home side all others
        int[] first = {0, 16, 24};
        for (int round = 0; round < 3; round++)
        {
            // Round r has 16 >> r ties, that is 16, 8 and 4, starting at 0, 16 and 24.
            for (int i = first[round]; i < first[round] + (16 >> round); i++)
            {
                short[] tie = Game.cupMatches[i];
                // The user wins 1-0 as the away side; every other tie goes 1-0 to the home side.
                boolean away = tie[1] == Game.userClub && tie[7] == Game.userLeague;
                tie[3] = (short) (away ? 0 : 1);
                tie[4] = (short) (away ? 1 : 0);
            }
            // Draws round 1, 2 and 3 in turn from the results just set.
            draw.invoke(null, new Integer(round + 1));
        }
        Game.cupRound = 3;
        Game.cupStage = 3;
        // the semi-final on 1 March: two starters banned, and cheat 0 wins it 3-0
        Game.currentDate = Phone.date(28, 2, 2008);
        int[] min = (int[]) ((int[]) Phone.get(Game.class, "eventDelays")).clone();
        int[] max = (int[]) ((int[]) Phone.get(Game.class, "minuteDelays")).clone();
        Phone.toKickOff();
        Phone.set(Game.class, "eventDelays", min);
        Phone.set(Game.class, "minuteDelays", max);
        // currentEvent[5] is 2 for a cup match.
        assertEquals(2, Game.currentEvent[5]);
        // 0x1A is 11010 in binary, so its low 3 bits are 2. After the match, those bits must be 0
        // for all 11 starters.
        Game.playerStats[3][30] = 0x1A;
        Game.playerStats[9][30] = 0x1A;
        ((boolean[]) Phone.get(Game.class, "cheatUnlocked"))[0] = true;
        Phone.waitFor(5);
        assertEquals(4, Game.cupStage);
        boolean pays = false, won = false;
        short[][] queue = (short[][]) Phone.get(Game.class, "calendarNodes");
        // Both the calendar's pending nodes and the inbox are searched, since a message may be in
        // either.
        for (int i = 0; i < queue.length + Game.inbox.length; i++)
        {
            short[] message = i < queue.length ? queue[i] : Game.inbox[i - queue.length];
            pays |= message != null && message[0] == 1 && message[5] == 26;
            won |= message != null && message[0] == 1 && message[5] == 32;
        }
        assertTrue(pays);
        assertFalse(won);
        for (int i = 0; i < 11; i++)
        {
            assertEquals(0, Game.playerStats[i][30] & 7);
        }
    }
}
