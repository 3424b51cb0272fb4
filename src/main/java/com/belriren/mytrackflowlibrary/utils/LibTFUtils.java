/*
 * Static helpers for logging under the library's global tag and for wrapping a payload in a JSON
 * object with "type" and "data" keys.
 */
package com.belriren.mytrackflowlibrary.utils;

import android.util.Log;

import org.json.JSONObject;

public class LibTFUtils {
    public static void showLog(String msg){
        Log.e(LibConstants.GLOBAL_TAG,msg);
    }

    public static JSONObject formatTFData(JSONObject data, String type) {
        try {
            JSONObject tfDetail = new JSONObject();
            tfDetail.put("type", type);
            tfDetail.put("data", data);
            return tfDetail;
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to the bare payload, so callers still get an object, only without the
            // type wrapper.
            return data;
        }
    }

    public static JSONObject formatTFData(String msg, String type) {
        try {
            JSONObject tfDetail = new JSONObject();
            tfDetail.put("type", type);
            tfDetail.put("data", msg);
            return tfDetail;
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public static String getScreenName(String className){
        // Keeps the text after the last dot: "com.app.MainActivity" gives "MainActivity"; with no
        // dot, lastIndexOf is -1 and the whole name is kept.
        return className.substring(className.lastIndexOf('.') + 1);
    }

}
