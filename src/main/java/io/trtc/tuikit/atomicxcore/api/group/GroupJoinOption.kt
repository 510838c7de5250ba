/*
 * Pairs each join rule with its integer code, FORBID 0 to ANY 2.
 */
package io.trtc.tuikit.atomicxcore.api.group

/** Who may join a group by applying: nobody, after approval, or anyone. */
enum class GroupJoinOption(val value: Int) {
    FORBID(0),
    AUTH(1),
    ANY(2),
}
