/*
 * Keeps the message list of one conversation as state flows, loading pages from the chat SDK's
 * cloud history and patching the list from SDK listeners and shared flows. Public calls go through
 * the private launch helper, which runs a suspend operation on the main-thread scope and turns a
 * thrown GroupOperationError into a completion failure; sdkCall turns SDK callbacks into those
 * suspensions and throws. loadMessages records its option in lastOption, so later older or newer
 * pages reuse its page count and type filter, with the list's first or last message as the cursor.
 * Messages sent through the companion send reach every store of the target conversation via
 * sentMessages.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageListGetOption
import com.tencent.imsdk.v2.V2TIMMessageReceipt
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.ForwardMessageOption
import io.trtc.tuikit.atomicxcore.api.message.MessageEvent
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageListState
import io.trtc.tuikit.atomicxcore.api.message.MessageListStore
import io.trtc.tuikit.atomicxcore.api.message.MessageListType
import io.trtc.tuikit.atomicxcore.api.message.MessageLoadDirection
import io.trtc.tuikit.atomicxcore.api.message.MessageLoadOption
import io.trtc.tuikit.atomicxcore.api.message.MessageReceipt
import io.trtc.tuikit.atomicxcore.impl.common.ELEM_TYPES
import io.trtc.tuikit.atomicxcore.impl.common.GroupOperationError
import io.trtc.tuikit.atomicxcore.impl.common.toMessageInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The message list of one conversation ("c2c_" + user ID or "group_" + group ID) on the chat SDK.
 */
class MessageListStoreImpl(private val conversationID: String) : MessageListStore() {
    /**
     * With a SupervisorJob, one failed coroutine, such as a load, does not cancel the collectors
     * started in init. Dispatchers.Main runs every coroutine launched here on the main thread.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * The list is ordered oldest first: loadOlderMessages pages from the first entry,
     * loadNewerMessages pages from the last, and sent messages are appended at the end.
     */
    internal val messageList = MutableStateFlow<List<MessageInfo>>(emptyList())
    internal val hasMoreOlder = MutableStateFlow(false)
    internal val hasMoreNewer = MutableStateFlow(false)
    private val pinnedMessageList = MutableStateFlow<List<MessageInfo>>(emptyList())
    /**
     * The extra buffer lets up to 64 events wait for slow collectors before an emit has to
     * suspend.
     */
    internal val events = MutableSharedFlow<MessageEvent>(extraBufferCapacity = 64)
    private val state = MessageListState(
        messageList.asStateFlow(),
        hasMoreOlder.asStateFlow(),
        hasMoreNewer.asStateFlow(),
        pinnedMessageList.asStateFlow()
    )
    /**
     * A prefixed ID leaves exactly one of userID and groupID non-null. For example, "c2c_u1" gives
     * userID "u1" and a null groupID. An ID with neither prefix leaves both null.
     */
    private val userID = conversationID.removePrefix("c2c_").takeIf { conversationID.startsWith("c2c_") }
    private val groupID = conversationID.removePrefix("group_").takeIf { conversationID.startsWith("group_") }
    /**
     * Remembered from the last loadMessages call, so edge loads keep its page count and type
     * filter.
     */
    private var lastOption = MessageLoadOption()

    private val messageListener = object : V2TIMAdvancedMsgListener() {
        override fun onRecvNewMessage(msg: V2TIMMessage) {
            // Messages of other conversations are ignored. Conversion happens on the listener's
            // thread, and the receive action then runs in the main scope.
            if (isMessageInConversation(msg, conversationID)) {
                val message = msg.toMessageInfo()
                scope.launch { NewMessageReceiveAction(this@MessageListStoreImpl, message).run() }
            }
        }
    }

    init {
        V2TIMManager.getMessageManager().addAdvancedMsgListener(messageListener)
        scope.launch {
            // Appends a message sent from any store to this conversation. Entries for other
            // conversation IDs are skipped.
            sentMessages.collect { (id, message) ->
                if (id == conversationID) {
                    messageList.update { it + message }
                }
            }
        }
        scope.launch {
            // A finished media download replaces the payload of the message with the same ID and
            // leaves every other entry unchanged.
            MessageActionStoreImpl.mediaEvents.filterIsInstance<MessageMediaDownloadEventData>().collect { event ->
                messageList.update { list ->
                    list.map { if (it.msgID == event.messageID) it.copy(messagePayload = event.messagePayload) else it }
                }
            }
        }
    }

    override fun getState(): MessageListState = state

