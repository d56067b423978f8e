/*
 * Shows the detail page of one activity item. loadDetail fetches its event detail and fills the
 * title, picture, action-button label and description; the share button opens a two-option dialog,
 * and the action button posts a mission completion. The item is stored when loading starts, but
 * detail is set only once the response arrives, and the action button checks for it before doing
 * anything. init must supply the host fragment before any load or click, and bindView must run
 * before a response arrives because the response writes into the bound views.
 */
package com.nortafen.user.ActivityArea.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.network.ResponseListener;
import com.nortafen.user.ActivityArea.model.ActivityApi;
import com.nortafen.user.ActivityArea.model.ActivityItem;
import com.nortafen.user.ActivityArea.model.EventDetail;
import com.nortafen.util.ChildPage;
import com.nortafen.util.MessageDialog;
import com.nortafen.util.ShareHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailPresenter implements View.OnClickListener, ChildPage{
    private View rootView;
    private TextView titleText;
    private ImageButton shareButton;

    private ImageView picture;
    private Button actionButton;
    private TextView descText;
    private ActivityItem item;
    /**
     * Null until the first detail response; the action button ignores taps until then.
     */
    private EventDetail detail;

    private PageListener listener;

    Fragment fragment;

    /**
     * Only keeps the host fragment; arguments are not read.
     */
    public void init(Bundle arguments, Fragment f) {
        this.fragment = f;
    }

    public void bindView(View root, int layoutId, ViewGroup parent) {
        rootView = root.findViewById(layoutId);
        titleText = (TextView) rootView.findViewById(R.id.activity_item_content_toolbar_title);
        shareButton = (ImageButton) rootView.findViewById(R.id.btn_activity_item_content_share);
        picture = (ImageView) rootView.findViewById(R.id.imageView_activity_item_content_pic);
        actionButton = (Button) rootView.findViewById(R.id.btn_activity_item_content);
        descText = (TextView) rootView.findViewById(R.id.textView_activity_item_content_desc);

        shareButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    /**
     * The item is stored before the request so the click handlers have it even while the detail is
     * loading; the title comes from the item, not from the response.
     */
    public void loadDetail(final ActivityItem item){
        this.item = item;
        Request request = ActivityApi.getEventDetail(item.id,
                new ResponseListener<EventDetail>() {
                    @Override
                    public void onResponse(EventDetail response) {
                        detail = response;
                        titleText.setText(item.missionName);
                        // image is "" when the server sent no image.
                        Glide.with(fragment.getActivity()).load(response.image).into(picture);
                        actionButton.setText(response.message);
                        descText.setText(response.text);
                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                });
        MainApplication.instance.addToRequestQueue(request);
    }

    public void setListener(PageListener pageListener) {
        this.listener = pageListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_activity_item_content_share:
                final MessageDialog dialog = new MessageDialog(fragment.getContext());
                // Both options share by item type: type 1 sends the item's content share URL, type
                // 2 sends the detail's text followed by its share URL, and any other type shares
                // nothing but still closes the dialog. The first option passes 0 to ShareHelper
                // with fb_text; the second passes 1 with line_text.
                dialog.getFirstOption().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (item.type){
                            case 1:
                                ShareHelper.share(fragment.getActivity(), 0, item.content.shareUrl);
                                break;
                            case 2:
                                ShareHelper.share(fragment.getActivity(), 0, detail.fb_text + detail.share_url);
                                break;
                        }
                        dialog.dismiss();
                    }
                });
                dialog.getSecondOption().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (item.type) {
                            case 1:
                                ShareHelper.share(fragment.getActivity(), 1, item.content.shareUrl);
                                break;
                            case 2:
                                ShareHelper.share(fragment.getActivity(), 1, detail.line_text + detail.share_url);
                                break;
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show(1);
                break;
            case R.id.btn_activity_item_content:
                // Completion is posted only when a detail has loaded and its is_enable is 1; a
                // value of 0 or a missing detail ignores the tap.
                if(detail != null && detail.is_enable == 1){
                    completeMission(item.id);
                }

                break;
        }
    }

    /**
     * Posts the event id under event_id. Only a status_code of 1 changes the button: its label
     * becomes the server's message, or a fixed text when message is null. Other codes leave it
     * unchanged, and a missing status_code throws JSONException, which is only printed.
     */
    private void completeMission(int eventId){
        Map<String, Integer> params = new HashMap<>();
        params.put("event_id", eventId);
        Request request = ActivityApi.postCompleteMission(params, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(response.getInt("status_code") == 1){
                        if(detail.is_enable == 0){
                            Toast.makeText(fragment.getActivity(), "請至私人訊息官方頁面查看詳細內容", Toast.LENGTH_LONG).show();
                        }
                        if(response.isNull("message")){
                            actionButton.setText("已兌換過囉！");
                        }else {
                            actionButton.setText(response.getString("message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error) {

            }
        });
        MainApplication.instance.addToRequestQueue(request);
    }

    /**
     * Only toggles visibility; loading is started separately through loadDetail.
     */
    @Override
    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        rootView.setVisibility(View.GONE);
    }
}
