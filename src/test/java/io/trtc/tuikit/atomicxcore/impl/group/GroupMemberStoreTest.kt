/*
 * Tests GroupMemberStore for group g1, which holds alice, bob and twelve plain members m1 to m12,
 * fourteen in all, with alice as owner. setUp rebuilds the store after logging in, so calls act as
 * alice. The run helper passes a Completion to the action, calls idle() so queued callbacks
 * finish, and returns the outcome string. Paging, role order, permission errors and profile
 * refresh are all read back through memberList.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.ChatServer
import io.trtc.tuikit.atomicxcore.Completion
import io.trtc.tuikit.atomicxcore.api.group.GetMemberInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberFilterRole
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberStore
import io.trtc.tuikit.atomicxcore.idle
import io.trtc.tuikit.atomicxcore.login
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GroupMemberStoreTest {
    private lateinit var store: GroupMemberStore

    @Before
    fun setUp() {
        ChatServer.reset()
        listOf("alice", "bob", "carol").forEach { ChatServer.addUser(it, it.uppercase(), null) }
        ChatServer.createGroup("g1", listOf("alice", "bob") + (1..12).map { "m$it" })
        login("alice")
        store = GroupMemberStore.create("g1")
    }

    private fun run(action: (Completion) -> Unit): String? = Completion().also { action(it); idle() }.result

    private fun ids() = store.state.memberList.value.map { it.userID }

    private fun member(id: String) = store.state.memberList.value.single { it.userID == id }

    @Test
    fun loadsRolesInRankAndPagesPlainMembers() {
        // Making m5 an admin first puts the members in rank order owner, admin, member: alice, m5,
        // bob.
        run { store.setMemberRole("m5", GroupMemberRole.ADMIN, it) }
        // Filtering by all three roles gives a first page of 12 of the 14 members with
        // hasMoreMembers true. The next page adds the remaining 2.
        assertEquals("ok", run { store.loadMembers(listOf(GroupMemberFilterRole.MEMBER, GroupMemberFilterRole.OWNER, GroupMemberFilterRole.ADMIN), it) })
        assertEquals(listOf("alice", "m5", "bob"), ids().take(3))
        assertEquals(12, ids().size)
        assertTrue(store.state.hasMoreMembers.value)
        run { store.loadMoreMembers(it) }
        assertEquals(14, ids().size)
        assertFalse(store.state.hasMoreMembers.value)

        // A load without filters starts over and replaces the list, here with 10 members.
        run { store.loadMembers(completion = it) }
        assertEquals(GroupMemberRole.OWNER, member("alice").role)
        assertEquals(10, ids().size)
    }

    @Test
    fun loadingMoreContinuesOnlyTheLatestLoad() {
        // The MEMBER-filtered load is replaced by an unfiltered one. loadMoreMembers must continue
        // that latest load, so the list stays as it was and hasMoreMembers ends false.
        run { store.loadMembers(listOf(GroupMemberFilterRole.MEMBER), it) }
        run { store.loadMembers(completion = it) }
        val allPage = ids()
        run { store.loadMoreMembers(it) }
        assertEquals(allPage, ids())
        assertFalse(store.state.hasMoreMembers.value)
    }

    @Test
    fun getsMemberInfoAndChangesRoleMuteAndNameCard() {
        var found: List<GroupMember>? = null
        // nobody is not a member, so only bob's entry comes back.
        store.getMemberInfo(listOf("bob", "nobody"), object : GetMemberInfoCompletionHandler {
            override fun onSuccess(memberList: List<GroupMember>) { found = memberList }
            override fun onFailure(code: Int, desc: String) = throw AssertionError(desc)
        })
        idle()
        assertEquals(listOf("BOB"), found!!.map { it.nickname })

        run { store.loadMembers(completion = it) }
        assertEquals("ok", run { store.setMemberRole("bob", GroupMemberRole.ADMIN, it) })
        assertEquals(GroupMemberRole.ADMIN, member("bob").role)
        assertEquals("ok", run { store.muteMember("m1", 60, it) })
        assertTrue(member("m1").isMuted)
        // A mute duration of 0 lifts the mute.
        run { store.muteMember("m1", 0, it) }
        assertFalse(member("m1").isMuted)
        assertEquals("ok", run { store.setSelfNameCard("Chair", it) })
        assertEquals("Chair", member("alice").nameCard)

        // Acting as bob, a plain member, changing a role or muting the owner fails with
        // ERR_NO_PERMISSION.
        login("bob")
        assertEquals(ChatServer.ERR_NO_PERMISSION.toString(), run { GroupMemberStore.create("g1").setMemberRole("m2", GroupMemberRole.ADMIN, it) })
        assertEquals(ChatServer.ERR_NO_PERMISSION.toString(), run { GroupMemberStore.create("g1").muteMember("alice", 60, it) })
    }

    @Test
    fun addsAndDeletesAllOrNothing() {
        run { store.loadMembers(completion = it) }
        // Adding an unknown user fails with "0" and adds no one. Deleting the owner fails and
        // leaves alice in the list.
        assertEquals("ok", run { store.addMember(listOf("carol"), it) })
        assertEquals("CAROL", member("carol").nickname)
        assertEquals("0", run { store.addMember(listOf("stranger"), it) })
        assertEquals("ok", run { store.deleteMember(listOf("carol"), it) })
        assertFalse("carol" in ids())
        assertEquals("0", run { store.deleteMember(listOf("alice"), it) })
        assertTrue("alice" in ids())
    }

    @Test
    fun friendProfileChangesRefreshCachedMembers() {
        // Only friends' profile changes reach the cached members. m1 is not alice's friend, so its
        // nickname stays null while bob's name and avatar update.
        ChatServer.addFriends("alice", "bob")
        run { store.loadMembers(completion = it) }
        ChatServer.addUser("bob", "Robert", "robert.png")
        ChatServer.addUser("m1", "Not a friend", null)
        assertEquals("Robert", member("bob").nickname)
        assertEquals("robert.png", member("bob").avatarURL)
        assertEquals(null, member("m1").nickname)
    }
}
