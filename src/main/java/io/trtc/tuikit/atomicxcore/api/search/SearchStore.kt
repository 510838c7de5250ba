/*
 * Declares the search API. A search call starts fresh results for the chosen types, and loadMore
 * appends later pages for one type; both report only success or failure through the optional
 * CompletionHandler. The results, totals and more-pages flags are read from the StateFlows in
 * SearchState, three per type, so a UI collects them rather than receiving them in the callback.
 */
package io.trtc.tuikit.atomicxcore.api.search

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.contact.ContactInfo
import io.trtc.tuikit.atomicxcore.api.group.GroupInfo
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.impl.search.SearchStoreImpl
import kotlinx.coroutines.flow.StateFlow

/** The results of each search type, with the total found and whether more pages follow. */
data class SearchState(
    val userList: StateFlow<List<UserProfile>>,
    val userTotalCount: StateFlow<Int>,
    val hasMoreUsers: StateFlow<Boolean>,
    val friendList: StateFlow<List<ContactInfo>>,
    val friendTotalCount: StateFlow<Int>,
    val hasMoreFriends: StateFlow<Boolean>,
    val groupList: StateFlow<List<GroupInfo>>,
    val groupTotalCount: StateFlow<Int>,
    val hasMoreGroups: StateFlow<Boolean>,
    val groupMemberList: StateFlow<List<GroupMember>>,
    val groupMemberTotalCount: StateFlow<Int>,
    val hasMoreGroupMembers: StateFlow<Boolean>,
    val messageResults: StateFlow<List<MessageInfo>>,
    val messageResultTotalCount: StateFlow<Int>,
    val hasMoreMessageResults: StateFlow<Boolean>,
)

abstract class SearchStore {
    /**
     * Exposed as read-only StateFlows, so collectors can watch the results but not write them.
     */
    abstract val state: SearchState

    /** Searches the keyword in each of the types; the results of earlier searches are cleared. */
    abstract fun search(keyword: String, searchTypes: List<SearchType>, completion: CompletionHandler? = null)

    /** Adds the next page of a type's results while it has more. */
    abstract fun loadMore(searchType: SearchType, completion: CompletionHandler? = null)

    companion object {
        // Each call builds a new SearchStoreImpl, so two stores made here never share results.
        @JvmStatic
        fun create(): SearchStore = SearchStoreImpl()
    }
}
