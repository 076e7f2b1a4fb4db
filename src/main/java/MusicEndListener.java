import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Hands a finished music player back to the worker thread, which stops and closes it.
 */
final class MusicEndListener implements PlayerListener
{
    public void playerUpdate(Player player, String event, Object eventData)
    {
        // Only the end of the media is handed on. Every other event is ignored, and the stop
        // itself is left to the worker thread.
        if (PlayerListener.END_OF_MEDIA.equals(event))
        {
            Game.requestPlayerStop();
        }
    }
}
