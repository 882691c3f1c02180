/*
 * Reports whether the current user is unlocked by asking UserManager on Android N and later, and
 * returns true on earlier versions.
 */
package com.velnenor.clock;

import android.content.Context;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;

public class CompatUtils {

    public static boolean isUserUnlocked(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            UserHandle myUserHandle = android.os.Process.myUserHandle();
            return userManager.isUserUnlocked(myUserHandle);
        }
        return true;
    }
}
