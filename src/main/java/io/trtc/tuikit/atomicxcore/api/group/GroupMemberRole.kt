/*
 * Member role with a numeric code; parse maps 300 to ADMIN and any unknown code to UNDEFINED.
 */
package io.trtc.tuikit.atomicxcore.api.group

enum class GroupMemberRole(val value: Int) {
    UNDEFINED(0),
    MEMBER(200),
    ADMIN(300),
    OWNER(400);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        @JvmStatic
        internal fun parse(value: Int): GroupMemberRole {
            return valueMap[value] ?: UNDEFINED
        }
    }
}
