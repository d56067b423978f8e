/*
 * Shows one message list whose presenter is chosen from the VIEWID argument: 0 for private
 * messages, 1 for official messages, 2 for article replies. The fragment owns the ListView, a
 * loading footer and the swipe refresh layout, and passes the adapter source and refresh layout to
 * the presenter, which does the fetching. onCreate must run before onCreateView, because the view
 * asks the presenter for its adapter. The first page is requested as soon as the view is built,
 * and a swipe resets the presenter and loads again.
 */
package com.nortafen.user.message.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortafen.R;
import com.nortafen.user.message.MessageContract;
import com.nortafen.user.message.presenter.ArticleReplyPresenter;
import com.nortafen.user.message.presenter.OfficialMessagePresenter;
import com.nortafen.user.message.presenter.PrivateMessagePresenter;
import com.nortafen.user.view.TopicSelectListener;

public class MessageListFragment extends Fragment implements ListView.OnItemClickListener, MessageContract.DataView {

    private ListView listView;
    private TextView footerText;
    private MessageContract.Presenter presenter;
    private TopicSelectListener topicListener;

    public SwipeRefreshLayout refreshLayout;
    private boolean loaded = false;

    public MessageListFragment() {}

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        Bundle bundle = this.getArguments();
        // VIEWID must be 0, 1 or 2; any other value leaves presenter unset for onCreateView.
        int viewId = bundle.getInt("VIEWID");

        if (viewId == 0) {
            presenter = new PrivateMessagePresenter(getActivity(), this);
        }

        if (viewId == 1) {
            presenter = new OfficialMessagePresenter(getActivity(), this);
        }

        if (viewId == 2) {
            // setTopicListener has to be called before this fragment is created, or null is handed
            // to the presenter here.
            presenter = new ArticleReplyPresenter(getActivity(), this);
            ((ArticleReplyPresenter) presenter).setListener(topicListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.listview,
                container, false);
        listView = (ListView) rootView.findViewById(R.id.listview_message);
        listView.setAdapter(presenter.getAdapter());
        listView.setOnItemClickListener(this);

        // Giving the footer a null click listener still makes it clickable, so its taps are taken
        // by the footer and do not arrive at onItemClick as a list position.
        View footer = inflater.inflate(R.layout.list_foot, listView, false);
        footer.setOnClickListener(null);
        footerText = (TextView) footer.findViewById(R.id.foot);
        footerText.setText(R.string.isloading);
        listView.addFooterView(footer);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        presenter.setRefreshLayout(refreshLayout);

        // Set before the first load so reloadData, which touches footerText, does nothing until
        // the views exist.
        loaded = true;
        presenter.loadNextPage();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);

        // onActivityCreated runs after onCreateView, so refreshLayout is already assigned here.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
        refreshLayout.setDistanceToTriggerSync(200);
        refreshLayout.setProgressBackgroundColor(R.color.colorPrimary);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
    }


    /**
     * Puts the footer back to the loading text, then resets the presenter before asking for a
     * page, so the request follows the reset.
     */
    public void reloadData() {
        if (loaded) {
            footerText.setText(R.string.isloading);
            presenter.reload();
            presenter.loadNextPage();
        }
    }

    /**
     * Only used for VIEWID 2, and only if set before onCreate.
     */
    public void setTopicListener(TopicSelectListener topicListener) {
        this.topicListener = topicListener;
    }

    @Override
    public void onDataChanged() {
        // Switches the footer from the loading text to the done text.
        footerText.setText(R.string.foot_done);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position counts list rows and is passed to the presenter unchanged.
        presenter.openItem(position);
    }
}
