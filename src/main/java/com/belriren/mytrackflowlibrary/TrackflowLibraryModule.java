package com.belriren.mytrackflowlibrary;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.belriren.mytrackflowlibrary.Permissions.PermissionsRequested;
import com.belriren.mytrackflowlibrary.deviceinfo.AppDeviceDetails;
import com.belriren.mytrackflowlibrary.logcat.LogcatAppData;
import com.belriren.mytrackflowlibrary.networkinfo.CheckNetworkStatus;
import com.belriren.mytrackflowlibrary.networkinfo.NetworkConnectivityType;
import com.belriren.mytrackflowlibrary.screenshot.ScreenshotCapture;
import com.belriren.mytrackflowlibrary.utils.LibConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facade over the helper classes. Each report method builds a fresh helper from context, so
 * nothing is cached between calls except packageInfo. Only the two-argument constructor sets
 * context and activity, and every report method needs them.
 */
public class TrackflowLibraryModule implements ActivityCompat.OnRequestPermissionsResultCallback {

    Context context;
    // System sensor manager instance.
    private SensorManager mSensorManager;

     private Activity activity;
    private String apiKey;

   private   PackageInfo packageInfo;
   private   LocationManager locationManager;
   public TrackflowLibraryModule()
   {
       super();
   }

  public TrackflowLibraryModule(Context context, Activity activity)
   {

       this.context=context;
       this.activity=activity;
       // getBuildNumber and getBuildVersion depend on this lookup having succeeded. On failure the
       // exception is only printed and packageInfo stays unset.
       setPackageInfo();
   }



    /**
     * networkDetails() is called for its effect on the static LibConstants.isNetworkConnected,
     * which is read only after it returns; its own return value is discarded.
     */
    public String sendNetworkConnectionState() {
     new CheckNetworkStatus(context.getApplicationContext()).networkDetails();
        return LibConstants.isNetworkConnected ;
    }

    public String ConnectivityService(){
         return new NetworkConnectivityType(context).getConnectivityType();
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public JSONObject permssionList(){
         return   new PermissionsRequested(context,getPackageName()).getAppPermissionsRequested();

    }
    private void setPackageInfo() {
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public JSONObject deviceDetails(){
       return new AppDeviceDetails(context).deviceToken();
    }

    /**
     * Same four device fields as the "device" block of deviceInitDetails. The battery value is
     * stored as a string.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public JSONObject onDeviceInfo(){
        AppDeviceDetails appDeviceDetails = new AppDeviceDetails(context);
        JSONObject info_object = new JSONObject();
        try {
            info_object.put("ip_address", appDeviceDetails.getIpAddress());
            info_object.put("is_lowpower",false);
            info_object.put("battery",String.valueOf(appDeviceDetails.getBatteryLevel()));
            info_object.put("orientation",appDeviceDetails._getScreenOrientation());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    return  info_object;
    }

   public String onMemoryUsageRequest()
    {
        AppDeviceDetails appDeviceDetails = new AppDeviceDetails(context);
         return appDeviceDetails.memoryUsage();
    }
    public JSONObject metaInfo()
    {
        AppDeviceDetails appDeviceDetails = new AppDeviceDetails(context);
        return  appDeviceDetails.deviceMetaInfo();
    }
    /**
     * Builds {"build": {build_version, usages, build_number, app_bundle}, "device": {...},
     * "permissions": {...}}. A JSONException stops filling at that key, and the partly filled
     * object is still returned.
     */
    public JSONObject deviceInitDetails(){

        AppDeviceDetails appDeviceDetails = new AppDeviceDetails(context);
        PermissionsRequested permissionsRequested = new PermissionsRequested(context,getPackageName());
        JSONObject json_memoryNCpu_usages = new JSONObject();
        JSONObject json_build = new JSONObject();
        JSONObject json_device_info = new JSONObject();
        JSONObject init_meta_data = new JSONObject();

        // Device DETAILS
        try {
            // Megabytes here, while onMemoryUsageRequest reports bytes.
            json_memoryNCpu_usages.put("memory_usage", appDeviceDetails.memoryUsageOnly());
            json_memoryNCpu_usages.put("cpu_usage", appDeviceDetails.getCPUUsage());
            json_memoryNCpu_usages.put("fps","20");


            json_build.put("build_version",appDeviceDetails.getBuildVersion());
            json_build.put("usages",json_memoryNCpu_usages);
            json_build.put("build_number",appDeviceDetails.getBuildNumber());
            json_build.put("app_bundle",appDeviceDetails.getPackageName());


            json_device_info.put("ip_address",appDeviceDetails.getIpAddress());
            json_device_info.put("is_lowpower",false);
            json_device_info.put("battery",String.valueOf(appDeviceDetails.getBatteryLevel()));
            json_device_info.put("orientation",appDeviceDetails._getScreenOrientation());

            init_meta_data.put("build",json_build);
            init_meta_data.put("device",json_device_info);
            init_meta_data.put("permissions",permissionsRequested.getAppPermissionsRequested());
        }catch (JSONException e)
        {
            e.printStackTrace();
        }

        return  init_meta_data;
    }
    @SuppressLint("MissingPermission")
    private void initializeLocationManager() {
        try {
            locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public String getBuildNumber() {
        return packageInfo.versionCode + "";
    }

    public String getBuildVersion() {
        return packageInfo.versionName + "";
    }
    public String getDeviceID() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public String sendLogData(){
        return new LogcatAppData(context).getLog();

    }

    public String getBatteryLevel() {
        return String.valueOf( new AppDeviceDetails(context).getBatteryLevel());
    }
    /**
     * ActivityCompat delivers the result to the activity's own callback. This class's
     * onRequestPermissionsResult runs only if that activity forwards the call.
     */
    public void requestRequiredPermission(){
        ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
                permsRequestCode);
    }
    String[] permissions = new String[]{ "android.permission.FINE_LOCATION" };
    final int permsRequestCode = 200;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch(requestCode){
            case permsRequestCode:
                // grantResults follows the order of the request array, so index 0 is
                // ACCESS_FINE_LOCATION; a dismissed request delivers none.
                boolean locationAccepted = grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED;
                break;
        }

    }

    /**
     * Needs the activity passed to the constructor; context alone is not enough.
     */
    public String getScreenShotBase64() {


        return    new ScreenshotCapture(activity).captureShot();

        
    }
}
