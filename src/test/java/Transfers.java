/** The transfer pages' paths, as a player takes them from the hub. */
final class Transfers
{
    /** Hub, Transfer: forwards of all the second division's clubs up to 10 millions, Search. */
    static void search() throws Exception
    {
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.SELECT);
        Phone.waitFor(14);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT, 3);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.SELECT);
    }
}
