/*
 * Defines the payloads that a message can carry, all parcelable so they travel inside MessageInfo.
 * Payloads that also implement SendMessagePayload can be passed where that type is expected. Tips,
 * merged and stream payloads extend MessagePayload alone, so they are not SendMessagePayloads.
 */
package io.trtc.tuikit.atomicxcore.api.message

import kotlinx.parcelize.Parcelize

@Parcelize
data class TextMessagePayload(var text: String = "") : MessagePayload(), SendMessagePayload

/** Each quality has its server URL and, once downloaded or when sent from this device, a local path. */
@Parcelize
data class ImageMessagePayload(
    var originalImagePath: String? = null,
    var originalImageUrl: String? = null,
    var largeImagePath: String? = null,
    var largeImageUrl: String? = null,
    var thumbImagePath: String? = null,
    var thumbImageUrl: String? = null,
    var width: Int = 0,
    var height: Int = 0,
) : MessagePayload(), SendMessagePayload

/**
 * The video and its snapshot each have a local path and a server URL, and any of these may be
 * null.
 */
@Parcelize
data class VideoMessagePayload(
    var localVideoPath: String? = null,
    var videoUrl: String? = null,
    var localSnapshotPath: String? = null,
    var snapshotUrl: String? = null,
    var duration: Int = 0,
) : MessagePayload(), SendMessagePayload

/** resourceUrl is the sound's local path where there is one, else its server URL. */
@Parcelize
data class AudioMessagePayload(
    var resourceUrl: String = "",
    var duration: Int = 0,
) : MessagePayload(), SendMessagePayload

/**
 * fileSize is a Long, so sizes past Int's limit of about 2.1 billion bytes still fit.
 */
@Parcelize
data class FileMessagePayload(
    var fileName: String = "",
    var fileSize: Long = 0L,
    var localFilePath: String? = null,
    var fileUrl: String? = null,
) : MessagePayload(), SendMessagePayload

@Parcelize
data class FaceMessagePayload(var index: Int = 0, var data: String = "") : MessagePayload(), SendMessagePayload

@Parcelize
data class CustomMessagePayload(
    var data: String = "",
    var description: String = "",
    var extension: String = "",
) : MessagePayload(), SendMessagePayload

/**
 * An unset tips payload holds GroupTipsInfo.Unknown rather than null.
 */
@Parcelize
data class TipsMessagePayload(var groupTipsInfo: GroupTipsInfo = GroupTipsInfo.Unknown) : MessagePayload()

@Parcelize
data class MergedMessagePayload(
    var title: String = "",
    var abstractList: List<String> = emptyList(),
) : MessagePayload()

@Parcelize
data class StreamMessagePayload(var text: String = "") : MessagePayload()
