/*
 * Shows collected article cards as swipeable list rows and forwards row events to a
 * SwipeRowListener supplied by the presenter. getView inflates a row only when no recycled view is
 * given. It then sets up the row's swipe drawer, keeps the child views in a ViewHolder stored as
 * the row's tag, and on every call rebinds the label, text and images from the card at that
 * position. Swipe open and close reach the listener as setSwiping and setPendingClose, and a
 * delete button click reaches it as onDeleteClicked with the position and card. setArticles
 * replaces the list and addArticles appends, both followed by notifyDataSetChanged, while
 * clearArticles leaves notifying to the caller.
 */
package com.nortafen.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.daimajia.swipe.SwipeLayout;
import com.nortafen.R;
import com.nortafen.topic.main.model.ArticleCard;
import com.nortafen.user.messagelist.SwipeRowListener;
import com.nortafen.util.CircleTransform;

import java.util.ArrayList;

/**
 * Acts as the click listener of every row's delete button, so onClick must work out which row was
 * clicked from the button's tag.
 */
public class CollectArticleAdapter extends BaseCardAdapter implements View.OnClickListener {
    /**
     * Owned by the adapter: setArticles and addArticles copy the given elements in, so later
     * changes to the caller's list do not reach the rows.
     */
    private ArrayList<ArticleCard> articles = new ArrayList<>();
    // Shared by all rows; reports the swipe state of a row to the listener
    private SwipeLayout.SwipeListener swipeListener = new SwipeLayout.SwipeListener() {
        @Override
        public void onStartOpen(SwipeLayout swipeLayout) {
            // In CollectPresenter setSwiping only sets the swiping flag, which isSwiping
            // returns. No refresh indicator is involved.
            if (listener != null) {
                listener.setSwiping(true);
            }
        }

        // Sets the flag again once the row is fully open.
        @Override
        public void onOpen(SwipeLayout swipeLayout) {
            if (listener != null) {
                listener.setSwiping(true);
            }
        }

        // Left empty, so the swiping flag stays true until onClose.
        @Override
        public void onStartClose(SwipeLayout swipeLayout) {
        }

        @Override
        public void onClose(SwipeLayout swipeLayout) {
            // Clears the swiping flag and sets the presenter's pending-close flag through
            // setPendingClose. consumePendingClose then reports that flag once.
            if (listener != null) {
                listener.setSwiping(false);
                listener.setPendingClose(true);
            }
        }

        @Override
        public void onUpdate(SwipeLayout swipeLayout, int i, int i1) {

        }

        @Override
        public void onHandRelease(SwipeLayout swipeLayout, float v, float v1) {

        }
    };
    private LayoutInflater inflater;
    private Context context;
    /**
     * The swipe callbacks allow a null listener, but onClick calls it directly, so a delete click
     * needs one.
     */
    private SwipeRowListener listener;

    /**
     * Holds a row's child views, found once when the row is inflated, so reused rows skip the
     * lookups.
     */
    private static class ViewHolder {
        private TextView subCategoryName;
        private TextView nickname;
        private ImageView avatar;
        private TextView articleTitle;
        private TextView date;
        private TextView replyCount;
        private ImageView content1;
        private ImageView content2;
        private ImageView content3;
        private ImageView content4;
        /**
         * Its tag carries the current row position for onClick.
         */
        private ImageView deleteButton;
    }

