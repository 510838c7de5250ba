/*
 * Search categories, each with a fixed Int value; parse maps 3 back to GROUP_MEMBER and 7 to null.
 */
package io.trtc.tuikit.atomicxcore.api.search

/** What a search looks through. */
enum class SearchType(val value: Int) {
    USER(0),
    FRIEND(1),
    GROUP(2),
    GROUP_MEMBER(3),
    MESSAGE(4);

    companion object {
        /** The type with this value, or null. */
        @JvmStatic
        fun parse(value: Int): SearchType? = entries.firstOrNull { it.value == value }
    }
}
