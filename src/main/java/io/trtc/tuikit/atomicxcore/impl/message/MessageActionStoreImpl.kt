/*
 * Runs actions on one message through the chat SDK's message manager and keeps the member and
 * reaction pages they load in state flows. Every action first looks the message up again by its ID
 * in withMessage, on a main-thread coroutine, and a missing message reaches the caller as a
 * failure. SDK callbacks, many of them given this store, then report the result and write paging
 * state into the internal fields. Downloads replace the held MessageInfo and announce results and
 * progress on the shared mediaEvents flow.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMElem
import com.tencent.imsdk.v2.V2TIMImageElem
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageExtension
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import io.trtc.tuikit.atomicxcore.api.message.AudioMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.FileMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.ImageMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.MediaQuality
import io.trtc.tuikit.atomicxcore.api.message.MergedMessageListCompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MessageActionState
import io.trtc.tuikit.atomicxcore.api.message.MessageActionStore
import io.trtc.tuikit.atomicxcore.api.message.MessageExtension
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessagePayload
import io.trtc.tuikit.atomicxcore.api.message.VideoMessagePayload
import io.trtc.tuikit.atomicxcore.impl.common.GroupOperationError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import java.io.File

/** The actions on one message, with the member and reaction lists that they load. */
class MessageActionStoreImpl(private var message: MessageInfo) : MessageActionStore() {
    /**
     * SupervisorJob keeps one failed action from cancelling the others, and Dispatchers.Main runs
     * every action on the main thread.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val manager = V2TIMManager.getMessageManager()

    /** The read members: loaded afresh by loadReadMembers. */
    internal val readMembers = MutableStateFlow<List<GroupMember>>(emptyList())
    internal val readMembersHasMore = MutableStateFlow(false)
    /**
     * loadMoreMembers starts the next read page from this sequence; nothing in this class writes
     * it.
     */
    internal var readMembersSeq = 0L

    /** The unread members: loaded afresh by loadUnreadMembers. */
    internal val unreadMembers = MutableStateFlow<List<GroupMember>>(emptyList())
    internal val unreadMembersHasMore = MutableStateFlow(false)
    internal var unreadMembersSeq = 0L

    internal val reactionUsers = MutableStateFlow<List<UserProfile>>(emptyList())
    internal val reactionUsersHasMore = MutableStateFlow(false)
    /**
     * Start of the next page for loadMoreReactionUsers; unlike the member sequences, it is an Int.
     */
    internal var reactionNextSeq = 0

    /** Percent of the running download. */
    internal val progress = MutableStateFlow(0)

    /**
     * The page size last given to loadReadMembers or loadUnreadMembers. Both lists share it and
     * loadMoreMembers reuses it; it is 20 until one of the loads runs.
     */
    private var memberPageCount = 20
    /**
     * The reaction last loaded by loadReactionUsers; loadMoreReactionUsers pages that reaction.
     */
    private var reactionID = ""
    private var reactionPageCount = 20

    override val state = MessageActionState(
        readMembers.asStateFlow(),
        readMembersHasMore.asStateFlow(),
        unreadMembers.asStateFlow(),
        unreadMembersHasMore.asStateFlow(),
        reactionUsers.asStateFlow(),
        reactionUsersHasMore.asStateFlow()
    )

    /** Finds the SDK message and runs the action on it; a failure to find it reaches the completion. */
    private fun withMessage(onFailure: (Int, String) -> Unit, action: suspend (V2TIMMessage) -> Unit) {
        // The lookup runs on every call, so each action works on the SDK's current copy of the
        // message. A GroupOperationError from the lookup or from the action goes to onFailure.
        // Success is never reported here, so each action reports its own.
        scope.launch {
            try {
                val found = sdkCall<List<V2TIMMessage>> { cb -> manager.findMessages(listOf(message.msgID), cb) }
                // No match becomes a GroupOperationError with ERR_MESSAGE_NOT_FOUND, which is
                // caught just below.
                action(found.firstOrNull() ?: throw GroupOperationError(ERR_MESSAGE_NOT_FOUND, "message not found"))
            } catch (e: GroupOperationError) {
                onFailure(e.code, e.desc)
            }
        }
    }

    /**
     * Lets actions that take a CompletionHandler send lookup failures to its onFailure; with a
     * null completion they are dropped.
     */
    private fun withMessage(completion: CompletionHandler?, action: suspend (V2TIMMessage) -> Unit) =
        withMessage({ code, desc -> completion?.onFailure(code, desc) }, action)

