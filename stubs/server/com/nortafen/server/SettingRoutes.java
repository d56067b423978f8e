// Part of the replacement of the app's server: the settings. The member's own info (read and saved),
// cities and their regions, another member's public info.
package com.nortafen.server;

import org.json.JSONArray;
import org.json.JSONObject;

class SettingRoutes {

    static void install(final Server s) {
        s.route("GET", "/ares/member_info", call -> info(s, s.member(call)));
        s.route("PUT", "/ares/member_info", call -> {
            JSONObject info = info(s, s.member(call)), body = call.body;
            for (String key : new String[]{"name", "nickname", "birthday", "mobilephone", "city", "address", "job"})
                info.put(key, body.optString(key));
            // The app sends codes and shows (and compares) the labels; it leaves out one left blank.
            if (body.has("sex")) info.put("sex", "w".equals(body.optString("sex")) ? "女" : "男");
            if (body.has("marry")) info.put("marry", "n".equals(body.optString("marry")) ? "未婚" : "已婚");
            if (body.has("child")) info.put("child", "n".equals(body.optString("child")) ? "無" : "有");
            info.put("epaper", String.valueOf(body.optInt("epaper")));
            return Server.json("status", 1, "message", "已儲存");
        });
        s.route("GET", "/ares/city", call -> Server.json("item", s.data.getJSONArray("cities")));
        s.route("GET", "/ares/region/(\\d+)", call -> {
            JSONArray regions = s.data.getJSONArray("regions"), item = new JSONArray();
            for (int i = 0; i < regions.length(); i++)
                if (regions.getJSONObject(i).getString("city_id").equals(call.match.group(1))) item.put(regions.get(i));
            return Server.json("item", item);
        });
        s.route("GET", "/ares/other_member_info/(\\d+)", call -> {
            JSONObject account = s.find("accounts", "member_id", call.match.group(1));
            if (account == null) throw Server.error(404, 0, "查無此會員");
            return Server.json("member_id", account.getInt("member_id"), "nickname", account.getString("name"),
                    "identity", account.getInt("identity"), "level", account.getInt("level"),
                    "seniority", account.getInt("seniority"), "fan", account.optInt("fan"),
                    "tracking", account.optInt("tracking"), "cover_photo", account.getString("cover_photo"),
                    "avatars", account.getString("avatars"));
        });
    }

    /** The stored info of a member; a member who never saved any gets a blank one. */
    static JSONObject info(Server s, JSONObject account) throws Exception {
        JSONObject all = s.data.getJSONObject("member_info");
        String id = String.valueOf(account.getInt("member_id"));
        if (!all.has(id)) all.put(id, Server.json("member_id", account.getInt("member_id"), "name", "",
                "nickname", account.getString("name"), "nickname_edit", "1", "birthday", "", "mobilephone", "",
                "city", "", "address", "", "sex", "", "job", "", "marry", "", "child", "", "epaper", "0"));
        return all.getJSONObject(id);
    }
}
