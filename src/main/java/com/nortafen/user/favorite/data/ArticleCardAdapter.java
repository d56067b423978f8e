/*
 * Binds a list of ArticleCard objects to rows inflated from the article_card layout, for display
 * in an AdapterView. setCards replaces the list and addCards appends to it, and both go through
 * addCards so the list is notified once per change. getView reuses an inflated row through a view
 * holder kept in the row's tag. It then fills in the text fields, the avatar, up to four content
 * images and a label background chosen by category and name length.
 */
package com.nortafen.user.favorite.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortafen.R;
import com.nortafen.topic.main.model.ArticleCard;
import com.nortafen.util.CircleTransform;

import java.util.ArrayList;

public class ArticleCardAdapter extends BaseAdapter {
    /**
     * Backs every position-based method below. Only setCards and addCards call
     * notifyDataSetChanged, so code that edits this public list directly must notify the list
     * itself.
     */
    public ArrayList<ArticleCard> cards = new ArrayList<>();

    public Context context;
    public LayoutInflater inflater;

    public ArticleCardAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Clearing first and then appending through addCards means one notification covers both steps,
     * and the list never redraws in between with no rows.
     */
    public void setCards(ArrayList<ArticleCard> cards) {
        this.cards.clear();
        addCards(cards);
    }

    /**
     * New cards go after the existing ones in the order given, so later pages extend the list
     * instead of replacing it.
     */
    public void addCards(ArrayList<ArticleCard> cards) {
        this.cards.addAll(cards);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with a card after setCards changes the
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArticleCard card = cards.get(position);

        ArticleCardViewHolder holder = null;
        // Only a freshly inflated row has its two sections made visible and its child views looked
        // up. A reused row keeps those settings and takes its cached views from the tag.
        if (convertView == null) {
            holder = new ArticleCardViewHolder();
            convertView = inflater.inflate(R.layout.article_card, parent, false);
            convertView.findViewById(R.id.relativelayout_article_content).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.linearlayout_avast_site).setVisibility(View.VISIBLE);
            holder.subCategoryName = (TextView) convertView.findViewById(R.id.textview_sub_category_name);
            holder.nickname = (TextView) convertView.findViewById(R.id.textview_nickname);
            holder.avatar = (ImageView) convertView.findViewById(R.id.imageview_avatars);
            holder.articleTitle = (TextView) convertView.findViewById(R.id.textview_article_title);
            holder.date = (TextView) convertView.findViewById(R.id.textview_date);
            holder.replyCount = (TextView) convertView.findViewById(R.id.textview_reply_count);
            holder.content1 = (ImageView) convertView.findViewById(R.id.imageview_content1);
            holder.content2 = (ImageView) convertView.findViewById(R.id.imageview_content2);
            holder.content3 = (ImageView) convertView.findViewById(R.id.imageview_content3);
            holder.content4 = (ImageView) convertView.findViewById(R.id.imageview_content4);
            convertView.setTag(holder);
        } else {
            holder = (ArticleCardViewHolder) convertView.getTag();
        }

        // The label drawable depends on the card's category and on how long its sub-category name
        // is. It is set on every bind, so a reused row never shows the previous card's label.
        int labelResource = getLabelResource(card);

        convertView.findViewById(R.id.relativelayout_sub_category_name).setBackgroundResource(labelResource);

        // Hides the image strip when the card has no images, and shows it again on a reused row.
        convertView.findViewById(R.id.linearlayout_images).setVisibility(card.imageUrls.size() == 0 ? View.GONE : View.VISIBLE);

        holder.subCategoryName.setText(card.subCategoryName);
        holder.nickname.setText(card.nickname);
        holder.articleTitle.setText(card.title);
        // Only the text before the first space is shown. A value of the form "part1 part2" is
        // displayed as "part1".
        holder.date.setText(card.editDate.split(" ")[0]);
        // replyCount is a String (FavoriteApi reads it with optString), so this setText overload
        // shows it as text rather than treating it as a resource id.
        holder.replyCount.setText(card.replyCount);

        // The avatar URL is loaded through CircleTransform before it reaches the view. Because
        // Glide is given the view itself, it replaces the request the reused row had before.
        Glide
                .with(context)
                .load(card.avatars)
                .bitmapTransform(new CircleTransform(context))
                .into(holder.avatar);

        // Images fill the four slots in order. URLs past the fourth have no slot and are skipped. A
        // slot without one loads null, which clears it, so a reused row keeps no old picture.
        for (int i = 0; i < 4; i++) {
            // With two URLs, slots 0 and 1 get them and slots 2 and 3 get null.
            String content = i < card.imageUrls.size() ? card.imageUrls.get(i) : null;

            switch (i) {
                case 0:
                    Glide
                            .with(context)
                            .load(content)
                            .into(holder.content1);
                    break;
                case 1:
                    Glide
                            .with(context)
                            .load(content)
                            .into(holder.content2);
                    break;
                case 2:
                    Glide
                            .with(context)
                            .load(content)
                            .into(holder.content3);
                    break;
                case 3:
                    Glide
                            .with(context)
                            .load(content)
                            .into(holder.content4);
                    break;
            }
        }

        return convertView;
    }

    /**
     * Sub-category names longer than two characters pick the "4word" drawable and shorter ones the
     * "2word" drawable. Categories 1, 3 and 2 map to the c, b and d families, and 6 or any other
     * id maps to the a family. For example, category 3 with a three-character name gives
     * label_b_4word.
     */
    private int getLabelResource(ArticleCard card) {
        boolean isLongTitle = card.subCategoryName.length() > 2;
        int labelResource;

        switch (card.categoryId) {
            case 1:
                labelResource = isLongTitle ? R.drawable.label_c_4word : R.drawable.label_c_2word;
                break;
            case 3:
                labelResource = isLongTitle ? R.drawable.label_b_4word : R.drawable.label_b_2word;
                break;
            case 2:
                labelResource = isLongTitle ? R.drawable.label_d_4word : R.drawable.label_d_2word;
                break;
            case 6:
                labelResource = isLongTitle ? R.drawable.label_a_4word : R.drawable.label_a_2word;
                break;
            default:
                labelResource = isLongTitle ? R.drawable.label_a_4word : R.drawable.label_a_2word;
                break;
        }

        return labelResource;
    }

    /**
     * Holds the child views that were found once, when the row was inflated, so rebinding a reused
     * row needs no findViewById calls.
     */
    private static class ArticleCardViewHolder {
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
    }
}
