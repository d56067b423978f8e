package com.nortafen.server;

import org.json.JSONArray;
import org.json.JSONObject;

/** Keyword search over the stored articles' titles and tags, newest first; no match is a 404. */
class SearchRoutes {

    static void install(final Server s) {
        s.route("GET", "/ares/search/keyword/([^/]+)/(\\d+)", call -> {
            String keyword = call.match.group(1);
            int page = Integer.parseInt(call.match.group(2)), size = ContentRoutes.PAGE_SIZE;
            JSONArray articles = s.data.getJSONArray("articles"), found = new JSONArray(), item = new JSONArray();
            for (int i = articles.length() - 1; i >= 0; i--) {
                JSONObject article = articles.getJSONObject(i);
                boolean match = article.getString("article_title").contains(keyword);
                for (int t = 0; t < article.getJSONArray("tags").length(); t++)
                    match |= article.getJSONArray("tags").getString(t).contains(keyword);
                if (match) found.put(article);
            }
            if (found.length() <= (page - 1) * size) throw Server.error(404, 0, "no result");
            for (int i = (page - 1) * size; i < Math.min(found.length(), page * size); i++)
                item.put(card(s, found.getJSONObject(i)));
            return Server.json("total", String.valueOf(found.length()), "page", page, "total_page", (found.length() + size - 1) / size,
                    "item", item);
        });
    }

    static JSONObject article(Server s, int id) throws Exception {
        JSONArray articles = s.data.getJSONArray("articles");
        for (int i = 0; i < articles.length(); i++)
            if (articles.getJSONObject(i).getInt("article_id") == id) return articles.getJSONObject(i);
        return null;
    }

    /** A result card: the article with its author (or alias), date, reply count and images. */
    static JSONObject card(Server s, JSONObject article) throws Exception {
        JSONObject author = article.getInt("member_id") == 0 || article.optInt("show_identity", 1) == 0 ? null
                : UserRoutes.find(s, "member_id", String.valueOf(article.getInt("member_id")));
        JSONArray replies = s.data.getJSONArray("replies");
        int count = 0;
        for (int i = 0; i < replies.length(); i++)
            if (replies.getJSONObject(i).getInt("article_id") == article.getInt("article_id")) count++;
        return Server.json("article_id", article.getInt("article_id"), "article_type", article.getString("article_type"),
                "article_title", article.getString("article_title"), "link_url", article.getString("link_url"),
                "nickname", author == null ? article.optString("nickname") : author.getString("name"),
                "avatars", author == null ? "" : author.getString("avatars"), "category_id", article.getInt("category_id"),
                "edit_date", article.getString("create_date"), "replies_count", String.valueOf(count),
                "sub_category", article.getJSONArray("sub_category"), "images", article.getJSONArray("images"));
    }
}
