// Part of the replacement of the app's server: the Me tab. Today's missions and the G-score they earn
// (signs, the member's articles and replies), the member's articles, friends and fans, private and official
// messages, replies to the member's articles, favourite products. {n} in a path is the page; the member is
// the token's.
package com.nortafen.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Serves the member's own endpoints from the in-memory store, taking the caller as the account of
 * the call's token, so an unknown token is a 401. Mission counts and the G-score history come from
 * records(), which maps a mission's action to the member's signs, articles or replies. done()
 * counts those records whose date starts with a given day, and the history groups them by day,
 * newest first. Several lists go through page(), which reads the page from the last path group and
 * reports at least one total page. Signs, messages and favourites are appended to the store's
 * arrays, and opening a conversation marks the messages sent to the caller as read.
 */
class MemberRoutes {

    static void install(final Server s) {
        s.route("GET", "/ares/mission_today", call -> {
            JSONArray item = new JSONArray(), missions = s.data.getJSONArray("missions");
            String today = LocalDate.now().toString();
            for (int i = 0; i < missions.length(); i++) {
                JSONObject mission = new JSONObject(missions.getJSONObject(i).toString());
                item.put(mission.put("times", done(s, s.member(call), mission.getString("action"), today)));
            }
            return Server.json("item", item);
        });
        s.route("POST", "/ares/sign", call -> {
            JSONObject member = s.member(call), sign = s.data.getJSONArray("missions").getJSONObject(0);
            if (done(s, member, "sign", LocalDate.now().toString()) >= sign.getInt("limit"))
                throw Server.error(400, 0, "今天已簽到");
            s.data.getJSONArray("signs").put(Server.json("member_id", member.getInt("member_id"), "create_date", now()));
            return Server.json("status", 1, "message", "簽到成功");
        });
        s.route("GET", "/ares/gscore_history", call -> {
            Map<String, JSONObject> days = new TreeMap<>((a, b) -> b.compareTo(a));
            JSONArray missions = s.data.getJSONArray("missions");
            for (int i = 0; i < missions.length(); i++)
                for (JSONObject record : records(s, s.member(call), missions.getJSONObject(i).getString("action"))) {
                    String date = record.getString("create_date").substring(0, 10);
                    JSONObject day = days.computeIfAbsent(date, d -> Server.json("date", d, "total", 0, "item", new JSONArray()));
                    day.put("total", day.getInt("total") + missions.getJSONObject(i).getInt("gscore"));
                    day.getJSONArray("item").put(Server.json("mission_name", missions.getJSONObject(i).getString("mission_name"),
                            "gscore", missions.getJSONObject(i).getInt("gscore")));
                }
            return Server.json("item", new JSONArray(days.values()));
        });
        s.route("GET", "/ares/search/member_article_list_include_nick/(\\d+)", call -> {
            int id = s.member(call).getInt("member_id");
            List<Object> cards = new ArrayList<>();
            for (JSONObject article : s.rows("articles", a -> a.optInt("member_id") == id)) cards.add(0, SearchRoutes.card(s, article));
            return page(call, cards);
        });
        s.route("GET", "/ares/friend/(friend|fans)_list/(\\d+)", call -> {
            int id = s.member(call).getInt("member_id");
            boolean fans = call.match.group(1).equals("fans");
            List<Object> members = new ArrayList<>();
            for (JSONObject follow : s.rows("friends", f -> f.optInt(fans ? "friend_id" : "member_id") == id)) {
                JSONObject account = s.find("accounts", "member_id", follow.getInt(fans ? "member_id" : "friend_id"));
                members.add(Server.json("member_id", account.getInt("member_id"), "nickname", account.getString("name"),
                        "avatar", account.getString("avatars"), "level", account.getString("level"),
                        "notification", follow.getInt("notification"),
                        "identity", new JSONArray().put(account.getInt("identity"))));
            }
            return page(call, members);
        });
        s.route("GET", "/ares/board/list/(\\d+)", call -> {
            int id = s.member(call).getInt("member_id");
            Map<Integer, JSONObject> talks = new TreeMap<>();
            for (JSONObject message : s.rows("messages", m -> m.optInt("member_id") == id || m.optInt("to_member_id") == id)) {
                int other = message.getInt("member_id") == id ? message.getInt("to_member_id") : message.getInt("member_id");
                JSONObject account = s.find("accounts", "member_id", other);
                JSONObject talk = talks.computeIfAbsent(other, o -> Server.json("member_id", String.valueOf(o),
                        "nickname", account.optString("name"), "avatar", account.optString("avatars"), "new", 0));
                talk.put("content", message.getString("content")).put("date", message.getString("date"));
                if (other == message.getInt("member_id") && message.optInt("read") == 0) talk.put("new", talk.getInt("new") + 1);
            }
            return Server.json("member_id", String.valueOf(id), "page", call.match.group(1), "count", talks.size(),
                    "item", new JSONArray(talks.values()));
        });
        s.route("GET", "/ares/board/content/(\\d+)/(\\d+)", call -> {
            int id = s.member(call).getInt("member_id"), other = Integer.parseInt(call.match.group(1));
            JSONArray item = new JSONArray();
            for (JSONObject message : s.rows("messages", m -> m.optInt("member_id") == id && m.optInt("to_member_id") == other
                    || m.optInt("member_id") == other && m.optInt("to_member_id") == id)) {
                JSONObject author = s.find("accounts", "member_id", message.getInt("member_id"));
                if (message.getInt("to_member_id") == id) message.put("read", 1);
                item.put(Server.json("nickname", author.getString("name"), "content", message.getString("content"),
                        "date", message.getString("date"), "avatar", author.getString("avatars"),
                        "self", message.getInt("member_id") == id ? 1 : 0));
            }
            return Server.json("member_id", String.valueOf(id), "othersize_member_id", String.valueOf(other), "item", item);
        });
        s.route("POST", "/ares/board", call -> {
            JSONObject member = s.member(call);
            if (s.find("accounts", "member_id", call.body.optInt("to_member_id")) == null) throw Server.error(400, 0, "沒有這位會員");
            s.data.getJSONArray("messages").put(Server.json("member_id", member.getInt("member_id"),
                    "to_member_id", call.body.getInt("to_member_id"), "content", call.body.getString("content"), "date", now(), "read", 0));
            return Server.json("status", 1, "message", "訊息已送出");
        });
        s.route("GET", "/ares/board/official/(\\d+)", call -> {
            s.member(call);
            return Server.json("page", call.match.group(1), "status", 1, "total", s.data.getJSONArray("official").length(),
                    "item", s.data.getJSONArray("official"));
        });
        s.route("GET", "/ares/unread_article_reply/(\\d+)", call -> {
            int id = s.member(call).getInt("member_id");
            List<Object> items = new ArrayList<>();
            for (JSONObject article : s.rows("articles", a -> a.optInt("member_id") == id)) {
                int others = s.rows("replies", r -> r.optInt("article_id") == article.optInt("article_id")
                        && r.optInt("member_id") != id).size();
                if (others > 0) items.add(0, Server.json("from", 0, "article_id", article.getInt("article_id"),
                        "article_type", article.getString("article_type"), "article_title", article.getString("article_title"),
                        "edit_date", article.getString("create_date"), "replies_count", ArticleRoutes.replies(s, article, -1).size(),
                        "pv", 0, "notification", others));
            }
            return page(call, items);
        });
        s.route("GET", "/ares/favorlist/(\\d+)", call -> {
            int id = s.member(call).getInt("member_id");
            List<Object> items = new ArrayList<>();
            for (JSONObject favorite : s.rows("favorites", f -> f.optInt("member_id") == id)) {
                JSONObject product = s.find("products", "product_id", favorite.getInt("product_id"));
                items.add(Server.json("favor_id", favorite.getInt("favor_id"), "product_id", product.getInt("product_id"),
                        "product_name", product.getString("product_name"), "img_url", product.getString("img_url"),
                        "price", product.getInt("price")));
            }
            return page(call, items);
        });
        s.route("GET", "/ares/products/(\\d+)", call -> {
            int id = s.member(call).getInt("member_id"), product = Integer.parseInt(call.match.group(1));
            JSONObject found = s.find("products", "product_id", product);
            if (found == null) throw Server.error(404, 0, "沒有這項商品");
            return new JSONObject(found.toString()).put("tracking", favorites(s, id, product).isEmpty() ? 0 : 1);
        });
        s.route("POST", "/ares/favorlist", call -> {
            int id = s.member(call).getInt("member_id"), product = call.body.optInt("product_id");
            if (s.find("products", "product_id", product) == null) throw Server.error(404, 0, "沒有這項商品");
            if (favorites(s, id, product).isEmpty())
                s.data.getJSONArray("favorites").put(Server.json("favor_id", s.nextId("favorites", "favor_id"),
                        "member_id", id, "product_id", product));
            return Server.json("status", 1, "message", "已加入最愛");
        });
        s.route("DELETE", "/ares/favorlist", call -> {
            int id = s.member(call).getInt("member_id"), product = call.body.optInt("product_id");
            if (favorites(s, id, product).isEmpty()) throw Server.error(404, 0, "不在最愛裡");
            JSONArray all = s.data.getJSONArray("favorites");
            for (int i = all.length() - 1; i >= 0; i--)
                if (all.getJSONObject(i).getInt("member_id") == id && all.getJSONObject(i).getInt("product_id") == product) all.remove(i);
            return Server.json("status", 1, "message", "已從最愛移除");
        });
    }

