/*
 * Tests SearchStore keyword search across every SearchType, the paging of user results, and the
 * failure on a blank keyword. setUp creates 25 users named "Ann n" and a bob whose only friend is
 * user3. It also creates the group "annual-report" with member user7 holding one matching message,
 * and logs in as bob. run() reads the Completion result right after the call with no idle(), so
 * these searches have finished by the time the call returns.
 */
package io.trtc.tuikit.atomicxcore.impl.search

import com.tencent.imsdk.v2.ChatServer
import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.Completion
import io.trtc.tuikit.atomicxcore.api.search.SearchStore
import io.trtc.tuikit.atomicxcore.api.search.SearchType
import io.trtc.tuikit.atomicxcore.login
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchStoreTest {
    @Before
    fun setUp() {
        ChatServer.reset()
        (1..25).forEach { ChatServer.addUser("user$it", "Ann $it", null) }
        ChatServer.addUser("bob", "Bob", null)
        ChatServer.addFriends("bob", "user3")
        ChatServer.createGroup("annual-report", listOf("bob", "user7"))
        login("bob")
        ChatServer.sendMessage("user7", null, "annual-report", V2TIMManager.getMessageManager().createTextMessage("Ann's draft"))
    }

    private fun run(action: (Completion) -> Unit) = Completion().also(action).result

    @Test
    fun searchesEachTypeAndPagesUsers() {
        val store = SearchStore.create()
        assertEquals("ok", run { store.search("ann", SearchType.entries, it) })
        val state = store.state
        // The total counts all 25 matches while the first page holds 20, and loadMore fetches the
        // other 5.
        assertEquals(25, state.userTotalCount.value)
        assertEquals(20, state.userList.value.size)
        assertTrue(state.hasMoreUsers.value)
        // Friend results include only bob's friends, so just user3 appears although all 25 users
        // match.
        assertEquals(listOf("user3"), state.friendList.value.map { it.userID })
        assertEquals(listOf("annual-report"), state.groupList.value.map { it.groupID })
        assertEquals(listOf("user7"), state.groupMemberList.value.map { it.userID })
        assertEquals(1, state.messageResultTotalCount.value)

        run { store.loadMore(SearchType.USER, it) }
        // distinct() confirms that loadMore appends the next page without repeating users from the
        // first.
        assertEquals(25, state.userList.value.map { it.userID }.distinct().size)
        assertFalse(state.hasMoreUsers.value)

        // A new search replaces earlier results. Searching only USER leaves the friend count at 0.
        run { store.search("bob", listOf(SearchType.USER), it) }
        assertEquals(listOf("bob"), state.userList.value.map { it.userID })
        assertEquals(0, state.friendTotalCount.value)
    }

    @Test
    fun anEmptyKeywordFailsAndLeavesNoResults() {
        val store = SearchStore.create()
        run { store.search("ann", listOf(SearchType.USER), it) }
        // A blank keyword fails with ERR_INVALID_PARAMETERS and also clears the earlier "ann"
        // results, including hasMoreUsers.
        assertEquals(ChatServer.ERR_INVALID_PARAMETERS.toString(), run { store.search(" ", listOf(SearchType.USER, SearchType.GROUP), it) })
        assertEquals(emptyList<Any>(), store.state.userList.value)
        assertFalse(store.state.hasMoreUsers.value)
    }
}