    /** Runs the operation in the store's scope; an SDK failure reaches the completion. */
    private fun launch(completion: CompletionHandler?, operation: suspend () -> Unit) {
        scope.launch {
            try {
                // The operation reports its own success. Only a GroupOperationError, as thrown by
                // sdkCall, is turned into onFailure here.
                operation()
            } catch (e: GroupOperationError) {
                completion?.onFailure(e.code, e.desc)
            }
        }
    }

    override fun getMessageEventFlow(): SharedFlow<MessageEvent> = events.asSharedFlow()

    override fun loadMessages(option: MessageLoadOption?, completion: CompletionHandler?) {
        val loadOption = option ?: MessageLoadOption()
        lastOption = loadOption
        launch(completion) {
            // The pinned case is checked first, so a PINNED option ignores its direction. Pinned
            // messages are requested by groupID and replace the pinned list whole.
            when {
                loadOption.messageListType == MessageListType.PINNED -> {
                    pinnedMessageList.value = toMessageInfos(sdkCall { cb ->
                        V2TIMManager.getMessageManager().getPinnedMessageList(groupID, cb)
                    })
                    completion?.onSuccess()
                }
                // BOTH loads a page on each side of the cursor. Any other direction loads one page
                // that becomes the whole list.
                loadOption.direction == MessageLoadDirection.BOTH -> loadAround(loadOption, completion)
                else -> loadPage(loadOption, completion, refresh = true)
            }
        }
    }

    override fun loadNewerMessages(completion: CompletionHandler?) {
        // An empty list gives a null edge, which loadFromEdge treats as a fresh first load.
        loadFromEdge(MessageLoadDirection.NEWER, messageList.value.lastOrNull(), completion)
    }

    override fun loadOlderMessages(completion: CompletionHandler?) {
        loadFromEdge(MessageLoadDirection.OLDER, messageList.value.firstOrNull(), completion)
    }

    private fun loadFromEdge(direction: MessageLoadDirection, edge: MessageInfo?, completion: CompletionHandler?) {
        // Only the type, direction and cursor are overridden, so an earlier PINNED or BOTH load
        // still leads to a one-sided history page here.
        val option = lastOption.copy(messageListType = MessageListType.HISTORY, direction = direction, cursor = edge)
        // With no edge, the page replaces the list. Otherwise it is added on the side the
        // direction points to.
        launch(completion) { loadPage(option, completion, refresh = edge == null) }
    }

    /** One page in the option's direction; a refresh takes it as the whole list, else it joins on its side. */
    private suspend fun loadPage(option: MessageLoadOption, completion: CompletionHandler?, refresh: Boolean) {
        // The cursor is turned back into an SDK message by its ID. When there is no cursor, or it
        // is not found, the SDK call gets no last message.
        val sdkOption = sdkOption(option, option.direction, option.cursor?.let { findMessages(listOf(it)).firstOrNull() })
        // The result is handed to MessageListCallback together with the refresh flag instead of
        // being awaited here.
        V2TIMManager.getMessageManager().getHistoryMessageList(
            sdkOption,
            MessageListCallback(option, this, completion, refresh)
        )
    }

    /** The cursor with a page on each side of it. */
    private suspend fun loadAround(option: MessageLoadOption, completion: CompletionHandler?) {
        // The cursor is looked up once and shared by both fetches, then converted again so it can
        // sit between the two pages.
        val cursor = option.cursor?.let { findMessages(listOf(it)).firstOrNull() }
        // Both fetches start before either is awaited, so the two SDK requests run at the same
        // time.
        val older = scope.async {
            ReversedMessageListFetcher(this@MessageListStoreImpl, sdkOption(option, MessageLoadDirection.OLDER, cursor)).fetch()
        }
        val newer = scope.async {
            MessageListFetcher(this@MessageListStoreImpl, sdkOption(option, MessageLoadDirection.NEWER, cursor)).fetch()
        }
        val olderResult = older.await()
        val newerResult = newer.await()
        // If either side fails, nothing is applied. The reporter gets both error messages, one of
        // them null when only one side failed.
        if (olderResult.isFailure || newerResult.isFailure) {
            LoadFailedReporter(
                completion,
                olderResult.exceptionOrNull()?.message,
                newerResult.exceptionOrNull()?.message
            ).report()
            return
        }
        val olderMessages = olderResult.getOrThrow()
        val newerMessages = newerResult.getOrThrow()
        // Example: 3 older messages, the cursor and 2 newer messages give a list of 6, with the
        // cursor at index 3. Without a cursor, only the two pages are joined.
        val messages = (olderMessages + listOfNotNull(cursor?.toMessageInfo()) + newerMessages).toMutableList()
        LoadResultApplier(this, messages, olderMessages, option, newerMessages, completion).apply()
    }

