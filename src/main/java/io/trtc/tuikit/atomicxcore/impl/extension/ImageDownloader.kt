/*
 * Downloads image bytes over HTTP or HTTPS on a six-thread pool and posts each result to the main
 * thread. Requests for the same URL share one InFlight entry in pendingRequests, and all its
 * callbacks receive the single result when deliver removes the entry. fetchWithRetry makes one
 * attempt per call and calls itself to retry; a cancelled entry stops further attempts and
 * suppresses delivery.
 */
package io.trtc.tuikit.atomicxcore.impl.extension

import android.os.Handler
import android.os.Looper
import io.trtc.tuikit.atomicxcore.api.view.LoggerFactory
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

internal class ImageDownloader {

  private val logger = LoggerFactory.create("ImageDownloader", "file", "AtomicXCore-Call", "ImageDownloader")
  private val executor = Executors.newFixedThreadPool(6, ::newThread)
  private val mainHandler = Handler(Looper.getMainLooper())
  /**
   * Keyed by URL, an entry lives from the first request until deliver removes it, so a request
   * arriving after that starts a fresh download.
   */
  private val pendingRequests = ConcurrentHashMap<String, InFlight>()

  fun download(url: String, timeout: Long, maxRetries: Int, completion: (ImageResult) -> Unit) {
    // An empty URL fails at once without creating an entry, yet the completion still runs on the
    // main thread like any other result.
    if (url.isEmpty()) {
      mainHandler.post { completion(ImageResult.Failure(InvalidUrlException.INSTANCE)) }
      return
    }
    // Requests for a URL already in flight share one download.
    val state = synchronized(pendingRequests) {
      val existing = pendingRequests[url]
      // A cancelled entry is replaced rather than joined, so new callers get a new download.
      if (existing != null && !existing.cancelled) {
        existing.callbacks.add(completion)
        return
      }
      val new = InFlight(mutableListOf(completion))
      pendingRequests[url] = new
      new
    }

    state.future = executor.submit {
      try {
        fetchWithRetry(url, timeout, maxRetries, attempt = 0, state)
      } catch (t: Throwable) {
        logger.log(2, "download dispatch failed for $url: ${t.message}")
        deliver(url, ImageResult.Failure(NetworkException(t)))
      }
    }
  }

  private fun fetchWithRetry(url: String, timeout: Long, maxRetries: Int, attempt: Int, state: InFlight) {
    if (state.cancelled) return

    var connection: HttpURLConnection? = null
    try {
      val urlObj = try {
        URL(url)
      } catch (e: Throwable) {
        deliver(url, ImageResult.Failure(InvalidUrlException.INSTANCE))
        return
      }
      val scheme = urlObj.protocol
      if (scheme !in setOf("http", "https")) {
        deliver(url, ImageResult.Failure(InvalidUrlException.INSTANCE))
        return
      }

      connection = (urlObj.openConnection() as HttpURLConnection).apply {
        connectTimeout = timeout.toInt()
        readTimeout = timeout.toInt()
        instanceFollowRedirects = true
        requestMethod = "GET"
        useCaches = false
      }

      // contentLength is -1 when the server sends no length, which passes this check; the byte
      // count in the read loop still enforces the limit.
      val contentLength = connection.contentLength.toLong()
      if (contentLength > MAX_IMAGE_SIZE) {
        deliver(url, ImageResult.Failure(NetworkException(RuntimeException("Content too large: $contentLength"))))
        return
      }

      when (val code = connection.responseCode) {
        in 200..299 -> {
          val stream = connection.inputStream
          val bos = ByteArrayOutputStream()
          val buffer = ByteArray(8192)
          var total = 0L
          stream.use { input ->
            while (true) {
              val read = input.read(buffer)
              if (read == -1) break
              total += read
              if (total > MAX_IMAGE_SIZE) {
                deliver(url, ImageResult.Failure(NetworkException(RuntimeException("Response too large: $total"))))
                return
              }
              bos.write(buffer, 0, read)
            }
          }
          val data = bos.toByteArray()
          // A 2xx response with an empty body is reported as a decode failure rather than a
          // success.
          if (data.isEmpty()) {
            deliver(url, ImageResult.Failure(ImageDecodeException.INSTANCE))
          } else {
            deliver(url, ImageResult.Success(data))
          }
        }
        in 500..599 -> {
          // Server errors retry after a 500 ms pause; with maxRetries = 2, attempts 0, 1 and 2 run
          // before the error is delivered.
          if (attempt < maxRetries) {
            sleepBeforeRetry()
            if (state.cancelled) return
            fetchWithRetry(url, timeout, maxRetries, attempt + 1, state)
          } else {
            deliver(url, ImageResult.Failure(NetworkException(RuntimeException("HTTP $code"))))
          }
        }
        in 400..499 -> {
          deliver(url, ImageResult.Failure(NetworkException(RuntimeException("HTTP $code"))))
        }
        else -> {
          deliver(url, ImageResult.Failure(NetworkException(RuntimeException("HTTP $code"))))
        }
      }
    } catch (e: SocketTimeoutException) {
      if (state.cancelled) return
      if (attempt < maxRetries) {
        fetchWithRetry(url, timeout, maxRetries, attempt + 1, state)
      } else {
        deliver(url, ImageResult.Failure(RequestTimeoutException.INSTANCE))
      }
    } catch (e: InterruptedException) {
      deliver(url, ImageResult.Failure(TaskCancelledException.INSTANCE))
    } catch (t: Throwable) {
      if (state.cancelled) return
      if (attempt < maxRetries) {
        sleepBeforeRetry()
        if (state.cancelled) return
        fetchWithRetry(url, timeout, maxRetries, attempt + 1, state)
      } else {
        deliver(url, ImageResult.Failure(NetworkException(t)))
      }
    } finally {
      // Runs for each attempt, including the nested retry calls, and ignores errors from
      // disconnect.
      try {
        connection?.disconnect()
      } catch (e: Throwable) {
      }
    }
  }

  private fun sleepBeforeRetry() {
    // Restores the interrupt flag instead of throwing, so callers rely on the cancelled check
    // after sleeping.
    try {
      TimeUnit.MILLISECONDS.sleep(500L)
    } catch (e: InterruptedException) {
      Thread.currentThread().interrupt()
    }
  }

  private fun deliver(url: String, result: ImageResult) {
    // Removing the entry under the lock means only the first deliver for a URL reaches callbacks;
    // later calls find nothing and return.
    val callbacks = synchronized(pendingRequests) {
      val state = pendingRequests.remove(url) ?: return
      if (state.cancelled) return
      state.callbacks.toList()
    }
    mainHandler.post {
      for (cb in callbacks) cb(result)
    }
  }

  companion object {
    val instance: ImageDownloader by lazy { ImageDownloader() }

    /**
     * 10 MiB (10 × 1024 × 1024 bytes), applied to both the declared length and the bytes actually
     * read.
     */
    private const val MAX_IMAGE_SIZE = 10_485_760L

    private fun newThread(runnable: Runnable): Thread {
      val t = Thread(runnable, "AtomicXImageDownloader")
      t.isDaemon = false
      return t
    }
  }
}
