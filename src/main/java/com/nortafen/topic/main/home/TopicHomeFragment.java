/*
 * Shows one topic category's articles as a horizontal sub-category strip above two article lists
 * inside a custom scroll view, with a tap-to-load footer and pull-to-refresh. The fragment owns
 * the views and hands every user action to TopicListPresenter, along with the category and the
 * selected sub-category index. The presenter answers through the ViewContract methods: it resizes
 * the lists, shows or hides the loading dialog and reports when a load finishes. The arguments
 * must carry the category before onCreate, and the presenter is built there so its adapters exist
 * when onCreateView attaches them. A load starts from onResume for category id 0, from an outside
 * call to loadIfNeeded, or from a sub-category selection.
 */
package com.nortafen.topic.main.home;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortafen.R;
import com.nortafen.topic.main.model.ArticleCard;
import com.nortafen.topic.main.model.TopicCategory;
import com.nortafen.topic.view.NestedScrollViewExt;
import com.nortafen.util.Analytics;

@SuppressWarnings("deprecation")
public class TopicHomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AdapterView.OnItemClickListener, SubTitleAdapter.OnSubCategoryClickListener, TopicListContract.ViewContract, NestedScrollViewExt.ScrollDownListener {


    /**
     * Created in onCreate and owns both list adapters and the article data, so every load and
     * every position-to-article lookup goes through it.
     */
    private TopicListPresenter presenter;
    private TopicCategory category;

    /**
     * Receives the card tapped in either list; it is set through setArticleClickListener and may
     * stay null, in which case taps are ignored.
     */
    public interface ArticleClickListener {
        void onArticleClick(ArticleCard cardData);
    }

    ArticleClickListener articleClickListener;
    /**
     * Created on the first showLoading and reused afterwards; hideLoading cancels it but keeps the
     * reference.
     */
    private ProgressDialog loadingDialog;

    /**
     * Index of the selected sub-category, set in onSubCategoryClick. It is passed to every
     * presenter load and starts at 0.
     */
    private int subCategoryIndex = 0;

    private RecyclerView subCategoryList;
    private SwipeRefreshLayout swipeRefresh;
    private ListView newArticleList;
    private ListView hotArticleList;

    private RelativeLayout loadMoreLayout;
    private TextView loadMoreText;

    private NestedScrollViewExt scrollView;

    private SubTitleAdapter subCategoryAdapter;

    /**
     * One-shot flag for the first reload. It is cleared before reloading, so onResume and
     * loadIfNeeded can never both start the initial load; a sub-category's load counts as it.
     */
    private boolean needsInitialLoad = true;
    /**
     * Set when a bottom-scroll load starts and cleared in setSecondListHeight. Repeated
     * scroll-to-bottom events in between start no extra second-list loads.
     */
    private boolean loadingMore = false;
    private boolean destroyed= false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the arguments hold a TopicCategory under "category"; the id check below,
        // onCreateView and onResume read it directly.
        category = getArguments().getParcelable("category");
        presenter = new TopicListPresenter(getActivity(), this);
        // Only category id 0 records a screen view in this class.
        if(category.id == 0){
            Analytics.trackScreen("頻道頁-綜合頁");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.topic_home_content_list, null);

        subCategoryList = (RecyclerView) view.findViewById(R.id.recycler_topic_sub_cate);

        // subCategoryList must already be found here, because initSubCategories either installs
        // its adapter or hides it.
        initSubCategories();

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        swipeRefresh.setColorSchemeResources(R.color.system);
        swipeRefresh.setOnRefreshListener(this);

        scrollView = (NestedScrollViewExt) view.findViewById(R.id.scrollView_topic_home_content);
        scrollView.setScrollDownListener(this);

        loadMoreLayout = (RelativeLayout) view.findViewById(R.id.view_load_more);
        loadMoreText = (TextView) view.findViewById(R.id.textview_load_more);
        // The container and its text both listen, so a tap on either reaches onClick and loads
        // more of the first list.
        loadMoreLayout.setOnClickListener(this);
        loadMoreText.setOnClickListener(this);

        newArticleList = (ListView) view.findViewById(R.id.listview_topic_new_article);
        // The presenter fills these adapters; the fragment only applies the heights it later
        // reports through setFirstListHeight and setSecondListHeight.
        newArticleList.setAdapter(presenter.getFirstAdapter());
        newArticleList.setOnItemClickListener(this);

