import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: the program's start. It creates the game canvas once and shows it; the canvas's
 * worker thread does the rest.
 */
public final class FifaManager extends MIDlet
{
    private Game game;

    protected void startApp()
    {
        // startApp runs again after every pause, so the canvas is made on the first call only and
        // then reused.
        if (game == null)
        {
            game = new Game(this);
        }
        Display.getDisplay(this).setCurrent(game);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        // Stops the worker before the MIDlet reports itself destroyed.
        Game.stopThread();
    }

    /**
     * Called by the worker when the player quits: ends the MIDlet.
     */
    public void cleanup()
    {
        destroyApp(true);
        notifyDestroyed();
    }
}
