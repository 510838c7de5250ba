/*
 * Defines the abstract contract for controlling local capture and playback devices. Callers read
 * live state from deviceState and drive the microphone, camera, screen sharing, output routing,
 * video settings, camera preview testing and volumes through the methods. The opening calls report
 * back through a CompletionHandler. setFocus is internal, so only code inside this module can
 * change which DeviceFocusOwner holds the devices. Instances come from shared(), which resolves a
 * store by class name against a shared StoreManager. For this class that resolution ends at
 * DeviceStoreImpl.shared, so every caller receives the same object.
 */
package io.trtc.tuikit.atomicxcore.api.device

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.ai.AITranscriberStore
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.api.live.LikeStore
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryStore
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantStore
import io.trtc.tuikit.atomicxcore.api.room.RoomStore
import io.trtc.tuikit.atomicxcore.api.view.CameraView
import io.trtc.tuikit.atomicxcore.impl.ai.AITranscriberStoreImpl
import io.trtc.tuikit.atomicxcore.impl.barrage.BarrageStoreImpl
import io.trtc.tuikit.atomicxcore.impl.common.StoreManager
import io.trtc.tuikit.atomicxcore.impl.device.AudioEffectStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.BaseBeautyStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.DeviceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.MusicStoreImpl
import io.trtc.tuikit.atomicxcore.impl.gift.GiftStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.BattleStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoGuestStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoHostStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LikeStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveAudienceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveListStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSeatStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSummaryStoreImpl
import io.trtc.tuikit.atomicxcore.impl.room.RoomParticipantStoreImpl
import io.trtc.tuikit.atomicxcore.impl.room.RoomStoreImpl

import java.util.concurrent.ConcurrentHashMap

/**
 * 本地音视频设备控制的数据中心（门面接口）
 *
 * 管理本地音视频设备状态
 *
 * 使用方式：
 * ```
 * val store = DeviceStore.shared()
 * ```
 */
abstract class DeviceStore {
    /**
     * 设备状态（实时更新）
     */
    abstract val deviceState: DeviceState

    /**
     * 开启本地麦克风
     *
     * @param completion 完成回调
     */
    abstract fun openLocalMicrophone(completion: CompletionHandler)

    /**
     * 关闭本地麦克风
     */
    abstract fun closeLocalMicrophone()

    /**
     * 设置音频输出设备
     *
     * @param audioRoute 音频路由
     */
    abstract fun setAudioRoute(audioRoute: AudioRoute)

    /**
     * 打开本地摄像头
     *
     * @param isFront 是否使用前置摄像头
     * @param completion 完成回调
     */
    abstract fun openLocalCamera(isFront: Boolean, completion: CompletionHandler)

    /**
     * 关闭本地摄像头
     */
    abstract fun closeLocalCamera()

    /**
     * 启动屏幕分享
     */
    abstract fun startScreenShare()

    /**
     * 停止屏幕分享
     */
    abstract fun stopScreenShare()

    /**
     * 切换前/后置摄像头
     *
     * @param isFront 是否使用前置摄像头
     */
    abstract fun switchCamera(isFront: Boolean)

    /**
     * 更新视频质量配置
     *
     * @param quality 视频质量
     * @param orientation 视频方向，默认竖屏
     */
    abstract fun updateVideoQuality(
        quality: VideoQuality,
        orientation: VideoOrientation = VideoOrientation.PORTRAIT
    )

    /**
     * 设置本地摄像头镜像模式
     *
     * @param mirrorType 镜像模式
     */
    abstract fun switchMirror(mirrorType: MirrorType)

    /**
     * 设置设备焦点持有者
     */
    internal abstract fun setFocus(owner: DeviceFocusOwner)

    /**
     * 开启摄像头预览（不推流，用于测试）
     *
     * @param cameraView 摄像头视图
     * @param completion 完成回调
     */
    abstract fun startCameraTest(cameraView: CameraView, completion: CompletionHandler)

    /**
     * 停止摄像头预览（测试）
     */
    abstract fun stopCameraTest()

    /**
     * 设置音频播放音量
     *
     * @param volume 音量
     */
    abstract fun setOutputVolume(volume: Int)

    /**
     * 设置采集音量
     *
     * @param volume 音量
     */
    abstract fun setCaptureVolume(volume: Int)

    /**
     * 重置到初始状态
     */
    abstract fun reset()

    companion object {
        // @JvmStatic lets Java callers write DeviceStore.shared() directly instead of going
        // through the Companion object.
        @JvmStatic
        fun shared(): DeviceStore {
            // The manager is fetched before the dispatch, but only the fallback branch uses it, to
            // log and to reach its stores cache.
            val manager = StoreManager.shared
            // 全局单例 Store 直接返回，其余 Store 按房间 ID 缓存
            return when (DeviceStore::class.java.name) {
                // Branches are tried in order and the first class name equal to the subject wins.
                // The AudioEffectStore and BaseBeautyStore checks therefore run before the
                // DeviceStore one, but they do not match it.
                AudioEffectStore::class.java.name -> AudioEffectStoreImpl.shared as DeviceStore
                BaseBeautyStore::class.java.name -> BaseBeautyStoreImpl.shared as DeviceStore
                // The when subject is always DeviceStore's own class name, so this branch matches
                // and every call returns DeviceStoreImpl.shared.
                DeviceStore::class.java.name -> DeviceStoreImpl.shared
                // These branches compare the subject against other store types' names and would
                // return those types' process-wide instances.
                LiveListStore::class.java.name -> LiveListStoreImpl.shared as DeviceStore
                RoomStore::class.java.name -> RoomStoreImpl.shared as DeviceStore
                else -> {
                    // Logs at level 1 that no room ID is available, since shared() takes no room
                    // ID, before falling back to the per-room cache.
                    manager.logger.log(1, "getStore ${DeviceStore::class.java.name} roomID is empty")
                    // Fetches the inner map for this room key. On first access it creates an empty
                    // ConcurrentHashMap and stores it, so later lookups reuse the same map.
                    val roomStores = manager.stores.getOrPut("") { ConcurrentHashMap() }
                    // Each store type is cached once per room key, under its class name. The
                    // builder below runs only when no entry exists yet, and afterwards the stored
                    // instance is returned.
                    roomStores.getOrPut(DeviceStore::class.java.name) {
                        // Chooses the implementation to construct by the same class-name
                        // comparison. If no branch matches, the builder throws, so nothing is
                        // cached for that type.
                        when (DeviceStore::class.java.name) {
                            // Each room-scoped implementation is constructed with a room ID
                            // string, here the same key the cache uses.
                            BarrageStore::class.java.name -> BarrageStoreImpl("")
                            BattleStore::class.java.name -> BattleStoreImpl("")
                            CoGuestStore::class.java.name -> CoGuestStoreImpl("")
                            CoHostStore::class.java.name -> CoHostStoreImpl("")
                            GiftStore::class.java.name -> GiftStoreImpl("")
                            LikeStore::class.java.name -> LikeStoreImpl("")
                            LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl("")
                            LiveSeatStore::class.java.name -> LiveSeatStoreImpl("")
                            LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl("")
                            MusicStore::class.java.name -> MusicStoreImpl("")
                            RoomParticipantStore::class.java.name -> RoomParticipantStoreImpl("")
                            AITranscriberStore::class.java.name -> AITranscriberStoreImpl("")
                            else -> throw Exception("type is not supported")
                        }
                    } as DeviceStore
                }
            }
        }
    }
}
