/*
 * Takes content from the system picker in three steps: pickWithSystemPicker gets the result
 * Intent, displayName names the picked content, and copyTo copies it into a local file.
 */
package uts.sdk.modules.atomicx.kotlin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import io.dcloud.uts.UTSAndroid
import java.io.File

/** Opens the system picker and hands its result, or a cancel, to onResult once. */
internal fun pickWithSystemPicker(activity: Activity, intent: Intent, requestCode: Int, onResult: (Intent?) -> Unit) {
    // lateinit lets the lambda refer to itself, so it can unregister when the matching result
    // arrives.
    lateinit var listener: (Int, Int, Intent?) -> Unit
    listener = { code, resultCode, data ->
        if (code == requestCode) {
            UTSAndroid.offAppActivityResult(listener)
            // Any result other than RESULT_OK, such as a cancel, reaches onResult as null.
            onResult(if (resultCode == Activity.RESULT_OK) data else null)
        }
    }
    UTSAndroid.onAppActivityResult(listener)
    activity.startActivityForResult(intent, requestCode)
}

/** The picked content's display name, or the last part of its path. */
internal fun displayName(context: Context, uri: Uri): String =
    context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
        // use closes the cursor. An empty cursor or a null name falls through to the path segment
        // and then to "media".
        if (it.moveToFirst()) it.getString(0) else null
    } ?: uri.lastPathSegment ?: "media"

/** Copies the picked content to the file. */
internal fun copyTo(context: Context, uri: Uri, file: File): File {
    file.parentFile?.mkdirs()
    // use closes both streams, even when the copy throws; existing file content is overwritten.
    context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
    return file
}
