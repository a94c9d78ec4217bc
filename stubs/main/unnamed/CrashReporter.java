// Stand-in for the crash-reporting SDK start (Fabric.with, not served here): init installs an
// uncaught-exception handler that gives each crash to the sender, then to the previous handler.
package unnamed;

import android.app.Application;

public final class CrashReporter {
    private static boolean installed;

    public static synchronized void init(Application application, final CrashReportSender sender) {
        if (installed) return;
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                sender.report(thread, error);
                if (previous != null) previous.uncaughtException(thread, error);
            }
        });
    }
}
