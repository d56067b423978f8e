/*
 * Turns a list of TopicContent items into ListView rows, each either an ad card or an article
 * card. Items are appended or inserted by index. addItems does not notify, so callers call
 * notifyDataSetChanged after it, while clear notifies on its own. getView inflates a fresh card on
 * each call and fills a CardHolder with the views it needs. It then binds text, loads images
 * through Glide, or schedules the ad load.
 */
package com.nortafen.topic.main.home;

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
import com.nortafen.util.AdSizeHelper;
import com.nortafen.util.CircleTransform;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;

/**
 * Adapter used to present the articles
 */
public class ContentAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<TopicContent> items = new ArrayList<TopicContent>();

    public ContentAdapter(Context context) {
        super();
		this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

	/**
	 * Inserts at position and shifts later items down by one; position may equal the size to
	 * append.
	 */
	public void addItem(TopicContent item, int position) {
		items.add(position, item);
	}

	/**
	 * Appends without notifying the list view.
	 */
	public void addItems(ArrayList<TopicContent> newItems) {
        items.addAll(newItems);
	}

	public void clear() {
		items.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Returns the live list, so changes made through it affect what the adapter shows.
	 */
	public ArrayList<TopicContent> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// An index at or past the end yields null instead of throwing.
		return (items.size() > position) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Items of type 1 are ad cards and all others are article cards. Ad cards, article cards and
	 * cards with or without images differ in layout and holder, so convertView is not reused.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View contentView = null;
		final CardHolder holder;
        TopicContent item = items.get(position);
		if (contentView == null) {
			holder = new CardHolder();
			if (item.type == 1) {
                contentView = inflater.inflate(R.layout.ad_card, viewGroup, false);
				// A type-1 item must carry one of these two ad resource ids, which pick both the
				// ad view in the layout and its size.
				if (item.adResId == R.string.ad_category_six)   {
					holder.adView = (PublisherAdView)contentView.findViewById(R.id.topic_content_publisherAdView_003);
					holder.adView.setAdSizes(AdSizeHelper.getCategorySixAdSize(context));
				}
				else if (item.adResId == R.string.ad_home_and_category)   {
					holder.adView = (PublisherAdView)contentView.findViewById(R.id.topic_content_publisherAdView_002);
					holder.adView.setAdSizes(AdSizeHelper.getHomeAndCategoryAdSize(context));
				}

				holder.adView.setVisibility(View.VISIBLE);
			} else {
				contentView = inflater.inflate(R.layout.article_card, viewGroup, false);
				contentView.findViewById(R.id.relativelayout_article_content).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.linearlayout_avast_site).setVisibility(View.VISIBLE);

				// Sub-category names over two characters get the wider label: length 2 keeps
				// 2word, and length 3 or more switches to 4word.
				boolean longCategoryName = (item.article.subCategoryName.length() > 2);
				int resId = R.drawable.label_a_2word;
				// The category id picks the label set: 1 uses C, 2 uses D, 3 uses B and 6 uses A.
				switch (item.article.categoryId) {
					case 1:
						if (longCategoryName)
							resId = R.drawable.label_c_4word;
						else
							resId = R.drawable.label_c_2word;
						break;
					case 2:
						if (longCategoryName)
							resId = R.drawable.label_d_4word;
						else
							resId = R.drawable.label_d_2word;
						break;
					case 3:
						if (longCategoryName)
							resId = R.drawable.label_b_4word;
						else
							resId = R.drawable.label_b_2word;
						break;
					case 6:
						if (longCategoryName)
							resId = R.drawable.label_a_4word;
						else
							resId = R.drawable.label_a_2word;
						break;
					// An unknown categoryId falls back to the A label, 2word unless the name is
					// long.
					default:
						if (longCategoryName)
							resId = R.drawable.label_a_4word;
				}
				contentView.findViewById(R.id.relativelayout_sub_category_name).setBackgroundResource(resId);
				holder.subCategoryName = (TextView) contentView.findViewById(R.id.textview_sub_category_name);

				holder.nickname = (TextView) contentView.findViewById(R.id.textview_nickname);
				holder.avatar = (ImageView) contentView.findViewById(R.id.imageview_avatars);
				holder.title = (TextView) contentView.findViewById(R.id.textview_article_title);
				holder.date = (TextView) contentView.findViewById(R.id.textview_date);
				holder.replyCount = (TextView) contentView.findViewById(R.id.textview_reply_count);
				// With no image URLs the image row is hidden and the four image holders stay null.
				// The binding loop below then runs zero times, so they are never touched.
				if (item.article.imageUrls.size() == 0)   {
					contentView.findViewById(R.id.linearlayout_images).setVisibility(View.GONE);
				}
				else    {
					holder.image1 = (ImageView) contentView.findViewById(R.id.imageview_content1);
					holder.image2 = (ImageView) contentView.findViewById(R.id.imageview_content2);
					holder.image3 = (ImageView) contentView.findViewById(R.id.imageview_content3);
					holder.image4 = (ImageView) contentView.findViewById(R.id.imageview_content4);
				}
			}
			contentView.setTag(holder);
		} else {
			holder = (CardHolder) contentView.getTag();
		}

		// fill in the data
		if (item.type == 1) {
			// The ad is requested once per holder, one second after binding.
			if (!holder.adLoaded)   {
				holder.adLoaded = true;
				final PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
				holder.adView.postDelayed(new Runnable() {
					@Override
					public void run() {
						holder.adView.loadAd(adRequest);
					}
				}, 1000);
			}
		}
		else {
			holder.subCategoryName.setText(item.article.subCategoryName);
			holder.nickname.setText(item.article.nickname);
			holder.title.setText(item.article.title);
			// Shows only the text before the first space of editDate; a value with no space is
			// shown whole.
			holder.date.setText(item.article.editDate.split(" ")[0]);
			holder.replyCount.setText(item.article.replyCount);
			// The avatar is drawn through CircleTransform before it is set.
			Glide.with(context).load(item.article.avatars)
					.transform(new CircleTransform(context))
					.into(holder.avatar);
			// Only the first four URLs are shown; index 4 and above match no case and are skipped.
			for (int k = 0; k < item.article.imageUrls.size(); k++) {
				String imageUrl = item.article.imageUrls.get(k);
				switch (k) {
					case 0:
						Glide.with(context).load(imageUrl).into(holder.image1);
						break;
					case 1:
						Glide.with(context).load(imageUrl).into(holder.image2);
						break;
					case 2:
						Glide.with(context).load(imageUrl).into(holder.image3);
						break;
					case 3:
						Glide.with(context).load(imageUrl).into(holder.image4);
						break;
				}
			}
		}

		return contentView;
	}

    // holds the views of one card so they are looked up only once
	private static class CardHolder {
		// for AD view
		PublisherAdView adView;
		/**
		 * Set when the delayed ad load is scheduled, so rebinding the same holder does not request
		 * the ad again.
		 */
		boolean adLoaded = false;

		// for article view
		TextView subCategoryName;
		TextView nickname;
		TextView title;
		TextView date;
		TextView replyCount;

		ImageView avatar;
		ImageView image1;
		ImageView image2;
		ImageView image3;
		ImageView image4;
	}
}
