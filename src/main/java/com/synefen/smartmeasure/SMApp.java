/*
 * Prepares process-wide state when the app starts and exposes it through static fields and
 * getters. onCreate stores the application context, opens the database and builds device info and
 * the image loader on background threads, sets up crash reporting and the app mode from the
 * package name, creates the shared SMRequests client and seeds the login state. getAppContext,
 * getRequests and checkForcedUpgrade depend on onCreate having run first. checkForcedUpgrade
 * fetches app info on a new thread and opens ForcedUpgradeActivity when the installed version is
 * below the server's minimum.
 */
package com.synefen.smartmeasure;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.synefen.smartmeasure.activities.ForcedUpgradeActivity;
import com.synefen.smartmeasure.itsbalcknotblack.model.AppInfoResponseModel;
import com.synefen.smartmeasure.utils.Constants;
import com.synefen.smartmeasure.utils.Types;
import com.synefen.smartmeasure.utils.network.SMRequests;
import com.synefen.smartmeasure.utils.network.ServiceError;
import com.synefen.smartmeasure.utils.network.ServiceResponseListener;

import java.lang.reflect.Method;

import unnamed.CrashReportSender;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import unnamed.SingletonHolder;
import unnamed.SmartMeasureDbHelper;
import unnamed.DeviceIdProvider;
import unnamed.AnalyticsInitializer;
import unnamed.AppLogger;
import unnamed.UserSession;
import unnamed.MeasurementUtil;
import unnamed.CrashReporter;

public class SMApp extends Application {

    public static int launchCount;
    /**
     * Set at the start of onCreate and null until then, so static helpers called before that get
     * null.
     */
    static Context appContext;

    /**
     * Starts as "NotLoggedIn" and becomes the device ID in onCreate. refreshLoginState later
     * replaces it with "uid:" plus the device ID, or with the auth token passed through
     * MeasurementUtil.md5Hex.
     */
    private static String loginState = "NotLoggedIn";

    private static SMRequests requests;

    private static String sessionToken;
    static String deviceInfo = "";
    /**
     * onCreate resets both times to 1 on each process start. The getters and setters only read and
     * write these statics.
     */
    private static long lastUpdateTime;
    private static long lastCheckTime;

    public static long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public static void setLastUpdateTime(long lastUpdateTime) {
        SMApp.lastUpdateTime = lastUpdateTime;
    }

    public static long getLastCheckTime() {
        return lastCheckTime;
    }

    public static void setLastCheckTime(long lastCheckTime) {
        SMApp.lastCheckTime = lastCheckTime;
    }

    public static int retryCount;
    public static int errorCount;
    public static int syncCount;

    @Override
    public void onCreate() {
        super.onCreate();
        SMApp.appContext = getApplicationContext();

        Thread dbOpenThread = new Thread(() -> {
            // open the writable database off the main thread
            new SmartMeasureDbHelper(appContext).getWritableDatabase();
        });
        // The thread is not joined, so onCreate carries on while the database opens.
        dbOpenThread.start();

        // configure crash reporting and pick the app mode from the package name
        if (MeasurementUtil.getPackageName(appContext).indexOf("dev") < 0) {
            CrashReporter.init(this, new CrashReportSender());
            if (MeasurementUtil.getPackageName(appContext).indexOf("qa") > 0) {
                Constants.currentMode = Types.AppMode.STAGE;
                Constants.mockMode = true;
                Constants.previousMode = Types.AppMode.STAGE;
            } else {
                Constants.currentMode = Types.AppMode.PROD;
                Constants.mockMode = false;
                Constants.previousMode = Types.AppMode.PROD;
            }
        } else {
            // Crash reporting is set up in both branches, so only the mode choice depends on the
            // package name.
            CrashReporter.init(this, new CrashReportSender());
        }

       lastUpdateTime =1;
       lastCheckTime =1;
        AnalyticsInitializer.init(this);
        AnalyticsInitializer.register(this);

        // deviceInfo and the image loader are set up on this thread, so code that reads them right
        // after onCreate may still see "" or an uninitialised ImageLoader.
        Thread initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String manufacturerInfo = " / ";
                String modelInfo = " / ";
                String osInfo = "" + Build.VERSION.SDK_INT;
                String osInfoWithVersion = " / " + Build.VERSION.SDK_INT;

                // These fallbacks are kept when the package lookup fails: this ID and an empty
                // version suffix.
                String applicationId = "com.example.smartmeasure.android";
                String versionName = "";
                if (Build.MANUFACTURER != null && !Build.MANUFACTURER.isEmpty()) {
                    manufacturerInfo = " / " + Build.MANUFACTURER;
                }
                if (Build.MODEL != null && !Build.MODEL.isEmpty()) {
                    modelInfo = " / " + Build.MODEL;
                }

                try {
                    PackageInfo pInfo = getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0);
                    versionName = "." + pInfo.versionName;
                    applicationId = pInfo.packageName;
                } catch (PackageManager.NameNotFoundException ex) {
                    // Don't do anything but keep default values
                    AppLogger.logWarning("SMApp", "init error");
                }

