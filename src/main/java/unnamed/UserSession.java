package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.synefen.smartmeasure.utils.Constants;

import java.util.Locale;

/**
 * The app's SharedPreferences store. Each setter writes at once; save/persist/saveSession also
 * flush to disk. Several names read one value: the measure unit, the device-paired/coaching flag
 * and the file counters.
 */
public class UserSession {
    static final String PREFS = "smartmeasure_prefs";
    private static final String USER_NAME = "user_name", USER_ID = "user_id", TOKEN = "auth_token",
            EMAIL = "user_email", COUNTRY = "country", TERMS = "terms_accepted", LANDING = "landing_seen",
            COACHING = "coaching_complete", ONBOARDING = "onboarding_complete", UNIT = "measure_unit",
            DEVICE_ID = "device_id", MEASURE_COUNT = "measurement_count", PICTURE_COUNT = "picture_count",
            PLAN_COUNT = "floor_plan_count", TOOLS_TIP = "tools_tip_shown", PROJECTS_TIP = "projects_tip_shown",
            EDIT_TIP = "edit_tip_shown", TOOLBOX_SEEN = "toolbox_seen";

    private final SharedPreferences prefs;

    public UserSession(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void put(String key, Object value) {
        SharedPreferences.Editor e = prefs.edit();
        if (value == null) e.remove(key);
        else if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) e.putInt(key, (Integer) value);
        else e.putString(key, value.toString());
        e.apply();
    }

    public void save() { prefs.edit().commit(); }
    public void persist() { save(); }
    public void saveSession() { save(); }

    // --- account ---
    public String getUserName() { return prefs.getString(USER_NAME, null); }
    public void setUserName(String name) { put(USER_NAME, name); }
    public void saveUserName(String name) { setUserName(name); }
    public String getUserId() { return prefs.getString(USER_ID, null); }
    public void setUserId(String id) { put(USER_ID, id); }
    public String getAuthToken() { return prefs.getString(TOKEN, null); }
    public void setToken(String token) { put(TOKEN, token); }
    /** The e-mail given at sign-in in Settings, else the signed-in user name (an e-mail too). */
    public String getUserEmail() { return prefs.getString(EMAIL, getUserName()); }
    public void setUserEmail(String email) { put(EMAIL, email); }
    public String getSavedEmail() { return getUserEmail(); }

    /** Signed in: a login stored the user name. */
    public boolean isSignedIn() {
        String name = getUserName();
        return name != null && !name.isEmpty();
    }

    /** Past the landing screen: signed in, or skipped sign-in with "Measure now". */
    public boolean isLoggedIn() { return isSignedIn() || prefs.getBoolean(LANDING, false); }
    public void markLandingSeen() { put(LANDING, true); }
    public boolean isSessionEmpty() { return !isSignedIn(); }

    public void clearSession() {
        prefs.edit().remove(USER_NAME).remove(USER_ID).remove(TOKEN).remove(EMAIL).apply();
    }

    public void signOut() { clearSession(); }

    // --- country and terms ---
    /** Lower-case ISO-2 code chosen on a sign-in screen; the device's country until one is chosen. */
    public String getCountry() { return prefs.getString(COUNTRY, MeasurementUtil.detectCountryCode()); }
    public void setCountry(String country) { put(COUNTRY, country); }
    public boolean hasSelectedCountry() { return prefs.contains(COUNTRY); }
    public String getSelectedCountry() { return getCountry(); }
    public String getRegionCode() { return getCountry(); }
    public boolean isDomesticCountry() { return "us".equalsIgnoreCase(getCountry()); }
    /** US account (backend passwords) or not (sign-in service); null when no country is chosen. */
    public Boolean isDomestic() { return hasSelectedCountry() ? isDomesticCountry() : null; }
    public boolean isTermsAccepted() { return prefs.getBoolean(TERMS, false); }
    public void setTermsAccepted(boolean accepted) { put(TERMS, accepted); }

    // --- tool pairing and onboarding: one flag behind the pairing/coaching names ---
    public boolean isCoachingComplete() { return prefs.getBoolean(COACHING, false); }
    public boolean isDevicePaired() { return isCoachingComplete(); }
    public boolean isAttached() { return isCoachingComplete(); }
    public void setCoachingComplete() { put(COACHING, true); }
    public void detach() { setCoachingComplete(); }
    public boolean isOnboardingComplete() { return prefs.getBoolean(ONBOARDING, false); }
    public void setOnboardingCompleted() { put(ONBOARDING, true); }

    // --- measure unit: Constants.localeCode ("us") or Constants.measureUnit ("m") ---
    public String getMeasureSystem() {
        return prefs.getString(UNIT, "US".equals(Locale.getDefault().getCountry()) ? Constants.localeCode : Constants.measureUnit);
    }
    public void setMeasureSystem(String unit) { put(UNIT, unit); }
    public String getMeasureUnit() { return getMeasureSystem(); }
    public String getMeasurementUnit() { return getMeasureSystem(); }
    public String getUnitSystem() { return getMeasureSystem(); }
    public String getUnit() { return getMeasureSystem(); }
    public String getLocaleCode() { return getMeasureSystem(); }
    public String getLocalPath() { return getMeasureSystem(); }
    public String getExportSetting() { return getMeasureSystem(); }

    // --- counters for default file names, each the number the next new file gets ---
    public int getUserState() { return prefs.getInt(MEASURE_COUNT, 1); }
    public void setUserState(int count) { put(MEASURE_COUNT, count); }
    public int getMeasurementCount() { return getUserState(); }
    public int getLastPictureUpdate() { return prefs.getInt(PICTURE_COUNT, 1); }
    public void setLastPictureUpdate(int count) { put(PICTURE_COUNT, count); }
    public int getPictureCount() { return getLastPictureUpdate(); }
    public int getPhotoMarkupCount() { return getLastPictureUpdate(); }
    public int getLastFloorPlanUpdate() { return prefs.getInt(PLAN_COUNT, 1); }
    public void setLastFloorPlanUpdate(int count) { put(PLAN_COUNT, count); }
    public int getFloorPlanCount() { return getLastFloorPlanUpdate(); }

    // --- device id and tips ---
    public String getStoredDeviceId() { return prefs.getString(DEVICE_ID, null); }
    public void saveDeviceId(String id) { put(DEVICE_ID, id); }
    public boolean isViewToolsTipShown() { return prefs.getBoolean(TOOLS_TIP, false); }
    public void setViewToolsTipShown() { put(TOOLS_TIP, true); }
    public boolean isViewProjectsTipShown() { return prefs.getBoolean(PROJECTS_TIP, false); }
    public void setViewProjectsTipShown() { put(PROJECTS_TIP, true); }
    public boolean isEditTipShown() { return prefs.getBoolean(EDIT_TIP, false); }
    public void markEditTipShown() { put(EDIT_TIP, true); }
    public boolean isFirstTimeToolbox() { return !prefs.getBoolean(TOOLBOX_SEEN, false); }
    public void setFirstTimeToolboxDone() { put(TOOLBOX_SEEN, true); }
}
