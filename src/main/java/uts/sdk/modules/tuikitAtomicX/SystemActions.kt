/*
 * Builds the setFramework payloads for the call and room engines and runs a foreground service
 * that shows an ongoing notification. Top-level actions start or stop that service and a looping
 * vibration. The start actions pass an audioOnly extra, which the service reads to pick its
 * notification title. Both stop actions stop the same service, because stopService matches the
 * component and ignores extras.
 */
package uts.sdk.modules.tuikitAtomicX

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.VibrationEffect
import android.os.Vibrator
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO

/** uni-app, as the engines' reports name the framework. */
internal const val UNI_APP_FRAMEWORK = 11

/** The call engine's experimental call that names the framework and the component using it. */
fun setCallFrameworkData(component: Number): UTSJSONObject =
    _uO("api" to "setFramework", "params" to _uO("framework" to UNI_APP_FRAMEWORK, "component" to component))

/** The room engine's experimental call that names the framework and the component using it. */
fun setFrameworkData(component: Number): UTSJSONObject =
    _uO("api" to "setFramework", "params" to _uO("framework" to UNI_APP_FRAMEWORK, "component" to component))

/**
 * Keeps the app running in the foreground, with its notification, while a call or live goes on,
 * or (audioOnly) a voice chat.
 */
class AtomicXForegroundService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent counts as not audio-only.
        val audioOnly = intent?.getBooleanExtra(EXTRA_AUDIO_ONLY, false) ?: false
        val manager = getSystemService(NotificationManager::class.java)!!
        // Creating a channel that already exists does not add a second one, so this can run on
        // every start.
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Calls", NotificationManager.IMPORTANCE_LOW))
        val notification = Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_speakerphone)
            .setContentTitle(if (audioOnly) "Voice chat in progress" else "Call in progress")
            .setOngoing(true)
            .build()
        // A second start of a running service posts again under the same ID, which replaces the
        // notification, so switching to audio-only changes the title.
        startForeground(NOTIFICATION_ID, notification)
        // If the system kills the service, it is not recreated until another start request
        // arrives.
        return START_NOT_STICKY
    }

    companion object {
        const val EXTRA_AUDIO_ONLY = "audioOnly"
        const val CHANNEL_ID = "atomicx_foreground"
        const val NOTIFICATION_ID = 1001
    }
}

private fun serviceIntent(audioOnly: Boolean) =
    Intent(context, AtomicXForegroundService::class.java).putExtra(AtomicXForegroundService.EXTRA_AUDIO_ONLY, audioOnly)

fun startForegroundServiceAction() {
    context.startForegroundService(serviceIntent(false))
}

fun stopForegroundServiceAction() {
    context.stopService(serviceIntent(false))
}

fun startAudioForegroundServiceAction() {
    context.startForegroundService(serviceIntent(true))
}

fun stopAudioForegroundServiceAction() {
    context.stopService(serviceIntent(true))
}

private val vibrator: Vibrator
    get() = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

/** Rings like an incoming call: one second on, one second off, until stopped. */
fun startVibratingAction() {
    // Timings alternate off and on, starting with off: 0 ms off, 1000 ms on, 1000 ms off. Repeat
    // index 0 loops the whole pattern until cancel.
    vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 1000, 1000), 0))
}

fun stopVibratingAction() {
    vibrator.cancel()
}
