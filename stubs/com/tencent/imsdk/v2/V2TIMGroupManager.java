// Stand-in for the chat SDK (in-memory replacement): the members of the groups that the logged-in
// user is in, as the ChatServer keeps them. Callbacks run at once on the calling thread.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMGroupManager {
    public static final int V2TIM_GROUP_MEMBER_FILTER_ALL = 0;
    public static final int V2TIM_GROUP_MEMBER_FILTER_OWNER = 1;
    public static final int V2TIM_GROUP_MEMBER_FILTER_ADMIN = 2;
    public static final int V2TIM_GROUP_MEMBER_FILTER_COMMON = 4;
    /** Members in one page of getGroupMemberList. */
    public static final int MEMBER_PAGE_SIZE = 10;

    /** The group, when the logged-in user is one of its members; else the callback has been told why not. */
    private static ChatServer.Group joined(String groupID, Object callback) {
        String self = V2TIMManager.getInstance().getLoginUser();
        ChatServer.Group group = ChatServer.groups.get(groupID);
        int code = self == null ? ChatServer.ERR_NOT_LOGGED_IN
                : group == null ? ChatServer.ERR_GROUP_NOT_FOUND
                : !group.members.containsKey(self) ? ChatServer.ERR_NOT_GROUP_MEMBER : 0;
        if (code == 0) {
            return group;
        }
        ChatServer.fail(callback, code, "no access to group " + groupID);
        return null;
    }

    /** Whether the logged-in user may manage the member: the owner anyone else, an admin plain members. */
    private static boolean manages(ChatServer.Group group, String userID) {
        ChatServer.Member self = group.members.get(V2TIMManager.getInstance().getLoginUser());
        ChatServer.Member target = group.members.get(userID);
        return target != null && target != self && self.role > target.role
                && self.role >= V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN;
    }

    /** A page of the members with the filter's role, from position nextSeq. */
    public void getGroupMemberList(String groupID, int filter, long nextSeq,
            V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        List<V2TIMGroupMemberFullInfo> page = new ArrayList<>();
        long next;
        synchronized (ChatServer.class) {
            ChatServer.Group group = joined(groupID, callback);
            if (group == null) {
                return;
            }
            List<String> matching = new ArrayList<>();
            for (ChatServer.Member member : group.members.values()) {
                int role = member.role;
                boolean match = filter == V2TIM_GROUP_MEMBER_FILTER_ALL
                        || (filter == V2TIM_GROUP_MEMBER_FILTER_OWNER && role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER)
                        || (filter == V2TIM_GROUP_MEMBER_FILTER_ADMIN && role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN)
                        || (filter == V2TIM_GROUP_MEMBER_FILTER_COMMON && role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER);
                if (match) {
                    matching.add(member.userID);
                }
            }
            int from = (int) Math.min(nextSeq, matching.size());
            int to = Math.min(from + MEMBER_PAGE_SIZE, matching.size());
            for (String userID : matching.subList(from, to)) {
                page.add(ChatServer.memberInfo(groupID, userID));
            }
            next = to < matching.size() ? to : 0;
        }
        // The callback runs before this method returns, unlike the public SDK, whose callbacks
        // come asynchronously after the server replies; this holds for every callback in this
        // class.
        callback.onSuccess(new V2TIMGroupMemberInfoResult(next, page));
    }

    /** The named members' records, in the order asked; names that are not members are left out. */
    public void getGroupMembersInfo(String groupID, List<String> memberList,
            V2TIMValueCallback<? super List<V2TIMGroupMemberFullInfo>> callback) {
        List<V2TIMGroupMemberFullInfo> found = new ArrayList<>();
        synchronized (ChatServer.class) {
            ChatServer.Group group = joined(groupID, callback);
            if (group == null) {
                return;
            }
            for (String userID : memberList) {
                if (group.members.containsKey(userID)) {
                    found.add(ChatServer.memberInfo(groupID, userID));
                }
            }
        }
        callback.onSuccess(found);
    }

    /** The owner makes a member an admin or a plain member. */
    public void setGroupMemberRole(String groupID, String userID, int role, V2TIMCallback callback) {
        synchronized (ChatServer.class) {
            ChatServer.Group group = joined(groupID, callback);
            if (group == null) {
                return;
            }
            boolean owner = group.members.get(V2TIMManager.getInstance().getLoginUser()).role
                    == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER;
            if (!owner || !manages(group, userID) || role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER) {
                callback.onError(ChatServer.ERR_NO_PERMISSION, "only the owner sets admins");
                return;
            }
            group.members.get(userID).role = role;
        }
        callback.onSuccess();
    }

    /** Mutes a member for the given seconds; 0 lifts the mute. */
    public void muteGroupMember(String groupID, String userID, int seconds, V2TIMCallback callback) {
        synchronized (ChatServer.class) {
            ChatServer.Group group = joined(groupID, callback);
            if (group == null) {
                return;
            }
            if (!manages(group, userID)) {
                callback.onError(ChatServer.ERR_NO_PERMISSION, "no permission to mute " + userID);
                return;
            }
            group.members.get(userID).muteUntil =
                    seconds == 0 ? 0 : V2TIMManager.getInstance().getServerTime() + seconds;
        }
        callback.onSuccess();
    }

    /** Sets the logged-in user's own name card in the group. */
    public void setGroupMemberInfo(String groupID, V2TIMGroupMemberFullInfo info, V2TIMCallback callback) {
        synchronized (ChatServer.class) {
            ChatServer.Group group = joined(groupID, callback);
            if (group == null) {
                return;
            }
            if (!info.getUserID().equals(V2TIMManager.getInstance().getLoginUser()) && !manages(group, info.getUserID())) {
                callback.onError(ChatServer.ERR_NO_PERMISSION, "no permission to change " + info.getUserID());
                return;
            }
            // Only the name card is copied from info here; the public SDK's call also writes the
            // member's custom fields.
            group.members.get(info.getUserID()).nameCard = info.getNameCard();
        }
        callback.onSuccess();
    }

    /** Adds registered users to the group; each gets its own result. */
    public void inviteUserToGroup(String groupID, List<String> userList,
            V2TIMValueCallback<? super List<V2TIMGroupMemberOperationResult>> callback) {
        List<V2TIMGroupMemberOperationResult> results = new ArrayList<>();
        synchronized (ChatServer.class) {
            ChatServer.Group group = joined(groupID, callback);
            if (group == null) {
                return;
            }
            for (String userID : userList) {
                int result;
                if (!ChatServer.users.containsKey(userID)) {
                    result = V2TIMGroupMemberOperationResult.OPERATION_RESULT_FAIL;
                } else if (group.members.containsKey(userID)) {
                    result = V2TIMGroupMemberOperationResult.OPERATION_RESULT_INVALID;
                } else {
                    group.members.put(userID, new ChatServer.Member(userID));
                    result = V2TIMGroupMemberOperationResult.OPERATION_RESULT_SUCC;
                }
                results.add(new V2TIMGroupMemberOperationResult(userID, result));
            }
        }
        callback.onSuccess(results);
    }

    /** Removes members that the logged-in user manages; each gets its own result. */
    public void kickGroupMember(String groupID, List<String> memberList, String reason,
            V2TIMValueCallback<? super List<V2TIMGroupMemberOperationResult>> callback) {
        List<V2TIMGroupMemberOperationResult> results = new ArrayList<>();
        synchronized (ChatServer.class) {
            ChatServer.Group group = joined(groupID, callback);
            if (group == null) {
                return;
            }
            // The reason argument is never read here, unlike the public SDK, which sends it with
            // the kick request to the server.
            for (String userID : memberList) {
                boolean allowed = manages(group, userID);
                if (allowed) {
                    group.members.remove(userID);
                }
                results.add(new V2TIMGroupMemberOperationResult(userID, allowed
                        ? V2TIMGroupMemberOperationResult.OPERATION_RESULT_SUCC
                        : V2TIMGroupMemberOperationResult.OPERATION_RESULT_FAIL));
            }
        }
        callback.onSuccess(results);
    }

    /** The groups of the logged-in user whose ID or name contains the keyword. */
    public void searchGroups(String keyword, int cursor, int count,
            V2TIMValueCallback<V2TIMSearchResult<V2TIMGroupInfo>> callback) {
        String self = V2TIMManager.getInstance().getLoginUser();
        List<V2TIMGroupInfo> joined = new ArrayList<>();
        synchronized (ChatServer.class) {
            for (ChatServer.Group group : ChatServer.groups.values()) {
                if (group.members.containsKey(self)) {
                    V2TIMGroupInfo info = new V2TIMGroupInfo();
                    info.groupID = group.groupID;
                    info.groupName = group.name;
                    joined.add(info);
                }
            }
        }
        ChatServer.search(keyword, cursor, count, joined, g -> new String[] {g.groupID, g.groupName}, callback);
    }

    /** The members of the logged-in user's groups whose ID, nickname or name card contains the keyword. */
    public void searchGroupMembers(String keyword, int cursor, int count,
            V2TIMValueCallback<V2TIMSearchResult<V2TIMGroupMemberFullInfo>> callback) {
        String self = V2TIMManager.getInstance().getLoginUser();
        List<V2TIMGroupMemberFullInfo> members = new ArrayList<>();
        synchronized (ChatServer.class) {
            for (ChatServer.Group group : ChatServer.groups.values()) {
                if (group.members.containsKey(self)) {
                    for (String userID : group.members.keySet()) {
                        members.add(ChatServer.memberInfo(group.groupID, userID));
                    }
                }
            }
        }
        ChatServer.search(keyword, cursor, count, members, m -> new String[] {m.userID, m.nickName, m.nameCard}, callback);
    }
}
