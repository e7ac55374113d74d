// Stand-in for the stats service's client, which is not rebuilt here: ex() sends nothing, and
// afterwards the routing host is the one that the system property stats.routing names.
package com.evbelix.trafficlightlasermeter;

import android.content.Context;

public class Stats {

    private static boolean started = false;

    public static void ex(Context context, String appId, String key) {
        started = true;
    }

    public static String getRoutingIp(Context context) {
        return started ? System.getProperty("stats.routing", "127.0.0.1:8080") : "0.0.0.0";
    }
}
