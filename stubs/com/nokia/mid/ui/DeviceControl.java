/*
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves. The vibra motor is a
 * device of the phone: here it does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl
{
    /**
     * Any freq and duration pass here. Nokia's throws for freq outside 0 to 100.
     */
    public static void startVibra(int freq, long duration)
    {
    }
}
