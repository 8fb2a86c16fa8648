// Stand-in for the QuickSDK channel SDK (sign-in and billing services are not rebuilt here).
package com.quicksdk;

public class Extend {

    /** The stand-in channel's number. */
    private static final int CHANNEL_TYPE = 1;

    private static final Extend INSTANCE = new Extend();

    public static Extend getInstance() {
        return INSTANCE;
    }

    public int getChannelType() {
        return CHANNEL_TYPE;
    }
}
