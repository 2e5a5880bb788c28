/*
 * Forwards debug messages to Logger.log, which writes them with Android's Log.d.
 */
package pl.bramevex.myconf.common;

public class LogUtils {
    public static void debug(String tag, String msg) {
        Logger.log(tag, msg);
    }
}
