/*
 * Sends a post or a draft to the server from the editor. A submit first refreshes the token, then
 * looks for local images in the blocks that have no server address yet. If there are any, they are
 * uploaded first and the publish or draft save runs once the last upload answers; otherwise it
 * runs at once. Each request goes onto the application's request queue and shows progress on the
 * view, which is hidden when a reply or error arrives. Success is read from an id in the JSON
 * reply, where -1 means failure, and a publish or draft save then closes the activity stack.
 */
package com.nortafen.post.editor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.network.ResponseListener;
import com.nortafen.network.TokenHelper;
import com.nortafen.network.TokenRefreshCallback;
import com.nortafen.post.helper.RequestFactory;
import com.nortafen.post.item.PostItem;
import com.nortafen.post.item.RecyclerItem;
import com.nortafen.util.MessageDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PostController
{
    /**
     * Must be an Activity for the publish and draft paths, which cast it to close the screen
     * stack.
     */
    private Context context;
    private PostView view;
    public PostController(Context context, PostView view)
    {
        this.context = context;
        this.view = view;
    }

    public void postArticle(PostItem item)
    {
        // Guest post with no token refresh and no progress; only an article id other than -1 gets
        // a message, and a missing id field is only logged.
        MainApplication.instance.addToRequestQueue(RequestFactory.createGuestArticleRequest(item, new ResponseListener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    int articleId = response.getInt("article_id"); // id fail return -1
                    if (-1 != articleId)
                    {
                        MessageDialog.showMessage(context, R.string.article_post_success);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(VolleyError error)
            {
                // Only an HTTP 401 that came with a response is logged; other errors do nothing.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                {
                    Log.d("guest post", "guest post" + error.getMessage());
                }
            }
        }));
    }

    /**
     * The action is 0 to publish or 1 to save a draft; any other value does nothing once the token
     * is refreshed. The draft method is used only by the draft save.
     */
    public void submitPost(final PostItem item , final int action, final int draftMethod)
    {
        TokenHelper.refreshToken(context, new TokenRefreshCallback()
        {
            @Override
            public void onRefreshed()
            {
                // A block needs uploading when it is an image with a local path and no src yet,
                // and one such block is enough to take the upload path.
                boolean uploadImg = false;
                final ArrayList<RecyclerItem> content = item.content;
                for (int i = 0; i < content.size(); i++)
                {
                    if (content.get(i).type.equals("img") && content.get(i).imgPath != null && content.get(i).src == null)
                    {
                        uploadImg = true;
                        break;
                    }
                }

                // The action and draft method are carried along so the upload path can run the
                // same step when it finishes.
                if (uploadImg)
                {
                    uploadImages(item, action, draftMethod);
                }
                else
                {
                    switch (action)
                    {
                        case 0:
                            publishArticle(item);
                            break;
                        case 1:
                            saveDraft(item, draftMethod);
                            break;
                    }
                }
            }
            @Override
            public void onRefreshFailed(Object errorResponse)
            {

            }
        });
    }

    /**
     * 將Items 裡的圖片上傳
     */
    public void uploadImages(final PostItem postItem, final int action, final int draftMethod)
    {
        // An action other than 0 or 1 shows no progress, though the uploads are still sent.
        if (action == 0)
        {
            view.showProgress(R.string.posting);
        }
        else if (action == 1)
        {
            view.showProgress(R.string.saving);
        }

        final ArrayList<RecyclerItem> content = postItem.content;
        // images still uploading; the post goes out once the last one is done
        final int[] pendingUploads = new int[1];
        // The counter lives in a one-element array because anonymous listeners can only capture
        // effectively final locals. It is filled completely before any request is queued, so an
        // early reply cannot bring it to zero while images are still unsent. With three images it
        // starts at 3, and the post goes out on the third success.
        for (int i = 0; i < content.size(); i++)
        {
            if (content.get(i).type.equals("img") && content.get(i).imgPath != null && content.get(i).src == null)
            {
                pendingUploads[0]++;
            }
        }
        for (int i = 0; i < content.size(); i++)
        {
            if (content.get(i).type.equals("img") && content.get(i).imgPath != null && content.get(i).src == null)
            {
                // The index is copied to a final local so each listener writes the src of its own
                // block.
                final int index = i;
                // Each upload sends the auth params, the post's hash id and the local image path.
                MainApplication.instance.addToRequestQueue(RequestFactory.createImageUploadRequest(MainApplication.instance.getAuthParams(), postItem.hash_id, content.get(i).imgPath,
                        new ResponseListener<String>()
                        {
                            @Override
                            public void onResponse(String response)
                            {
                                // The reply text becomes the block's src, which also keeps a later
                                // submit from uploading it again.
                                content.get(index).src = response;
                                pendingUploads[0]--;
                                if (pendingUploads[0] == 0)
                                {
                                    if (action == 0)
                                    {
                                        publishArticle(postItem);
                                    }
                                    else if (action == 1)
                                    {
                                        saveDraft(postItem, draftMethod);
                                    }
                                }
                            }

                            @Override
                            public void onError(VolleyError error)
                            {
                                // The post is not sent; progress goes, and a later submit uploads
                                // only the blocks still without src.
                                view.hideProgress();
                                if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                                {
                                    Log.d("uploadPic", String.valueOf(error.getMessage()));
                                }
                            }
                        }));
            }
        }
    }

    /**
     * 文章上傳
     */
    public void publishArticle(PostItem postItem)
    {
        // Progress is shown here too, because this method is also called directly, without the
        // upload step.
        view.showProgress(R.string.posting);
        MainApplication.instance.addToRequestQueue(RequestFactory.createArticleRequest(postItem, new ResponseListener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    // Progress is hidden before the id is read, so it goes away even when the
                    // field is missing.
                    view.hideProgress();
                    int articleId = response.getInt("article_id"); // id fail return -1
                    // On success the dialog is shown, then this activity and those below it with
                    // the same affinity are finished.
                    if (-1 != articleId)
                    {
                        MessageDialog.showMessage(context, R.string.article_post_success);
                        ((Activity)context).finishAffinity();
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                // A failed request only hides progress; nothing is shown to the user.
                view.hideProgress();
            }
        }));
    }

    /**
     * 文章上傳但不離開當前畫面
     */
    public void publishAndStay(PostItem postItem)
    {
        // Unlike publishArticle, this path makes no Activity cast, so any Context works.
        view.showProgress(R.string.posting);
        MainApplication.instance.addToRequestQueue(RequestFactory.createArticleRequest(postItem, new ResponseListener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    view.hideProgress();
                    int articleId = response.getInt("article_id"); // id fail return -1
                    if (-1 != articleId)
                    {
                        MessageDialog.showMessage(context, R.string.article_post_success);
                    }
                } catch (JSONException e)
                {
                    view.hideProgress();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                view.hideProgress();
            }
        }));
    }

    /**
     * 文章儲存
     */
    private void saveDraft(PostItem postItem, int draftMethod)
    {
        // The draft method is the request's HTTP method: POST for a new draft, PUT for one saved again.
        view.showProgress(R.string.saving);
        MainApplication.instance.addToRequestQueue(RequestFactory.saveDraftRequest(draftMethod, postItem, new ResponseListener<JSONObject>()
        {

            @Override
            public void onResponse(JSONObject response)
            {
                // Progress is hidden before the JSON is read, so a missing draft_id still clears
                // it.
                view.hideProgress();
                try
                {
                    // A draft_id other than -1 counts as saved, and the stack is then closed as it
                    // is after a publish.
                    if(-1 != response.getInt("draft_id"))
                    {
                        MessageDialog.showMessage(context, R.string.article_store_success);
                        ((Activity)context).finishAffinity();
                    }

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                view.hideProgress();
                try
                {
                    // The error message is read as JSON. Text that is not JSON, or no message (a
                    // timeout), ends in the catch and only gets logged.
                    JSONObject response = new JSONObject(String.valueOf(error.getMessage()));
                    // Only status code 2 together with this exact message text gets the limit
                    // dialog; when either field is missing the test fails and nothing is shown.
                    if((response.optInt("status_code") == 2) && (response.optString("message").equals("drafts over than 5.")))
                    {
                        MessageDialog.showMessage(context,R.string.saveLimit);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // The message is logged in every case, whether parsing succeeded or not.
                Log.d("saveDraft", String.valueOf(error.getMessage()));
            }
        }));
    }
}
