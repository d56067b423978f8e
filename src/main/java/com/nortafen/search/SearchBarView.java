/*
 * Drives the search input page: a text field, a clear button, a flow of hot tags and a flow of
 * history tags. A search starts from the keyboard's search action or from a tapped tag. Either way
 * it reaches the PageListener as message 1 with the keyword, is kept for getKeyword, and goes to
 * history through updateClearButton. init must run before bindView, because view setup builds both
 * presenters from the owner fragment's context.
 */
package com.nortafen.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nortafen.R;
import com.nortafen.main.tag.adapter.TagPresenter;
import com.nortafen.main.tag.model.FlowLayout;
import com.nortafen.util.Analytics;
import com.nortafen.util.ChildPage;

public class SearchBarView implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener, TagPresenter.TagListener, ChildPage {

    private Fragment fragment;
    private PageListener listener;

    private EditText editText;
    private FlowLayout hotTags;
    private FlowLayout historyTags;
    private ImageButton clearButton, clearHistoryButton;
    private TagPresenter hotTagPresenter, historyTagPresenter;
    private View contentView;
    private String keyword;

    //==========Initial Setup==========
    public String getKeyword(){
        // Last keyword sent as a search, set on the keyboard search action or on a tag tap; it is
        // null until the first search.
        return keyword;
    }

    public void init(Bundle inState, Fragment owner){
        // Kept for getContext, which initViews needs, so this call must come before bindView.
        fragment = owner;
        Analytics.trackScreen("搜尋頁");
    }

    public void bindView(View rootView, int containerId, ViewGroup container){
        // Only this container is shown or hidden, while the widgets are looked up in the whole
        // rootView.
        contentView = rootView.findViewById(containerId);
        initViews(rootView);
    }

    public void onRefresh(){
    }

    public Context getContext(){
        return fragment.getContext();
    }

    private void initViews(View rootView) {
        //UI EditText setup
        editText = (EditText) rootView.findViewById(R.id.edit_search);
        editText.setOnEditorActionListener(this);
        editText.setOnFocusChangeListener(this);

        clearButton = (ImageButton) rootView.findViewById(R.id.btn_clear_search);
        clearButton.setOnClickListener(this);

        clearHistoryButton = (ImageButton) rootView.findViewById(R.id.btn_clear_search_history);
        clearHistoryButton.setOnClickListener(this);

        // Both presenters report taps back through onTagSelected. The hot one is given the path
        // "search/hot", and the history one fills itself through showHistory once its flow is
        // bound.
        hotTagPresenter = new TagPresenter(getContext(), R.drawable.tag_border);
        hotTagPresenter.searchTags("search/hot");
        hotTagPresenter.setListener(this);
        hotTags = (FlowLayout) rootView.findViewById(R.id.tag_hot);
        hotTags.setAdapter(hotTagPresenter.getAdapter());
        hotTags.setOnTagClickListener(hotTagPresenter);

        historyTagPresenter = new TagPresenter(getContext(), R.drawable.tag_border);
        historyTagPresenter.setListener(this);
        historyTags = (FlowLayout) rootView.findViewById(R.id.tag_history);
        historyTags.setAdapter(historyTagPresenter.getAdapter());
        historyTags.setOnTagClickListener(historyTagPresenter);
        historyTagPresenter.showHistory();
    }

    public void setListener(PageListener listener){
        this.listener = listener;
    }

    //==========Keyword Search Control==========
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_clear_search:
                editText.setText("");
                clearButton.setVisibility(View.GONE);
                break;
            case R.id.btn_clear_search_history:
                historyTagPresenter.clearHistory();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Other editor actions, a missing listener and an empty field are all ignored, so no empty
        // search is sent.
        if (actionId == EditorInfo.IME_ACTION_SEARCH && listener != null && !Analytics.isEmpty(editText)) {
            // The keyword is set before updateClearButton so that history stores this search and
            // not the previous one.
            keyword = editText.getText().toString();
            listener.onPageEvent(this, 1, keyword);
            updateClearButton();
        }
        // Returning false leaves the action to the editor's default handling.
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When the field loses focus the keyboard is hidden, and a non-empty field gets its clear
        // button back.
        if (v.getId() == R.id.edit_search && !hasFocus){
            Analytics.hideKeyboard(getContext(), v);
            if (!Analytics.isEmpty(editText)){
                clearButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void show() {
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        contentView.setVisibility(View.GONE);
    }

    @Override
    public void onTagSelected(String tag) {
        // Without a listener a tag tap changes nothing, not even the text field.
        if (listener != null){
            listener.onPageEvent(this, 1, tag);
            keyword = tag;
            editText.setText(tag);
            editText.setSelection(editText.getText().length());
            updateClearButton();
        }
    }

    /**
     * Both search paths use this step: for a non-empty field it shows the clear button and adds
     * the current keyword to history.
     */
    private void updateClearButton(){
        if (!Analytics.isEmpty(editText)){
            clearButton.setVisibility(View.VISIBLE);
            historyTagPresenter.saveHistory(keyword);
        }
    }
}
