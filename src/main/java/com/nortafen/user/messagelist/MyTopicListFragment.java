/*
 * Shows one of three article lists in a ListView inside a swipe-to-refresh layout, with a footer
 * that reports loading state. The "VIEWID" argument picks the presenter: 0 builds a
 * CollectPresenter, 1 a PostPresenter and 2 a DraftPresenter. onCreateView binds the presenter's
 * adapter, gives it the refresh layout and requests the first page. Reaching the bottom or pulling
 * down asks for more, and the presenter calls back onDataChanged to set the footer and
 * confirmDelete to show a delete dialog. Taps open the draft editor for drafts, or fetch the
 * article and pass it to the TopicSelectListener.
 */
package com.nortafen.user.messagelist;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.network.ResponseListener;
import com.nortafen.post.ArticleEditActivity;
import com.nortafen.topic.api.ArticleDetail;
import com.nortafen.topic.api.ArticleRequests;
import com.nortafen.topic.main.model.ArticleCard;
import com.nortafen.user.mytopic.MyTopicContracts;
import com.nortafen.user.model.DraftArticle;
import com.nortafen.user.presenter.CollectPresenter;
import com.nortafen.user.presenter.DraftPresenter;
import com.nortafen.user.presenter.PostPresenter;
import com.nortafen.user.view.TopicSelectListener;
import com.nortafen.util.MessageDialog;

public class MyTopicListFragment extends Fragment implements
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        MyTopicContracts.DataView {

    private ListView listView;

    public SwipeRefreshLayout refreshLayout;

    private TextView footerText;

    private MyTopicContracts.Presenter presenter;

    /**
     * Set once the view exists, so reload before onCreateView does nothing instead of touching a
     * null footerText.
     */
    private boolean loaded = false;

    private TopicSelectListener listener;

    private int viewId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must carry "VIEWID"; any value other than 0, 1 or 2 leaves presenter null.
        viewId = getArguments().getInt("VIEWID");
        if (viewId == 0)
            presenter = new CollectPresenter(getActivity(), this);
        if (viewId == 1)
            presenter = new PostPresenter(getActivity(), this);
        if (viewId == 2)
            presenter = new DraftPresenter(getActivity(), this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.listview, container, false);

        listView = (ListView) root.findViewById(R.id.listview_message);

        // The presenter owns the adapter; this fragment only displays it.
        listView.setAdapter(presenter.getListAdapter());


        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.background));

        listView.setDivider(divider);

        listView.setDividerHeight(2);

        listView.setBackgroundColor(getResources().getColor(R.color.background));


        // Inflated with listView as parent so layout params apply, but not attached until
        // addFooterView.
        View footViewLayout = inflater.inflate(R.layout.list_foot, listView, false);

        footViewLayout.setOnClickListener(null);

        footerText = (TextView) footViewLayout.findViewById(R.id.foot);

        footerText.setText(R.string.isloading);

        footViewLayout.setOnClickListener(null);

        // Passing false as isSelectable keeps taps on the footer from reaching onItemClick.
        listView.addFooterView(footViewLayout, null, false);


        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);

        // The presenter stops the spinner itself, so it needs the layout before the first load.
        presenter.setRefreshLayout(refreshLayout);


        loaded = true;

        // The first page is requested as soon as the view is built.
        presenter.loadNextPage();

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The refresh listener is set here, after onCreateView has assigned refreshLayout.
        refreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout
                        .OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        reload();
                    }
                });


        // Scheme colors for animation
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);

        refreshLayout
                .setDistanceToTriggerSync(200);

        refreshLayout
                .setProgressBackgroundColor(R.color.colorPrimary);

        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
    }

    public void reload() {
        if (loaded) {
            // The footer returns to the loading text until onDataChanged replaces it.
            footerText.setText(R.string.isloading);
            presenter.reset();
            presenter.loadNextPage();
        }
    }

    public void setListener(TopicSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // 判断是否滚到最低部

        boolean isLast = (totalItemCount > 0 &&
                (view.getLastVisiblePosition() == totalItemCount - 1));
        // isLast holds when the final row, footer included, is the last visible position; for
        // example 10 rows plus the footer give totalItemCount 11, so position 10 must be visible.
        if (isLast) {
            View itemView = view.getChildAt(view.getChildCount() - 1);
            // More is requested only when the bottom of the last visible child reaches the list's
            // bottom value, which can happen on several scroll callbacks in a row.
            boolean isBottom = view.getBottom() <= (itemView.getBottom());
            if (isBottom) {
                presenter.loadNextPage();
            }
        }
    }


    @Override
    public void onDataChanged() {
        // For viewId 2 with a profile level of "0" and an adapter count of exactly 6, the footer
        // shows the draft limit text; every other case shows the done text.
        if (viewId == 2 && "0".equals(MainApplication.instance.getProfile().level) &&
                listView.getAdapter().getCount() == 6) {
            footerText.setText(R.string.normal_user_draft_limit);
        } else {
            footerText.setText(R.string.foot_done);
        }
    }

    @Override
    public void confirmDelete() {
        // Only viewId 0 and 2 show a dialog; the casts match the presenter chosen in onCreate.
        if (viewId == 0) {

            final MessageDialog dialog = new MessageDialog(getContext(), R.string.delete_confirm,
                    R.string.confirm_ok, R.string.confirm_cancel);

            // Confirming deletes through the presenter and then dismisses the dialog; the negative
            // button only cancels it.
            dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ((CollectPresenter) presenter).deleteArticle();

                    dialog.dismiss();
                }
            });

            dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.cancel();
                }
            });

            dialog.show(1);

        }

        if (viewId == 2) {

            final MessageDialog dialog = new MessageDialog(getContext(), R.string.delete_confirm,
                    R.string.confirm_ok, R.string.confirm_cancel);

            // Same confirm flow as viewId 0, but deleting through DraftPresenter.
            dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ((DraftPresenter) presenter).deleteDraft();

                    dialog.dismiss();
                }
            });

            dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.cancel();
                }
            });

            dialog.show(1);
        }


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (viewId == 2) {
            DraftArticle selected = null;

            DraftPresenter listPresenter = (DraftPresenter) presenter;

            // Because of short-circuiting, consumePendingClose is called only when no swipe is in
            // progress. A tap opens nothing while either check is true.
            if (!listPresenter.isSwiping() && !listPresenter.consumePendingClose()) {
                selected = (DraftArticle) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                // The editor receives the draft's id and "comeFrom" set to "draft".
                bundle.putInt("_id", selected.id);
                bundle.putString("comeFrom", "draft");
                startActivity(new Intent(getActivity(), ArticleEditActivity.class).putExtras(bundle));
            }

        } else if (viewId == 0) {
            CollectPresenter listPresenter = (CollectPresenter) presenter;

            if (!listPresenter.isSwiping() && !listPresenter.consumePendingClose()) {
                openArticle(position);
            }

        } else if (viewId == 1)
            openArticle(position);
    }

    private void openArticle(int position) {

        // The position matches the adapter position because the list has no header views, only a
        // footer.
        ArticleCard card = (ArticleCard) presenter.getListAdapter().getItem(position);

        Request request = ArticleRequests.fetchArticle(card.articleType, card.articleId, new ResponseListener<ArticleDetail>() {
            @Override
            public void onResponse(ArticleDetail response) {
                // Requires setListener to have run; fetch errors are ignored, so nothing opens.
                listener.onTopicSelected(response);
            }

            @Override
            public void onError(VolleyError error) {

            }
        });

        MainApplication.instance.addToRequestQueue(request);
    }
}
