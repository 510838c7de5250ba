/*
 * A two-level image cache keyed by the MD5 hex of a caller's key: a memory cache, and files named
 * after that hash in the app cache directory. `load` checks memory first. On a miss it reads the
 * file on a single background thread, decodes it, fills the memory cache and posts the result to
 * the main thread. `store` fills memory at once and queues the disk write on that same thread, so
 * later queued reads see the file. One trim pass runs at construction. `getInstance` shares one
 * instance built on the application context.
 */
package io.trtc.tuikit.atomicxcore.impl.extension

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Movie
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import io.trtc.tuikit.atomicxcore.api.view.LoggerFactory
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

class ImageCache(private val context: Context) {

    private val logger = LoggerFactory.create("ImageCache", "file", "AtomicXCore-Call", "ImageCache")
    internal val memoryCache = MemoryCache()
    internal val cacheDir = File(context.cacheDir, CACHE_DIR).apply { if (!exists()) mkdirs() }
    /**
     * One daemon thread runs every disk read, write and trim in submission order, so a read queued
     * after a store sees the written file.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor(ThreadFactory { r ->
        Thread(r, "AtomicXImageCache").apply { isDaemon = true }
    })
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The trim is queued on the executor before any load or store can be queued, so it runs first.
     */
    init {
        context.registerComponentCallbacks(MemoryTrimCallbacks(this))
        trimDiskCache()
    }

    /**
     * A non-GIF memory hit calls `completion` synchronously on the caller's thread. Every other
     * path posts it to the main thread.
     */
    fun load(key: String, completion: (Drawable?) -> Unit) {
        val cacheKey = hashKey(key)

        // Memory cache
        val cached = memoryCache.get(cacheKey)
        if (cached != null) {
            val bytesForGif = cached.bytes
            // GIF entries keep raw bytes, so each hit decodes a fresh drawable off the caller's
            // thread.
            if (cached.hasBytes && bytesForGif != null) {
                executor.execute {
                    val drawable = decodeDrawable(bytesForGif)
                    mainHandler.post { completion(drawable) }
                }
            } else {
                completion(cached.drawable)
            }
            return
        }

        // Disk cache
        executor.execute {
            // Same name scheme as store, so entries written there are found here.
            val file = File(cacheDir, "${hashKey(key)}$CACHE_SUFFIX")
            // An empty file counts as a miss, the same as an absent one.
            if (!file.exists() || file.length() == 0L) {
                mainHandler.post { completion(null) }
                return@execute
            }

            val bytes = try {
                file.readBytes()
            } catch (t: Throwable) {
                logger.log(2, "disk read failed for ${file.absolutePath}: ${t.message}")
                mainHandler.post { completion(null) }
                return@execute
            }

            if (bytes.isGif()) {
                val drawable = decodeDrawable(bytes)
                // The bytes are cached even if decoding gave null, since the drawable is rebuilt
                // from them on each hit.
                memoryCache.put(cacheKey, ImageCacheValue(bytes))
                mainHandler.post { completion(drawable) }
            } else {
                val bitmap = decodeBitmap(bytes)
                // A failed decode is not cached, so the next load reads the file again.
                if (bitmap == null) { mainHandler.post { completion(null) }; return@execute }
                val drawable = BitmapDrawable(context.resources, bitmap)
                memoryCache.put(cacheKey, ImageCacheValue(drawable))
                mainHandler.post { completion(drawable) }
            }
        }
    }

    /**
     * The bitmap is decoded on the caller's thread; if decoding fails, only the disk copy is kept.
     */
    internal fun store(data: ByteArray, key: String, callback: DiskCacheReadTask?) {
        val cacheKey = hashKey(key)
        if (data.isGif()) {
            memoryCache.put(cacheKey, ImageCacheValue(data))
        } else {
            decodeBitmap(data)?.let {
                memoryCache.put(cacheKey, ImageCacheValue(BitmapDrawable(context.resources, it)))
            }
        }

        executor.execute {
            val file = File(cacheDir, "${hashKey(key)}$CACHE_SUFFIX")
            try {
                FileOutputStream(file).use { it.write(data) }
            } catch (t: Throwable) {
                logger.log(2, "disk write failed for ${file.absolutePath}: ${t.message}")
            }
            // The callback is posted after the write attempt, even when the write failed.
            if (callback != null) mainHandler.post { callback() }
        }
    }

