/*
 * Backs the search result list, turning each TopicContent row into an inflated article card view.
 * Rows build up across pages through addItems. getView reuses recycled views through a ViewHolder
 * that caches the child views, so every bind must reset anything a previous article set: the
 * category label, the texts, the avatar and the four content image slots. Images load
 * asynchronously through Glide.
 */
package com.nortafen.search.result;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortafen.R;
import com.nortafen.topic.main.model.TopicContent;
import com.nortafen.util.CircleTransform;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Grows with every loaded page and is never cleared, so positions stay stable as pages are
     * appended.
     */
    private ArrayList<TopicContent> items = new ArrayList<>();
    private Context context;

    public SearchResultAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only appends; the caller has to call notifyDataSetChanged for the list to redraw.
     */
    public void addItems(ArrayList<TopicContent> items) {
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, which holds because rows are only appended, never
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View itemView;
        TopicContent topicContent = items.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            itemView = inflater.inflate(R.layout.article_card, parent, false);
            // These two sections are made visible once at inflation and never hidden again, so
            // recycled views keep them shown.
            itemView.findViewById(R.id.relativelayout_article_content).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.linearlayout_avast_site).setVisibility(View.VISIBLE);

            viewHolder.subCategoryName = (TextView) itemView.findViewById(R.id.textview_sub_category_name);
            viewHolder.nickname = (TextView) itemView.findViewById(R.id.textview_nickname);
            viewHolder.avatarImage = (ImageView) itemView.findViewById(R.id.imageview_avatars);
            viewHolder.articleTitle = (TextView) itemView.findViewById(R.id.textview_article_title);
            viewHolder.date = (TextView) itemView.findViewById(R.id.textview_date);
            viewHolder.replyCount = (TextView) itemView.findViewById(R.id.textview_reply_count);
            viewHolder.contentImage1 = (ImageView) itemView.findViewById(R.id.imageview_content1);
            viewHolder.contentImage2 = (ImageView) itemView.findViewById(R.id.imageview_content2);
            viewHolder.contentImage3 = (ImageView) itemView.findViewById(R.id.imageview_content3);
            viewHolder.contentImage4 = (ImageView) itemView.findViewById(R.id.imageview_content4);
            // Hides the image strip for a new view whose article has no images; the check after
            // binding repeats this for recycled views.
            if(topicContent.article.imageUrls.size()==0) {
                itemView.findViewById(R.id.linearlayout_images).setVisibility(View.GONE);
            }
            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
            viewHolder = (ViewHolder) itemView.getTag();
        }

        // Names longer than two characters get the wider label background: a two-character name
        // uses the 2word drawable, a three-character one the 4word drawable.
        boolean isLongName = topicContent.article.subCategoryName.length() > 2;
        int labelId;
        // Category 1 maps to the c labels, 2 to d, 3 to b, and 6 and any other id to the a labels.
        switch (topicContent.article.categoryId) {
            case 1:
                labelId = isLongName ? R.drawable.label_c_4word : R.drawable.label_c_2word;
                break;
            case 2:
                labelId = isLongName ? R.drawable.label_d_4word : R.drawable.label_d_2word;
                break;
            case 3:
                labelId = isLongName ? R.drawable.label_b_4word : R.drawable.label_b_2word;
                break;
            case 6:
                labelId = isLongName ? R.drawable.label_a_4word : R.drawable.label_a_2word;
                break;
            default:
                labelId = isLongName ? R.drawable.label_a_4word : R.drawable.label_a_2word;
                break;

        }
        // Set on every bind, so a recycled row takes this article's label.
        itemView.findViewById(R.id.relativelayout_sub_category_name).setBackgroundResource(labelId);
        viewHolder.subCategoryName.setText(topicContent.article.subCategoryName);
        viewHolder.nickname.setText(topicContent.article.nickname);
        viewHolder.articleTitle.setText(topicContent.article.title);
        // Only the text before the first space is shown, so a value of the form "day time" shows
        // as "day".
        viewHolder.date.setText(topicContent.article.editDate.split(" ")[0]);
        viewHolder.replyCount.setText(topicContent.article.replyCount);

        // Glide applies the CircleTransform bitmap transform, so the avatar is drawn round on each
        // bind.
        Glide.with(context)
                .load(topicContent.article.avatars)
                .bitmapTransform(new CircleTransform(context))
                .into(viewHolder.avatarImage);

        if(topicContent.article.imageUrls.size()==0) {
            itemView.findViewById(R.id.linearlayout_images).setVisibility(View.GONE);
        }
        else{
            // The four slots take the first four URLs; a slot with none is cleared, so a recycled
            // row shows no earlier article's picture.
            for (int i = 0; i < 4; i++) {
                String image = i < topicContent.article.imageUrls.size() ? topicContent.article.imageUrls.get(i) : null;
                switch (i) {
                    case 0:
                        Glide.with(context).load(image).into(viewHolder.contentImage1);
                        break;
                    case 1:
                        Glide.with(context).load(image).into(viewHolder.contentImage2);
                        break;
                    case 2:
                        Glide.with(context).load(image).into(viewHolder.contentImage3);
                        break;
                    case 3:
                        Glide.with(context).load(image).into(viewHolder.contentImage4);
                        break;
                }
            }
            // The strip is shown again here because a recycled view may have had it hidden for an
            // article without images.
            itemView.findViewById(R.id.linearlayout_images).setVisibility(View.VISIBLE);
        }
        return itemView;
    }

    /**
     * Holds the child views found at inflation and is stored as the view's tag, so binding a
     * recycled row needs no findViewById for these.
     */
    private static class ViewHolder {
        TextView subCategoryName;
        TextView nickname;
        ImageView avatarImage;
        TextView articleTitle;
        TextView date;
        TextView replyCount;
        ImageView contentImage1;
        ImageView contentImage2;
        ImageView contentImage3;
        ImageView contentImage4;
    }
}
