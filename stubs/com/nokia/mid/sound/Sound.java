/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves. The speaker is a device of
 * the phone: here playing a tone does nothing.
 */
package com.nokia.mid.sound;

public class Sound
{
    public static final int FORMAT_TONE = 1;

    /**
     * Any data and type are accepted here. Nokia's Sound rejects an unsupported format.
     */
    public Sound(byte[] data, int type)
    {
    }

    public void setGain(int gain)
    {
    }

    public void play(int loop)
    {
    }
}
