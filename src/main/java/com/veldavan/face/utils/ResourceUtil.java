/*
 * Finds a color resource's id by name through reflection on R.color's static fields.
 */
package com.veldavan.face.utils;

import com.veldavan.face.nfc.R;

public class ResourceUtil {
    /** The id of the color resource with the given name, or 0 where there is none. */
    public static int getColorResourceID(String name) {
        try {
            return R.color.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            // An unknown name gives 0, which is never a valid resource id.
            return 0;
        }
    }
}
