// Part of the replacement of the app's server: the articles and what hangs on them. The article page
// with its author, neighbours and related articles, the reply thread and new replies, a member's collects,
// reports, and each topic category's "new" and "hot" lists.
package com.nortafen.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.List;

class ArticleRoutes {

    static final int LIST_SIZE = 5;

    static void install(final Server s) {
        s.route("GET", "/ares/article/(\\w+)/(\\d+)", call -> {
            JSONObject article = article(s, Integer.parseInt(call.match.group(2)));
            JSONObject author = SearchRoutes.author(s, article);
            return new JSONObject(article.toString()).put("replies_count", String.valueOf(replies(s, article, -1).size()))
                    .put("member", Server.json("id", author.getInt("member_id"), "name", author.getString("name"),
                            "avatars", author.optString("avatars"), "level", author.optString("level"),
                            "identity", new JSONArray().put(author.optString("identity"))));
        });
        s.route("GET", "/ares/article/next_prev/(\\w+)/(\\d+)/(\\d+)", call -> {
            List<JSONObject> same = s.rows("articles", a -> a.optInt("category_id") == Integer.parseInt(call.match.group(3)));
            same.sort(Comparator.comparingInt(a -> a.optInt("article_id")));
            JSONObject neighbours = new JSONObject();
            for (JSONObject a : same) {
                int id = a.getInt("article_id"), current = Integer.parseInt(call.match.group(2));
                if (id < current) neighbours.put("prev", card(s, a));
                if (id > current && !neighbours.has("next")) neighbours.put("next", card(s, a));
            }
            return neighbours;
        });
        s.route("GET", "/ares/search/relation/(\\w+)/(\\d+)", call -> {
            JSONObject article = article(s, Integer.parseInt(call.match.group(2)));
            return Server.json("item", cards(s, s.rows("articles", a -> a != article
                    && a.optInt("category_id") == article.optInt("category_id")), 1));
        });
        s.route("GET", "/ares/search/(latest/\\w+|categories)/(\\d+)/(\\d+)/(\\d+)", call -> {
            int category = Integer.parseInt(call.match.group(2)), sub = Integer.parseInt(call.match.group(3));
            List<JSONObject> list = s.rows("articles", a -> (category == 0 || a.optInt("category_id") == category)
                    && (sub == 0 || sub(a) == sub));
            Comparator<JSONObject> latest = Comparator.comparing(a -> a.optString("create_date"));
            list.sort(call.match.group(1).equals("categories")
                    ? Comparator.<JSONObject>comparingInt(a -> replies(s, a, -1).size()).thenComparing(latest).reversed()
                    : latest.reversed());
            return Server.json("item", cards(s, list, Integer.parseInt(call.match.group(4))));
        });

        s.route("GET", "/ares/reply/(\\w+)/(\\d+)/(\\d+)", call -> {
            JSONObject article = article(s, Integer.parseInt(call.match.group(2)));
            List<JSONObject> top = replies(s, article, 0);
            int page = Integer.parseInt(call.match.group(3));
            JSONArray item = new JSONArray();
            for (JSONObject reply : Server.page(top, page, ContentRoutes.PAGE_SIZE)) {
                JSONArray nested = new JSONArray();
                for (JSONObject sub : replies(s, article, reply.getInt("comment_id")))
                    nested.put(writer(s, sub).put("content", sub.getString("content")));
                item.put(writer(s, reply).put("comment_id", reply.getInt("comment_id")).put("from", reply.optInt("from"))
                        .put("comment", reply.getString("content")).put("replies", nested));
            }
            return Server.json("article_id", article.getInt("article_id"), "article_type", article.getString("article_type"), "page", page,
                    "total_page", Math.max(1, (top.size() + ContentRoutes.PAGE_SIZE - 1) / ContentRoutes.PAGE_SIZE), "item", item);
        });
        s.route("POST", "/ares/reply", call -> {
            JSONObject member = s.member(call), body = call.body;
            s.data.getJSONArray("replies").put(new JSONObject().put("comment_id", s.nextId("replies", "comment_id"))
                    .put("article_id", body.getInt("article_id"))
                    .put("article_type", body.getString("article_type")).put("parent_reply_id", body.optInt("parent_reply_id"))
                    .put("from", body.optInt("from")).put("member_id", member.getInt("member_id")).put("nickname", body.optString("nickname"))
                    .put("content", body.getString("content")).put("show_identity", body.optInt("show_identity"))
                    .put("create_date", body.optString("create_date")));
            return Server.json("status_code", 1, "message", "回覆成功");
        });

        s.route("POST", "/ares/user/collect", call -> {
            JSONObject member = s.member(call);
            if (collect(s, member, call.body.getInt("article_id")) >= 0) return Server.json("status", 2);
            s.data.getJSONArray("collects").put(Server.json("member_id", member.getInt("member_id"),
                    "article_id", call.body.getInt("article_id"), "article_type", call.body.optString("article_type")));
            return Server.json("status", 1);
        });
        s.route("DELETE", "/ares/user/collect", call -> {
            int index = collect(s, s.member(call), call.body.optInt("article_id"));
            if (index >= 0) s.data.getJSONArray("collects").remove(index);
            return Server.json("status", index >= 0 ? 1 : 0);
        });
        s.route("GET", "/ares/user/collect_check/(\\w+)/(\\d+)", call ->
                Server.json("is_collected", collect(s, s.member(call), Integer.parseInt(call.match.group(2))) >= 0 ? 1 : 0));
        s.route("GET", "/ares/user/collect/(\\d+)", call -> {
            JSONObject member = s.member(call);
            List<JSONObject> collected = s.rows("articles", a -> collect(s, member, a.optInt("article_id")) >= 0);
            int page = Integer.parseInt(call.match.group(1));
            return Server.json("total", collected.size(), "page", String.valueOf(page),
                    "total_page", Math.max(1, (collected.size() + LIST_SIZE - 1) / LIST_SIZE), "item", cards(s, collected, page));
        });
        s.route("POST", "/ares/article_report", call -> {
            s.data.getJSONArray("reports").put(new JSONObject(call.body.toString()).put("reporter_id", s.member(call).getInt("member_id")));
            return Server.json("status_code", 1);
        });
    }

