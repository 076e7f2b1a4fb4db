/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves. The speaker is a device of
 * the phone: the tone data is kept, and playing it does nothing.
 */
package com.nokia.mid.sound;

public class Sound
{
    public static final int FORMAT_TONE = 1;

    private byte[] data;

    private int gain = 255;

    public Sound(byte[] data, int type)
    {
        this.data = data;
    }

    public void setGain(int gain)
    {
        this.gain = gain;
    }

    public void play(int loop)
    {
    }
}
