/*
 * Binds ArticleCard items into list rows, one article_card layout per card. Callers fill the list
 * through setCards or addCards, and each of these redraws the list. getView inflates a row once,
 * caches its child views in a ViewHolder stored as the row's tag, and on every bind sets the texts
 * and picks the label background from the category. It also loads the avatar and up to four
 * content images with Glide. The context given to the constructor serves the inflater, the colors
 * and every Glide load.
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
import com.nortafen.R;
import com.nortafen.topic.main.model.ArticleCard;
import com.nortafen.util.CircleTransform;

import java.util.ArrayList;

public class ArticleCardAdapter extends BaseCardAdapter {
    private Context context;
    private LayoutInflater inflater;


    public ArticleCardAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Backing list for the rows. A row's position in the list view is its index here, and
     * getItemId returns that same index.
     */
    private ArrayList<ArticleCard> cards = new ArrayList<>();

    /**
     * Empties this adapter's own list rather than replacing the object, then adds the given
     * elements through addCards. Later changes to the caller's list do not reach the adapter.
     */
    public void setCards(ArrayList<ArticleCard> list) {
        cards.clear();
        addCards(list);
    }

    public void addCards(ArrayList<ArticleCard> list) {
        cards.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying observers. The rows on screen change at the next setCards
     * or addCards, which call notifyDataSetChanged.
     */
    public void clearCards() {
        cards.clear();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        ArticleCard card = cards.get(position);
        // A new row is inflated only when no recycled view is given, and the background and
        // visibility settings in this block run once per inflated row. Everything after the block
        // runs on every bind, so any value that depends on the card must be set there, or a
        // recycled row keeps its previous card's value.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.article_card,  parent,false);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));

            convertView.findViewById(R.id.relativelayout_article_content).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.linearlayout_avast_site).setVisibility(View.VISIBLE);

            viewHolder.subCategoryName = (TextView) convertView.findViewById(R.id.textview_sub_category_name);
            viewHolder.nickname = (TextView) convertView.findViewById(R.id.textview_nickname);
            viewHolder.avatars = (ImageView) convertView.findViewById(R.id.imageview_avatars);
            viewHolder.articleTitle = (TextView) convertView.findViewById(R.id.textview_article_title);
            viewHolder.date = (TextView) convertView.findViewById(R.id.textview_date);
            viewHolder.replyCount = (TextView) convertView.findViewById(R.id.textview_reply_count);
            viewHolder.content1 = (ImageView) convertView.findViewById(R.id.imageview_content1);
            viewHolder.content2 = (ImageView) convertView.findViewById(R.id.imageview_content2);
            viewHolder.content3 = (ImageView) convertView.findViewById(R.id.imageview_content3);
            viewHolder.content4 = (ImageView) convertView.findViewById(R.id.imageview_content4);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        int resource = getLabelResource(card);
        convertView.findViewById(R.id.relativelayout_sub_category_name).setBackgroundResource(resource);
        // Hides the images strip for a card with no image URLs. It shows the strip again when a
        // recycled row is bound to a card that has some.
        convertView.findViewById(R.id.linearlayout_images).setVisibility(card.imageUrls.size() == 0 ? View.GONE : View.VISIBLE);
        viewHolder.subCategoryName.setText(card.subCategoryName);
        viewHolder.nickname.setText(card.nickname);
        viewHolder.articleTitle.setText(card.title);
        // Keeps the text before the first space, so an edit date of the form "A B" shows as "A".
        // With no space the whole string shows, and an empty string shows as empty.
        viewHolder.date.setText(card.editDate.split(" ")[0]);
        viewHolder.replyCount.setText(card.replyCount);
        // The avatar request passes its bitmap through CircleTransform before Glide sets it in the
        // view.
        Glide.with(context)
                .load(card.avatars)
                .bitmapTransform(new Transformation[]{new CircleTransform(context)}).into(viewHolder.avatars);

        // Only the first four image URLs get a slot. Further URLs are ignored. A slot without one
        // loads null, which clears it, so a reused row keeps no picture of its previous card.
        for (int i = 0; i < 4; i++) {
            String imgUrl = i < card.imageUrls.size() ? card.imageUrls.get(i) : null;
            switch (i) {
                case 0:
                    Glide.with(context)
                            .load(imgUrl)
                            .into(viewHolder.content1);
                    break;
                case 1:
                    Glide.with(context)
                            .load(imgUrl)
                            .into(viewHolder.content2);
                    break;
                case 2:
                    Glide.with(context)
                            .load(imgUrl)
                            .into(viewHolder.content3);
                    break;
                case 3:
                    Glide.with(context)
                            .load(imgUrl)
                            .into(viewHolder.content4);
                    break;
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView subCategoryName;
        private TextView nickname;
        private TextView articleTitle;
        private TextView date;
        private TextView replyCount;
        private ImageView avatars;
        private ImageView content1;
        private ImageView content2;
        private ImageView content3;
        private ImageView content4;
    }

    // Label background by category; the 4-word variant for sub category names longer than two characters
    private int getLabelResource(ArticleCard card) {
        // Every branch of the switch overwrites this starting value. For example, categoryId 1
        // with the two-character name "ab" gives label_c_2word, and with "abc" gives
        // label_c_4word. categoryId 6 and any unlisted id both end on the label_a pair.
        int resId = R.drawable.label_a_4word;
        boolean longName = card.subCategoryName.length() > 2;
        switch (card.categoryId) {
            case 1:
                resId = longName ? R.drawable.label_c_4word : R.drawable.label_c_2word;
                break;
            case 2:
                resId = longName ? R.drawable.label_d_4word : R.drawable.label_d_2word;
                break;
            case 3:
                resId = longName ? R.drawable.label_b_4word : R.drawable.label_b_2word;
                break;
            case 6:
                resId = longName ? R.drawable.label_a_4word : R.drawable.label_a_2word;
                break;
            default:
                resId = longName ? R.drawable.label_a_4word: R.drawable.label_a_2word;
                break;

        }
        return resId;
    }

}
