// Part of the replacement of the app's server: posting. Articles (member and guest), the image host's
// uploads, drafts, an article to edit.
package com.nortafen.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stores posts, drafts and uploaded images in the in-memory store. publish() turns a posted item
 * into an article record whose id comes from nextId. It keeps the item's img blocks as the
 * article's images, with the first as the cover, numbers the vote options from 1, and puts a
 * matching card in front of the home array; a guest's post belongs to member 0. Drafts are capped
 * at DRAFT_LIMIT per member, and draft() finds only the caller's own draft, with any other a 404.
 * The upload cuts the part named file out of the multipart body and keeps it as Base64 under a
 * counter-prefixed name. It answers with a fixed URL on an example host.
 */
class PostRoutes {

    static final int DRAFT_LIMIT = 5;

    static void install(final Server s) {
        s.route("POST", "/ares/article", call -> publish(s, call.body, s.member(call).getInt("member_id")));
        s.route("POST", "/ares/article_forum_guest", call -> publish(s, call.body, 0));
        s.route("POST", "/images", call -> {
            s.member(call);
            String body = new String(call.raw, "ISO-8859-1");
            String boundary = "\r\n--" + call.type.substring(call.type.indexOf("boundary=") + 9);
            Matcher file = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\".*?\r\n\r\n", Pattern.DOTALL).matcher(body);
            if (!file.find()) throw Server.error(400, 0, "no file");
            JSONObject images = s.data.getJSONObject("images");
            String name = (images.length() + 1) + "-" + file.group(1);
            byte[] bytes = body.substring(file.end(), body.indexOf(boundary, file.end())).getBytes("ISO-8859-1");
            images.put(name, Base64.getEncoder().encodeToString(bytes));
            return Server.json("filename", "https://files.example/images/" + name);
        });
        s.route("POST", "/ares/draft", call -> {
            int member = s.member(call).getInt("member_id"), id = s.nextId("drafts", "draft_id");
            if (s.rows("drafts", d -> d.optInt("member_id") == member).size() >= DRAFT_LIMIT)
                throw Server.error(400, 2, "drafts over than 5.");
            s.data.getJSONArray("drafts").put(saved(call.body.put("draft_id", id), member));
            return Server.json("draft_id", id);
        });
        s.route("PUT", "/ares/draft", call -> {
            int member = s.member(call).getInt("member_id");
            JSONArray drafts = s.data.getJSONArray("drafts");
            drafts.put(draft(drafts, call.body.optInt("draft_id"), member), saved(call.body, member));
            return Server.json("draft_id", call.body.getInt("draft_id"));
        });
        s.route("GET", "/ares/draft/(\\d+)", call -> {
            JSONArray drafts = s.data.getJSONArray("drafts");
            return drafts.get(draft(drafts, Integer.parseInt(call.match.group(1)), s.member(call).getInt("member_id")));
        });
        s.route("DELETE", "/ares/draft", call -> {
            JSONArray drafts = s.data.getJSONArray("drafts");
            drafts.remove(draft(drafts, call.body.optInt("draft_id"), s.member(call).getInt("member_id")));
            return Server.json("status", 1, "message", "草稿已刪除");
        });
        s.route("GET", "/ares/draft_list/(\\d+)", call -> {
            int member = s.member(call).getInt("member_id"), size = ContentRoutes.PAGE_SIZE;
            int page = Integer.parseInt(call.match.group(1));
            List<JSONObject> own = s.rows("drafts", d -> d.optInt("member_id") == member);
            Collections.reverse(own);
            JSONArray item = new JSONArray();
            for (JSONObject draft : Server.page(own, page, size))
                item.put(Server.json("draft_id", draft.getInt("draft_id"), "article_title", draft.optString("article_title"),
                        "updated_at", draft.getString("updated_at")));
            return Server.json("member_id", member, "total", own.size(), "page", page,
                    "total_page", (own.size() + size - 1) / size, "perpage", size, "item", item);
        });
        s.route("GET", "/ares/article/edit/(\\w+)/(\\d+)", call -> {
            JSONObject article = s.find("articles", "article_id", Integer.parseInt(call.match.group(2)));
            if (article == null || article.getInt("member_id") != s.member(call).getInt("member_id"))
                throw Server.error(404, 0, "no such article");
            JSONObject post = new JSONObject(article.toString());
            post.getJSONArray("content").getJSONObject(0).put("type", "content");
            JSONArray options = new JSONArray(), stored = article.optJSONArray("options");
            for (int i = 0; stored != null && i < stored.length(); i++) options.put(stored.getJSONObject(i).getString("content"));
            return post.put("options", options);
        });
    }

    /** The index of the member's draft with this id; another's or a missing one is a 404. */
    static int draft(JSONArray drafts, int id, int member) throws Exception {
        for (int i = 0; i < drafts.length(); i++)
            if (drafts.getJSONObject(i).getInt("draft_id") == id && drafts.getJSONObject(i).getInt("member_id") == member)
                return i;
        throw Server.error(404, 0, "no such draft");
    }

    static JSONObject saved(JSONObject draft, int member) throws Exception {
        return draft.put("member_id", member).put("updated_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    /**
     * A post (the editor's PostItem, keys renamed as RequestFactory does) stored as an article
     * record like the seed's, with its row in front of the home feed. A guest's post is member 0's.
     */
    static JSONObject publish(Server s, JSONObject post, int member) throws Exception {
        JSONArray articles = s.data.getJSONArray("articles"), images = new JSONArray(), options = new JSONArray();
        int id = s.nextId("articles", "article_id");
        JSONArray content = post.getJSONArray("content"), texts = post.getJSONArray("options");
        for (int i = 0; i < content.length(); i++)
            if ("img".equals(content.getJSONObject(i).optString("type")))
                images.put(Server.json("img_url", content.getJSONObject(i).getString("src")));
        for (int i = 0; i < texts.length(); i++)
            options.put(Server.json("option_id", i + 1, "content", texts.getString(i), "amount", 0));
        String sub = String.valueOf(post.getJSONArray("sub_category_id").getInt(0)), category = post.getString("category_id");
        String cover = images.length() > 0 ? images.getJSONObject(0).getString("img_url") : "";
        JSONObject subCategory = Server.json("id", Integer.parseInt(sub), "name", subCategoryName(s, sub));
        JSONObject article = Server.json("article_id", id, "article_type", "forum",
                "article_title", post.getString("article_title"), "link_url", "https://blog.example/article/" + id,
                "category_id", Integer.parseInt(category), "sub_category", new JSONArray().put(subCategory),
                "member_id", member, "nickname", post.optString("nickname"), "show_identity", post.optInt("show_identity"),
                "create_date", post.getString("active_date"), "post_cover", cover, "content", content,
                "tags", post.getJSONArray("tags"), "images", images,
                "vote", post.optInt("vote"), "vote_type", post.optInt("vote_type"), "options", options);
        articles.put(article);
        JSONArray home = new JSONArray().put(Server.json("id", String.valueOf(id), "img_url", cover,
                "article_title", article.getString("article_title"), "link_url", article.getString("link_url"),
                "type", "forum", "article_id", String.valueOf(id), "category_id", category,
                "sub_category_id", new JSONArray().put(Server.json("id", sub, "name", subCategory.get("name")))));
        for (int i = 0; i < s.data.getJSONArray("home").length(); i++) home.put(s.data.getJSONArray("home").get(i));
        s.data.put("home", home);
        return Server.json("article_id", id);
    }

    /** The name the topic categories give a sub-category id. */
    static String subCategoryName(Server s, String id) throws Exception {
        JSONArray categories = s.data.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++)
            for (int j = 0; j < categories.getJSONObject(i).getJSONArray("sub_cate").length(); j++)
                if (categories.getJSONObject(i).getJSONArray("sub_cate").getJSONObject(j).getString("cate_id").equals(id))
                    return categories.getJSONObject(i).getJSONArray("sub_cate").getJSONObject(j).getString("cate_name");
        return "";
    }
}
