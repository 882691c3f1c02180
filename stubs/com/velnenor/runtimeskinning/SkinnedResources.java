/*
 * Stand-in for the device's runtime skinning service (a host, not part of this project): a skin
 * answers its theme colour for the app's theme_color and the app's own colour for any other id.
 */
package com.velnenor.runtimeskinning;

import android.content.res.Resources;

public class SkinnedResources {

    private final Resources mResources;

    private final int mThemeColorId;

    private final int mThemeColor;

    SkinnedResources(Resources resources, String packageName, int themeColor) {
        mResources = resources;
        mThemeColorId = resources.getIdentifier("theme_color", "color", packageName);
        mThemeColor = themeColor;
    }

    public int getColor(int id) {
        return id == mThemeColorId ? mThemeColor : mResources.getColor(id, null);
    }
}
