/*
 * Holds the app's guide config as a mutable static shared by every reader in the process.
 */
package com.veldavan.face.utils;

import com.veldavan.face.config.GuideConfig;

public class CustomConfigUtil {
    /** The guide config that the app set; null keeps the resources' colors. */
    public static GuideConfig guideConfig;
}
