/*
 * Stand-in for the device's runtime skinning service (a host, not part of this project). The
 * current skin is a theme colour kept as an int in the system setting SKIN_COLOR_SETTING; with
 * none set there is no skin.
 */
package com.velnenor.runtimeskinning;

import android.content.Context;
import android.content.res.Resources;
import android.os.RemoteException;
import android.provider.Settings;

public class RuntimeSkinningHelper {

    public static final String SKIN_COLOR_SETTING = "runtime_skin_theme_color";

    /**
     * The service is reached through the system settings, so there is nothing to connect.
     */
    public void init(Context context) {
    }

    /**
     * The skinned resources of the current skin over the given resources (the context's when
     * null).
     */
    public SkinnedResources getSkinnedResourcesForCurrentSkin(String packageName,
            Resources resources, Context context) throws RuntimeSkinningException, RemoteException {
        try {
            int themeColor = Settings.System.getInt(context.getContentResolver(), SKIN_COLOR_SETTING);
            return new SkinnedResources(resources != null ? resources : context.getResources(),
                    context.getPackageName(), themeColor);
        } catch (Settings.SettingNotFoundException e) {
            throw new RuntimeSkinningException("No skin is set for " + packageName);
        }
    }
}
