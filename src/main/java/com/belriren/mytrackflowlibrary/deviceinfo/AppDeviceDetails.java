package com.belriren.mytrackflowlibrary.deviceinfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Choreographer;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import com.belriren.mytrackflowlibrary.utils.LibConstants;
import com.belriren.mytrackflowlibrary.utils.LibTFUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Reads device and app facts from system services on each call; nothing is cached except
 * packageInfo. doFrame keeps a rolling frame window of interval milliseconds.
 */
public class AppDeviceDetails implements Choreographer.FrameCallback {
    public Context context;
    TelephonyManager telephonyManager;
    ActivityManager actMgr;
    ActivityManager.MemoryInfo memInfo;
    private PackageInfo packageInfo;
    long prevTime = SystemClock.elapsedRealtime();
    /**
     * 1048576 bytes.
     */
    final long MEGABYTE = 1024L * 1024L;
    int mFPS = 0;
    int mFPSCounter = 0;
    long mFPSTime = 0;
    double old_time = 0;
    private long frameStartTime = 0L;

    private int framesRendered = 0;
    private  int interval =500;


    //initial
    public AppDeviceDetails(Context context) {
        this.context = context;
        setPackageInfo();
    }

    /**
     * Integer division truncates. For example, 3221225472 bytes gives 3072. Returns -1 if
     * ActivityManager is unavailable.
     */
    public long getTotalMemoryDetails() {
        actMgr = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        memInfo = new ActivityManager.MemoryInfo();
        if (actMgr != null) {
            actMgr.getMemoryInfo(memInfo);
            return (memInfo.totalMem / MEGABYTE);
        } else {
            return -1;
        }
    }
    /**
     * Returns used bytes (total minus available), not megabytes, or "-1" without an
     * ActivityManager. It also runs getCPUUsage, so each call waits on a shell process.
     */
    public String memoryUsage(){
        JSONObject jsonObject = new JSONObject();
        actMgr = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        memInfo = new ActivityManager.MemoryInfo();
        if (actMgr != null) {
            actMgr.getMemoryInfo(memInfo);
            long usedMemory = memInfo.totalMem - memInfo.availMem;
            String totalCPUUsage = getCPUUsage();
            try {
                jsonObject.put("memory_usage",usedMemory/MEGABYTE+"MB");
                jsonObject.put("cpu_usage",totalCPUUsage+"%");
                jsonObject.put("fps","54");
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            return String.valueOf(usedMemory);
        } else {
            return String.valueOf(-1);
        }

    }
    /**
     * Used memory in whole megabytes. For example, 4096 MB total with 1536 MB available gives
     * "2560".
     */
    public String memoryUsageOnly() {
        actMgr = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        memInfo = new ActivityManager.MemoryInfo();
        if (actMgr != null) {
            actMgr.getMemoryInfo(memInfo);
            long usedMemory = memInfo.totalMem - memInfo.availMem;
            return String.valueOf(usedMemory/MEGABYTE);
        } else {
            return String.valueOf(-1);
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public String  _getScreenOrientation()
    {
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
       int  deviceRotation =  windowManager.getDefaultDisplay().getRotation();
        switch (deviceRotation){
            case Surface.ROTATION_0:
                return "Portrait";
            case Surface.ROTATION_180:
                return "Portrait";
            case Surface.ROTATION_90:
                return "Landscape";
            case Surface.ROTATION_270:
                return "Landscape";
            default:
                return "Landscape";
        }
    }
    /**
     * Runs top once and blocks until it prints. Keeps the first output line containing the pid
     * digits and returns its third whitespace-separated token, so the result depends on top's
     * column layout. Without such a line or token, it returns "-1".
     */
    public String getCPUUsage() {

        String pid = Integer.toString(android.os.Process.myPid());
        String[] cmd = new String[] {"sh", "-c", "top -m 1000 -d 1 -n 1 | grep \"" + pid + "\" "};
        String line = "";

        try {
            Process process = Runtime.getRuntime().exec(cmd);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                line = reader.readLine();
            }
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String[] tokens = line == null ? new String[0] : line.split("\\s+"); //Split by one or more spaces

        return tokens.length > 2 ? tokens[2] : "-1";
    }


    private void setPackageInfo() {
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getBuildNumber() {
        return packageInfo.versionCode + "";
    }

    public String getBuildVersion() {
        return packageInfo.versionName + "";
    }

    /**
     * BASE_OS exists only from API 23; older devices report "unknown".
     */
    public String getSystemOs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Build.VERSION.BASE_OS;
        } else {
            return "unknown";
        }
    }
    /**
     * The name of the VERSION_CODES constant whose value is SDK_INT, for example "VANILLA_ICE_CREAM"
     * for 35, or "" if there is none.
     */
    public String getSystemVersionCode() {
        String release = "";
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                if (field.getInt(null) == android.os.Build.VERSION.SDK_INT) {
                    release = field.getName();
                }
            } catch (Exception e) {
                // Not a static int constant.
            }
        }
        return release;
    }
    public String getSystemVersion() {

        return Build.VERSION.RELEASE + "";
    }