    public CollectArticleAdapter(Context context, SwipeRowListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Clears first and lets addArticles make the single notifyDataSetChanged call.
     */
    public void setArticles(ArrayList<ArticleCard> articles) {
        this.articles.clear();
        this.addArticles(articles);
    }

    public void addArticles(ArrayList<ArticleCard> articles) {
        this.articles.addAll(articles);
        this.notifyDataSetChanged();
    }

    /**
     * Does not notify the list view; CollectPresenter.reset calls notifyDataSetChanged right
     * after.
     */
    public void clearArticles() {
        articles.clear();
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    /**
     * The position doubles as the id, so when the list changes an id follows the slot, not the
     * article.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final ArticleCard article = articles.get(position);
        // Row setup runs only for a newly inflated view; a recycled view already has its drawer,
        // swipe listener and ViewHolder from that first pass.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.listview_item_collect_article, parent, false);
            // The cast requires the root of the row layout to be a SwipeLayout.
            SwipeLayout swipeLayout = (SwipeLayout) convertView;
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            // The bottom_wrapper view is pulled out from the row's right edge as the row is
            // swiped.
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, convertView.findViewById(R.id.bottom_wrapper));
            // Every row registers the same swipeListener instance, whose callbacks ignore which
            // row fired.
            swipeLayout.addSwipeListener(swipeListener);

            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
            convertView.findViewById(R.id.relativelayout_article_content).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.linearlayout_avast_site).setVisibility(View.VISIBLE);
            holder.subCategoryName = (TextView) convertView
                    .findViewById(R.id.textview_sub_category_name);
            holder.nickname = (TextView) convertView.findViewById(R.id.textview_nickname);
            holder.avatar = (ImageView) convertView.findViewById(R.id.imageview_avatars);
            holder.articleTitle = (TextView) convertView
                    .findViewById(R.id.textview_article_title);
            holder.date = (TextView) convertView.findViewById(R.id.textview_date);
            holder.replyCount = (TextView) convertView
                    .findViewById(R.id.textview_reply_count);
            holder.content1 = (ImageView) convertView.findViewById(R.id.imageview_content1);
            holder.content2 = (ImageView) convertView.findViewById(R.id.imageview_content2);
            holder.content3 = (ImageView) convertView.findViewById(R.id.imageview_content3);
            holder.content4 = (ImageView) convertView.findViewById(R.id.imageview_content4);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.imageview_delete);
            holder.deleteButton.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rebound on every call because a recycled row may still show another category's label.
        int labelResource = getLabelDrawable(article);
        convertView.findViewById(R.id.relativelayout_sub_category_name)
                .setBackgroundResource(labelResource);
        // An article with an empty image list hides the whole image strip: zero URLs give GONE,
        // while one URL gives VISIBLE with three empty slots.
        if (article.imageUrls.size() == 0) {
            convertView.findViewById(R.id.linearlayout_images).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.linearlayout_images).setVisibility(View.VISIBLE);
        }
        holder.subCategoryName.setText(article.subCategoryName);
        holder.nickname.setText(article.nickname);
        holder.articleTitle.setText(article.title);
        // Keeps the text before the first space, so an editDate of "A B" shows "A", and one with
        // no space is shown whole.
        holder.date.setText(article.editDate.split(" ")[0]);
        holder.replyCount.setText(article.replyCount);
        // Set on every bind so that a recycled button reports its new position, not the one it was
        // inflated for.
        holder.deleteButton.setTag(position);

        // The avatar is loaded with CircleTransform applied as its bitmap transformation.
        Glide.with(context).load(article.avatars)
                .bitmapTransform(new Transformation[]{new CircleTransform(context)})
                .into(holder.avatar);
        // Only the first four images have slots. Images at index 4 and above are dropped. A slot
        // without one loads null, which clears it, so a reused row keeps no other article's image.
        for (int i = 0; i < 4; i++) {
            String imageContent = i < article.imageUrls.size() ? article.imageUrls.get(i) : null;
            switch (i) {
                case 0:
                    Glide.with(context).load(imageContent).into(holder.content1);
                    break;
                case 1:
                    Glide.with(context).load(imageContent).into(holder.content2);
                    break;
                case 2:
                    Glide.with(context).load(imageContent).into(holder.content3);
                    break;
                case 3:
                    Glide.with(context).load(imageContent).into(holder.content4);
                    break;
            }
        }
        return convertView;
    }

    // Label background by category; the wide variant is used for names longer than two characters
    private int getLabelDrawable(ArticleCard article) {
        // For example, a two-character name picks a 2word label and a three-character one a 4word
        // label.
        boolean longName = article.subCategoryName.length() > 2;
        int labelResource;
        // Category 6 and every id not listed share the a labels.
        switch (article.categoryId) {
            case 1:
                labelResource = longName ? R.drawable.label_c_4word : R.drawable.label_c_2word;
                break;
            case 2:
                labelResource = longName ? R.drawable.label_d_4word : R.drawable.label_d_2word;
                break;
            case 3:
                labelResource = longName ? R.drawable.label_b_4word : R.drawable.label_b_2word;
                break;
            case 6:
                labelResource = longName ? R.drawable.label_a_4word : R.drawable.label_a_2word;
                break;
            default:
                labelResource = longName ? R.drawable.label_a_4word : R.drawable.label_a_2word;
                break;
        }
        return labelResource;
    }

    /**
     * Reads the position set in getView and looks up the card at click time, so the list must
     * still hold that position.
     */
    @Override
    public void onClick(View view) {
        final int position = (int)view.getTag();
        listener.onDeleteClicked(position, articles.get(position));
    }
}
