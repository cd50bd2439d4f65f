/*
 * Holds the cam's connection settings and URL stems as mutable statics. The fields are built once
 * when the class loads, while the get methods rebuild from the current DVR_IP and WEB_PORT on each
 * call, so later changes reach only the getters.
 */
package com.fenvofen.dvrlib.data;

public class Global {
    public static int CMD_PORT = 7878;

    /**
     * The cam's address; the system property dvr.ip points runs and tests at another machine.
     */
    public static String DVR_IP = System.getProperty("dvr.ip", "192.168.42.1");
    public static String WEB_PORT = "8080";

    public static String DVR_RTSP = "rtsp://" + DVR_IP + "/live";

    public static String DVR_WEB = "http://" + DVR_IP + ":" + WEB_PORT;
    /**
     * Uses its own fixed port rather than WEB_PORT.
     */
    public static String DVR_VERSION = "http://" + DVR_IP + ":" + "8787";

    /**
     * Ends with a file-name prefix, not a whole file name.
     */
    public static String PATH_PHO = DVR_WEB + "/DCIM/PHO/PHO_";

    public static String PATH_NOR = DVR_WEB + "/DCIM/NOR/NOR_";

    public static String PATH_EVT = DVR_WEB + "/DCIM/EVT/EVT_";

    public static String PATH_LOG = DVR_WEB + "/DCIM/log.txt";

    public static double SOC_VERSION = 1.6;
    public static double MCU_VERSION = 1.1;

    /**
     * Same text as DVR_RTSP at load time, but follows any later DVR_IP change.
     */
    public static String getDvrRtsp() {
        return "rtsp://" + DVR_IP + "/live";
    }

    public static String getDvrWeb() {
        return "http://" + DVR_IP + ":" + WEB_PORT;
    }

    public static String getPathPho() {
        return getDvrWeb() + "/DCIM/PHO/PHO_";
    }

    public static String getPathEvt() {
        return getDvrWeb() + "/DCIM/EVT/EVT_";
    }

    public static String getPathNor() {
        return getDvrWeb() + "/DCIM/NOR/NOR_";
    }
}
