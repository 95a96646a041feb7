package com.sydelix.lcm.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceUtil {

    /**
     * IMEI (International Mobile Equipment Identity)
     * 国际移动设备标识，用来唯一的标识Android设备。包含了设备相关信息。
     *
     * @return IMEI, null if Context is null, or empty string if
     * the permission {@code android.permission.READ_PHONE_STATE} is not granted
     */
    public static String getDeviceID(Context context) {
        // Stays null only when context is null. A missing permission gives "" instead.
        String tmDeviceID = null;

        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // getDeviceId requires READ_PHONE_STATE, so the permission is checked before the call.
            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // 权限不足
                tmDeviceID = "";
            } else {
                // 硬件ID
                tmDeviceID = tm.getDeviceId();
            }
        }

        return tmDeviceID;
    }

    /**
     * Android设备唯一标识UUID
     */
    public static String getDeviceUUID(Context context) {
        // Returns "" when context is null or the permission is not granted.
        String uuid = "";

        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // 权限不足
            } else {
                // 硬件ID
                String tmDevice = "" + tm.getDeviceId();
                // SIM卡序列号
                String tmSerial = "" + tm.getSimSerialNumber();
                // 设备ID
                String androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                // The high 64 bits are the ANDROID_ID hash, sign-extended. The low 64 bits put the
                // device-id hash in the top 32 bits, ORed with the serial hash. For example,
                // hashes 1 and 2 give 0x0000000100000002. The serial hash is taken as unsigned, so
                // a negative one leaves the top 32 bits to the device-id hash.
                UUID deviceUuid = new UUID(androidId.hashCode(),
                        ((long) tmDevice.hashCode() << 32)
                                | (tmSerial.hashCode() & 0xffffffffL));
                uuid = deviceUuid.toString();

            }
        }

        return uuid;
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;

        // Context must be non-null: this call sits outside the try.
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * 获取版本名
     *
     * @param context 上下文
     * @return 版本名
     */
    public static String getVersionName(Context context) {
        // Stays "" on any exception, including one raised by a null context inside the try.
        String versionName = "";
        PackageInfo packageInfo;
        try {
            PackageManager pm = context.getPackageManager();
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }
}