        hotArticleList = (ListView) view.findViewById(R.id.listview_topic_hot_article);
        hotArticleList.setAdapter(presenter.getSecondAdapter());
        hotArticleList.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Other categories do not load on resume; they wait for loadIfNeeded or a sub-category
        // click. Clearing the flag first makes any later loadIfNeeded a no-op.
        if (category.id == 0 && needsInitialLoad) {
            needsInitialLoad = false;
            presenter.reload(category, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        destroyed = true;
    }

    /**
     * Lets outside code start the first load on demand, at most once per fragment. The flag is
     * cleared even when category is null, so such a call uses up the one chance without loading.
     */
    public void loadIfNeeded() {
        if (needsInitialLoad) {
            needsInitialLoad = false;
            if (category != null)
                presenter.reload(category, 0);
        }
    }

    private void initSubCategories() {
        // With no sub-categories the strip is hidden and subCategoryAdapter stays null, which
        // makes scrollToSubCategory do nothing.
        if (category.subCategories.size() > 0) { // has sub category
            LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            subCategoryAdapter = new SubTitleAdapter(getActivity(), category.subCategories);
            subCategoryAdapter.setListener(this);
            subCategoryList.setLayoutManager(llm);
            subCategoryList.setAdapter(subCategoryAdapter);
        } else {
            subCategoryList.setVisibility(View.GONE);
        }
    }

    /**
     * Selects a sub-category from code: it scrolls the strip to index i, reloads through
     * onSubCategoryClick, then marks i as selected in the adapter. It does nothing while the
     * layout manager or the adapter is null.
     */
    public void scrollToSubCategory(int i) {

        LinearLayoutManager llm = (LinearLayoutManager) subCategoryList.getLayoutManager();
        if (llm != null && subCategoryAdapter != null) {
            llm.scrollToPosition(i);
            onSubCategoryClick(i);
            subCategoryAdapter.setSelectedIndex(i);
        }
    }

    @Override
    public void onClick(View v) {
        // The footer continues the first (new-article) list for the selected sub-category.
        if (v.getId() == R.id.view_load_more || v.getId() == R.id.textview_load_more) {
            presenter.loadFirstList(category, subCategoryIndex);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArticleCard card = null;
        // Any parent other than newArticleList counts as the hot list, since only these two lists
        // register this listener.
        if (parent == newArticleList) { // 新文章
            // card stays null when the presenter has no article for the position, and then nothing
            // is forwarded.
            card = presenter.getFirstArticle(position);
        } else { // 熱門文章
            card = presenter.getSecondArticle(position);
        }

        if (card != null && articleClickListener != null) {
            articleClickListener.onArticleClick(card);
        }
    }

    @Override
    public void onScrollToBottom() {
        ///////滾動到下方///////

        if (!loadingMore) {
            loadingMore = true;
            presenter.loadSecondList(category, subCategoryIndex);
        }
    }

    /**
     * Pull-to-refresh keeps the selected sub-category and calls presenter.load with true;
     * onLoadFinished stops the spinner.
     */
    @Override
    public void onRefresh() {
        ////////下拉更新/////////
        presenter.load(category, subCategoryIndex, true);

    }

    /**
     * Called by the presenter when a load ends. It shows the footer again and stops the refresh
     * spinner, which has no effect when no refresh was running.
     */
    @Override
    public void onLoadFinished() {
        showLoadMore();
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onSubCategoryClick(int i) {
        subCategoryIndex = i;
        // Clearing the flag means a later loadIfNeeded will not reload over this selection.
        needsInitialLoad = false;

        // Shows the footer again, because setFirstListHeight may have hidden it for the previous
        // selection.
        showLoadMore();
        presenter.reload(category, i);
    }

    public void setArticleClickListener(ArticleClickListener articleClickListener) {
        this.articleClickListener = articleClickListener;
    }


    /**
     * The lists sit inside a scroll view, so their heights come from the presenter. This edits the
     * list's existing layout params, which it has because it was inflated from the layout.
     */
    private void setListViewHeight(ListView listView, int height) {
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    @Override
    public void setFirstListHeight(int height) {

        // The footer is hidden when the presenter reports page 8; onLoadFinished and
        // onSubCategoryClick show it again.
        if(presenter.getPage() == 8){
            hideLoadMore();
        }
        setListViewHeight(newArticleList, height);
    }

    @Override
    public void setSecondListHeight(int height) {
        setListViewHeight(hotArticleList, height);
        // Clearing the flag allows the next bottom-scroll event to load again.
        if (loadingMore) {
            loadingMore = false;
        }
    }

    /**
     * Returns null until onCreateView has run.
     */
    @Override
    public ListView getFirstListView() {
        return newArticleList;
    }

    @Override
    public ListView getSecondListView() {
        return hotArticleList;
    }

    /**
     * Both the container and the text are toggled, because each one is a separate tap target.
     */
    public void showLoadMore() {
        loadMoreLayout.setVisibility(View.VISIBLE);
        loadMoreText.setVisibility(View.VISIBLE);
    }

    public void hideLoadMore() {
        loadMoreLayout.setVisibility(View.GONE);
        loadMoreText.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        if (loadingDialog == null) {
            // The first call creates and shows a dialog with an empty title; later calls show the
            // same dialog again.
            loadingDialog = ProgressDialog.show(getActivity(), "", getString(R.string.prgressdialog_content));
        } else {
            loadingDialog.show();
        }

    }

    @Override
    public void hideLoading() {
        // Does nothing if showLoading was never called.
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
    }
}
