/*
 * Gates startup on storage and phone-state permissions before handing off to MainActivity.
 * onCreate sets the text of the LCMSDK permission explanation dialog, registers three permissions,
 * and waits for the SDK's completion callback, which starts MainActivity and finishes this
 * activity. The system's permission results reach the SDK only through onRequestPermissionsResult,
 * so that override and registerPermissions work as a pair.
 */
package com.lormetra.bleach.lcm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sydelix.lcm.sdk.LCMSDK;

import java.util.HashMap;

@SuppressLint("NewApi")
public class AppActivity extends Activity {
    /**
     * Log tag shared by every message in this activity.
     */
    public static final String	TAG	 = "Unity";

    /**
     * Calls finish() after launching, so this activity leaves the back stack and Back from
     * MainActivity does not return here.
     */
    private void StartMainActivity(){
        Log.i(TAG, "--StartMainActivity--");
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "AppActivity-->onCreate--");
        super.onCreate(savedInstanceState);
		  /*
		   * 修改权限说明文字
		   */
        LCMSDK.initPermissionDescriptionDialog(this, "權限提示",
                "為確保遊戲資料正常保存與各手機設備正常登入，請授予" +
                        "『存取裝置中的相片、媒體、檔案、與撥打電話及管理通話』權限。" +
                        "系統不會執行遊戲檔案存取以及登入遊戲以外的行為。",
                 "OK" );
        // 注册 permissions
        final HashMap<String, Boolean> permissions = new HashMap<String, Boolean>();
        permissions.put("android.permission.READ_EXTERNAL_STORAGE", true);
        permissions.put("android.permission.WRITE_EXTERNAL_STORAGE", true);
        permissions.put("android.permission.READ_PHONE_STATE", true);
        // The listener is the only path to MainActivity, so startup stalls here until LCMSDK
        // reports that registration is done.
        LCMSDK.registerPermissions(this, permissions, new LCMSDK.OnRegisterPermissionListener() {
            @Override
            public void onRegisterPermissionsComplete(String ... permissionRequested) {
                // The varargs array may be null, so it is checked before logging each permission
                // name.
                if (permissionRequested != null){//显示请求权限情况
                    for (String str :permissionRequested){
                        Log.i(TAG, "str:"+str);
                    }
                }
                Log.i(TAG, "AppActivity-->onRegisterPermissionsComplete-->StartMainActivity");
                AppActivity.this.StartMainActivity();
            }
        });
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "--onDestroy--");
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes each permission result to the base Activity first and then to LCMSDK unchanged.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LCMSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
