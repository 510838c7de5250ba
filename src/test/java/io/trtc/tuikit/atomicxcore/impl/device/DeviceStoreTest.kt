/*
 * Verifies that the shared DeviceStore and the per-live MusicStore pass each request to the room
 * engine and mirror the outcome in their state flows. EngineServer keeps what it was asked to do
 * in its devices record, so tests compare that record with the store's state. DeviceStore.shared()
 * returns one instance whose state outlives a test. setUp therefore resets the engine, empties
 * StoreManager's map and calls reset on the store.
 */
package io.trtc.tuikit.atomicxcore.impl.device

import com.tencent.cloud.tuikit.engine.EngineServer
import com.tencent.imsdk.v2.ChatServer
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIMusicPlayer
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.Completion
import io.trtc.tuikit.atomicxcore.api.device.AudioRoute
import io.trtc.tuikit.atomicxcore.api.device.DeviceFocusOwner
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.MirrorType
import io.trtc.tuikit.atomicxcore.api.device.MusicListener
import io.trtc.tuikit.atomicxcore.api.device.MusicPlayStatus
import io.trtc.tuikit.atomicxcore.api.device.MusicStore
import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality
import io.trtc.tuikit.atomicxcore.api.device.VideoOrientation
import io.trtc.tuikit.atomicxcore.api.device.VideoQuality
import io.trtc.tuikit.atomicxcore.api.view.CameraView
import io.trtc.tuikit.atomicxcore.impl.common.StoreManager
import io.trtc.tuikit.atomicxcore.login
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceStoreTest {
    /**
     * Taken once per test instance from the shared store, which is why setUp must reset it.
     */
    private val store = DeviceStore.shared()
    private val state = store.deviceState

    @Before
    fun setUp() {
        EngineServer.reset()
        StoreManager.shared.stores.clear()
        store.reset()
    }

    @Test
    fun opensDevicesAndReflectsEachSetting() {
        // Completion holds the outcome as a string: "ok" on success, or the error code as text.
        val mic = Completion().also { store.openLocalMicrophone(it) }
        val camera = Completion().also { store.openLocalCamera(false, it) }
        assertEquals(listOf("ok", "ok"), listOf(mic.result, camera.result))
        assertEquals(DeviceStatus.ON, state.microphoneStatus.value)
        // Passing false to openLocalCamera selects the back camera, which the engine records as
        // frontCamera false.
        assertEquals(false, EngineServer.devices.frontCamera)
        store.switchCamera(true)
        store.setAudioRoute(AudioRoute.EARPIECE)
        store.startScreenShare()
        store.updateVideoQuality(VideoQuality.QUALITY_1080P, VideoOrientation.LANDSCAPE)
        store.switchMirror(MirrorType.DISABLE)
        store.setCaptureVolume(30)
        store.setOutputVolume(60)
        // The focus is set on DeviceStoreImpl.shared, yet it shows up in the public store's
        // focusOwner, so both read the same state.
        DeviceStoreImpl.shared.setFocus(DeviceFocusOwner.CALL)
        val view = CameraView(RuntimeEnvironment.getApplication())
        store.startCameraTest(view, Completion())
        val devices = EngineServer.devices
        // Engine-side values, matched position by position with the store's state in the next
        // assertion. For example, VideoQuality.QUALITY_1080P reaches the engine as Q_1080P and
        // LANDSCAPE as ResolutionMode.LANDSCAPE.
        assertEquals(listOf(true, TUIRoomDefine.AudioRoute.EARPIECE, true, TUIRoomDefine.VideoQuality.Q_1080P,
            TUIRoomDefine.ResolutionMode.LANDSCAPE, TUIRoomDefine.MirrorType.DISABLE, 30, 60, view),
            listOf(devices.frontCamera, devices.audioRoute, devices.screenSharing, devices.videoQuality,
                devices.resolutionMode, devices.mirrorType, devices.captureVolume, devices.outputVolume, devices.cameraTestView))
        assertEquals(listOf(true, AudioRoute.EARPIECE, DeviceStatus.ON, VideoQuality.QUALITY_1080P, VideoOrientation.LANDSCAPE,
            MirrorType.DISABLE, 30, 60, DeviceFocusOwner.CALL, DeviceStatus.ON),
            listOf(state.isFrontCamera.value, state.currentAudioRoute.value, state.screenStatus.value, state.localVideoQuality.value,
                state.videoOrientation.value, state.localMirrorType.value, state.captureVolume.value, state.outputVolume.value,
                state.focusOwner.value, state.cameraTestStatus.value))

        // Losing the camera on the engine side turns cameraStatus OFF without any call on the
        // store.
        EngineServer.loseDevice(true)
        assertEquals(DeviceStatus.OFF, state.cameraStatus.value)
        // The quality report names user me, the same user just logged in, and the store then shows
        // its quality as BAD.
        ChatServer.reset()
        login("me")
        EngineServer.reportNetworkQuality("me", TUICommonDefine.NetworkQuality.BAD, 5, 6, 120)
        assertEquals(NetworkQuality.BAD, state.networkInfo.value.quality)

        // reset closes the microphone, camera, screen share and camera test, and returns the
        // mirror type to AUTO.
        store.reset()
        assertEquals(listOf(false, false, false, null), listOf(devices.microphoneOpen, devices.cameraOpen, devices.screenSharing, devices.cameraTestView))
        assertEquals(DeviceStatus.OFF, state.microphoneStatus.value)
        assertEquals(MirrorType.AUTO, state.localMirrorType.value)
    }

    @Test
    fun engineErrorsReachTheCompletion() {
        // With the camera unavailable, the engine's CAMERA_OCCUPIED code reaches the completion as
        // text and cameraStatus stays OFF.
        EngineServer.devices.cameraAvailable = false
        val camera = Completion().also { store.openLocalCamera(true, it) }
        assertEquals(TUICommonDefine.Error.CAMERA_OCCUPIED.value.toString(), camera.result)
        assertEquals(DeviceStatus.OFF, state.cameraStatus.value)
        EngineServer.devices.microphoneAvailable = false
        assertEquals(TUICommonDefine.Error.MICROPHONE_OCCUPIED.value.toString(), Completion().also { store.openLocalMicrophone(it) }.result)
    }

    @Test
    fun musicPlaysAndTellsItsListeners() {
        // The factory returns one store per live ID, so a second create for live1 yields the same
        // instance.
        val music = MusicStore.create("live1")
        assertSame(music, MusicStore.create("live1"))
        val heard = mutableListOf<String>()
        music.addMusicListener(object : MusicListener() {
            override fun onPlayCompleted(playURL: String) { heard.add("done $playURL") }
            override fun onPlayError(playURL: String, code: Int) { heard.add("error $code") }
        })
        assertEquals("ok", Completion().also { music.startPlay("https://example.invalid/song.mp3", it) }.result)
        val player = TUIRoomEngine.sharedInstance().musicPlayer
        // The player reports 1500 of 90000 ms played. The seek below then sets progress to 30000,
        // while the total duration stays 90000.
        player.observer.onPlayProgress(1500, 90000)
        music.seek(30000)
        music.setPitch(0.5)
        music.setMusicVolume(40)
        music.pausePlay()
        // After pausing, the state is PAUSED, progress 30000 from the seek, duration 90000 from
        // the progress event and volume 40.
        assertEquals(listOf(MusicPlayStatus.PAUSED, 30000, 90000, 40), listOf(music.musicState.playStatus.value,
            music.musicState.playProgress.value, music.musicState.totalDuration.value, music.musicState.musicVolume.value))
        assertEquals(listOf(30000L, 0.5, 40), listOf(player.positionMs, player.pitch, player.volume))
        music.resumePlay()
        // Completion from the player returns playStatus to IDLE and makes the listener record
        // "done" with the playing URL.
        player.observer.onComplete(0)
        assertEquals(MusicPlayStatus.IDLE, music.musicState.playStatus.value)

        // A missing file fails startPlay with ERR_MUSIC_NOT_FOUND as text, and the listener
        // records an onPlayError entry.
        assertEquals(TUIMusicPlayer.ERR_MUSIC_NOT_FOUND.toString(), Completion().also { music.startPlay("/no/such.mp3", it) }.result)
        assertEquals(listOf("done https://example.invalid/song.mp3", "error -4001"), heard)
        // Stopping clears the player's URL.
        music.stopPlay()
        assertEquals(null, player.url)
    }
}
