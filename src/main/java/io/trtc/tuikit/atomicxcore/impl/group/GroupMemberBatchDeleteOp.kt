/*
 * Wraps one call to the store's deleteMembers so that its outcome reaches an optional completion.
 * The store creates it from deleteMember inside its own scope, so run always executes on that
 * scope's main-thread coroutine.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.GroupOperationError

internal class GroupMemberBatchDeleteOp(
    private val repository: GroupMemberStoreImpl,
    private val members: List<String>,
    private val handler: CompletionHandler?
) {
    /**
     * Same flow as GroupMemberBatchAddOp, for deleting: only GroupOperationError reaches onFailure, and other
     * exceptions propagate to the caller.
     */
    suspend fun run() {
        try {
            repository.deleteMembers(members)
            handler?.onSuccess()
        } catch (error: GroupOperationError) {
            handler?.onFailure(error.code, error.desc)
        }
    }
}
