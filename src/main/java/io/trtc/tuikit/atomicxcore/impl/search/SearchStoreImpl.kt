/*
 * Runs keyword searches for users, friends, groups, group members and cloud messages through the
 * chat SDK, keeping each type in its own Section with its flows and paging cursor. search clears
 * every section, stores the keyword in the requested ones and loads their first pages, then
 * combines the answers into one completion. loadMore fetches the next page of one type using its
 * stored keyword and cursor. The state exposes each section's list, total and has-more flows.
 */
package io.trtc.tuikit.atomicxcore.impl.search

import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMSearchResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.contact.ContactInfo
import io.trtc.tuikit.atomicxcore.api.group.GroupInfo
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import io.trtc.tuikit.atomicxcore.api.search.SearchState
import io.trtc.tuikit.atomicxcore.api.search.SearchStore
import io.trtc.tuikit.atomicxcore.api.search.SearchType
import io.trtc.tuikit.atomicxcore.impl.common.toMessageInfo
import io.trtc.tuikit.atomicxcore.impl.group.GroupMemberStoreImpl
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class SearchStoreImpl : SearchStore() {
    /** One type's results: its SDK search, how a result shows, and the pages loaded so far. */
    private class Section<T, R>(
        val fetch: (String, Int, Int, V2TIMValueCallback<V2TIMSearchResult<T>>) -> Unit,
        val convert: (T) -> R,
    ) {
        val list = MutableStateFlow<List<R>>(emptyList())
        val total = MutableStateFlow(0)
        val hasMore = MutableStateFlow(false)
        /**
         * Set by search and reused by every loadMore until the next search.
         */
        var keyword = ""
        /**
         * Zero asks for the first page. After a load it holds the SDK's next cursor.
         */
        var cursor = 0

        /**
         * Leaves keyword alone, because search sets it again before loading.
         */
        fun clear() {
            list.value = emptyList()
            total.value = 0
            hasMore.value = false
            cursor = 0
        }

        fun load(completion: CompletionHandler?) = fetch(keyword, cursor, PAGE_COUNT, object : V2TIMValueCallback<V2TIMSearchResult<T>> {
            override fun onSuccess(result: V2TIMSearchResult<T>) {
                // Pages are appended, so after clear the first page becomes the whole list.
                list.value = list.value + result.resultList.map(convert)
                // The total is the SDK's count of all matches and can exceed what is listed. For
                // example, with 45 matches and pages of 20, the first page lists 20.
                total.value = result.totalCount
                hasMore.value = !result.isFinished
                cursor = result.nextCursor
                completion?.onSuccess()
            }

            override fun onError(code: Int, desc: String?) {
                completion?.onFailure(code, desc ?: "")
            }
        })
    }

    private val users = Section(V2TIMManager.getInstance()::searchUsers) { UserProfile(it.userID, it.nickName, it.faceUrl) }
    private val friends = Section(V2TIMManager.getFriendshipManager()::searchFriends) {
        ContactInfo(it.userID, it.userProfile.nickName, it.userProfile.faceUrl, it.friendRemark)
    }
    private val groups = Section(V2TIMManager.getGroupManager()::searchGroups) { GroupInfo(it.groupID, it.groupName) }
    private val groupMembers = Section(V2TIMManager.getGroupManager()::searchGroupMembers) { GroupMemberStoreImpl.convert(it) }
    private val messages = Section(V2TIMManager.getMessageManager()::searchCloudMessages) { it.toMessageInfo() }
    private val sections = mapOf(
        SearchType.USER to users,
        SearchType.FRIEND to friends,
        SearchType.GROUP to groups,
        SearchType.GROUP_MEMBER to groupMembers,
        SearchType.MESSAGE to messages,
    )

    override val state = SearchState(
        users.list.asStateFlow(), users.total.asStateFlow(), users.hasMore.asStateFlow(),
        friends.list.asStateFlow(), friends.total.asStateFlow(), friends.hasMore.asStateFlow(),
        groups.list.asStateFlow(), groups.total.asStateFlow(), groups.hasMore.asStateFlow(),
        groupMembers.list.asStateFlow(), groupMembers.total.asStateFlow(), groupMembers.hasMore.asStateFlow(),
        messages.list.asStateFlow(), messages.total.asStateFlow(), messages.hasMore.asStateFlow(),
    )

    /** Completes once every type has answered: with the first failure, else with success. */
    override fun search(keyword: String, searchTypes: List<SearchType>, completion: CompletionHandler?) {
        // Every section is cleared, so types not requested this time show empty results.
        sections.values.forEach { it.clear() }
        // Counts the requested types that have not yet answered. Each callback, success or
        // failure, counts one down.
        var pending = searchTypes.size
        var failure: Pair<Int, String>? = null
        val each = object : CompletionHandler {
            override fun onSuccess() = done()

            override fun onFailure(code: Int, desc: String) {
                // Only the first failure is kept. Later failures still count down.
                failure = failure ?: (code to desc)
                done()
            }

            fun done() {
                // With three types, the completion fires on the third answer and not before.
                if (--pending > 0) return
                failure?.let { completion?.onFailure(it.first, it.second) } ?: completion?.onSuccess()
            }
        }
        // With no types, nothing is loaded and done never runs, so success is reported here.
        if (searchTypes.isEmpty()) completion?.onSuccess()
        searchTypes.forEach { type ->
            sections.getValue(type).also { it.keyword = keyword }.load(each)
        }
    }

    override fun loadMore(searchType: SearchType, completion: CompletionHandler?) {
        val section = sections.getValue(searchType)
        // When the section has no more pages, success is reported without an SDK call.
        if (section.hasMore.value) section.load(completion) else completion?.onSuccess()
    }

    private companion object {
        const val PAGE_COUNT = 20
    }
}