    private fun CompletionHandler?.asCallback() = object : V2TIMCallback {
        override fun onSuccess() {
            this@asCallback?.onSuccess()
        }

        override fun onError(code: Int, desc: String?) {
            this@asCallback?.onFailure(code, desc ?: "")
        }
    }

    private fun mediaPath(quality: MediaQuality?): String {
        // File payloads keep their own file name, and other media use the lowercase quality,
        // ORIGINAL when none is given. For message ID m1 and quality LARGE, the path ends in
        // atomicx-media/m1-large under the JVM temp directory.
        val name = (message.messagePayload as? FileMessagePayload)?.fileName ?: (quality ?: MediaQuality.ORIGINAL).name.lowercase()
        return File(File(System.getProperty("java.io.tmpdir"), "atomicx-media"), "${message.msgID}-$name").path
    }

    /**
     * Chooses the SDK download by payload type. Images take the SDK image whose type matches the
     * quality, and video takes the snapshot for THUMB and the video otherwise. Audio and files
     * have one download each. The callbacks receive this store and the path and carry the result
     * to the completion.
     */
    override fun downloadMedia(quality: MediaQuality?, completion: CompletionHandler?) = withMessage(completion) { sdk ->
        val path = mediaPath(quality)
        when (message.messagePayload) {
            is ImageMessagePayload -> {
                val chosen = quality ?: MediaQuality.ORIGINAL
                // With no quality the original image is fetched, which matches the ORIGINAL name
                // that mediaPath gives the file.
                sdk.imageElem.imageList.first { it.type == IMAGE_TYPES.getValue(chosen) }
                    .downloadImage(path, MessageDownloadCallback(this, chosen, path, completion))
            }
            is VideoMessagePayload -> if (quality == MediaQuality.THUMB) {
                sdk.videoElem.downloadSnapshot(path, MessageDownloadCallback(this, MediaQuality.THUMB, path, completion))
            } else {
                sdk.videoElem.downloadVideo(path, VideoDownloadCallback(this, quality ?: MediaQuality.ORIGINAL, completion, path))
            }
            is AudioMessagePayload -> sdk.soundElem.downloadSound(path, AudioDownloadCallback(this, completion, path))
            is FileMessagePayload ->
                sdk.fileElem.downloadFile(path, MessageDownloadCallback(this, MediaQuality.ORIGINAL, path, completion))
            else -> completion?.onFailure(ERR_NO_MEDIA, "the message has no media")
        }
    }

    internal fun setProgress(percent: Int) {
        progress.value = percent
    }

    internal fun reportProgress(info: V2TIMElem.V2ProgressInfo) {
        // Multiplying before dividing keeps the whole-number percent exact: 512 of 2048 bytes
        // gives 25. A total of 0 or less gives 0 instead of dividing by zero.
        val percent = if (info.totalSize > 0) (info.currentSize * 100 / info.totalSize).toInt() else 0
        setProgress(percent)
        // mediaEvents sits in the companion, so every store emits into one flow, and the events
        // carry the message ID. tryEmit never suspends; when the 64-slot buffer is full, the event
        // is not delivered.
        mediaEvents.tryEmit(MessageMediaDownloadProgressEventData(message.msgID, percent))
    }

    /** The message's payload, or the given one where it has none, passed through the updater. */
    internal fun updatePayload(payload: MessagePayload, updater: (MessagePayload) -> MessagePayload): MessagePayload =
        updater(message.messagePayload ?: payload)

    /** Takes the downloaded payload and tells the message lists. */
    internal fun applyResult(quality: MediaQuality?, updatedPayload: MessagePayload) {
        // Replacing the held message means that later path choices, payload checks and
        // setQualityPath see the downloaded state.
        message = message.copy(messagePayload = updatedPayload)
        mediaEvents.tryEmit(MessageMediaDownloadEventData(message.msgID, quality, updatedPayload))
    }

    internal fun resolvePath(quality: MediaQuality, mediaPath: String): String = File(mediaPath).absolutePath

    /** Sets the local path of the quality on the payload. */
    internal fun setQualityPath(quality: MediaQuality, path: String) {
        // For example, a LARGE path on an image payload fills largeImagePath only, and for video
        // THUMB fills the snapshot path while any other quality fills the video path. Other
        // payload types go to applyResult unchanged, and a message with no payload stops here
        // without an event.
        val updated = when (val payload = message.messagePayload) {
            is ImageMessagePayload -> when (quality) {
                MediaQuality.ORIGINAL -> payload.copy(originalImagePath = path)
                MediaQuality.LARGE -> payload.copy(largeImagePath = path)
                MediaQuality.THUMB -> payload.copy(thumbImagePath = path)
            }
            is VideoMessagePayload ->
                if (quality == MediaQuality.THUMB) payload.copy(localSnapshotPath = path) else payload.copy(localVideoPath = path)
            is FileMessagePayload -> payload.copy(localFilePath = path)
            else -> payload ?: return
        }
        applyResult(quality, updated)
    }

