/*
 * Serializable data holder for one post. It carries the poster's identity, post settings and ids,
 * vote fields that default to 0, and lists of tags, options and sub-categories. The post body is
 * an ordered list of RecyclerItem content blocks. SubCategory is an inner class, so each of its
 * instances is bound to a PostItem.
 */
package com.nortafen.post.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PostItem implements Serializable {
    public long member_id;
    public String nickname;
    public int uid;

    public String hash_id, password, come_from, password_prompt, article_title, active_date;
    public int draft_id, from, article_id, display, show_identity, member_identity, category_id, sub_category_id;

    public int vote = 0;
    public int vote_type = 0;

    public ArrayList<String> tags;
    public ArrayList<Integer> _sub_id;
    public ArrayList<String> options;
    public List<SubCategory> sub_category;
    public ArrayList<RecyclerItem> content;

    public class SubCategory implements Serializable {
        public int id;
        public String name;
    }
}
