/*
 * Holds static state shared across screens: the interstitial pacing counter and flag that
 * Framework's start button updates, plus preference-name and key constants.
 */
package com.evbelix.trafficlightlasermeter;

public class Counter {

    /**
     * Framework resets this to 0 on each start press and may re-randomize it to 0, 1 or 2.
     */
    public static int counter = 0;
    public static boolean adNotAgain = false;

    public static int rotate = 0;
    public static boolean loaded = false;
    public static boolean fromFrame = false;
    public static final String PREF_NAME_TUT = "TUT";
    public static final String PREF_NAME_ROTATE = "ROTATE";
    public static final String PREF_NAME_ = "RATER";
    public static final String LAUNCHES = "LAUNCHES";
    public static final String LAUNCHES_TUT = "ONOFF";
    public static final String LAUNCHES_ROTATE = "ROTATE";

}
