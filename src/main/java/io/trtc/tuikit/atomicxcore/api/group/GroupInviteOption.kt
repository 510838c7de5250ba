/*
 * Pairs each invite rule with its integer code, FORBID 0 to ANY 2.
 */
package io.trtc.tuikit.atomicxcore.api.group

/** Whether an invitation into a group is refused, needs approval, or takes effect at once. */
enum class GroupInviteOption(val value: Int) {
    FORBID(0),
    AUTH(1),
    ANY(2),
}
