import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the game in MicroEmulator's headless host, in this JVM, and presses its keys as a player
 * would. Each test class gets a JVM of its own, so the game starts once per class.
 */
final class Phone
{
    /**
     * Arrow and soft keys have negative codes. Digits, '*' and '#' are pressed as their chars.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SELECT = -6, BACK = -7;

    /**
     * The host is started once per JVM; later calls only wait for the start page.
     */
    private static boolean started;

    /** The suite's descriptor the host reads the application's properties from. */
    static String descriptor = "src/main/manifest/MANIFEST.MF";

    /** Starts FifaManager with the suite's descriptor and waits for the start menu's question. */
    static void start() throws Exception
    {
        if (!started)
        {
            started = true;
            // a phone of its own: record stores that no other test class or earlier run has written
            System.setProperty("user.home", java.nio.file.Files.createTempDirectory("phone").toString());
            // With the system class loader, the game's classes are the ones this JVM loaded, so
            // the tests read and set the same statics.
            Headless.main(new String[] {"--usesystemclassloader", "FifaManager", "--propertiesjad", descriptor});
        }
        // Page 1 of menu 2 is the start question.
        waitFor(2, 1);
    }

    /** Starts the game, answers the start question and waits for the main menu. */
    static void toMainMenu() throws Exception
    {
        // Page 5 is the hub.
        if (started && page() == 5)
        {
            // an earlier test of the class left its career on the hub: Club, Main menu
            hub(8, 47);
            choose(4);
            go(SELECT, 0);
        }
        else
        {
            start();
            // Up to three selects, half a second apart, while menu 2 is on with subState 3.
            for (int i = 0; i < 3 && menu() == 2 && ((Integer) get(Game.class, "subState")).intValue() == 3; i++)
            {
                press(SELECT);
                Thread.sleep(500);
            }
        }
        // with other products the main menu is page 2
        waitFor(1, GameMenu.productCount > 0 ? 2 : 0);
    }

    static MIDlet midlet()
    {
        return (MIDlet) MIDletBridge.getCurrentMIDlet();
    }

    static Canvas canvas()
    {
        return (Canvas) Display.getDisplay(midlet()).getCurrent();
    }

    /** Presses and releases a key, after the game's worker has taken it. */
    static void press(int key) throws Exception
    {
        Canvas c = canvas();
        // Synchronized on the class so that presses from two threads never interleave.
        synchronized (Phone.class)
        {
            Game.class.getMethod("keyPressed", int.class).invoke(c, key);
            long end = System.currentTimeMillis() + 2000;
            // keyActions back at 0 means the worker has taken the key; the wait is capped at 2 s.
            while (Game.keyActions != 0 && System.currentTimeMillis() < end)
            {
                Thread.sleep(5);
            }
            // The key is held 60 ms before it is released.
            Thread.sleep(60);
            Game.class.getMethod("keyReleased", int.class).invoke(c, key);
        }
    }

    static void press(int key, int times) throws Exception
    {
        for (int i = 0; i < times; i++)
        {
            press(key);
        }
    }

    /**
     * Presses a key until the page opens. A key pressed in the moment the game's worker clears the
     * last one is lost, as on a phone; the player then presses it again.
     */
    static void go(int key, int page) throws Exception
    {
        int from = page();
        // Three tries at most. The key is pressed again only while still on the first page, so a
        // press that opened some other page is not repeated there.
        for (int i = 0; i < 3 && page() != page; i++)
        {
            if (page() == from)
            {
                press(key);
            }
            long end = System.currentTimeMillis() + 1500;
            while (page() != page && System.currentTimeMillis() < end)
            {
                Thread.sleep(10);
            }
        }
        // Fails if the page is still not open and running.
        waitFor(page);
    }

    /** Moves the cursor of a page of items to an item: on the hub over its grid of 3 by 3. */
    static void choose(int target) throws Exception
    {
        // At most 40 presses, then a cursor away from the target fails.
        for (int i = 0; i < 40 && GameMenu.cursor != target; i++)
        {
            int at = GameMenu.cursor;
            // The hub is rows of 3 cells, so 4 is row 1, column 1: left and right within a row, up
            // and down between rows.
            if (page() == 5 && at / 3 == target / 3)
            {
                press(at < target ? RIGHT : LEFT);
            }
            else
            {
                press(at < target ? DOWN : UP);
            }
        }
        if (GameMenu.cursor != target)
        {
            throw new AssertionError("cursor " + GameMenu.cursor + ", not " + target);
        }
    }