    /**
     * completion::onFailure serves as the failure path, so a missing message reaches this handler
     * too; a message with no merger element fails with ERR_NO_MEDIA.
     */
    override fun downloadMergedMessageList(completion: MergedMessageListCompletionHandler) =
        withMessage(completion::onFailure) { sdk ->
            val merger = sdk.mergerElem
            if (merger == null) {
                completion.onFailure(ERR_NO_MEDIA, "not a merged message")
            } else {
                merger.downloadMergerMessage(MergedMessageListCallback(this, completion))
            }
        }

    /**
     * Starts the read list from sequence 0 and stores count as the page size that loadMoreMembers
     * reuses for both lists.
     */
    override fun loadReadMembers(count: Int, completion: CompletionHandler?) = withMessage(completion) { sdk ->
        memberPageCount = count
        manager.getGroupMessageReadMemberList(
            sdk, V2TIMMessage.V2TIM_GROUP_MESSAGE_READ_MEMBERS_FILTER_READ, 0, count,
            ReadMembersCallback(completion, this)
        )
    }

    /**
     * Works like loadReadMembers for the unread list and also overwrites the shared page size.
     */
    override fun loadUnreadMembers(count: Int, completion: CompletionHandler?) = withMessage(completion) { sdk ->
        memberPageCount = count
        manager.getGroupMessageReadMemberList(
            sdk, V2TIMMessage.V2TIM_GROUP_MESSAGE_READ_MEMBERS_FILTER_UNREAD, 0, count,
            UnreadMembersCallback(completion, this)
        )
    }

    override fun loadMoreMembers(isRead: Boolean, completion: CompletionHandler?) = withMessage(completion) { sdk ->
        val filter = if (isRead) {
            V2TIMMessage.V2TIM_GROUP_MESSAGE_READ_MEMBERS_FILTER_READ
        } else {
            V2TIMMessage.V2TIM_GROUP_MESSAGE_READ_MEMBERS_FILTER_UNREAD
        }
        // Continues whichever list isRead picks from that list's own stored sequence, using the
        // page size last set by either load.
        manager.getGroupMessageReadMemberList(
            sdk, filter, if (isRead) readMembersSeq else unreadMembersSeq, memberPageCount,
            ReadMemberListCallback(completion, isRead, this)
        )
    }

    /**
     * The SDK callback reports the result, and nothing in this store's state changes.
     */
    override fun addReaction(reactionID: String, completion: CompletionHandler?) = withMessage(completion) { sdk ->
        manager.addMessageReaction(sdk, reactionID, completion.asCallback())
    }

    override fun removeReaction(reactionID: String, completion: CompletionHandler?) = withMessage(completion) { sdk ->
        manager.removeMessageReaction(sdk, reactionID, completion.asCallback())
    }

    /**
     * Stores the reaction ID and page size before the first request from 0, so
     * loadMoreReactionUsers continues with the same reaction.
     */
    override fun loadReactionUsers(reactionID: String, count: Int, completion: CompletionHandler?) =
        withMessage(completion) { sdk ->
            this.reactionID = reactionID
            reactionPageCount = count
            manager.getAllUserListOfMessageReaction(sdk, reactionID, 0, count, ReactionUsersCallback(this, completion))
        }

    /**
     * Pages from reactionNextSeq with the stored reaction and page size, since this call takes no
     * reaction ID of its own.
     */
    override fun loadMoreReactionUsers(completion: CompletionHandler?) = withMessage(completion) { sdk ->
        manager.getAllUserListOfMessageReaction(
            sdk, reactionID, reactionNextSeq, reactionPageCount, ReactionUsersPageCallback(this, completion)
        )
    }

    /**
     * The group ID comes from the SDK message itself.
     */
    override fun pin(isPinned: Boolean, completion: CompletionHandler?) = withMessage(completion) { sdk ->
        manager.pinGroupMessage(sdk.groupID, sdk, isPinned, completion.asCallback())
    }

    override fun revoke(completion: CompletionHandler?) = withMessage(completion) { sdk ->
        manager.revokeMessage(sdk, completion.asCallback())
    }

