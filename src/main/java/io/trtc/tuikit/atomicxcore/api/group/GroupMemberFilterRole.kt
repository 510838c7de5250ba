/*
 * Role filter for member queries, each with a numeric code; parse maps any unknown code to ALL.
 */
package io.trtc.tuikit.atomicxcore.api.group

enum class GroupMemberFilterRole(val value: Int) {
    ALL(0),
    MEMBER(200),
    ADMIN(300),
    OWNER(400);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        @JvmStatic
        internal fun parse(value: Int): GroupMemberFilterRole {
            return valueMap[value] ?: ALL
        }
    }
}
