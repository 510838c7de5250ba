/*
 * Picks one image through the system chooser for openable content, copies it into a temp file in
 * the cache directory and passes that file's path to onSuccess. A result with no data or no URI
 * calls onCancel instead.
 */
package uts.sdk.modules.atomicx.kotlin

import android.app.Activity
import android.content.Intent
import java.io.File

/** One image from the system picker, copied to a temp file. */
object SystemImagePicker {
    private const val REQUEST_CODE = 0x5A11

    fun pickSingleImage(activity: Activity, onSuccess: (tempFilePath: String) -> Unit, onCancel: () -> Unit) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
        pickWithSystemPicker(activity, intent, REQUEST_CODE) { data ->
            val uri = data?.data ?: return@pickWithSystemPicker onCancel()
            val name = displayName(activity, uri)
            // A display name of "scan.png" gives the suffix ".png", and a name with no dot gives
            // ".jpg".
            val file = File.createTempFile("picked_", "." + name.substringAfterLast('.', "jpg"), activity.cacheDir)
            onSuccess(copyTo(activity, uri, file).absolutePath)
        }
    }
}
