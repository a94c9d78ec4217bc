package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.domain.MeasurementDetail;
import com.synefen.smartmeasure.domain.MeasurementInfo;
import com.synefen.smartmeasure.utils.Constants;

import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Shared helpers: units and fractions, names, dates, country and language codes, hashes. */
public final class MeasurementUtil {
    public static final double METERS_PER_INCH = 0.0254;

    static Context context() {
        return AnalyticsInitializer.getInstance().application;
    }

    // --- units: lengths are stored in meters ---

    public static double feetInchesToMeters(double feet, double inches, double fraction) {
        return (feet * 12 + inches + fraction) * METERS_PER_INCH;
    }

    /** "feet:inches:fraction" rounded to 1/denominator inch; the fraction is reduced, "0" when none. */
    static String formatFeet(double meters, int denominator) {
        long parts = Math.round(Math.abs(meters) / METERS_PER_INCH * denominator);
        long feet = parts / (12L * denominator);
        long inches = parts % (12L * denominator) / denominator;
        long num = parts % denominator;
        int den = denominator;
        while (num != 0 && num % 2 == 0) {
            num /= 2;
            den /= 2;
        }
        return (meters < 0 && parts != 0 ? "-" : "") + feet + ":" + inches + ":" + (num == 0 ? "0" : num + "/" + den);
    }

    public static String formatFeetTo32nds(double meters) {
        return formatFeet(meters, 32);
    }

    public static String formatFeetFraction(double meters) {
        return formatFeet(meters, 16);
    }

    /** Whole feet of a length in meters for "us", else the meters themselves. */
    public static String getImageSizeCode(String meters, String unit) {
        if (!Constants.localeCode.equalsIgnoreCase(unit)) return formatMeters(Double.parseDouble(meters), 3);
        return formatFeetFraction(Double.parseDouble(meters)).split(":")[0];
    }

    /** Precision the plan editor gets for a laser reading: 1/32 inch or 0.1 mm. */
    public static String getImageSizeCode(String model, UserSession session) {
        return Constants.localeCode.equalsIgnoreCase(session.getUnit()) ? "ft_32" : "m_4";
    }

    /** Inches past the whole feet, then the fraction ("8 1/16") for "us", else meters with " m". */
    public static String formatFeetInches(String meters, String unit) {
        if (!Constants.localeCode.equalsIgnoreCase(unit)) return formatMeters(Double.parseDouble(meters), 3) + " m";
        String[] parts = formatFeetFraction(Double.parseDouble(meters)).split(":");
        return "0".equals(parts[2]) ? parts[1] : parts[1] + " " + parts[2];
    }