    private fun sdkOption(option: MessageLoadOption, direction: MessageLoadDirection, cursor: V2TIMMessage?) =
        V2TIMMessageListGetOption().apply {
            // Anything other than NEWER, including BOTH, maps to the older cloud query.
            setGetType(
                if (direction == MessageLoadDirection.NEWER) V2TIMMessageListGetOption.V2TIM_GET_CLOUD_NEWER_MSG
                else V2TIMMessageListGetOption.V2TIM_GET_CLOUD_OLDER_MSG
            )
            setUserID(userID)
            setGroupID(groupID)
            setCount(option.pageCount)
            setLastMsg(cursor)
            // Message types with no entry in ELEM_TYPES are dropped from the filter.
            setMessageTypeList(option.messageTypeList.mapNotNull { ELEM_TYPES[it] })
        }

    /** A page in SDK order; a failure is thrown as GroupOperationError. */
    internal suspend fun fetchMessageList(option: V2TIMMessageListGetOption): List<MessageInfo> =
        toMessageInfos(sdkCall { cb -> V2TIMManager.getMessageManager().getHistoryMessageList(option, cb) })

    internal fun toMessageInfos(messages: List<V2TIMMessage>): ArrayList<MessageInfo> =
        messages.mapTo(ArrayList()) { it.toMessageInfo() }

    /** The loaded messages whose read receipts are to be fetched: this user's, where receipts were asked for. */
    internal fun prepareMessages(messages: List<MessageInfo>): List<MessageInfo> =
        messages.filter { it.isSelf && it.needReadReceipt }

    /** Fetches the receipts of the prepared messages and sets them on the list. */
    internal suspend fun applyLoaded(messages: List<MessageInfo>) {
        if (messages.isEmpty()) return
        // Messages are first resolved to SDK messages by ID, because the receipt query takes SDK
        // messages.
        val receipts = try {
            val source = findMessages(messages)
            sdkCall<List<V2TIMMessageReceipt>> { cb -> V2TIMManager.getMessageManager().getMessageReadReceipts(source, cb) }
        } catch (e: GroupOperationError) {
            // A failed lookup or receipt query is swallowed: the list keeps its current receipts
            // and no error is reported.
            return
        }.associateBy { it.msgID }
        // Receipts are matched by message ID against the current list, not against the passed
        // messages. Entries without a receipt are left as they are.
        messageList.update { list ->
            list.map { message ->
                val receipt = receipts[message.msgID] ?: return@map message
                // The counts arrive as Long and are narrowed to Int for MessageReceipt.
                message.copy(receipt = MessageReceipt(receipt.isPeerRead, receipt.readCount.toInt(), receipt.unreadCount.toInt()))
            }
        }
    }

    internal suspend fun applyMessages(messages: List<MessageInfo>) {
        // Read marking comes first. Receipts are then fetched for this user's messages that asked
        // for them.
        notifyMessages(messages)
        applyLoaded(prepareMessages(messages))
    }

    /**
     * The messages are on screen: where others' unread ones are among them, the conversation is
     * marked read and the list refreshed with every message read.
     */
    internal fun notifyMessages(messages: List<MessageInfo>) {
        // Only messages from others that are not yet read trigger marking. A batch holding only
        // this user's messages or already-read ones does nothing.
        if (messages.none { !it.isSelf && !it.isRead }) return
        // The whole conversation's unread count is cleared, not just the count for the passed
        // messages.
        V2TIMManager.getConversationManager().cleanConversationUnreadMessageCount(conversationID, 0, 0,
            object : V2TIMCallback {
                override fun onSuccess() {
                    // Every message now in the list is looked up again by ID, so the refreshed
                    // copies carry their read state. The refresh callback gets null as its
                    // completion.
                    V2TIMManager.getMessageManager().findMessages(
                        messageList.value.map { it.msgID },
                        MessageRefreshCallback(this@MessageListStoreImpl, null)
                    )
                }

                // A failure to clear the unread count is ignored, and the list stays as it was.
                override fun onError(code: Int, desc: String?) = Unit
            })
    }

    /** Sends the message with the given ID again, in place of the failed one. */
    internal suspend fun retrySend(message: MessageInfo, messageId: String) {
        // The SDK message is found under messageId, while the list entry to replace is found under
        // message.msgID.
        val sdkMessage = findMessages(listOf(message.copy(msgID = messageId))).first()
        val sent = sdkCall<V2TIMMessage> { cb ->
            V2TIMManager.getMessageManager().sendMessage(sdkMessage, userID, groupID, null, cb)
        }.toMessageInfo()
        // The sent message takes the failed one's place and keeps its position in the list.
        messageList.update { list -> list.map { if (it.msgID == message.msgID) sent else it } }
    }

