import javax.microedition.lcdui.Image;

/**
 * Reads the suite's resources: whole files as bytes, and images.
 */
final class ResourceLoader
{
    /**
     * Keeps the MIDlet whose class loads the resources.
     */
    public static void setManager(FifaManager manager)
    {
        Game.manager = manager;
    }

    /**
     * The whole resource, or null when it cannot be read.
     */
    public static byte[] loadBytes(String name)
    {
        return Game.readResource(name);
    }

    /**
     * The image, or null when it cannot be read.
     */
    public static Image loadImage(String name)
    {
        byte[] data = loadBytes(name);
        try
        {
            // A null from loadBytes throws here on data.length and is caught, so a missing
            // resource gives a null image too.
            return Image.createImage(data, 0, data.length);
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
