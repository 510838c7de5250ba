// Stand-in for the conference engine's scheduled conferences (no media), kept in EngineServer.
package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.EngineServer;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine;

import java.util.ArrayList;
import java.util.List;

public class TUIConferenceListManager {
    public static class ConferenceInfo {
        public String roomId = "";
        public String roomName = "";
        public String ownerId = "";
        public long scheduleStartTime;
        public long scheduleEndTime;
        public List<TUIRoomDefine.UserInfo> attendees = new ArrayList<>();
    }

    public static class ScheduledConferenceListResult {
        public String cursor;
        public List<ConferenceInfo> conferenceInfoList = new ArrayList<>();
    }

    public static class ScheduledAttendeesResult {
        public String cursor;
        public List<TUIRoomDefine.UserInfo> scheduleAttendees = new ArrayList<>();
        public int totalAttendeeCount;
    }

    public interface FetchScheduledConferenceListCallback {
        void onSuccess(ScheduledConferenceListResult result);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface FetchScheduledAttendeesCallback {
        void onSuccess(ScheduledAttendeesResult result);

        void onError(TUICommonDefine.Error error, String message);
    }

    private static int start(String cursor) {
        return cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
    }

    /** A page of the conferences that the logged-in user owns or attends. */
    public void fetchScheduledConferenceList(String cursor, int count, FetchScheduledConferenceListCallback callback) {
        String self = TUIRoomEngine.getSelfInfo().userId;
        ScheduledConferenceListResult result = new ScheduledConferenceListResult();
        // The page is cut from the conferences kept in EngineServer, and the callback runs before
        // this method returns, while the real manager fetches scheduled conferences from the
        // server.
        synchronized (EngineServer.class) {
            List<ConferenceInfo> mine = new ArrayList<>();
            for (ConferenceInfo info : EngineServer.conferences) {
                if (info.ownerId.equals(self) || info.attendees.stream().anyMatch(u -> u.userId.equals(self))) {
                    mine.add(info);
                }
            }
            int from = Math.min(start(cursor), mine.size());
            int to = Math.min(from + count, mine.size());
            result.conferenceInfoList.addAll(mine.subList(from, to));
            result.cursor = to < mine.size() ? String.valueOf(to) : "";
        }
        callback.onSuccess(result);
    }

    /** A page of a scheduled conference's attendees. */
    public void fetchAttendeeList(String roomId, String cursor, int count, FetchScheduledAttendeesCallback callback) {
        ScheduledAttendeesResult result = new ScheduledAttendeesResult();
        synchronized (EngineServer.class) {
            ConferenceInfo info = EngineServer.conferences.stream().filter(c -> c.roomId.equals(roomId)).findFirst().orElse(null);
            if (info == null) {
                callback.onError(TUICommonDefine.Error.ROOM_NOT_EXIST, "no scheduled conference " + roomId);
                return;
            }
            int from = Math.min(start(cursor), info.attendees.size());
            int to = Math.min(from + count, info.attendees.size());
            result.scheduleAttendees.addAll(info.attendees.subList(from, to));
            result.cursor = to < info.attendees.size() ? String.valueOf(to) : "";
            result.totalAttendeeCount = info.attendees.size();
        }
        callback.onSuccess(result);
    }
}