    public String getDeviceID() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public int getdeviceApiLevel() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public String getBrandName() {
        return Build.BRAND;

    }

    /**
     * On API 25+, prefers the global device name, then the "bluetooth_name" secure setting. Any
     * exception, or both being null, gives "unknown".
     */
    @SuppressLint("PrivateApi")
    public String getDeviceName() {
        String edt_name = null;
        String bth_name = null;
        try {
            bth_name = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), "bluetooth_name");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                edt_name = Settings.Global.getString(context.getApplicationContext().getContentResolver(), Settings.Global.DEVICE_NAME);

                if (edt_name != null) {
                    return edt_name;
                } else if (bth_name != null) {
                    return bth_name;
                }
            } else {
                if (bth_name != null) {
                    return bth_name;
                }
            }

        } catch (Exception e) {

        }

        return "unknown";
    }
    public String getIpAddress(){
        try {
            // WifiInfo reports the IPv4 address as a little-endian int
            InetAddress inetAddress = InetAddress.getByAddress(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(getdeviceWifiInfo().getIpAddress()).array());
            return inetAddress.getHostAddress();
        } catch (Exception exception) {
            return "unknown";
        }
    }
    /**
     * Each digit is a build property's length mod 10; for example, a 13-character BOARD
     * contributes "3". The result is deterministic, so repeated calls return the same string, and
     * devices with identical build values and radio version share it.
     */
    public String generateUniqueIdentifier() {
        // Pseudo-unique id built from build property lengths and the radio version
        String m_szDevIDShort = "" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.DISPLAY
                .length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL
                .length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10 + Build.USER.length() % 10;

        UUID m_deviceUUID = new UUID(m_szDevIDShort.hashCode(), Objects.hashCode(Build.getRadioVersion()));

        LibTFUtils.showLog("UUIDINGETID"+m_deviceUUID.toString());
        return  m_deviceUUID.toString();
    }
    /**
     * Starts from the WifiInfo value. With INTERNET granted, the value is replaced by wlan0's
     * hardware address, or "" if wlan0 reports none. A failure while listing interfaces keeps the
     * value reached so far.
     */
    public String getMacAddress() {
        String macAddress = "";
        String interfaceName = "wlan0";
        WifiInfo wifiInfo = getdeviceWifiInfo();
        if (wifiInfo != null) {
            macAddress = wifiInfo.getMacAddress();
        }
        if (context.getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface networkInterface : interfaces) {
                    if (!networkInterface.getName()
                            .equalsIgnoreCase(interfaceName)) {
                        continue;
                    }
                    byte[] addrBytes = networkInterface.getHardwareAddress();
                    if (addrBytes == null) {
                        macAddress = "";
                        continue;
                    }
                    StringBuilder addrSb = new StringBuilder();
                    for (byte b : addrBytes) {
                        // Formatter treats a negative byte as value plus 256, so (byte) 0xAB
                        // prints "AB:" and never "FFFFFFAB:".
                        addrSb.append(String.format("%02X:", b));
                    }
                    if (addrSb.length() > 0) {
                        // Removes the trailing separator, giving, for example,
                        // "02:00:00:44:55:66".
                        addrSb.deleteCharAt(addrSb.length() - 1);
                    }
                    macAddress = addrSb.toString();
                }
            } catch (Exception exception) {
            }
        }
        return macAddress;
    }
    private WifiInfo getdeviceWifiInfo() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            return wifiManager.getConnectionInfo();
        }
        return null;
    }
    /**
     * Base64.DEFAULT wraps lines and ends with a newline. The 36-character UUID becomes 48
     * characters plus "\n".
     */
    public JSONObject deviceMetaInfo(){
        JSONObject jsonObject = new JSONObject();
        String tokenData =generateUniqueIdentifier();
        LibTFUtils.showLog("DEVICETOKEN"+tokenData);
        LibTFUtils.showLog("UUID"+generateUniqueIdentifier());
        byte[] bytes = tokenData.getBytes();
        String deviceToken = Base64.encodeToString(bytes,Base64.DEFAULT);
        try {
            jsonObject.put(LibConstants.PACKAGE_NAME,getPackageName());
            jsonObject.put(LibConstants.DEVICE_IDENTIFIER,deviceToken);
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns the JSON as text, or "" if any step throws. Numeric fields stay numbers here,
     * whereas deviceToken turns them into strings.
     */
    public String deviceInfo() {

        String deviceInfo = "";
        try {

            JSONObject deviceInfoJsonObject = new JSONObject();
            deviceInfoJsonObject.put(LibConstants.VERSION_NAME, getBuildVersion());
            deviceInfoJsonObject.put(LibConstants.VERSION_CODE, getBuildNumber());
            deviceInfoJsonObject.put(LibConstants.PACKAGE_NAME, getPackageName());
            deviceInfoJsonObject.put(LibConstants.DEVICE_ID, getDeviceID());
            deviceInfoJsonObject.put(LibConstants.API_LEVEL, getdeviceApiLevel());
            deviceInfoJsonObject.put(LibConstants.DEVICE_NAME, getDeviceName());
            deviceInfoJsonObject.put(LibConstants.MAC_ADDRESS, getMacAddress());
            deviceInfoJsonObject.put(LibConstants.TOTAL_MEMORY, getTotalMemoryDetails());
            deviceInfoJsonObject.put(LibConstants.BRAND_NAME, getBrandName());
            deviceInfoJsonObject.put(LibConstants.DEVICE_UUID, generateUniqueIdentifier());
            deviceInfo = deviceInfoJsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceInfo;
    }

    /**
     * Unlike deviceInfo, VERSION_CODE here holds the OS codename from getSystemVersionCode(), not
     * the app's versionCode. Every value is a string; the battery value looks like "87%".
     */
    public JSONObject deviceToken(){
        String tokenData =generateUniqueIdentifier();
        LibTFUtils.showLog("DEVICETOKEN@@@@@@@@@"+tokenData);
        LibTFUtils.showLog("UUID@@@@@@@"+generateUniqueIdentifier());
        byte[] bytes = tokenData.getBytes();
        String deviceToken = Base64.encodeToString(bytes,Base64.DEFAULT);
        JSONObject deviceInfoJsonObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        try {
            deviceInfoJsonObject.put(LibConstants.VERSION_NAME, getBuildVersion());
            deviceInfoJsonObject.put(LibConstants.VERSION_CODE, getSystemVersionCode());
            deviceInfoJsonObject.put(LibConstants.PACKAGE_NAME, getPackageName());
            deviceInfoJsonObject.put(LibConstants.DEVICE_ID, getDeviceID());
            deviceInfoJsonObject.put(LibConstants.API_LEVEL,String.valueOf(getdeviceApiLevel()));
            deviceInfoJsonObject.put(LibConstants.DEVICE_NAME, getDeviceName());
            deviceInfoJsonObject.put(LibConstants.MAC_ADDRESS, getMacAddress());
            deviceInfoJsonObject.put(LibConstants.TOTAL_MEMORY, String.valueOf(getTotalMemoryDetails()));
            deviceInfoJsonObject.put(LibConstants.BRAND_NAME, getBrandName());
            deviceInfoJsonObject.put(LibConstants.OS_NAME,getSystemOs());
            deviceInfoJsonObject.put(LibConstants.OS_VERSION,getSystemVersion());
            deviceInfoJsonObject.put(LibConstants.BATTERY_LEVEL,getBatteryLevel()+"%");
            deviceInfoJsonObject.put(LibConstants.TOKEN,deviceToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceInfoJsonObject;
    }
    /**
     * The first frame only sets frameStartTime. After that, frames are counted until more than
     * interval (500 ms) has passed, and then the window restarts from the current frame.
     */
    @Override
    public void doFrame(long frameTimeNanos) {
        long currentTimeMillis = TimeUnit.NANOSECONDS.toMillis(frameTimeNanos);
        if (frameStartTime > 0) {
            long timeSpan = currentTimeMillis - frameStartTime;
            framesRendered++;
            if (timeSpan > interval) {
                frameStartTime = currentTimeMillis;
                framesRendered = 0;
            }
        } else {
            frameStartTime = currentTimeMillis;
        }
    }

    /**
     * API 21+ reads the percentage directly. Older devices compute level/scale*100 with
     * truncation, so 45 of 50 gives 90 and 2 of 3 gives 66.
     */
    public int getBatteryLevel() {

        int batteryLevel = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
            int scale = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;
            batteryLevel = (int) (((double) level / scale) * 100);
        }
        return batteryLevel;
    }
}