    /** Moves the cursor of a list page to a row. */
    static void row(int target) throws Exception
    {
        for (int i = 0; i < 60 && GameMenu.cursorIndex != target; i++)
        {
            press(GameMenu.cursorIndex < target ? DOWN : UP);
        }
        if (GameMenu.cursorIndex != target)
        {
            throw new AssertionError("row " + GameMenu.cursorIndex + ", not " + target);
        }
    }

    /** On the hub: the cell, then select, and the page it opens. */
    static void hub(int cell, int page) throws Exception
    {
        choose(cell);
        go(SELECT, page);
    }

    static int menu() throws Exception
    {
        return ((Integer) get(GameMenu.class, "menuId")).intValue();
    }

    static int page()
    {
        return GameMenu.currentPage;
    }

    /** Waits until the menu's page is open and running. */
    static void waitFor(int menu, int page) throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end)
        {
            int sub = ((Integer) get(Game.class, "subState")).intValue();
            // subState 3 or 5 counts as running; 100 ms more lets the page settle.
            if ((sub == 3 || sub == 5) && menu() == menu && page() == page)
            {
                Thread.sleep(100);
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("menu " + menu + " page " + page + " not reached; at menu " + menu() + " page " + page());
    }

    /** Waits for a page of menu 1. */
    static void waitFor(int page) throws Exception
    {
        waitFor(1, page);
    }

    /** Days and match events follow each other without the waits a player watches. */
    static void fast() throws Exception
    {
        int[] min = (int[]) get(Game.class, "eventDelays");
        int[] max = (int[]) get(Game.class, "minuteDelays");
        // All three delays and the day length are set to 1.
        for (int i = 0; i < 3; i++)
        {
            min[i] = 1;
            max[i] = 1;
        }
        set(Game.class, "dayLength", new Integer(1));
    }

    /**
     * Plays on from the hub as a player who only presses select: days run, every match is played
     * and followed to its end, until the date is reached, its match played, and the game is back
     * on the hub.
     */
    static void playUntil(short date) throws Exception
    {
        // The wait is capped at 240 s.
        long end = System.currentTimeMillis() + 240000;
        while (System.currentTimeMillis() < end)
        {
            fast();
            int page = page();
            // gamePhase 3 means no match is under way.
            boolean idle = Game.gamePhase == 3;
            // Returns only when compareDates gives non-zero with no match pending, and the hub is
            // still idle 300 ms later.
            if (page == 5 && idle && !Game.matchPending && Game.compareDates(Game.currentDate, date) != 0)
            {
                // the day's messages may set the days running again: the hub must stay idle
                Thread.sleep(300);
                if (page() == 5 && Game.gamePhase == 3)
                {
                    return;
                }
            }
            // The cursor is first brought to cell 0: UP from the lower rows, LEFT within the
            // first.
            if (page == 5 && GameMenu.cursor != 0)
            {
                press(GameMenu.cursor > 2 ? UP : LEFT);
            }
            else if ((page == 5 && idle) || page == 53 || page == 19 || page == 18 || page == 55 || page == 38
                    || (page == 26 && ((Integer) get(Game.class, "currentState")).intValue() == 0))
            {
                // Pages passed with select are the idle hub, 53, 19, 18, 55, 38, and the match
                // page 26 in state 0.
                press(SELECT);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("date not reached: " + Game.currentDate);
    }

    /**
     * Plays the first two days, on which the first league round is drawn up, then moves the
     * calendar on to a date: the days between are skipped.
     */
    static void skipTo(short date) throws Exception
    {
        playUntil(date(24, 7, 2007));
        // Only the date changes; none of the days between is played.
        Game.currentDate = date;
    }

    /** Plays on from the hub to the kick-off of the next match. */
    static void toKickOff() throws Exception
    {
        long end = System.currentTimeMillis() + 60000;
        while (Game.gamePhase != 1 && System.currentTimeMillis() < end)
        {
            fast();
            if (page() == 5 && GameMenu.cursor != 0)
            {
                press(GameMenu.cursor > 2 ? UP : LEFT);
            }
            else if ((page() == 5 && Game.gamePhase == 3) || page() == 53 || page() == 54)
            {
                // On the way to kick-off select passes the idle hub and pages 53 and 54.
                press(SELECT);
            }
            Thread.sleep(20);
        }
        if (Game.gamePhase != 1)
        {
            throw new AssertionError("no kick-off, at page " + page());
        }
    }

    /** A date as the game packs it. */
    static short date(int day, int month, int year)
    {
        // Example: 11 August 2007 is 11 << 10 | 8 << 5 | 7 = 11527. Days up to 31 keep the short
        // positive.
        return (short) (day << 10 | month << 5 | (year - 2000));
    }

    /** Starts a new career with the first club of the first division and waits for the hub. */
    static void newCareer() throws Exception
    {
        newCareer(0, 0);
    }

    /** Starts a new career with a club (league, club) and waits for the hub. */
    static void newCareer(int league, int club) throws Exception
    {
        toMainMenu();
        // Career; with a saved career, New career is the second row
        String[] stores = RecordStore.listRecordStores();
        // Career opens page 4 when a saved game0 exists, and page 3 otherwise.
        go(SELECT, stores != null && Arrays.asList(stores).contains("game0") ? 4 : 3);
        choose(page() == 4 ? 1 : 0);
        go(SELECT, 52);
        go(SELECT, 21);
        // At most 30 presses here and below; these loops do not assert the choice.
        for (int i = 0; i < 30 && Game.selectedGroup != league; i++)
        {
            press(RIGHT);
        }
        // Rows 1 and 2 of page 21 pick the group and the club.
        choose(1);
        for (int i = 0; i < 30 && Game.selectedMember != club; i++)
        {
            press(RIGHT);
        }
        choose(2);
        go(SELECT, 5);
    }

    /**
     * The season as if it had been played: the league's table in the order given (club slots,
     * first to last), with points falling from top to bottom.
     */
    static void table(int league, int[] order)
    {
        for (int row = 0; row < order.length; row++)
        {
            short[] r = Game.standings[league][row];
            // Example for n clubs: each has played 2n - 2. Row 0 won n - 1 with difference n - 1,
            // and the last row won 0 with difference 1 - n.
            int won = order.length - 1 - row;
            r[0] = (short) order[row];
            r[1] = (short) (2 * order.length - 2);
            r[2] = (short) won;
            r[3] = 0;
            r[4] = (short) (r[1] - won);
            r[5] = (short) (won - row);
        }
    }

    /** A text of menu 1 (text id, line) as the game writes it on a page, with the lines it composes. */
    static String text(int id, int line) throws Exception
    {
        Method decode = GameMenu.class.getDeclaredMethod("decodeToChars", char[].class, int.class, int.class, int.class);
        decode.setAccessible(true);
        char[] out = new char[1024];
        int length = ((Integer) decode.invoke(null, out, 0, id, line)).intValue();
        return new String(out, 0, length);
    }

    /** A name as the game keeps it: bytes up to the first zero, at most 16. */
    static String name(byte[] data, int at)
    {
        int length = 0;
        // At most 16 bytes, fewer if a 0 comes first.
        while (length < 16 && data[at + length] != 0)
        {
            length++;
        }
        return new String(data, at, length);
    }

    /** The colour of a pixel of the phone's screen, as the game last drew it. */
    static int pixel(int x, int y) throws Exception
    {
        Object display = DeviceFactory.getDevice().getDeviceDisplay();
        // The screen is read through the host's private context field; & 0xffffff drops the alpha.
        Field context = display.getClass().getDeclaredField("context");
        context.setAccessible(true);
        J2SEMutableImage screen = (J2SEMutableImage) ((EmulatorContext) context.get(display)).getDisplayComponent().getDisplayImage();
        return ((BufferedImage) screen.getImage()).getRGB(x, y) & 0xffffff;
    }

    static void set(Class c, String name, Object value) throws Exception
    {
        // Static fields only, hence null as the object.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static Object get(Class c, String name) throws Exception
    {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}