    static String formatMeters(double meters, int decimals) {
        DecimalFormat format = new DecimalFormat(decimals == 4 ? "0.0000" : "0.000", DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(meters);
    }

    /** One measurement as shown in lists: 5' 3 1/2" (1/16 or, for "ft_32", 1/32 inch) or 1.600 m. */
    public static String formatMeasurement(MeasurementDetail detail, String unitSystem) {
        double meters;
        try {
            meters = Double.parseDouble(detail.getMeasure());
        } catch (Exception e) {
            meters = 0;
        }
        if (!Constants.localeCode.equalsIgnoreCase(unitSystem)) {
            return formatMeters(meters, "m_4".equalsIgnoreCase(detail.getMetricFormat()) ? 4 : 3) + " m";
        }
        String[] parts = formatFeet(meters, "ft_32".equalsIgnoreCase(detail.getImperialFormat()) ? 32 : 16).split(":");
        return parts[0] + "' " + parts[1] + ("0".equals(parts[2]) ? "" : " " + parts[2]) + "\"";
    }

    public static String nonEmptyOrZero(String value) {
        return value == null || value.trim().isEmpty() ? "0" : value;
    }

    // --- text ---

    public static String toTitleCase(String text) {
        if (text == null) return null;
        StringBuilder out = new StringBuilder(text.length());
        boolean start = true;
        for (char c : text.toCharArray()) {
            out.append(start ? Character.toUpperCase(c) : c);
            start = Character.isWhitespace(c);
        }
        return out.toString();
    }

    /** Button label: first letter upper-case, as dialog buttons show it. */
    public static String formatButtonText(String text) {
        if (text == null || text.isEmpty()) return text;
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static String formatDate(Date date) {
        return date == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    public static String md5Hex(String text) {
        return hash("MD5", text);
    }

    public static String sha1Hex(String text) {
        return hash("SHA-1", text);
    }

    static String hash(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(("" + text).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Password rule of the sign-in service: 8+ characters with lower, upper case and a digit. */
    public static boolean isStrongPassword(String password) {
        return password != null && password.matches("(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).{8,}");
    }

    /** "label n" with n one above the highest number already used after that label (from 1). */
    static String nextName(String label, List<String> names) {
        int max = 0;
        for (String name : names) {
            if (name != null && name.startsWith(label + " ")) {
                try {
                    max = Math.max(max, Integer.parseInt(name.substring(label.length() + 1).trim()));
                } catch (NumberFormatException e) {
                    // a name the user typed, not a default one
                }
            }
        }
        return label + " " + (max + 1);
    }

    public static String getNextMeasurementName(List<MeasurementInfo> measures) {
        List<String> names = new ArrayList<>();
        for (MeasurementInfo m : measures) names.add(m.getName());
        return nextName(context().getString(R.string.project_filter_measurement_label), names);
    }

    public static String getNextDetailName(List<MeasurementDetail> details) {
        List<String> names = new ArrayList<>();
        for (MeasurementDetail d : details) names.add(d.getName());
        return nextName(context().getString(R.string.measurement_length_label), names);
    }

    // --- app, device, country and language ---

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The app is in the background (no UI should be shown). */
    public static boolean isTrackingAllowed() {
        return AnalyticsInitializer.getInstance().isInBackground();
    }

    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Lower-case ISO-2 country of the device, "us" when it has none. */
    public static String detectCountryCode() {
        String country = Locale.getDefault().getCountry();
        return country == null || country.isEmpty() ? "us" : country.toLowerCase(Locale.US);
    }

    /** Index in app_countries/app_country_codes of a country code, 0 (the first) when absent. */
    public static int findCountryIndex(String code) {
        String[] codes = context().getResources().getStringArray(R.array.app_country_codes);
        for (int i = 0; i < codes.length; i++) {
            if (Arrays.asList(codes[i].split(",")).contains(("" + code).toLowerCase(Locale.US))) return i;
        }
        return 0;
    }

    public static String getCountryCode(int index) {
        return context().getResources().getStringArray(R.array.app_country_codes)[index].split(",")[0];
    }

    /** Language of the device's text pages (app_language_cd), "en" when none is shipped. */
    public static String getLanguageCode() {
        String lang = Locale.getDefault().getLanguage().toLowerCase(Locale.US);
        if ("nn".equals(lang) || "nb".equals(lang)) lang = "no";
        return Arrays.asList(context().getResources().getStringArray(R.array.app_language_cd)).contains(lang) ? lang : "en";
    }

    /** State of Bluetooth LE for scanning: one of the BLE_*_EVENT names, or "BLE_OK". */
    public static String checkBleState(Context context) {
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return "BLE_NOT_SUPPORTED_EVENT";
        if (!adapter.isEnabled()) return "BLE_NOT_ENABLED_EVENT";
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return "BLE_LOCATION_PERMISSION_DISABLED_EVENT";
        android.location.LocationManager lm = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!lm.isProviderEnabled("gps") && !lm.isProviderEnabled("network")) return "BLE_LOCATION_SERVICES_DISABLED_EVENT";
        return "BLE_OK";
    }

    /** The distance a laser measurer reads out as text, e.g. "<1.234>" gives "1.234"; text without a number stays as it is. */
    public static String decodeTlmValue(String value) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+(\\.\\d+)?").matcher(value);
        return m.find() ? m.group() : value;
    }

    /** Whether a connected saved tool is of this category, "1" being a laser measurer. */
    public static boolean hasDeviceInDeviceType(String type) {
        for (BleDeviceRecord<?> device : com.synefen.smartmeasure.ble.BlueBLEConstants.getBleToolbox().devicesByAddress.values()) {
            if (device.isConnected() && type.equals(device.categories)) return true;
        }
        return false;
    }

    /** The scan state the measurement screen sets before a scan ("1": scan asked for). */
    public static String scanState;

    public static void setScanState(String state) {
        scanState = state;
    }

    public static void copyFile(java.io.File from, java.io.File to) throws java.io.IOException {
        java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /** Copies an image file into the app's files dir under a new name. */
    public static java.io.File copyImageToAppDir(String path, String newName) throws java.io.IOException {
        java.io.File copy = new java.io.File(com.synefen.smartmeasure.SMApp.getAppContext().getFilesDir(), newName);
        copyFile(new java.io.File(path), copy);
        return copy;
    }

    /** Writes the files-dir file of this name to the document the user picked. */
    public static void copyUriToFile(android.net.Uri uri, String name) throws java.io.IOException {
        try (java.io.OutputStream out = com.synefen.smartmeasure.SMApp.getAppContext().getContentResolver().openOutputStream(uri)) {
            java.nio.file.Files.copy(new java.io.File(com.synefen.smartmeasure.SMApp.getAppContext().getFilesDir(), name).toPath(), out);
        }
    }

    /**
     * Writes the item as PDF pages (name, date, photo, measurements) off the UI thread, then posts
     * what=201, arg1=mode, obj=Boolean success to the handler.
     */
    public static void writePlanPdfAsync(final Handler handler, final String path, final int mode, final com.synefen.smartmeasure.domain.AllProjectModel model) {
        new Thread(() -> {
            boolean ok = false;
            android.graphics.pdf.PdfDocument document = new android.graphics.pdf.PdfDocument();
            try {
                int pageNo = 1;
                android.graphics.pdf.PdfDocument.Page page = document.startPage(new android.graphics.pdf.PdfDocument.PageInfo.Builder(595, 842, pageNo).create());
                android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
                paint.setTextSize(18);
                page.getCanvas().drawText(model.itemName == null ? "" : model.itemName, 40, 50, paint);
                paint.setTextSize(12);
                Date date = model.updateDate != null ? model.updateDate : model.createDate;
                if (date != null) page.getCanvas().drawText(formatDate(date), 40, 70, paint);
                float y = 90;
                for (String name : new String[]{model.imageAttachmentName, model.itemType == 1 && model.imageName != null ? model.imageName + "_original" : null, model.itemType == 2 ? "sm_markup_1" : null}) {
                    android.graphics.Bitmap bitmap = name == null ? null : android.graphics.BitmapFactory.decodeFile(new java.io.File(com.synefen.smartmeasure.SMApp.getAppContext().getFilesDir(), name).getPath());
                    if (bitmap == null || bitmap.getWidth() == 0) continue;
                    float scale = Math.min(515f / bitmap.getWidth(), 320f / bitmap.getHeight());
                    page.getCanvas().drawBitmap(bitmap, null, new android.graphics.RectF(40, y, 40 + bitmap.getWidth() * scale, y + bitmap.getHeight() * scale), null);
                    y += bitmap.getHeight() * scale + 20;
                }
                String unit = new UserSession(com.synefen.smartmeasure.SMApp.getAppContext()).getUnitSystem();
                if (model.measurementDetails != null) {
                    for (MeasurementDetail detail : model.measurementDetails) {
                        if (y > 800) {
                            document.finishPage(page);
                            page = document.startPage(new android.graphics.pdf.PdfDocument.PageInfo.Builder(595, 842, ++pageNo).create());
                            y = 50;
                        }
                        y += 20;
                        page.getCanvas().drawText(detail.getName() == null ? "" : detail.getName(), 40, y, paint);
                        page.getCanvas().drawText(formatMeasurement(detail, unit), 380, y, paint);
                    }
                }
                document.finishPage(page);
                try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
                    document.writeTo(out);
                }
                ok = true;
            } catch (Exception e) {
                AppLogger.logError("MeasurementUtil", "PDF not written", e);
            } finally {
                document.close();
            }
            if (handler != null) handler.sendMessage(handler.obtainMessage(201, mode, 0, ok));
        }).start();
    }

    /** The add-on catalog of assets/addons/addons_LANG.json keyed by id, e.g. "4" for the light. */
    public static java.util.Map<String, com.synefen.smartmeasure.domain.AddOnInfo> loadAddOns() {
        java.util.Map<String, com.synefen.smartmeasure.domain.AddOnInfo> addOns = new java.util.LinkedHashMap<>();
        try (java.io.InputStream in = context().getAssets().open("addons/addons_" + getLanguageCode().toUpperCase(Locale.US) + ".json")) {
            for (com.synefen.smartmeasure.domain.AddOnInfo info : new com.fasterxml.jackson.databind.ObjectMapper().readValue(in, com.synefen.smartmeasure.domain.AddOnInfo[].class)) {
                addOns.put("" + info.getAdd_on_id(), info);
            }
        } catch (java.io.IOException e) {
            AppLogger.logError("MeasurementUtil", "add-ons not read", e);
        }
        return addOns;
    }

    /** Icon of an add-on: 1 measure, 2 photo markup, 3 room plan, 4 light, 5 voice. */
    public static int getToolIconRes(int addOnId) {
        switch (addOnId) {
            case 2: return R.drawable.addon_photo_markup_icon;
            case 3: return R.drawable.addon_room_plan_icon;
            case 4: return R.drawable.light;
            case 5: return R.drawable.addon_voice_icon;
            default: return R.drawable.measure_icon;
        }
    }

    public static String getToolCategoryName(int addOnId) {
        com.synefen.smartmeasure.domain.AddOnInfo info = loadAddOns().get("" + addOnId);
        return info == null ? "" : info.getName();
    }

    /** Logs an add-on event with the paired tools' models and categories, "N/A" without tools. */
    public static void logAddOnEvent(List<BleDeviceRecord> devices, String event, int addOnId) {
        StringBuilder models = new StringBuilder(), categories = new StringBuilder();
        if (devices != null) {
            for (BleDeviceRecord device : devices) {
                models.append(models.length() > 0 ? "," : "").append(device.modelName);
                categories.append(categories.length() > 0 ? "," : "").append(getCategoryLabel(device.categories));
            }
        }
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("tool_model", models.length() > 0 ? models.toString() : "N/A");
        bundle.putString("tool_category", categories.length() > 0 ? categories.toString() : "N/A");
        bundle.putString("addon_name", getToolCategoryName(addOnId));
        bundle.putString("screen_name", "My Addons Screen");
        com.google.firebase.analytics.FirebaseAnalytics.getInstance(context()).logEvent(event, bundle);
    }

    /** Tool category of the catalog: "2" lights, the rest laser measurers. */
    public static String getCategoryLabel(String categories) {
        return "2".equals(categories) ? "Light" : "Laser";
    }

    /** The name a user gave a tool, "" when none. */
    public static String getDeviceAliasName(String userLabel) {
        return userLabel == null ? "" : userLabel;
    }

    /** A drawable by resource name, e.g. a tool's image_name; null when there is none. */
    public static android.graphics.drawable.Drawable getDrawableByName(String name) {
        int id = name == null ? 0 : context().getResources().getIdentifier(name, "drawable", context().getPackageName());
        return id == 0 ? null : context().getResources().getDrawable(id);
    }

    /** A new unique name for an image file in the files dir. */
    public static String createImageFileName() {
        return "sm_" + java.util.UUID.randomUUID().toString();
    }

    /** Opens the gallery to pick one image; the result comes back under request code 2. */
    public static void openImagePicker(android.app.Activity activity) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(intent, 2);
    }

    /** Copies the content at uri to filesDir/name; null when it cannot be read. */
    public static java.io.File getFileFromUri(android.net.Uri uri, Context context, String name) {
        java.io.File file = new java.io.File(context.getFilesDir(), name);
        try (java.io.InputStream in = context.getContentResolver().openInputStream(uri);
             java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return file;
        } catch (Exception e) {
            AppLogger.logError("MeasurementUtil", "Cannot copy " + uri, e);
            return null;
        }
    }

    /** The drawable tinted in the toolbar icon colour. */
    public static android.graphics.drawable.Drawable tintDrawable(android.graphics.drawable.Drawable drawable) {
        if (drawable == null) return null;
        drawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(drawable.mutate());
        android.support.v4.graphics.drawable.DrawableCompat.setTint(drawable, android.graphics.Color.DKGRAY);
        return drawable;
    }

    /** The photo's EXIF rotation in degrees (0, 90, 180 or 270). */
    public static int getExifRotation(String path) {
        try {
            switch (new android.support.media.ExifInterface(path).getAttributeInt(android.support.media.ExifInterface.TAG_ORIENTATION, 1)) {
                case android.support.media.ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case android.support.media.ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case android.support.media.ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** The EXIF rotation as a SubsamplingScaleImageView orientation (its values are the degrees). */
    public static int getImageOrientation(String path) {
        return getExifRotation(path);
    }

    /** Width and height of an image file, without decoding its pixels. */
    public static int[] readImageSize(java.io.File file) throws java.io.IOException {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0) throw new java.io.IOException("Not an image: " + file);
        return new int[]{options.outWidth, options.outHeight};
    }

    /** Opens a mail app with the file attached; a file Uri is handed on through the app's FileProvider. */
    public static void sendEmail(String subject, android.net.Uri uri, android.app.Activity activity) {
        if ("file".equals(uri.getScheme()))
            uri = android.support.v4.content.FileProvider.getUriForFile(activity, activity.getPackageName() + ".smfileprovider", new java.io.File(uri.getPath()));
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(android.content.Intent.EXTRA_SUBJECT, subject).putExtra(android.content.Intent.EXTRA_STREAM, uri)
                .addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(android.content.Intent.createChooser(intent, subject));
    }

    /** Deletes a file: 26 for a room plan, 222 for a photo markup, 22 for a measurement list. */
    public static void notifyItemDeleted(ValueWrapper helper, com.synefen.smartmeasure.domain.AllProjectModel model) {
        int id = Integer.parseInt(model.itemId);
        helper.sendRequest(model.itemType == 1 ? 26 : model.itemType == 2 ? 222 : 22, id);
    }

    /**
     * Saves a file's name and project: 219 for a room plan, 212 for a photo markup, 24 for a
     * measurement list. The stored row is read first, because those updates clear or overwrite the
     * columns they are not given.
     */
    public static void sendItemInfo(ValueWrapper helper, com.synefen.smartmeasure.domain.AllProjectModel model) {
        int id = Integer.parseInt(model.itemId);
        MeasureDataSource source = new MeasureDataSource(com.synefen.smartmeasure.SMApp.getAppContext());
        if (model.itemType == 1) {
            com.synefen.smartmeasure.domain.FloorPlanInfo info = source.getFloorPlan(id);
            info.setFloorPlanName(model.itemName);
            info.setFpGroupId(model.projectId);
            helper.sendRequest(219, info);
        } else if (model.itemType == 2) {
            com.synefen.smartmeasure.domain.PictureReferenceInfo info = source.getPictureReference(id);
            info.setName(model.itemName);
            info.setGroupId(model.projectId);
            helper.sendRequest(212, info);
        } else {
            MeasurementInfo info = new MeasurementInfo();
            info.set_id(id);
            info.setName(model.itemName);
            info.setImageName(model.imageAttachmentName);
            info.setGroupId(model.projectId);
            helper.sendRequest(24, info);
        }
    }

    /** Saves a file's project (a move), or for a folder (no itemId) renames it: request 213. */
    public static void sendItemGroupInfo(ValueWrapper helper, com.synefen.smartmeasure.domain.AllProjectModel model) {
        if (model.itemId != null) {
            sendItemInfo(helper, model);
            return;
        }
        com.synefen.smartmeasure.domain.ProjectInfo info = new com.synefen.smartmeasure.domain.ProjectInfo();
        info.setGroupId(model.projectId);
        info.setGroupName(model.projectName);
        helper.sendRequest(213, info);
    }

    /** Removes the photo of a measurement file (24 without an image name). */
    public static void sendItemClearedImage(ValueWrapper helper, com.synefen.smartmeasure.domain.AllProjectModel model) {
        MeasurementInfo info = new MeasurementInfo();
        info.set_id(Integer.parseInt(model.itemId));
        info.setGroupId(model.projectId);
        helper.sendRequest(24, info);
    }

    /** Deletes files and whole folders (217). */
    public static void sendItemList(ValueWrapper helper, List<com.synefen.smartmeasure.domain.AllProjectModel> items) {
        helper.sendRequest(217, items);
    }

    /** Creates a folder (211). */
    public static void sendProjectInfo(ValueWrapper helper, com.synefen.smartmeasure.domain.ProjectInfo info) {
        helper.sendRequest(211, info);
    }

    /** Updates one measurement of a file (230). */
    public static void sendMeasurementDetail(ValueWrapper helper, MeasurementDetail detail) {
        helper.sendRequest(230, detail);
    }

    /** Shares a file by text message. */
    public static void sendSms(String text, android.net.Uri uri, android.app.Activity activity) {
        activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_SEND).setType("application/pdf")
                .putExtra("sms_body", text).putExtra(android.content.Intent.EXTRA_STREAM, uri));
    }
}
