// Stand-in for the conference engine's invitations (no media): invitations into a room, kept in
// EngineServer's rooms.
package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.EngineServer;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TUIConferenceInvitationManager {
    public enum InvitationCode { SUCCESS, ALREADY_IN_INVITATION_LIST, ALREADY_IN_CONFERENCE }

    public enum InvitationStatus { PENDING, TIMEOUT, REJECTED }

    public static class Invitation {
        public InvitationStatus status = InvitationStatus.PENDING;
        public TUIRoomDefine.UserInfo invitee;
        public TUIRoomDefine.UserInfo inviter;
    }

    public static class InvitationListResult {
        public String cursor;
        public List<Invitation> invitationList = new ArrayList<>();
    }

    public interface InviteUsersCallback {
        void onSuccess(Map<String, InvitationCode> resultMap);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface GetInvitationListCallback {
        void onSuccess(InvitationListResult result);

        void onError(TUICommonDefine.Error error, String message);
    }

    /** Invites users into a room that exists; each user gets its own code. */
    public void inviteUsers(String roomId, List<String> userIdList, int timeout, String extensionInfo,
            InviteUsersCallback callback) {
        // The timeout and extensionInfo arguments are ignored in this stub, so an invitation it
        // adds stays PENDING, while the real service marks an invitation TIMEOUT once timeout
        // seconds pass without an answer.
        Map<String, InvitationCode> results = new LinkedHashMap<>();
        synchronized (EngineServer.class) {
            EngineServer.Room room = EngineServer.rooms.get(roomId);
            if (room == null) {
                callback.onError(TUICommonDefine.Error.ROOM_NOT_EXIST, "no room " + roomId);
                return;
            }
            for (String userId : userIdList) {
                boolean invited = room.invitations.stream().anyMatch(i -> i.invitee.userId.equals(userId));
                if (room.users.containsKey(userId)) {
                    results.put(userId, InvitationCode.ALREADY_IN_CONFERENCE);
                } else if (invited) {
                    results.put(userId, InvitationCode.ALREADY_IN_INVITATION_LIST);
                } else {
                    Invitation invitation = new Invitation();
                    invitation.invitee = new TUIRoomDefine.UserInfo();
                    invitation.invitee.userId = userId;
                    invitation.inviter = TUIRoomEngine.getSelfInfo();
                    room.invitations.add(invitation);
                    results.put(userId, InvitationCode.SUCCESS);
                }
            }
        }
        callback.onSuccess(results);
    }

    /** A page of the room's invitations; the cursor is where the next page starts, "" after the last. */
    public void getInvitationList(String roomId, String cursor, int count, GetInvitationListCallback callback) {
        InvitationListResult result = new InvitationListResult();
        synchronized (EngineServer.class) {
            EngineServer.Room room = EngineServer.rooms.get(roomId);
            if (room == null) {
                callback.onError(TUICommonDefine.Error.ROOM_NOT_EXIST, "no room " + roomId);
                return;
            }
            int from = cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
            int to = Math.min(from + count, room.invitations.size());
            result.invitationList.addAll(room.invitations.subList(Math.min(from, to), to));
            result.cursor = to < room.invitations.size() ? String.valueOf(to) : "";
        }
        callback.onSuccess(result);
    }
}
