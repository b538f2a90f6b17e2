package com.alrebex.hiopennet.util;

/** App-wide settings and values kept while the app runs. */
public class AppConfig {

    /** How long a full-screen news popup stays open, in seconds. */
    public static int POPUP_COUNTDOWN_SECONDS = 10;
}