    /**
     * Takes effect only when cache files total over 100 MiB, then deletes them in comparator order
     * until at most 50 MiB remain. For example, 120 MiB of files shrinks to 50 MiB or less.
     */
    private fun trimDiskCache() {
        executor.execute {
            val files = cacheDir.listFiles { f -> f.isCacheFile() } ?: return@execute
            var totalSize = files.fold(0L) { acc, f -> acc + f.length() }
            if (totalSize <= MAX_DISK_BYTES) return@execute

            files.sortedWith(FileLastModifiedComparator()).forEach { f ->
                if (!f.name.endsWith(CACHE_SUFFIX)) return@forEach
                val size = f.length()
                // A file that fails to delete leaves the total unchanged, so trimming moves on to
                // the next one.
                if (f.delete()) totalSize -= size
                if (totalSize <= TARGET_DISK_BYTES) return@execute
            }
        }
    }

    private fun decodeDrawable(data: ByteArray): Drawable? {
        return try {
            val movie = Movie.decodeByteArray(data, 0, data.size)
            // A single-frame or undecodable animation falls back to a plain bitmap drawable.
            if (movie != null && movie.duration() > 0) {
                GifDrawable(movie)
            } else {
                decodeBitmap(data)?.let { BitmapDrawable(context.resources, it) }
            }
        } catch (t: Throwable) {
            logger.log(2, "decode gif failed: ${t.message}")
            decodeBitmap(data)?.let { BitmapDrawable(context.resources, it) }
        }
    }

    private fun decodeBitmap(data: ByteArray): Bitmap? {
        return try {
            BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.ARGB_8888 }
                .let { BitmapFactory.decodeByteArray(data, 0, data.size, it) }
        } catch (e: OutOfMemoryError) {
            logger.log(2, "OOM decoding bitmap, size=${data.size}")
            null
        } catch (t: Throwable) {
            logger.log(2, "decode bitmap failed: ${t.message}")
            null
        }
    }

    companion object {
        private const val CACHE_DIR = "AtomicXCore/ImageCache"
        private const val MAX_DISK_BYTES = 100L * 1024 * 1024
        private const val TARGET_DISK_BYTES = 50L * 1024 * 1024
        private const val CACHE_SUFFIX = ".axcache"

        @Volatile
        private var instance: ImageCache? = null

        /**
         * Double-checked locking: the volatile read skips the lock once set, and the context of
         * every later call is ignored.
         */
        fun getInstance(context: Context): ImageCache =
            instance ?: synchronized(this) {
                instance ?: ImageCache(context.applicationContext).also { instance = it }
            }

        /**
         * Each digest byte becomes two lowercase hex digits, with a zero added for values below
         * 16. For example, 0x0A gives "0a", so a 16-byte MD5 always gives 32 characters.
         */
        internal fun hashKey(input: String): String {
            val digest = MessageDigest.getInstance("MD5").digest(input.toByteArray())
            return buildString(digest.size * 2) {
                digest.forEach { b ->
                    val i = b.toInt() and 0xFF
                    if (i < 16) append('0')
                    append(Integer.toHexString(i))
                }
            }
        }

        /**
         * Matches the six-byte "GIF87a" or "GIF89a" header. Anything shorter is not a GIF.
         */
        private fun ByteArray.isGif(): Boolean =
            size >= 6 && this[0] == 'G'.code.toByte() && this[1] == 'I'.code.toByte() &&
                    this[2] == 'F'.code.toByte() && this[3] == '8'.code.toByte() &&
                    (this[4] == '9'.code.toByte() || this[4] == '7'.code.toByte()) &&
                    this[5] == 'a'.code.toByte()

        private fun File.isCacheFile(): Boolean = isFile && name.endsWith(CACHE_SUFFIX)
    }
}
