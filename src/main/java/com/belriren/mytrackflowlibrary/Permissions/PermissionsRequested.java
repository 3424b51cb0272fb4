package com.belriren.mytrackflowlibrary.Permissions;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

/**
 * Grant state of this app's requested platform permissions. Names not starting with
 * "android.permission" are skipped. Any lookup failure yields an empty object.
 */
public class PermissionsRequested {
Context context;
String packageName;

    public PermissionsRequested(Context context,String packageName) {
        this.context = context;
        this.packageName = packageName;
    }
    public JSONObject getAppPermissionsRequested() {

        PackageInfo pack;
        JSONObject jsonObject = new JSONObject();
        try {

            pack = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);

            String[] permissions = pack.requestedPermissions;

            if( permissions != null){
                for(int i = 0; i < pack.requestedPermissions.length; i++){

                    if(permissions[i].startsWith("android.permission")) {
                        // Checks the current process's grant, whatever packageName was given.
                        int res = context.checkCallingOrSelfPermission(permissions[i]);
                        if (res == PackageManager.PERMISSION_GRANTED) {

                            jsonObject.put(permissions[i],true);
                        }
                        else if (res == PackageManager.PERMISSION_DENIED){
                            jsonObject.put(permissions[i],false);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
      return jsonObject;
    }

}
