package com.nortafen.server;

import org.json.JSONArray;
import org.json.JSONObject;

/** The first screens' content: home articles by page, topic categories, tag lists by key. */
class ContentRoutes {

    static final int PAGE_SIZE = 10;

    static void install(final Server s) {
        s.route("GET", "/ares/index/article/0/(\\d+)", call -> {
            JSONArray all = s.data.getJSONArray("home"), item = new JSONArray();
            int page = Integer.parseInt(call.match.group(1));
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.length(), page * PAGE_SIZE); i++)
                item.put(all.get(i));
            return Server.json("page", page, "total_page", (all.length() + PAGE_SIZE - 1) / PAGE_SIZE, "item", item);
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
