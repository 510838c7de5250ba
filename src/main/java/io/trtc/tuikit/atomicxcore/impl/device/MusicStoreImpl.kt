/*
 * Drives the engine's music player for one live and mirrors playback into read-only state flows.
 * startPlay resets progress, marks the status LOADING and hands the player an observer. That
 * observer moves the status to PLAYING or IDLE, updates progress and duration, and tells
 * registered listeners about completion or errors. The other controls call the player and set
 * their flow at once, without waiting for confirmation.
 */
package io.trtc.tuikit.atomicxcore.impl.device

import com.tencent.cloud.tuikit.engine.room.TUIMusicPlayer
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.MusicListener
import io.trtc.tuikit.atomicxcore.api.device.MusicPlayStatus
import io.trtc.tuikit.atomicxcore.api.device.MusicState
import io.trtc.tuikit.atomicxcore.api.device.MusicStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.concurrent.CopyOnWriteArrayList

/** A live's background music, on the engine's music player. */
class MusicStoreImpl(val liveID: String) : MusicStore() {
    private val player = TUIRoomEngine.sharedInstance().musicPlayer
    /**
     * The list is copy-on-write, so listeners can be added or removed while a callback is
     * iterating.
     */
    private val listeners = CopyOnWriteArrayList<MusicListener>()
    private val playURL = MutableStateFlow("")
    private val playStatus = MutableStateFlow(MusicPlayStatus.IDLE)
    private val playProgress = MutableStateFlow(0)
    private val totalDuration = MutableStateFlow(0)
    private val musicVolume = MutableStateFlow(100)

    override val musicState = MusicState(
        playURL.asStateFlow(), playStatus.asStateFlow(), playProgress.asStateFlow(),
        totalDuration.asStateFlow(), musicVolume.asStateFlow()
    )

    override fun addMusicListener(listener: MusicListener) {
        listeners.add(listener)
    }

    override fun removeMusicListener(listener: MusicListener) {
        listeners.remove(listener)
    }

    override fun startPlay(url: String, completion: CompletionHandler?) {
        playURL.value = url
        playProgress.value = 0
        playStatus.value = MusicPlayStatus.LOADING
        player.startPlayMusic(url, object : TUIMusicPlayer.MusicPlayObserver {
            override fun onStart(errCode: Int) {
                // An errCode of 0 means playback started. Any other value ends in IDLE, fails the
                // optional completion and also tells every listener.
                if (errCode == 0) {
                    playStatus.value = MusicPlayStatus.PLAYING
                    completion?.onSuccess()
                } else {
                    playStatus.value = MusicPlayStatus.IDLE
                    completion?.onFailure(errCode, "music failed to start: $url")
                    listeners.forEach { it.onPlayError(url, errCode) }
                }
            }

            override fun onPlayProgress(progressMs: Long, durationMs: Long) {
                // The player gives both values as Long milliseconds, and they are stored as Int.
                playProgress.value = progressMs.toInt()
                totalDuration.value = durationMs.toInt()
            }

            // Completion always returns the status to IDLE. A zero errCode reports onPlayCompleted
            // and any other value reports onPlayError, both with the URL this observer was created
            // for.
            override fun onComplete(errCode: Int) {
                playStatus.value = MusicPlayStatus.IDLE
                if (errCode == 0) {
                    listeners.forEach { it.onPlayCompleted(url) }
                } else {
                    listeners.forEach { it.onPlayError(url, errCode) }
                }
            }
        })
    }

    /**
     * The progress flow jumps to the target at once, and the next onPlayProgress overwrites it
     * with the player's reported position.
     */
    override fun seek(ms: Int) {
        player.seekMusicToPosInMS(ms.toLong())
        playProgress.value = ms
    }

    /**
     * MusicState has no pitch flow, so the pitch is not recorded anywhere.
     */
    override fun setPitch(pitch: Double) = player.setMusicPitch(pitch)

    override fun setMusicVolume(volume: Int) {
        player.setMusicVolume(volume)
        musicVolume.value = volume
    }

    override fun pausePlay() {
        player.pausePlayMusic()
        playStatus.value = MusicPlayStatus.PAUSED
    }

    override fun resumePlay() {
        player.resumePlayMusic()
        playStatus.value = MusicPlayStatus.PLAYING
    }

    /**
     * Stopping resets the status and progress but keeps playURL and totalDuration.
     */
    override fun stopPlay() {
        player.stopPlayMusic()
        playStatus.value = MusicPlayStatus.IDLE
        playProgress.value = 0
    }
}