    /** How often the member did a mission's action on the given day ("" for every day). */
    static int done(Server s, JSONObject member, String action, String day) throws Exception {
        int times = 0;
        for (JSONObject record : records(s, member, action)) if (record.getString("create_date").startsWith(day)) times++;
        return times;
    }

    /** The member's signs, articles or replies, as the mission's action names them. */
    static List<JSONObject> records(Server s, JSONObject member, String action) throws Exception {
        String key = action.equals("sign") ? "signs" : action.equals("post") ? "articles" : "replies";
        return s.rows(key, r -> r.optInt("member_id") == member.optInt("member_id"));
    }

    static List<JSONObject> favorites(Server s, int member, int product) throws Exception {
        return s.rows("favorites", f -> f.optInt("member_id") == member && f.optInt("product_id") == product);
    }

    /** Page {n} (the last group of the path) of the list, ContentRoutes.PAGE_SIZE a page. */
    static JSONObject page(Server.Call call, List<Object> all) {
        int page = Integer.parseInt(call.match.group(call.match.groupCount()));
        JSONArray item = new JSONArray(Server.page(all, page, ContentRoutes.PAGE_SIZE));
        return Server.json("total", all.size(), "page", page, "total_page",
                Math.max(1, (all.size() + ContentRoutes.PAGE_SIZE - 1) / ContentRoutes.PAGE_SIZE), "item", item);
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
