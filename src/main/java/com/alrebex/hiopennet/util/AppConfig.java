package com.alrebex.hiopennet.util;

import com.alrebex.hiopennet.adapter.SelectableListAdapter;

import java.util.ArrayList;

/** Choices kept for the app's run: the province and district last picked, the loaded city list. */
public final class AppConfig {

    private AppConfig() {
    }

    /** Seconds an event popup stays open. */
    public static int POPUP_COUNTDOWN_SECONDS = 10;

    /**
     * These are static, so every screen shares them and they last only as long as the process.
     * They stay empty, and the position stays -1, until a choice is stored.
     */
    public static String selectedCityId = "";
    public static String selectedDistrictId = "";
    public static String selectedCityName = "";
    public static String selectedDistrictName = "";
    /**
     * -1 is never a list index, so it means no position is picked.
     */
    public static int selectedCityPosition = -1;
    /** Null until the city list is loaded. */
    public static ArrayList<SelectableListAdapter.SelectableItem> cityList;
}
