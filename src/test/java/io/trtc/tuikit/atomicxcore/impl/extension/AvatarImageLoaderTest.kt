/*
 * Exercises AvatarImageLoader and ImageCache against a local HTTP server started for each test
 * instance. The server answers paths ending in .png with a fixed image, answers anything else with
 * 404, and counts every request. Loads finish on other threads, so tests poll with waitFor, which
 * drains the main looper on each try. The request count shows whether an image came from the
 * network or from the cache.
 */
package io.trtc.tuikit.atomicxcore.impl.extension

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.sun.net.httpserver.HttpServer
import io.trtc.tuikit.atomicxcore.idle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class AvatarImageLoaderTest {
    /**
     * Fixed image bytes, served for every .png path and stored directly in the disk test.
     */
    private val png = Base64.getDecoder()
        .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
    private val requests = AtomicInteger()
    /**
     * Port 0 lets the OS choose a free port, and base is built from the bound port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            requests.incrementAndGet()
            val body = if (ex.requestURI.path.endsWith(".png")) png else null
            // A length of -1 tells HttpServer that no body follows, so a 404 is sent empty.
            ex.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
            body?.let { ex.responseBody.write(it) }
            ex.close()
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}/"
    private val context = RuntimeEnvironment.getApplication()
    private val default = ColorDrawable(0)

    @After
    fun tearDown() = server.stop(0)

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s). It idles the main looper each time so posted
     * callbacks can run, and fails with "timed out" if done never holds.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 500) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun loadsThroughDownloaderThenFromCache() {
        // The nanoTime suffix makes a fresh URL and cache key, so cache files from earlier runs
        // cannot satisfy the load.
        val url = base + "a-${System.nanoTime()}.png"
        var path: String? = null
        val view = ImageView(context)
        AvatarImageLoader.instance.load(url, view, default) { path = it }
        // The default drawable is set at once, before any download finishes.
        assertSame(default, view.drawable)
        waitFor { view.drawable is BitmapDrawable && path != null }
        assertEquals(1, requests.get())
        // The cached file is named from ImageCache.hashKey(url) plus the .axcache suffix.
        assertTrue(path!!.endsWith(ImageCache.hashKey(url) + ".axcache"))

        val again = ImageView(context)
        AvatarImageLoader.instance.load(url, again, default)
        waitFor { again.drawable is BitmapDrawable }
        // The count stays at 1, so the second load was served from the cache without a request.
        assertEquals(1, requests.get())
    }

    @Test
    fun diskRoundTrip() {
        val cache = ImageCache.getInstance(context)
        val key = "disk-${System.nanoTime()}"
        cache.store(png, key, null)
        // Emptying the memory cache forces load to read from disk. Afterwards the image is back in
        // memory under hashKey(key).
        cache.memoryCache.evictAll()
        var loaded: Drawable? = null
        cache.load(key) { loaded = it }
        waitFor { loaded != null }
        assertTrue(loaded is BitmapDrawable)
        assertNotNull(cache.memoryCache.get(ImageCache.hashKey(key)))
    }

    @Test
    fun failedDownloadKeepsDefault() {
        val url = base + "missing-${System.nanoTime()}"
        val view = ImageView(context)
        AvatarImageLoader.instance.load(url, view, default)
        // A failed download is only logged, so the test waits for that log line and then checks
        // the default is still shown.
        waitFor { ShadowLog.getLogs().any { it.msg.contains("load failed for $url") } }
        assertSame(default, view.drawable)
        assertEquals(1, requests.get())
    }
}
