import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SquadTest
{
    /**
     * The own squad: a swap that the player does not keep is undone, roles and all; the captain's
     * row swapped with a substitute's moves the captaincy to the player now in that row; a role
     * given on the player's card is kept in the club's record.
     */
    @Test
    public void swapMovesTheRoleAndARoleIsGiven() throws Exception
    {
        Phone.newCareer();
        int club = 18 + 61 * Game.userClub;
        // Row 1's id is at +15 and row 12's at +37.
        short captain = id(club + 13 + 2);
        short substitute = id(club + 13 + 24);
        // +53 holds the captain's id, and +55 the penalty taker's, as checked at the end.
        assertEquals(captain, id(club + 53));
        // Bytes 13 to 60: the squad ids and the role ids.
        byte[] before = Arrays.copyOfRange(Game.teamData[Game.userLeague], club + 13, club + 61);
        // hub, Squad: rows 1 and 12 swapped, then back: keep the new order? No
        Phone.hub(2, 31);
        Phone.row(1);
        Phone.press(Phone.SELECT);
        Phone.row(12);
        Phone.press(Phone.SELECT);
        // The answer No must put back both the order and the roles.
        Phone.go(Phone.BACK, 32);
        Phone.choose(1);
        Phone.go(Phone.SELECT, 5);
        assertArrayEquals(before, Arrays.copyOfRange(Game.teamData[Game.userLeague], club + 13, club + 61));
        // hub, Squad: pick row 1, then swap it with row 12
        Phone.hub(2, 31);
        Phone.row(1);
        Phone.press(Phone.SELECT);
        Phone.row(12);
        Phone.press(Phone.SELECT);
        assertEquals(substitute, id(club + 13 + 2));
        assertEquals(captain, id(club + 13 + 24));
        // The captaincy follows the row, so it passes to the substitute now in row 1.
        assertEquals(substitute, id(club + 53));
        // the card of the player in row 12, Options: he takes the penalties
        Phone.go(Phone.LEFT, 11);
        Phone.go(Phone.SELECT, 13);
        Phone.choose(1);
        Phone.press(Phone.SELECT);
        // Row 12 now holds the former captain, so his card makes him the penalty taker.
        assertEquals(captain, id(club + 55));
    }

    /**
     * Down past the last player keeps the cursor on him, so the row picked is the row shown.
     */
    @Test
    public void theListStopsAtItsLastRow() throws Exception
    {
        Phone.newCareer();
        Phone.hub(2, 31);
        // 19 presses go beyond the 17 rows, yet the cursor stops at index 16.
        Phone.press(Phone.DOWN, 19);
        assertEquals(16, GameMenu.cursorIndex);
        // The on-screen cursor is the list index minus the scroll offset.
        assertEquals(GameMenu.cursorIndex - GameMenu.cursorOffset, GameMenu.cursor);
        Phone.go(Phone.BACK, 5);
    }

    static short id(int at)
    {
        byte[] league = Game.teamData[Game.userLeague];
        // Big-endian two-byte id. The masks stop sign extension of each byte.
        return (short) ((league[at] & 0xff) << 8 | league[at + 1] & 0xff);
    }
}
