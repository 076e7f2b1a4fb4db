/** The transfer pages' paths, as a player takes them from the hub. */
final class Transfers
{
    /** Hub, Transfer: forwards of all the second division's clubs up to 10 millions, Search. */
    static void search() throws Exception
    {
        Phone.hub(6, 14);
        while (Game.selectedGroup != 1)
        {
            Phone.press(Phone.RIGHT);
        }
        Phone.choose(1);
        // Left is pressed until the member equals teamData[1][16] for the second division.
        while (Game.selectedMember != Game.teamData[1][16])
        {
            Phone.press(Phone.LEFT);
        }
        Phone.choose(2);
        while (GameMenu.values[9] != 3)
        {
            Phone.press(Phone.RIGHT);
        }
        Phone.choose(4);
        Phone.go(Phone.SELECT, 24);
    }

    /**
     * From the results: the first player's card, Bid, an offer of 4 millions above his price,
     * made; back on the hub. Returns the fee in millions.
     */
    static int bid() throws Exception
    {
        Phone.go(Phone.SELECT, 10);
        Phone.go(Phone.SELECT, 9);
        int fee = Game.playerRecord[26] + 4;
        // The loop stops once values[7] reaches fee - 1. For a price of 6, the fee is 10 and it
        // stops at 9.
        while (GameMenu.values[7] < fee - 1)
        {
            Phone.press(Phone.RIGHT);
        }
        Phone.go(Phone.SELECT, 45);
        Phone.go(Phone.SELECT, 5);
        return fee;
    }
}
