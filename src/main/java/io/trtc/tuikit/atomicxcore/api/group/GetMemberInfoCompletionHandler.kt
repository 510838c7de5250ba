/*
 * Declares completion of a member lookup: the member list on success, or the SDK's code and text.
 */
package io.trtc.tuikit.atomicxcore.api.group

interface GetMemberInfoCompletionHandler {
    fun onSuccess(memberList: List<GroupMember>)

    fun onFailure(code: Int, desc: String)
}