    static JSONObject article(Server s, int id) {
        JSONObject article = s.find("articles", "article_id", id);
        if (article == null) throw Server.error(404, 0, "no such article");
        return article;
    }

    /** The article's replies under the parent reply (0: replies to the article; -1: all of them). */
    static List<JSONObject> replies(Server s, JSONObject article, int parent) {
        return s.rows("replies", r -> r.optInt("article_id") == article.optInt("article_id")
                && (parent < 0 || r.optInt("parent_reply_id") == parent));
    }

    /** A reply's writer as the thread shows it: the name the reply was sent with, else the member's. */
    static JSONObject writer(Server s, JSONObject reply) throws Exception {
        JSONObject member = s.find("accounts", "member_id", reply.optString("member_id"));
        return Server.json("member_id", reply.getInt("member_id"), "create_date", reply.optString("create_date"),
                "nickname", reply.optString("nickname", member == null ? "" : member.getString("name")),
                "avatar", member == null ? "" : member.optString("avatars"));
    }

    /** The position of the member's collect of the article in the store, or -1. */
    static int collect(Server s, JSONObject member, int articleId) {
        JSONArray collects = s.data.optJSONArray("collects");
        for (int i = 0; i < collects.length(); i++)
            if (collects.optJSONObject(i).optInt("member_id") == member.optInt("member_id")
                    && collects.optJSONObject(i).optInt("article_id") == articleId) return i;
        return -1;
    }

    /** The id of the article's (first) sub-category, 0 without one. */
    static int sub(JSONObject article) {
        JSONArray subs = article.optJSONArray("sub_category");
        return subs == null || subs.length() == 0 ? 0 : subs.optJSONObject(0).optInt("id");
    }

    /** One page of LIST_SIZE article rows, as the list screens read them. */
    static JSONArray cards(Server s, List<JSONObject> articles, int page) throws Exception {
        JSONArray cards = new JSONArray();
        for (JSONObject article : Server.page(articles, page, LIST_SIZE)) cards.put(card(s, article));
        return cards;
    }

    /** A list card: the search result card with the article's cover. */
    static JSONObject card(Server s, JSONObject a) throws Exception {
        return SearchRoutes.card(s, a).put("post_cover", a.optString("post_cover"));
    }
}
