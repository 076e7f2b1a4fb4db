/**
 * Keypad text entry for the three names on page 52: multi-tap letters on keys 2 to 9, a pending
 * letter committed by another key or after a pause, and '*' to clear the last letter.
 */
final class TextEditor
{
    /**
     * These are the letters of keys '2' to '9', indexed by key - '2'. Keys 7 and 9 cycle through
     * four letters, the others through three.
     */
    private static final String[] letters = {
        "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"
    };

    // a pending letter is committed when its key is not pressed again within this time
    private static final long PAUSE = 1000L;

    /**
     * This holds at most 24 characters. The len given to edit, and max, must stay within them.
     */
    private static byte[] text = new byte[24];

    private static int length;

    private static int max;

    private static int mode;

    // key of the pending letter, or -1
    private static int pendingKey = -1;

    private static int pendingIndex;

    private static long pendingTime;

    // the name the editor is attached to
    private static byte[] field;

    private static int fieldOffset;

    /**
     * Attaches the editor to a name: the len characters at buf[off], at most max of them.
     */
    public static void edit(byte[] buf, int off, int len, int editMode, int maxLength)
    {
        // The text is copied, so edits change the name only when writeText writes back to field.
        for (int i = 0; i < len; i++)
        {
            text[i] = buf[off + i];
        }
        start(len, editMode);
        max = maxLength;
        field = buf;
        fieldOffset = off;
    }

    /**
     * Restarts editing with the first len characters kept.
     */
    public static void start(int len, int editMode)
    {
        length = len;
        mode = editMode;
        pendingKey = -1;
    }

    /**
     * Takes a key of page 52 and returns the action bits still to be handled by the menu.
     */
    public static int handleKey(int key, int bits)
    {
        if (key >= '2' && key <= '9')
        {
            if (key == pendingKey)
            {
                // Pressing the same key again moves to its next letter and wraps. For example, '7'
                // pressed five times gives P, Q, R, S, then P again.
                pendingIndex = (pendingIndex + 1) % letters[key - '2'].length();
            }
            else
            {
                // A different digit first commits the letter still pending from the last key.
                commit();
                pendingKey = key;
                pendingIndex = 0;
            }
            pendingTime = System.currentTimeMillis();
            return 0;
        }
        // Any other key commits the pending letter first. So a '*' with a letter pending removes
        // that letter: "AB" with C pending stays "AB".
        commit();
        if (key == '*' && length > 0)
        {
            length--;
        }
        // the name holds the text before the menu checks it or moves on
        writeText(field, fieldOffset, false);
        // '*' is used up here. Every other key's bits go on to the menu.
        return key == '*' ? 0 : bits;
    }

    /**
     * Commits the pending letter once the pause is over.
     */
    public static void poll()
    {
        // Commits only once strictly more than PAUSE has passed since the last digit, then asks
        // for one redraw.
        if (pendingKey != -1 && System.currentTimeMillis() - pendingTime > PAUSE)
        {
            commit();
            GameMenu.redrawFrames = 1;
        }
    }

    /**
     * Copies the text, ended by a 0, to buf[off]; with caret the pending letter and a '_' follow.
     */
    public static void writeText(byte[] buf, int off, boolean caret)
    {
        for (int i = 0; i < length; i++)
        {
            buf[off++] = text[i];
        }
        // With caret the buffer needs length + 3 bytes: the pending letter, '_' and the 0. Without
        // it, length + 1.
        if (caret)
        {
            if (pendingKey != -1)
            {
                buf[off++] = (byte) letter();
            }
            buf[off++] = '_';
        }
        buf[off] = 0;
    }

    private static char letter()
    {
        char c = letters[pendingKey - '2'].charAt(pendingIndex);
        // Mode 0 gives lower case. Any other mode keeps the table's upper case.
        return mode == 0 ? Character.toLowerCase(c) : c;
    }

    private static void commit()
    {
        // At max the pending letter is dropped rather than stored; the key is cleared either way.
        if (pendingKey != -1 && length < max)
        {
            text[length++] = (byte) letter();
        }
        pendingKey = -1;
    }
}