    override fun forwardMessages(
        messageList: List<MessageInfo>,
        option: ForwardMessageOption,
        conversationID: String,
        completion: CompletionHandler?
    ) {
        val manager = V2TIMManager.getMessageManager()
        launch(completion) {
            val source = findMessages(messageList)
            // Merged forwarding builds one merger message from all the sources, passing
            // option.title both as the title and as the last argument. Otherwise each source gets
            // its own forward message.
            val outgoing = if (option.isMerged) {
                listOf(manager.createMergerMessage(source, option.title, option.abstractList, option.title))
            } else {
                source.map { manager.createForwardMessage(it) }
            }
            // Messages go out one at a time, in order, through the companion send, so the target
            // conversation's stores append them. The first failure stops the rest and reaches
            // onFailure.
            outgoing.forEach { send(it, conversationID, null) }
            completion?.onSuccess()
        }
    }

    override fun deleteMessages(messageList: List<MessageInfo>, completion: CompletionHandler?) {
        launch(completion) {
            val source = findMessages(messageList)
            // The local lists change only after the SDK delete succeeds.
            sdkCall<Unit> { cb -> V2TIMManager.getMessageManager().deleteMessages(source, cb.unit()) }
            val ids = messageList.map { it.msgID }.toSet()
            // The parameter messageList shadows the property of the same name, so the property is
            // reached through this@MessageListStoreImpl.
            this@MessageListStoreImpl.messageList.update { filterOutMessages(it, ids) }
            // A deleted message is also removed from the pinned list.
            pinnedMessageList.update { filterOutMessages(it, ids) }
            completion?.onSuccess()
        }
    }

    override fun sendMessageReadReceipts(messageList: List<MessageInfo>, completion: CompletionHandler?) {
        launch(completion) {
            val source = findMessages(messageList)
            // Only the receipts are sent. The local list is left unchanged.
            sdkCall<Unit> { cb -> V2TIMManager.getMessageManager().sendMessageReadReceipts(source, cb.unit()) }
            completion?.onSuccess()
        }
    }

    private suspend fun findMessages(messages: List<MessageInfo>): List<V2TIMMessage> =
        sdkCall { cb -> V2TIMManager.getMessageManager().findMessages(messages.map { it.msgID }, cb) }

    companion object {
        /** Messages that this device sent, with their conversation IDs, for the stores that show them. */
        internal val sentMessages = MutableSharedFlow<Pair<String, MessageInfo>>(extraBufferCapacity = 64)

        /** Sends an SDK message to a conversation; the sent message joins the lists of that conversation. */
        internal suspend fun send(message: V2TIMMessage, conversationID: String, option: com.tencent.imsdk.v2.V2TIMSendMessageOption?) {
            // Uses the same prefix parsing as the instance fields, because this companion function
            // has no store to read them from.
            val userID = conversationID.removePrefix("c2c_").takeIf { conversationID.startsWith("c2c_") }
            val groupID = conversationID.removePrefix("group_").takeIf { conversationID.startsWith("group_") }
            val sent = sdkCall<V2TIMMessage> { cb ->
                V2TIMManager.getMessageManager().sendMessage(message, userID, groupID, option, cb)
            }
            // Emitted only after the SDK confirms the send, so a failed send throws before
            // anything is added to a list.
            sentMessages.emit(conversationID to sent.toMessageInfo())
        }
    }
}

/** Awaits an SDK call; its error is thrown as GroupOperationError. */
internal suspend fun <T> sdkCall(call: (V2TIMValueCallback<T>) -> Unit): T =
    suspendCancellableCoroutine { continuation ->
        call(object : V2TIMValueCallback<T> {
            override fun onSuccess(t: T) = continuation.resume(t)

            // A null description becomes an empty string, so GroupOperationError always carries
            // text.
            override fun onError(code: Int, desc: String?) =
                continuation.resumeWithException(GroupOperationError(code, desc ?: ""))
        })
    }

/** A V2TIMCallback completing a value callback with Unit. */
internal fun V2TIMValueCallback<Unit>.unit() = object : V2TIMCallback {
    // Lets a Unit-valued sdkCall wrap SDK calls that take a plain V2TIMCallback, as the delete and
    // read-receipt calls do.
    override fun onSuccess() = this@unit.onSuccess(Unit)

    override fun onError(code: Int, desc: String?) = this@unit.onError(code, desc)
}