    override fun delete(completion: CompletionHandler?) = withMessage(completion) { sdk ->
        manager.deleteMessages(listOf(sdk), completion.asCallback())
    }

    /** Writes into the message's local data, kept as a JSON object. */
    private fun V2TIMMessage.editLocalData(edit: (JSONObject) -> Unit) {
        // Null or empty local data starts a fresh object; otherwise the existing keys are kept and
        // only the edited ones change, and the whole object is written back as a string.
        val json = localCustomData?.takeIf { it.isNotEmpty() }?.let { JSONObject(it) } ?: JSONObject()
        edit(json)
        localCustomData = json.toString()
    }

    /** A voice that is not on this device yet is downloaded first; the text is kept in the message's local data. */
    override fun convertVoiceToText(language: String, completion: CompletionHandler?) = withMessage(completion) { sdk ->
        val voice = message.messagePayload as? AudioMessagePayload
        // This coroutine suspends until ContinuationCompletionHandler resumes it, and only then
        // asks for the conversion; a payload that is not audio skips the download.
        if (voice != null && !File(voice.resourceUrl).isFile) {
            suspendCancellableCoroutine { continuation -> downloadMedia(null, ContinuationCompletionHandler(continuation)) }
        }
        sdk.soundElem.convertVoiceToText(language, object : V2TIMValueCallback<String> {
            override fun onSuccess(text: String) {
                // The text goes to VoiceToTextInjector, which edits the local data object.
                sdk.editLocalData(VoiceToTextInjector(text))
                completion?.onSuccess()
            }

            override fun onError(code: Int, desc: String?) {
                completion?.onFailure(code, desc ?: "")
            }
        })
    }

    /** The translations, by source text, are kept in the message's local data. */
    override fun translateText(
        sourceTextList: List<String>,
        sourceLanguage: String,
        targetLanguage: String,
        completion: CompletionHandler?
    ) = withMessage(completion) { sdk ->
        manager.translateText(sourceTextList, sourceLanguage, targetLanguage, object : V2TIMValueCallback<HashMap<String, String>> {
            override fun onSuccess(result: HashMap<String, String>) {
                // The whole source-to-translation map is stored under one key, replacing any
                // earlier translations.
                sdk.editLocalData { it.put("translation", JSONObject(result as Map<*, *>)) }
                completion?.onSuccess()
            }

            override fun onError(code: Int, desc: String?) {
                completion?.onFailure(code, desc ?: "")
            }
        })
    }

    override fun setExtensions(extensions: List<MessageExtension>, completion: CompletionHandler?) =
        withMessage(completion) { sdk ->
            val sdkExtensions = extensions.map {
                V2TIMMessageExtension().apply {
                    extensionKey = it.key
                    extensionValue = it.value
                }
            }
            manager.setMessageExtensions(sdk, sdkExtensions, completion.asCallback())
        }

    override fun deleteExtensions(keys: List<String>?, completion: CompletionHandler?) = withMessage(completion) { sdk ->
        manager.deleteMessageExtensions(sdk, keys, completion.asCallback())
    }

    companion object {
        /**
         * These codes are reported through onFailure for a message that cannot be found and for
         * one without the requested media.
         */
        private const val ERR_MESSAGE_NOT_FOUND = 6012
        private const val ERR_NO_MEDIA = 6017

        /**
         * Covers all three qualities, so the lookup in downloadMedia always finds a type to match
         * against the image list.
         */
        private val IMAGE_TYPES = mapOf(
            MediaQuality.ORIGINAL to V2TIMImageElem.V2TIM_IMAGE_TYPE_ORIGIN,
            MediaQuality.LARGE to V2TIMImageElem.V2TIM_IMAGE_TYPE_LARGE,
            MediaQuality.THUMB to V2TIMImageElem.V2TIM_IMAGE_TYPE_THUMB,
        )

        /** Download results and progress, for the message lists that show the messages. */
        internal val mediaEvents = MutableSharedFlow<Any>(extraBufferCapacity = 64)

        /** A merged message's list is a record: its messages show as read. */
        internal suspend fun markAllRead(session: MessageActionStoreImpl, messages: List<MessageInfo>) {
            // Changes the given objects in place and sends nothing to the SDK.
            messages.forEach { it.isRead = true }
        }

        /** Nor do they ask for read receipts in the record. */
        internal suspend fun clearNeedReadReceipt(session: MessageActionStoreImpl, messages: List<MessageInfo>) {
            messages.forEach { it.needReadReceipt = false }
        }
    }
}
