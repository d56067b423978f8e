/*
 * Builds the personal center page: a profile header with counters and a set of menu rows. bindView
 * finds every view and assigns listeners and tags, and showProfile later fills the header and the
 * count badges from a Profile. Taps on menu rows go to the PageListener with the row's integer tag
 * as the event code, while the avatar and cover only log and the QR row checks camera permission
 * before opening the scanner. init must run before showProfile or any tap, because both use the
 * stored fragment.
 */
package com.nortafen.user.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.nortafen.R;
import com.nortafen.login.model.Profile;
import com.nortafen.util.Analytics;
import com.nortafen.util.ChildPage;
import com.nortafen.util.CircleTransform;

public class UserInfoView implements View.OnClickListener, ChildPage{

    private Fragment fragment;
    private View rootView;
    private PageListener listener;

    private ImageView avatar;
    private ImageView cover;

    private RelativeLayout todayMission;
    private RelativeLayout scoreLayout;
    private RelativeLayout activityArea;
    private RelativeLayout qrScan;
    private RelativeLayout shakeEvent;
    private RelativeLayout privateMessage;
    private RelativeLayout topic;
    private RelativeLayout friends;
    private RelativeLayout favProduct;
    private TextView level;
    private TextView memberName;
    private TextView seniority;
    private TextView gScore;
    private RelativeLayout privateMessageCircle;
    private RelativeLayout topicCircle;
    private RelativeLayout friendsCircle;
    private TextView privateMessageCount;
    private TextView topicCount;
    private TextView friendsCount;

    public void init(Bundle arguments, Fragment fragment) {
        this.fragment = fragment;
        Analytics.trackScreen("個人中心頁");
    }

    public void bindView(View container, @IdRes int layoutId, ViewGroup pages) {
        rootView = container.findViewById(layoutId);
        // The avatar uses the article-content member image id, and onClick matches taps against
        // this same id.
        avatar = (ImageView) rootView.findViewById(R.id.imageview_article_content_member);
        avatar.setOnClickListener(this);
        cover = (ImageView) rootView.findViewById(R.id.img_profile_cover);
        cover.setOnClickListener(this);

        level = (TextView) rootView.findViewById(R.id.textview_member_level);
        memberName = (TextView) rootView.findViewById(R.id.textview_member_name);
        seniority = (TextView) rootView.findViewById(R.id.textview_member_seniority);
        gScore = (TextView) rootView.findViewById(R.id.textview_g_score);

        privateMessageCircle = (RelativeLayout) rootView.findViewById(R.id.circle_private_message);
        topicCircle = (RelativeLayout) rootView.findViewById(R.id.circle_topic);
        friendsCircle = (RelativeLayout) rootView.findViewById(R.id.circle_friends);
        privateMessageCount = (TextView) rootView.findViewById(R.id.textview_private_message);
        topicCount = (TextView) rootView.findViewById(R.id.textview_topic);
        friendsCount = (TextView) rootView.findViewById(R.id.textview_friends);

        todayMission = (RelativeLayout) rootView.findViewById(R.id.mission_today);
        todayMission.setOnClickListener(this);
        // The tags are the event codes sent to the listener: 0 missions, 2 score, 3 activity area,
        // 4 shake, 5 messages, 6 topics, 7 friends and 8 favourite products; no row gets 1.
        todayMission.setTag(0);
        scoreLayout = (RelativeLayout) rootView.findViewById(R.id.g_score);
        scoreLayout.setOnClickListener(this);
        scoreLayout.setTag(2);
        activityArea = (RelativeLayout) rootView.findViewById(R.id.activity_area);
        activityArea.setOnClickListener(this);
        activityArea.setTag(3);
        // The QR row has no tag, because onClick handles it by id before any tag is read.
        qrScan = (RelativeLayout) rootView.findViewById(R.id.qr_scan);
        qrScan.setOnClickListener(this);
        shakeEvent = (RelativeLayout) rootView.findViewById(R.id.shake_event);
        shakeEvent.setOnClickListener(this);
        shakeEvent.setTag(4);
        privateMessage = (RelativeLayout) rootView.findViewById(R.id.private_message);
        privateMessage.setOnClickListener(this);
        privateMessage.setTag(5);
        topic = (RelativeLayout) rootView.findViewById(R.id.topic);
        topic.setOnClickListener(this);
        topic.setTag(6);
        friends = (RelativeLayout) rootView.findViewById(R.id.friends);
        friends.setOnClickListener(this);
        friends.setTag(7);
        favProduct = (RelativeLayout) rootView.findViewById(R.id.fav_product);
        favProduct.setOnClickListener(this);
        favProduct.setTag(8);
    }

