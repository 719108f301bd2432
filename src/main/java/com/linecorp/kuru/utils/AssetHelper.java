package com.linecorp.kuru.utils;

/**
 * Paths of the form asset://dir/file name a file in the app's assets.
 */
public class AssetHelper {
    public static final String ASSET_PREFIX = "asset://";

    private AssetHelper() {
    }

    public static boolean isAsset(String path) {
        return path != null && path.startsWith(ASSET_PREFIX);
    }

    public static String getAssetPath(String path) {
        return isAsset(path) ? path.substring(ASSET_PREFIX.length()) : path;
    }
}
