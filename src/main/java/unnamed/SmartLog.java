/*
 * Sends info-level messages to Android's Log, under a default or caller-given tag, only while the
 * static debug flag, initially false, is set.
 */
package unnamed;

import android.util.Log;

public class SmartLog {

    private static String tag = "MeshApp";
    private static boolean debug = false;

    public static void logInfo(String log){
        if(!debug){
            return;
        }

        Log.i(tag, log);
    }

    public static void logInfoWithTag(String tag, String log){
        if(!debug){
            return;
        }

        Log.i(tag, log);
    }



}
