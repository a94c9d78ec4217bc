/*
 * Gives this device a lasting id: cachedId when it is non-blank, else the non-blank id saved
 * through UserSession, else a new random UUID, which is cached and saved. The method is
 * synchronized, so one caller at a time runs it.
 */
package unnamed;

import android.content.Context;

import java.util.UUID;

public final class DeviceIdProvider {
    private static String cachedId = null;

    public static synchronized String getDeviceId(Context context) {
        UserSession prefs = new UserSession(context);

        if (cachedId == null || cachedId.trim().isEmpty()) {
            String id = prefs.getStoredDeviceId();

            // A stored id is saved back and returned without filling cachedId, so the next call
            // reads storage again.
            if (id != null && !id.trim().isEmpty()) {
                prefs.saveDeviceId(id);
                return id;
            }
        } else {
            try {
                return cachedId;
            }
            catch (Exception e) {
                AppLogger.logDebug("Dvc", "Regenerating device id");
            }
        }

        //Create new UUID as either there was no cached id or an exception occurred.
        cachedId = String.valueOf(UUID.randomUUID());
        prefs.saveDeviceId(cachedId);

        return cachedId;
    }
}