                // osInfoWithVersion already starts with " / ", which leaves an empty field between
                // the two SDK numbers. For example, SDK 30, maker "Maker", model "M1", package
                // "a.b" and version "2.4" give "android 30 /  / 30 / Maker / M1 / a.b.2.4".
                deviceInfo = "android " + osInfo + " / " + osInfoWithVersion + manufacturerInfo + modelInfo + " / " + applicationId + versionName;
                // image loader configuration
                ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());

                BaseImageDownloader defaultImageDownloader = new BaseImageDownloader(appContext);

                config.imageDownloader(defaultImageDownloader);

                // Ten download threads run at minimum priority. Only one decoded size per image is
                // kept in memory, and disk cache files are named from a hash code.
                config.threadPoolSize(10);

                config.threadPriority(Thread.MIN_PRIORITY);

                config.denyCacheImageMultipleSizesInMemory();

                config.writeDebugLogs(); // Enable for debug

                HashCodeFileNameGenerator fileNameGenerator = new HashCodeFileNameGenerator();
                config.diskCacheFileNameGenerator(fileNameGenerator);

                ImageLoaderConfiguration config1 = config.build();

                ImageLoader imageLoader = ImageLoader.getInstance();
                // Initialises the global ImageLoader singleton that getImageLoader returns.
                imageLoader.init(config1);

            }
        });
        initThread.start();

        // Created on the main thread after both background threads have started; getRequests
        // returns null until this line runs.
        requests = new SMRequests(Constants.debugLogging);

        // Seeds the login state with the raw device ID until refreshLoginState is called.
        loginState = DeviceIdProvider.getDeviceId(appContext);

        if (Constants.currentMode == Types.AppMode.DEV) {
            // touch the singleton in dev mode
            SingletonHolder lis= SingletonHolder.instance;
        }



        try {
            // Looks up this class by name and, when it loads, calls its static
            // getInstance(Context) with this Application through reflection. Any exception on the
            // way, including the class being absent, is swallowed.
            Class SecClipboardManagerClass = Class.forName("android.sec.clipboard.ClipboardUIManager");
            if (SecClipboardManagerClass != null) {
                Method method_getInstance = SecClipboardManagerClass.getDeclaredMethod("getInstance", new Class[]{Context.class});
                method_getInstance.setAccessible(true);
                method_getInstance.invoke(null, this);
            }
        } catch (Exception e) {
            // the class only exists on some devices
        }


    }

    public static Context getAppContext() {
        return appContext;
    }

    public static SMRequests getRequests() {
        return requests;
    }

    /**
     * The ImageLoader returned here is initialised only once the startup thread in onCreate has
     * run.
     */
    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();

    }

    public static void refreshLoginState() {
        UserSession session = new UserSession(appContext);
        // A null or empty token gives "uid:" plus the device ID. Otherwise the token itself is not
        // stored; only the result of MeasurementUtil.md5Hex on it is kept.
        loginState = (session.getAuthToken() == null || session.getAuthToken().isEmpty()) ? "uid:" + DeviceIdProvider.getDeviceId(appContext) : MeasurementUtil.md5Hex(session.getAuthToken());
    }

    public static void checkForcedUpgrade() {
        // The request starts from a new thread and the method returns at once. The listener
        // callbacks run wherever SMRequests delivers them, and no result reaches the caller.
        Thread upgradeCheckThread = new Thread(new Runnable() {
            @Override
            public void run() {
                SMApp.getRequests().getAppInfo(new ServiceResponseListener<AppInfoResponseModel>() {
                    @Override
                    public void onSuccess(AppInfoResponseModel result) {
                        // appStoreURL starts as the package name and becomes the server's app ID
                        // once getAppId returns. It is passed to the upgrade screen as APP_ID.
                        String appStoreURL = SMApp.getAppContext().getPackageName();
                        boolean direct = true;
                        try {
                            appStoreURL = result.getAppId();
                            String version = MeasurementUtil.getAppVersionName(SMApp.getAppContext());
                            String minVersion = result.getMinimumVersion();
                            // When the server sends no minimum version (or no reply), direct stays
                            // true and no upgrade screen is shown.
                            if (minVersion != null) {
                                // an unexpected error while comparing keeps the current version
                                direct = true;
                                String[] vers = version.split("\\.");
                                String[] mins = minVersion.split("\\.");
                                // Compares the versions part by part until one part differs. For
                                // example, installed "2.3" against minimum "2.10": 2 equals 2,
                                // then 3 < 10 sets direct to false. Installed "2.10.1" against
                                // "2.10": at the third part, 1 > 0 breaks with direct still true.
                                for (int i = 0; i < mins.length || i < vers.length; i++) {
                                    try {
                                        // The shorter version is padded with 0, so "2.1" and
                                        // "2.1.0" compare equal.
                                        int v = vers.length > i ? Integer.parseInt(vers[i]) : 0;
                                        int m = mins.length > i ? Integer.parseInt(mins[i]) : 0;

                                        if (v > m) {
                                            break;
                                        } else if (v < m) {
                                            direct = false;
                                            break;
                                        }
                                    }
                                    catch ( NumberFormatException e) {
                                        AppLogger.logDebug("SMApp","conversion error");
                                        // A non-numeric part, as in "2.1-beta", shows the upgrade
                                        // screen rather than skipping the check.
                                        direct = false;
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AppLogger.logError("SMApp", "Failed", e);
                        }
                        if (!direct) {
                            Intent intentUpdate = new Intent(SMApp.getAppContext(), ForcedUpgradeActivity.class);
                            intentUpdate.putExtra("APP_ID", appStoreURL);
                            // NEW_TASK is needed because the activity is started from the
                            // application context, not from an activity.
                            intentUpdate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            SMApp.getAppContext().startActivity(intentUpdate);
                        }
                    }

                    @Override
                    public void onFailure(ServiceError error) {
                        String message = "Failed to get appInfo - " + error.getDiagnosticMessage();
                        Throwable e = error.getDiagnosticCause();

                        // Failures are only logged, and only when logging is enabled for
                        // previousMode; in mock mode the message and stack trace are also appended
                        // to the log file. No retry is made.
                        if (AppLogger.isLoggingEnabled(Constants.previousMode)) {
                            Log.w("SMApp", message, e);

                            if (Constants.mockMode) {
                                String logText = "WARNING : SMApp: " + message + " : " + Log.getStackTraceString(e);
                                AppLogger.appendToLogFile(logText);
                            }
                        }
                    }
                });
            }
        });
        upgradeCheckThread.start();

    }
    /**
     * Stores the token in a static field only. loginState is not changed; refreshLoginState
     * rebuilds it from UserSession.
     */
    public static void setSessionToken(String token) {
        sessionToken = token;
    }


}
