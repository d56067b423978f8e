/*
 * Copies fields from decoded server JSON into article, vote, neighbor and reply model objects.
 * Every method fills an object the caller supplies, except parseReplies, which builds and returns
 * a new list. Missing scalar keys fall back to the org.json opt defaults: 0 for ints and an empty
 * string for strings. Missing or malformed arrays either leave fields unset, or throw an exception
 * that is caught and printed, so earlier assignments stay in place. The request builders call
 * parseMember, parseArticle and parseVotes in turn on one ArticleDetail, and use parseThread,
 * parseReply and parseReplies to fill a ReplyThread.
 */
package com.nortafen.topic.api;

import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.topic.reply2.Reply;
import com.nortafen.topic.reply2.ReplyThread;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleParser {

    /**
     * Reads only the nested "member" object; when it is absent nothing on the article changes.
     */
    public static void parseMember(ArticleDetail article, JSONObject json){
        JSONObject member = json.optJSONObject("member");
        if(member != null){
            article.memberId = member.optInt("id");
            article.memberName = member.optString("name");
            article.avatars = member.optString("avatars");
            article.level = member.optString("level");
            try {
                // getJSONArray throws when "identity" is missing or not an array, so the catch
                // leaves identity unset while the member fields set above remain. Only the first
                // identity entry is kept.
                JSONArray identity = member.getJSONArray("identity");
                if(identity != null
                        && identity.length()>0){
                    article.identity = identity.optString(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void parseArticle(ArticleDetail article, JSONObject json){
        article.articleId = json.optInt("article_id");
        article.articleType = json.optString("article_type");
        article.articleTitle = json.optString("article_title");
        article.linkUrl = json.optString("link_url");
        article.categoryId = json.optInt("category_id");
        article.createDate = json.optString("create_date");
        article.repliesCount = json.optString("replies_count");
        article.postCover = json.optString("post_cover");
        // The try covers both arrays: a JSONException from either stops parsing here, but the
        // scalar fields above are already assigned.
        try {
            JSONArray subCategories = json.optJSONArray("sub_category");
            // A missing "sub_category" leaves both sub-category fields as they were. An empty
            // array instead sets id 0 and the localized no-subcategory name.
            if(subCategories != null) {
                if (subCategories.length() > 0) {
                    JSONObject subCategory = subCategories.getJSONObject(0);
                    article.subCategoryId = subCategory.optInt("id");
                    article.subCategoryName = subCategory.optString("name");
                } else {
                    article.subCategoryId = 0;
                    article.subCategoryName = MainApplication.instance.getString(R.string.no_subcategory_name);
                }
            }
            // getJSONArray throws when "content" is missing, so the article keeps its previous
            // content. Only the first element's "content" string is used.
            JSONArray content = json.getJSONArray("content");
            if (content != null
                    && content.length() > 0){
                article.content = content.getJSONObject(0).optString("content");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to article.voteOptions rather than replacing it, so calling this twice on one
     * article duplicates the options.
     */
    public static void parseVotes(ArticleDetail article, JSONObject json){
        article.voteUser = json.optInt("vote_user");
        try {
            JSONArray options = json.getJSONArray("options");
            if(options != null
                    && options.length()>0){

                for (int i = 0; i < options.length(); i++) {
                    JSONObject radio = options.getJSONObject(i);
                    VoteOption option = new VoteOption();
                    // amount and option_id use getInt, so an option lacking either throws and ends
                    // the loop, while options already added stay in the list. Example: options
                    // [complete, missing amount, complete] leave one option.
                    option.amount = radio.getInt("amount");
                    option.optionId = radio.getInt("option_id");
                    option.content = radio.optString("content");
                    article.voteOptions.add(option);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null json, as optJSONObject returns for an absent key, leaves the summary at its defaults.
     */
    public static void parseNeighbor(ArticlePrevNext.ArticleSummary article, JSONObject json){
        if(json != null){
            article.title = json.optString("article_title");
            article.id = json.optInt("article_id");
            article.type = json.optString("article_type");
        }
    }

    /**
     * Copies the paging fields; the "total_page" key maps to totalPages.
     */
    public static void parseThread(ReplyThread thread, JSONObject json) {
        if (json != null) {
            thread.articleId = json.optInt("article_id");
            thread.articleType = json.optString("article_type");
            thread.page = json.optInt("page");
            thread.totalPages = json.optInt("total_page");
        }
    }
    /**
     * Top-level replies take their text from the "comment" key and also read comment_id and from,
     * which nested replies in parseReplies do not.
     */
    public static void parseReply(Reply reply, JSONObject json) {
        if (json != null) {
            reply.memberId = json.optInt("member_id");
            reply.commentId = json.optInt("comment_id");
            reply.from = json.optInt("from");
            reply.nickname = json.optString("nickname");
            reply.avatar = json.optString("avatar");
            reply.createDate = json.optString("create_date");
            reply.content = json.optString("comment");
        }
    }
    /**
     * Builds a new list of nested replies, each created as Reply(1); a null array gives an empty
     * list. The text here comes from the "content" key.
     */
    public static ArrayList<Reply> parseReplies(JSONArray replies) {
        ArrayList<Reply> values = new ArrayList<>();
        if (replies != null) {
            for (int i = 0; i < replies.length(); i++) {
                Reply reply = new Reply(1);
                JSONObject json = replies.optJSONObject(i);
                reply.memberId = json.optInt("member_id");
                reply.nickname = json.optString("nickname");
                reply.avatar = json.optString("avatar");
                reply.createDate = json.optString("create_date");
                reply.content = json.optString("content");
                values.add(reply);
            }
        }
        return values;
    }

}
