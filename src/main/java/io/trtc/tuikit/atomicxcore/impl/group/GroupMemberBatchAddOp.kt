/*
 * Runs repository.addMembers for the given user IDs inside a suspending run, then reports the
 * outcome to an optional completion handler.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.GroupOperationError

class GroupMemberBatchAddOp(
    private val repository: GroupMemberStoreImpl,
    private val members: List<String>,
    private val handler: CompletionHandler?
) {
    /**
     * Only GroupOperationError is reported to the handler; any other exception propagates out of
     * run.
     */
    suspend fun run() {
        try {
            // Success is reported only when addMembers returns without throwing.
            repository.addMembers(members)
            // With a null handler, addMembers still runs and its outcome goes unreported.
            handler?.onSuccess()
        } catch (e: GroupOperationError) {
            handler?.onFailure(e.code, e.desc)
        }
    }
}
