// Part of the replacement of the app's server: the first screens' content. Home articles by page, topic
// categories, tag lists by key.
package com.nortafen.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

class ContentRoutes {

    static final int PAGE_SIZE = 10;

    static void install(final Server s) {
        s.route("GET", "/ares/index/article/0/(\\d+)", call -> {
            List<JSONObject> all = s.rows("home", r -> true);
            int page = Integer.parseInt(call.match.group(1));
            return Server.json("page", page, "total_page", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE,
                    "item", new JSONArray(Server.page(all, page, PAGE_SIZE)));
        });
        s.route("GET", "/ares/article/categories", call -> {
            JSONArray categories = s.data.getJSONArray("categories");
            JSONObject keyed = new JSONObject();
            for (int i = 0; i < categories.length(); i++) keyed.put(String.valueOf(i), categories.get(i));
            return keyed;
        });
        s.route("GET", "/ares/(index/shortcut|search/hot)", call -> s.data.getJSONObject("tags").getJSONArray(call.match.group(1)));
    }
}
