package io.trtc.tuikit.atomicxcore.api.message

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.message.MessageActionStoreImpl

/**
 * MessageActionStore business contract: per-message action layer
 *
 * Defines message-level operations: media download, read receipts,
 * reactions, pin, revoke, delete, and other per-message action capabilities.
 *
 * Usage example:
 * ```kotlin
 * // Get MessageActionStore from Message object
 * val actionStore = MessageActionStore.create(message)
 *
 * // 1. Read state
 * val state = actionStore.state
 * val readMembers = state.readMemberList.value
 *
 * // 2. Download message media
 * actionStore.downloadMedia()
 *
 * // 3. Load member read status
 * actionStore.loadReadMembers(count = 20)
 *
 * // 4. Add reaction
 * actionStore.addReaction(reactionID = "👍")
 *
 * // 5. Pin/unpin message
 * actionStore.pin(isPinned = true)
 * ```
 *
 * @see MessageInfo
 */
abstract class MessageActionStore {

    /**
     * Read-only state of the message's member and reaction lists
     */
    abstract val state: MessageActionState

    /**
     * Download message media to local
     *
     * @param quality Download quality, null by default
     * @param completion Completion callback
     *
     * @sample
     * ```kotlin
     * actionStore.downloadMedia()
     * ```
     */
    abstract fun downloadMedia(quality: MediaQuality? = null, completion: CompletionHandler? = null)

    /**
     * Download the message list of a merged forwarded message
     *
     * @param completion Completion callback
     */
    abstract fun downloadMergedMessageList(completion: MergedMessageListCompletionHandler)

    /**
     * Load list of read members
     *
     * Loads members who have read the message.
     *
     * @param count Pull count
     * @param completion Completion callback
     *
     * @sample
     * ```kotlin
     * actionStore.loadReadMembers(count = 20)
     * // Read state.readMemberList.value
     * ```
     */
    abstract fun loadReadMembers(count: Int, completion: CompletionHandler? = null)

    /**
     * Load list of unread members
     *
     * Loads members who have not read the message.
     *
     * @param count Pull count
     * @param completion Completion callback
     *
     * @sample
     * ```kotlin
     * actionStore.loadUnreadMembers(count = 20)
     * // Read state.unreadMemberList.value
     * ```
     */
    abstract fun loadUnreadMembers(count: Int, completion: CompletionHandler? = null)

    /**
     * Load more members (read/unread)
     *
     * @param isRead true: read members, false: unread members
     * @param completion Completion callback
     *
     * @sample
     * ```kotlin
     * if (state.hasMoreReadMembers.value) {
     *     actionStore.loadMoreMembers(isRead = true)
     * }
     * ```
     */
    abstract fun loadMoreMembers(isRead: Boolean, completion: CompletionHandler? = null)

    /**
     * Add reaction
     *
     * Adds the current user's reaction to the message.
     *
     * @param reactionID Reaction ID (e.g., "👍")
     * @param completion Completion callback
     *
     * @sample
     * ```kotlin
     * actionStore.addReaction(reactionID = "👍")
     * ```
     */
    abstract fun addReaction(reactionID: String, completion: CompletionHandler? = null)

    /**
     * Remove reaction
     *
     * Removes the current user's reaction from the message.
     *
     * @param reactionID Reaction ID (e.g., "👍")
     * @param completion Completion callback
     *
     * @sample
     * ```kotlin
     * actionStore.removeReaction(reactionID = "👍")
     * ```
     */
    abstract fun removeReaction(reactionID: String, completion: CompletionHandler? = null)

    /**
     * Load reaction user list
     *
     * Loads the list of users who have reacted with a specific reaction to the message.
     *
     * @param reactionID Reaction ID (e.g., "👍")
     * @param count Pull count
     * @param completion Completion callback
     *
     * @sample
     * ```kotlin
     * actionStore.loadReactionUsers(reactionID = "👍", count = 20)
     * // Read state.reactionUserList.value
     * ```
     */
    abstract fun loadReactionUsers(reactionID: String, count: Int, completion: CompletionHandler? = null)

    /**
     * Load more reaction users
     *
     * @param completion Completion callback
     *
     * @sample
     * ```kotlin
     * actionStore.loadMoreReactionUsers()
     * ```
     */
    abstract fun loadMoreReactionUsers(completion: CompletionHandler? = null)

    /**
     * Pin/Unpin message
     *
     * @param isPinned true pin, false unpin
     * @param completion Completion callback
     *
     * @sample
     * ```kotlin
     * actionStore.pin(true)  // Pin
     * actionStore.pin(false)  // Unpin
     * ```
     */
    abstract fun pin(isPinned: Boolean, completion: CompletionHandler? = null)

    /**
     * Revoke message
     *
     * @param completion Completion callback
     *
     * @sample
     * ```kotlin
     * actionStore.revoke()
     * ```
     */
    abstract fun revoke(completion: CompletionHandler? = null)

    /**
     * Delete message
     *
     * @param completion Completion callback
     *
     * @sample
     * ```kotlin
     * actionStore.delete()
     * ```
     */
    abstract fun delete(completion: CompletionHandler? = null)

    /**
     * Convert voice message to text
     *
     * @param language Target language
     * @param completion Completion callback
     *
     * @sample
     * ```kotlin
     * actionStore.convertVoiceToText(language = "zh-CN")
     * ```
     */
    abstract fun convertVoiceToText(language: String, completion: CompletionHandler? = null)

    /**
     * Translate text
     *
     * @param sourceTextList Source text content
     * @param sourceLanguage Source language
     * @param targetLanguage Target language
     * @param completion Completion callback
     *
     * @sample
     * ```kotlin
     * actionStore.translateText(sourceTextList = listOf("Hello"), sourceLanguage = "en", targetLanguage = "zh-CN")
     * ```
     */
    abstract fun translateText(
        sourceTextList: List<String>,
        sourceLanguage: String,
        targetLanguage: String,
        completion: CompletionHandler? = null
    )

    /**
     * Set message extensions
     *
     * @param extensions Extensions to set
     * @param completion Completion callback
     */
    abstract fun setExtensions(
        extensions: List<MessageExtension>,
        completion: CompletionHandler? = null
    )

    /**
     * Delete message extensions
     *
     * @param keys Keys of the extensions to delete
     * @param completion Completion callback
     */
    abstract fun deleteExtensions(
        keys: List<String>? = null,
        completion: CompletionHandler? = null
    )

    /**
     * Every call constructs a new MessageActionStoreImpl, so stores created twice for the same
     * message hold separate state flows. Lists loaded through one never appear in the other's
     * state. The load-more calls take no count or cursor, so continuing a list means calling them
     * on the same store that ran loadReadMembers, loadUnreadMembers or loadReactionUsers. Keep the
     * returned store for as long as its state is observed.
     */
    companion object {
        // Lets Java callers write MessageActionStore.create(message) without going through
        // Companion.
        @JvmStatic
        fun create(message: MessageInfo): MessageActionStore = MessageActionStoreImpl(message)
    }
}
