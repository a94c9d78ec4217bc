// Stand-in for the crash-report kit (Crashlytics, not served here) that SMApp hands to CrashReporter:
// it writes a reported crash to the log.
package unnamed;

import android.util.Log;

public class CrashReportSender {
    public void report(Thread thread, Throwable error) {
        Log.e("CrashReportSender", "crash in " + thread.getName(), error);
    }
}
