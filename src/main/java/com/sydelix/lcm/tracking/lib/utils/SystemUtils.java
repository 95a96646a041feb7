/*
 * Gathers device, build, package and app settings as strings for the tracking library. Many
 * getters read a key from a JSON raw resource named appinfo: loadAppInfo reads it with
 * getAppInfoFromRaw and parses it with jsonString2HashMap on every call, with no cache, so each
 * such getter re-reads the resource. Other getters query Build, TelephonyManager, PackageManager
 * or application meta-data, and two reach LCM classes through reflection. Most failures are caught
 * and turned into an empty string, null or 0 instead of being thrown. VersionComparison and
 * getValue form a separate comparer for dotted version strings.
 */
package com.sydelix.lcm.tracking.lib.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import com.sydelix.lcm.common.LCMResource;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemUtils {
    private static final String ENCODING = "utf-8";
    static final int ERROR = -1;

    /**
     * Compares dot-separated numeric versions one field at a time and returns -1, 0 or 1 on the
     * first field that differs. For example, "1.10" against "1.9" has equal first fields, then 10
     * > 9, so it returns 1. A null or empty argument throws IllegalArgumentException.
     */
    public static int VersionComparison(final String VersionA, final String VersionB) {
        final int IS_EQUAL = 0;
        final int IS_GREATERTHAN = 1;
        final int IS_LESSTHAN = -1;

        int diff = 0;
        int idxStartA = 0;
        int idxStartB = 0;
        int[] valueA;
        int[] valueB;

        if (VersionA == null
                || VersionA.length() == 0
                || VersionB == null
                || VersionB.length() == 0)
            throw new IllegalArgumentException("Invalid parameter!");

        // The loop runs only while both strings still have a field. getValue returns the index of
        // the separator, so adding 1 steps past the dot to the start of the next field.
        while (idxStartA < VersionA.length() && idxStartB < VersionB.length()) {
            valueA = getValue(VersionA, idxStartA);
            idxStartA = valueA[1] + 1;
            valueB = getValue(VersionB, idxStartB);
            idxStartB = valueB[1] + 1;

            if (valueA[0] < valueB[0]) {
                diff = IS_LESSTHAN;
                return diff;
            } else if (valueA[0] > valueB[0]) {
                diff = IS_GREATERTHAN;
                return diff;
            }
        }

        // An index past the last field stands one beyond the end, so both used up gives 0. If the
        // loop ends with fields left in A, A counts as greater. For example, "1.2.1" vs "1.2" gives 1.
        if (idxStartA >= VersionA.length() && idxStartB >= VersionB.length())
            diff = IS_EQUAL;
        else if (idxStartA < VersionA.length())
            diff = IS_GREATERTHAN;
        else
            diff = IS_LESSTHAN;

        return diff;
    }

    public static boolean externalMemoryAvailable() {
        String storageState = Environment.getExternalStorageState();
        return storageState.equals(Environment.MEDIA_MOUNTED);

    }

    /**
     * Looks up a no-argument getAccessToken declared on com.sydelix.lcm.LCMApplication and invokes
     * it with the given context as the receiver. Any reflective failure, such as the class being
     * absent or the context being another type, is logged and gives "", as does a null result.
     */
    public static String getAccessToken(Context context) {
        String mAccessToken;
        try {
            Class myClass = Class.forName("com.sydelix.lcm.LCMApplication");
            Method method = myClass.getDeclaredMethod("getAccessToken");
            mAccessToken = (String) method.invoke(context);
            if (mAccessToken == null) {
                mAccessToken = "";
            }
        } catch (Exception e) {
            mAccessToken = "";
            Logz.e("SystemUtils", e.getMessage());
        }

        return mAccessToken;
    }

    /**
     * Like the other appinfo getters, this re-reads and re-parses the raw resource on each call,
     * and returns null when the key is absent.
     */
    public static String getAffcode(Context context) {
        Map<String, String> appInfoMap = loadAppInfo(context);
        return appInfoMap.get("affcode");
    }

    /**
     * Resolves the raw resource id for "appinfo" through LCMResource and reads it in one read into
     * a buffer sized by available(), then decodes it as UTF-8. Only IOException is caught, and it
     * leaves the result as "", which later parses to an empty map.
     */
    private static String getAppInfoFromRaw(Context context) {
        String result = "";
        try {
            LCMResource resource = LCMResource.getInstance(context);
            int appInfoRawID = resource.getRaw("appinfo");
            InputStream in = context.getResources().openRawResource(appInfoRawID);
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();
            result = EncodingUtils.getString(buffer, ENCODING);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getBrand() {
        String brand = "";
        if (Build.BRAND != null) {
            brand = Build.BRAND;
        }
        return brand;
    }

    public static String getCpu(Context context) {
        return Build.CPU_ABI;
    }

    /**
     * Returns "" for a null context or when READ_PHONE_STATE is not granted. The permission check
     * comes before getDeviceId is called.
     */
    public static String getDeviceID(Context context) {
        String deviceID = "";
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            deviceID = tm.getDeviceId();
        }
        return deviceID;
    }

    /**
     * Builds a UUID from hashes of the telephony device id, the SIM serial and ANDROID_ID, so the
     * same inputs always give the same string. Returns "" for a null context or a missing
     * permission.
     */
    public static String getDeviceUUID(Context context) {
        String deviceId = "";
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return deviceId;
            }
            final String tmDevice, tmSerial, androidId;
            // Prefixing with "" turns a null id into the text "null", so the hashCode calls below
            // never see a null.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // The high 64 bits come from the Android id hash, and the low 64 bits from the device
            // id hash shifted up, ORed with the serial hash taken as unsigned.
            UUID deviceUuid = new UUID(androidId.hashCode(),
                    ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
            deviceId = deviceUuid.toString();
        }

        return deviceId;
    }

    /**
     * Joins the appinfo env value, or "live" when it is missing or empty, with "-sand" when
     * sandbox equals "true" ignoring case, and with "-prod" otherwise. For example, no env and
     * sandbox "TRUE" give "live-sand", and env "stg" with no sandbox gives "stg-prod".
     */
    public static String getEnv(Context context) {
        String env = getEnvString(context);
        if (TextUtils.isEmpty(env)) {
            env = "live";
        }
        String sandbox = getSandboxString(context);
        if ("true".equalsIgnoreCase(sandbox)) {
            return env + "-sand";
        }
        return env + "-prod";
    }

    public static String getEnvString(Context context) {
        Map<String, String> appInfoMap = loadAppInfo(context);
        return appInfoMap.get("env");
    }

    /**
     * Reads the public static field SDK_VERSION by reflection, so no compile-time link to the
     * Version class is needed. Any failure is logged and gives "".
     */
    public static String getLCMSDKVersion() {
        String version;

        try {
            Class myClass = Class.forName("com.sydelix.lcm.common.Version");
            Field field = myClass.getField("SDK_VERSION");
            version = String.valueOf(field.get(null));
            if (version == null) {
                version = "";
            }
        } catch (Exception e) {
            version = "";
            Logz.e("SystemUtils", e.getMessage());
        }

        return version;
    }

    /**
     * Treats the access token as dot-separated segments and decodes the second one with the
     * package's Base64 class into JSON text, then reads its numeric "lid". Only a value above 0 is
     * kept, turned into text. For example, a payload of {"lid":42} gives "42", and a token with no
     * dot, a missing lid or a decode or JSON error gives "".
     */
    public static String getLid(Context context) {
        String token = getAccessToken(context);
        String lid = "";

        if (token != null && !"".equals(token)) {
            String[] segments = token.split("\\.");
            if (segments.length > 1) {
                try {
                    String payload = new String(Base64.decode(segments[1].getBytes()));
                    if (payload.length() > 0) {
                        JSONObject json = new JSONObject(payload);
                        long lidLong = json.optLong("lid");
                        if (lidLong > 0) {
                            lid += lidLong;
                        }
                    }
                } catch (Base64DecoderException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        return lid;
    }

    /**
     * Formats the MD5 digest as 32 uppercase hex digits with a colon after each pair, then drops
     * the final colon. For example, digest bytes 0A 1B ... give "0A:1B:...", which is 47
     * characters in all.
     */
    private static String getMD5FromSignature(byte[] bytes) {
        String signatureMD5 = null;
        StringBuilder sb = new StringBuilder();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(bytes);
            // BigInteger with signum 1 reads the digest as positive, and %032x pads it back to 32
            // digits so leading zero bytes are not lost.
            char[] hexValue = String.format("%032x", new BigInteger(1, digest)).toUpperCase(Locale.US).toCharArray();
            for (int i = 0; i < hexValue.length; i++) {
                sb.append(hexValue[i]);
                if (i % 2 != 0)
                    sb.append(":");
            }
            signatureMD5 = sb.substring(0, sb.length() - 1);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return signatureMD5;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }


    /**
     * Returns String.valueOf of the meta-data value for key, so an integer 3 becomes "3". Returns
     * null when there is no meta-data bundle, the key is absent or the package is not found.
     */
    public static String getMetadataKey(Context context, String key) {
        Bundle bundle;
        Object value;
        String curVersionInfo = null;
        try {
            bundle = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA).metaData;

            if (bundle != null) {
                if ((value = bundle.get(key)) != null) {
                    curVersionInfo = String.valueOf(value);
                }
            } else {
                Logz.e("SystemUtils", "cannot get metaData yet");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logz.e("SystemUtils", e.toString());
        }
        return curVersionInfo;
    }

    public static String getModel() {
        String model = "";
        if (Build.MODEL != null) {
            model = Build.MODEL;
        }
        return model;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getProductId(Context context) {
        Map<String, String> appInfoMap = loadAppInfo(context);
        return appInfoMap.get("productId");
    }

    public static String getRom() {
        return Build.DISPLAY;
    }

    public static String getSandboxString(Context context) {
        Map<String, String> appInfoMap = loadAppInfo(context);
        return appInfoMap.get("sandbox");
    }

    /**
     * A non-empty "md5" entry in appinfo takes precedence over the digest computed from the
     * installed package's signature.
     */
    public static String getSignature(Context context) {
        String signatureMD5 = getSignatureMD5(context);

        if (!TextUtils.isEmpty(loadAppInfo(context).get("md5"))) {
            signatureMD5 = loadAppInfo(context).get("md5");
        }

        return signatureMD5;
    }

    /**
     * Hashes only the first signature that the package manager reports. Returns null when the
     * package is not found.
     */
    private static String getSignatureMD5(Context context) {
        String signatureMD5 = null;

        try {
            PackageInfo packageInfo = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            byte[] signatureStream = signatures[0].toByteArray();
            signatureMD5 = getMD5FromSignature(signatureStream);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return signatureMD5;
    }

    public static String getStoreType(Context context) {
        Map<String, String> appInfoMap = loadAppInfo(context);
        return appInfoMap.get("storeType");
    }

    /**
     * Collects characters from idxStart up to the next '.' or the end, and returns the parsed
     * number together with the index where the scan stopped, which is either a separator or the
     * string length. An empty or non-numeric field, as in "1..2" or "1.a", makes parseInt throw
     * NumberFormatException.
     */
    private static int[] getValue(final String ver, final int idxStart) {
        final int SEPARATOR = '.';
        int i;
        int idxValue[] = new int[2];
        StringBuilder value = new StringBuilder();

        for (i = idxStart;
             i < ver.length() && ver.charAt(i) != SEPARATOR;
             i++) {
            value.append(ver.charAt(i));
        }

        idxValue[0] = Integer.parseInt(value.toString()); // get value to compare
        idxValue[1] = i;                                  // skip to next field

        return idxValue;
    }

    /**
     * Returns 0 when the package cannot be found.
     */
    public static int getVersionCode(Context context) {
        int version = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getVersionName(Context context) {
        String name = "";

        // Any exception is caught, leaving the name as "".
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            name = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return name;
    }

    // API level of the OS, as a string
    public static String getVersionSdk() {
        return Build.VERSION.SDK;
    }

    /**
     * Every value must be a JSON string, because of the cast below. A parse failure, including one
     * on the empty text given by a failed read, leaves the map empty, so later lookups return
     * null.
     */
    private static HashMap<String, String> jsonString2HashMap(String jsonString) {
        HashMap<String, String> map = new HashMap<>();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = String.valueOf(iter.next());
                // A non-string value, such as a number or a boolean, throws ClassCastException
                // here, and the catch below does not handle it.
                String value = (String) jsonObject.get(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }

    private static Map<String, String> loadAppInfo(Context context) {
        String infoJSONStr = getAppInfoFromRaw(context);
        Map<String, String> map = jsonString2HashMap(infoJSONStr);
        return map;
    }
}
