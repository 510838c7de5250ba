/*
 * Opens a system content picker built from a JSON config and turns what comes back into JSON for
 * the callbacks. show reads mediaType and maxCount, builds a GET_CONTENT intent, and passes it to
 * pickWithSystemPicker with a block that handles the result. That block collects the returned URIs
 * and calls onCancel when there are none. Otherwise it copies up to maxCount of them into a folder
 * for the session before reporting. Instances come only from shared, since the constructor is
 * private.
 */
package uts.sdk.modules.atomicx.kotlin

import android.app.Activity
import android.content.Intent
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.net.URLConnection

private const val TAG = "UTS-AlbumPickerManager: "

/**
 * The system picker for the images and videos that the config asks for:
 * {"mediaType": "image" | "video" | "all", "maxCount": n}. Each picked file is copied into the
 * app's storage, telling onMediaProcessing before each one and onMediaProcessed after all;
 * onPickConfirm then gets their JSON.
 */
class AlbumPickerManager private constructor() {
    fun show(
        configJSON: String,
        themeJSON: String,
        sessionId: String,
        activity: Activity,
        onPickConfirm: (jsonStr: String) -> Unit,
        onMediaProcessing: (jsonStr: String) -> Unit,
        onMediaProcessed: () -> Unit,
        onCancel: () -> Unit,
    ) {
        val config = try {
            // An empty string becomes an empty object, so it is not logged as invalid. Malformed
            // JSON also falls back to the defaults of nine items and all media.
            JSONObject(configJSON.ifEmpty { "{}" })
        } catch (e: JSONException) {
            Logger.e("${TAG}invalid config: ${e.message}")
            JSONObject()
        }
        val maxCount = config.optInt("maxCount", 9)
        // Any other value, or a missing key, allows both images and videos.
        val types = when (config.optString("mediaType", "all")) {
            "image" -> arrayOf("image/*")
            "video" -> arrayOf("video/*")
            else -> arrayOf("image/*", "video/*")
        }
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType(types.singleOrNull() ?: "*/*")
            .putExtra(Intent.EXTRA_MIME_TYPES, types)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1)
            .addCategory(Intent.CATEGORY_OPENABLE)
        // A multi-select result arrives as clipData, and a single pick arrives as data. A null
        // result gives an empty list and so onCancel.
        pickWithSystemPicker(activity, intent, REQUEST_CODE) { data ->
            val uris = data?.clipData?.let { clip -> (0 until clip.itemCount).map { clip.getItemAt(it).uri } }
                ?: listOfNotNull(data?.data)
            if (uris.isEmpty()) {
                onCancel()
                return@pickWithSystemPicker
            }
            val dir = File(activity.filesDir, "album/$sessionId")
            val picked = JSONArray()
            // The picker does not cap the count, so extra picks are dropped: with maxCount 3 and
            // five picked, only indices 0 to 2 are copied. The index prefix keeps files with the
            // same name apart.
            uris.take(maxCount).forEachIndexed { index, uri ->
                val name = displayName(activity, uri)
                onMediaProcessing(JSONObject().put("sessionId", sessionId).put("index", index).put("name", name).toString())
                val file = copyTo(activity, uri, File(dir, "$index-$name"))
                // The type falls back to a guess from the name, then to empty. Anything not
                // starting with "video" is reported as "image".
                val mime = activity.contentResolver.getType(uri) ?: URLConnection.guessContentTypeFromName(name) ?: ""
                picked.put(JSONObject()
                    .put("path", file.absolutePath)
                    .put("name", name)
                    .put("size", file.length())
                    .put("type", if (mime.startsWith("video")) "video" else "image"))
            }
            onMediaProcessed()
            Logger.i("${TAG}picked ${picked.length()} files")
            onPickConfirm(JSONObject().put("sessionId", sessionId).put("files", picked).toString())
        }
    }

    companion object {
        private const val REQUEST_CODE = 0x5A12

        @JvmStatic
        val shared = AlbumPickerManager()
    }
}