    public void showProfile(Profile profile) {
        // The avatar is cropped to a circle through CircleTransform, while the cover is loaded
        // unchanged.
        Glide.with(fragment.getActivity()).load(profile.avatars).bitmapTransform(new Transformation[]{new CircleTransform(fragment.getActivity())}).into(avatar);
        Glide.with(fragment.getActivity()).load(profile.coverPhoto).into(cover);
        // Profile fields are strings and are set as text directly.
        level.setText(profile.level);
        memberName.setText(profile.name);
        seniority.setText(profile.seniority);
        gScore.setText(profile.gscore);
        // Counts arrive as strings and are compared with "0". The circle stays hidden only when
        // both the message and reply counts are zero.
        if (profile.messages.equals("0") && profile.hadReplies.equals("0")) {
            privateMessageCircle.setVisibility(View.GONE);

        } else {
            // Example: messages "2" and hadReplies "3" show a badge of 5; non-numeric text makes
            // parseInt throw.
            int msgCount = Integer.parseInt(profile.messages) + Integer.parseInt(profile.hadReplies);

            privateMessageCircle.setVisibility(View.VISIBLE);
            privateMessageCount.setText("" + msgCount);
        }
        // Unlike the message badge, the topic and friend counts are shown exactly as received,
        // without parsing.
        if (!profile.topics.equals("0")) {
            topicCircle.setVisibility(View.VISIBLE);
            topicCount.setText(profile.topics);
        } else {
            topicCircle.setVisibility(View.GONE);
        }

        if (!profile.friends.equals("0")) {
            friendsCircle.setVisibility(View.VISIBLE);
            friendsCount.setText(profile.friends);
        } else {
            friendsCircle.setVisibility(View.GONE);
        }
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // View ids are checked first, so the untagged avatar, cover and QR views never reach the
        // tag cast below.
        if (view.getId() == R.id.imageview_article_content_member) {
            Log.d("UserInfo", "avatar");
        } else if (view.getId() == R.id.img_profile_cover) {
            Log.d("UserInfo", "cover");
        } else if (view.getId() == R.id.qr_scan) {
            //啟動掃描
            Activity activity = fragment.getActivity();
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // This is true after the user has denied the permission before; the toast explains
                // why, and the request below is still made.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.CAMERA)) {
                    //拒絕權限後會跳到這裡，請使用者重新確認權限
                    Toast.makeText(fragment.getContext(), R.string.qr_scan_permission, Toast.LENGTH_LONG).show();
                }
                // Request code 1; the result goes to the activity, and this method does not open
                // the scanner after a grant, so the user taps the row again.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CAMERA},
                        1);
            } else {
                //已經允許權限
                activity.startActivity(new Intent(activity, CaptureActivity.class));
            }


        } else {
            // With no listener set, taps on menu rows do nothing.
            if (listener != null) {
                // Every other view that has this listener got an Integer tag in bindView, so the
                // unboxing cast has a value.
                int tag = (int) view.getTag();
                listener.onPageEvent(this, tag, null);
            }
        }
    }

    @Override
    public void show() {
        // Unlike the mission page, show does not reload anything; the profile appears only after
        // showProfile is called.
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        rootView.setVisibility(View.GONE);
    }

}
