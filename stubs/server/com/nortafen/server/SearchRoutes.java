// Part of the replacement of the app's server: the keyword search over the stored articles' titles and
// tags, newest first (no match is a 404), and the result card with the one rule for an article's author.
package com.nortafen.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class SearchRoutes {

    static void install(final Server s) {
        s.route("GET", "/ares/search/keyword/([^/]+)/(\\d+)", call -> {
            String keyword = call.match.group(1);
            int page = Integer.parseInt(call.match.group(2)), size = ContentRoutes.PAGE_SIZE;
            JSONArray articles = s.data.getJSONArray("articles"), item = new JSONArray();
            List<JSONObject> found = new ArrayList<>();
            for (int i = articles.length() - 1; i >= 0; i--) {
                JSONObject article = articles.getJSONObject(i);
                boolean match = article.getString("article_title").contains(keyword);
                for (int t = 0; t < article.getJSONArray("tags").length(); t++)
                    match |= article.getJSONArray("tags").getString(t).contains(keyword);
                if (match) found.add(article);
            }
            if (found.size() <= (page - 1) * size) throw Server.error(404, 0, "no result");
            for (JSONObject article : Server.page(found, page, size)) item.put(card(s, article));
            return Server.json("total", String.valueOf(found.size()), "page", page, "total_page", (found.size() + size - 1) / size,
                    "item", item);
        });
    }

    /**
     * The author an article shows, the one rule wherever an answer names it: its member's account; for an
     * article posted under an alias (show_identity 0) or without a member, the alias (the article's
     * nickname) with no member id, avatar, level or identity.
     */
    static JSONObject author(Server s, JSONObject article) {
        JSONObject account = article.optInt("show_identity", 1) == 0 ? null
                : s.find("accounts", "member_id", article.optString("member_id"));
        return account != null ? account : Server.json("member_id", 0, "name", article.optString("nickname"),
                "avatars", "", "level", "", "identity", 0);
    }

    /** A result card: the article with its author (or alias), date, reply count and images. */
    static JSONObject card(Server s, JSONObject article) throws Exception {
        JSONObject author = author(s, article);
        return Server.json("article_id", article.getInt("article_id"), "article_type", article.getString("article_type"),
                "article_title", article.getString("article_title"), "link_url", article.getString("link_url"),
                "nickname", author.getString("name"), "avatars", author.getString("avatars"),
                "category_id", article.getInt("category_id"), "edit_date", article.getString("create_date"),
                "replies_count", String.valueOf(ArticleRoutes.replies(s, article, -1).size()),
                "sub_category", article.getJSONArray("sub_category"), "images", article.getJSONArray("images"));
    }
}
