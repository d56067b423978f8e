/*
 * Detail page for one shake event: it shows the event's name, picture, description and action
 * label, and offers sharing or starting the shake action. The host calls init, then bindView, then
 * setEvent before any click, because the click handlers read both event and fragment. The share
 * button opens a two-option dialog, and each option shares the event's share link through
 * ShareHelper. The action button opens ShakeActionActivity with the event attached as an extra.
 */
package com.nortafen.user.shake.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortafen.R;
import com.nortafen.user.shake.ShakeActionActivity;
import com.nortafen.user.shake.model.ShakeEvent;
import com.nortafen.util.ChildPage;
import com.nortafen.util.MessageDialog;
import com.nortafen.util.ShareHelper;

public class ShakeDetailView
    implements android.view.View.OnClickListener, ChildPage
{

    public ShakeDetailView()
    {
    }

    public void init(Bundle bundle, Fragment host)
    {
        fragment = host;
    }

    public void bindView(View view, int layoutId, ViewGroup parent)
    {
        rootView = view.findViewById(layoutId);
        // Every view is found under the container named by layoutId, and both buttons send their
        // clicks to onClick.
        titleView = (TextView)rootView.findViewById(R.id.shake_event_content_toolbar_title);
        shareButton = (ImageButton)rootView.findViewById(R.id.btn_shake_event_content_share);
        picView = (ImageView)rootView.findViewById(R.id.imageView_shake_event_content_pic);
        actionButton = (Button)rootView.findViewById(R.id.btn_shake_event_content);
        descView = (TextView)rootView.findViewById(R.id.textView_shake_event_content_desc);
        shareButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    public void setEvent(ShakeEvent shakeevent)
    {
        event = shakeevent;
        titleView.setText(shakeevent.getMissionName());
        // Glide loads the picture from the content's URL into picView, tied to the host activity.
        Glide.with(fragment.getActivity()).load(shakeevent.getContent().getPicUrl()).into(picView);
        actionButton.setText(shakeevent.getContent().getActionBtn());
        descView.setText(shakeevent.getContent().getDescribe());
    }

    public void setListener(com.nortafen.util.ChildPage.PageListener pagelistener)
    {
        listener = pagelistener;
    }

    @Override
    public void show()
    {
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide()
    {
        rootView.setVisibility(View.GONE);
    }

    /**
     * Clicks are dispatched on the view's id. An unknown id returns at once and the share button
     * returns after showing the dialog, so only the action button reaches the activity launch
     * after the switch.
     */
    public void onClick(View view)
    {
        switch(view.getId())
        {
        default:
            return;

        case R.id.btn_shake_event_content_share:
            // Declared final so both option listeners can dismiss this same dialog after sharing.
            final MessageDialog dialog = new MessageDialog(fragment.getContext());
            dialog.getFirstOption().setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View v)
                {
                    // The first option shares with mode 0 and the second with mode 1. Both read
                    // event when clicked, so a later setEvent changes what is shared.
                    ShareHelper.share(fragment.getActivity(), 0, event.getContent().getShareUrl());
                    dialog.dismiss();
                }
            }
);
            dialog.getSecondOption().setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View v)
                {
                    ShareHelper.share(fragment.getActivity(), 1, event.getContent().getShareUrl());
                    dialog.dismiss();
                }
            }
);
            dialog.show(1);
            return;

        case R.id.btn_shake_event_content:
            break;
        }
        Intent intent = new Intent(fragment.getActivity(), ShakeActionActivity.class);
        // The event travels under the "SHAKE_EVENT" key, and the started activity must read it
        // with the same key. putExtra accepts it only because ShakeEvent is Serializable or
        // Parcelable.
        intent.putExtra("SHAKE_EVENT", event);
        fragment.startActivity(intent);
    }

    private ChildPage.PageListener listener;
    private Button actionButton;
    private TextView descView;
    private ShakeEvent event;
    Fragment fragment;
    private ImageView picView;
    private View rootView;
    private ImageButton shareButton;
    private TextView titleView;
}
