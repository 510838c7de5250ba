/*
 * Declares the result callbacks for a merged message's list: the messages, or a code and text.
 */
package io.trtc.tuikit.atomicxcore.api.message

/** Completion of downloading a merged message's list. */
interface MergedMessageListCompletionHandler {
    fun onSuccess(messageList: List<MessageInfo>)

    fun onFailure(code: Int, desc: String)
}
