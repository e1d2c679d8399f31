/*
 * Writes an info log entry tagged with the event, with its values joined by commas.
 */
package ellax.log;

import android.util.Log;

public class Logger {
    public static void record(String event, String... values) {
        Log.i(event, String.join(",", values));
    }
}
