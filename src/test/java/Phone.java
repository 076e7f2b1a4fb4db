import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator's headless host, in this JVM, and presses its keys as a player
 * would. Each test class gets a JVM of its own, so the game starts once per class.
 */
final class Phone
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SELECT = -6, BACK = -7;

    private static boolean started;

    /** Starts FifaManager with the suite's descriptor and waits for the start menu's question. */
    static void start() throws Exception
    {
        if (!started)
        {
            started = true;
            Headless.main(new String[] {"--usesystemclassloader", "FifaManager", "--propertiesjad",
                    "src/main/manifest/MANIFEST.MF"});
        }
        waitFor(2, 1);
    }

    /** Starts the game, answers the start question and waits for the main menu. */
    static void toMainMenu() throws Exception
    {
        start();
        press(SELECT);
        waitFor(1, 0);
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
        synchronized (Phone.class)
        {
            Game.class.getMethod("keyPressed", int.class).invoke(c, key);
            long end = System.currentTimeMillis() + 2000;
            while (Game.idleTicks != 0 && System.currentTimeMillis() < end)
            {
                Thread.sleep(5);
            }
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

    static int menu() throws Exception
    {
        return ((Integer) get(GameMenu.class, "menuId")).intValue();
    }

    static int page()
    {
        return GameMenu.colorIndex;
    }

    /** Waits until the menu's page is open and running. */
    static void waitFor(int menu, int page) throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end)
        {
            int sub = ((Integer) get(Game.class, "subState")).intValue();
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

    static Object get(Class c, String name) throws Exception
    {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}
