// Part of the replacement of the app's server: the events. The activity area and shake events by type
// (mission_special), an event's detail, a mission completed once per member and event, the events host's
// lottery draw and questionnaire session, and the files the locator's hot zones name (files/ beside this
// file).
package com.nortafen.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

class EventRoutes {

    static final String FILES = "stubs/server/com/nortafen/server/files/";

    static void install(final Server s) {
        s.route("GET", "/ares/mission_special/([\\d,]+)", call -> {
            JSONObject member = s.member(call);
            List<String> types = Arrays.asList(call.match.group(1).split(","));
            JSONArray events = s.data.getJSONArray("events"), item = new JSONArray();
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                if (!types.contains(event.getString("type"))) continue;
                JSONObject row = new JSONObject();
                for (String key : new String[]{"id", "mission_name", "limit", "gscore", "action", "type", "sub_type", "content"})
                    row.put(key, event.get(key));
                item.put(row.put("times", completed(s, member, event.getInt("id")) ? 1 : 0));
            }
            return Server.json("item", item);
        });
        s.route("GET", "/ares/events/(\\d+)", call -> {
            JSONObject event = event(s, Integer.parseInt(call.match.group(1)));
            JSONObject detail = new JSONObject(event.getJSONObject("detail").toString());
            boolean done = completed(s, s.member(call), event.getInt("id"));
            return detail.put("is_enable", done ? 0 : 1)
                    .put("message", done ? "已兌換過囉！" : event.getJSONArray("content").getJSONObject(0).getString("action_btn"));
        });
        s.route("POST", "/ares/mission_complete", call -> {
            JSONObject member = s.member(call);
            JSONObject event = event(s, call.body.getInt("event_id"));
            if (completed(s, member, event.getInt("id")))
                return event.getInt("type") == 3 ? Server.json("status_code", 2, "message", "這個任務已經完成過囉！")
                        : new JSONObject().put("status_code", 1).put("message", JSONObject.NULL);
            s.data.getJSONArray("completed").put(Server.json("member_id", member.getInt("member_id"), "event_id", event.getInt("id")));
            return Server.json("status_code", 1, "message", event.getString("message"));
        });
        s.route("GET", "/winning/index.php", call -> {
            s.member(call);
            JSONArray prizes = event(s, query(call, "event")).getJSONArray("prizes");
            for (int i = 0; i < prizes.length(); i++) {
                JSONObject prize = prizes.getJSONObject(i);
                if (prize.getInt("stock") > 0) {
                    prize.put("stock", prize.getInt("stock") - 1);
                    return Server.json("reward_message", prize.getString("reward_message"));
                }
            }
            return Server.json("reward_message", "獎品已抽完，謝謝參與！");
        });
        s.route("GET", "/question/index.php", call -> {
            JSONObject member = s.member(call), event = event(s, query(call, "event"));
            String session = UUID.randomUUID().toString().replace("-", "");
            s.data.getJSONArray("quest_sessions").put(Server.json("id", session,
                    "member_id", member.getInt("member_id"), "event_id", event.getInt("id")));
            call.headers.put("Set-Cookie", "PHPSESSID=" + session + "; path=/");
            return Server.json("quest_url", event.getString("quest_url"), "message", "");
        });
        s.route("GET", "/shake/([\\w.]+)", call -> {
            Path file = Paths.get(FILES + call.match.group(1));
            if (!Files.exists(file)) throw Server.error(404, 0, "no such file");
            call.headers.put("Content-Type", file.toString().endsWith(".png") ? "image/png" : "video/mp4");
            return Files.readAllBytes(file);
        });
    }

    static JSONObject event(Server s, int id) {
        JSONObject event = s.find("events", "id", id);
        if (event == null) throw Server.error(404, 0, "no such event");
        return event;
    }

    static boolean completed(Server s, JSONObject member, int eventId) throws Exception {
        JSONArray completed = s.data.getJSONArray("completed");
        for (int i = 0; i < completed.length(); i++)
            if (completed.getJSONObject(i).getInt("member_id") == member.getInt("member_id")
                    && completed.getJSONObject(i).getInt("event_id") == eventId) return true;
        return false;
    }

    static int query(Server.Call call, String name) {
        for (String pair : String.valueOf(call.query).split("&"))
            if (pair.startsWith(name + "=")) return Integer.parseInt(pair.substring(name.length() + 1));
        throw Server.error(400, 0, "no " + name);
    }
}
