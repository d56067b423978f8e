/*
 * Feeds the home ListView a mixed list of article rows and ad slots. Every row is inflated from
 * one layout that holds an article block and two ad views, and their visibility is toggled per
 * item. Rows are recycled through a holder stored as the view's tag. Ad rows pick one of the two
 * ad views by string resource id and request an ad a second after binding. Article rows load a
 * screen-wide thumbnail, set the label and title, and wire the share buttons to the article link.
 * Only addItem notifies the list; callers of insertItem, addItems and clear must notify
 * themselves.
 */
package com.nortafen.home.content;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortafen.R;
import com.nortafen.home.model.HomeArticle;
import com.nortafen.home.model.HomeContent;
import com.nortafen.util.AdSizeHelper;
import com.nortafen.util.ShareHelper;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;

public class HomeContentAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HomeContent> items;

    // view holder
    public static class HomeContentViewHolder {
        ImageView thumbnail;
        TextView subCategory;
        TextView titleView;
        PublisherAdView adView1;
        PublisherAdView adView2;
        /**
         * The adResId of the last ad requested through this holder; it starts at the int default,
         * so the first binding to an ad slot always requests.
         */
        int adRequested;
        RelativeLayout articleContainer;
        ImageButton facebookButton;
        ImageButton lineButton;

        public void hideArticle() {
            articleContainer.setVisibility(View.GONE);
        }

        public void showArticle() {
            articleContainer.setVisibility(View.VISIBLE);
        }

        public void hideAd1() {
            adView1.setVisibility(View.GONE);
        }

        public void showAd1() {
            adView1.setVisibility(View.VISIBLE);
        }

        public void hideAd2() {
            adView2.setVisibility(View.GONE);
        }

        public void showAd2() {
            adView2.setVisibility(View.VISIBLE);
        }
    }

    public HomeContentAdapter(Context context) {
        items = new ArrayList<>();
        this.context = context;
    }

    public void addItem(HomeContent item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void insertItem(HomeContent item, int index) {
        // Does not notify; the presenter's addItems calls it in a loop and notifies afterwards.
        items.add(index, item);
    }

    public void addItems(ArrayList<HomeContent> homeContents) {
        items.addAll(homeContents);
    }

    public void clear() {
        items.clear();
    }

    public ArrayList<HomeContent> getItems() {
        // Returns the live list, so index changes made by the caller apply to the adapter
        // directly.
        return items;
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
        // The position doubles as the id, so ids shift whenever an ad slot is inserted before a
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HomeContent content = items.get(position);
        final HomeArticle article = content.article;

        HomeContentViewHolder holder;
        // A new row caches all its child lookups in the holder once; recycled rows reuse them from
        // the tag.
        if (convertView == null) {
            holder = new HomeContentViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_home_content, parent, false);
            holder.adView1 = (PublisherAdView) convertView.findViewById(R.id.home_content_publisherAdView_001);
            holder.adView2 = (PublisherAdView) convertView.findViewById(R.id.home_content_publisherAdView_002);
            holder.articleContainer = (RelativeLayout) convertView.findViewById(R.id.home_content_article);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.img_articleImage);
            holder.subCategory = (TextView) convertView.findViewById(R.id.text_articleSubCategory);
            holder.titleView = (TextView) convertView.findViewById(R.id.text_articleTitle);
            holder.facebookButton = (ImageButton) convertView.findViewById(R.id.btn_fb);
            holder.lineButton = (ImageButton) convertView.findViewById(R.id.btn_line);

            convertView.setTag(holder);


        } else {
            holder = (HomeContentViewHolder) convertView.getTag();
        }

        // kind 1 marks an ad slot
        if (content.kind == 1) {
            holder.hideArticle();
            // For ad slots, adResId holds a string resource id that selects which of the two ad
            // views is shown.
            if (content.adResId == R.string.ad_home_main) {
                // Ad sizes are set before the ad view is made visible; the other ad view is hidden
                // because a recycled row may have shown it.
                holder.adView1.setAdSizes(AdSizeHelper.getMainAdSizes(context));
                holder.hideAd2();
                holder.showAd1();
            }
            if (content.adResId == R.string.ad_home_and_category) {
                holder.hideAd1();
                holder.showAd2();
                holder.adView2.setAdSizes(AdSizeHelper.getCategoryAdSizes(context));
            }

            // The holder keeps which slot's ad it requested, so a row view requests again only when
            // it is bound to the other kind of slot, not once per list position.
            if (holder.adRequested != content.adResId) {
                holder.adRequested = content.adResId;
                // One request is built and captured by the delayed runnable, which needs the final
                // viewHolder copy because holder is not final.
                final PublisherAdRequest request = new PublisherAdRequest.Builder().build();
                final HomeContentViewHolder viewHolder = holder;

                if (content.adResId == R.string.ad_home_main) {
                    // load the ad after a short delay
                    holder.adView1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.adView1.loadAd(request);
                        }
                    }, 1000);
                }

                if (content.adResId == R.string.ad_home_and_category) {
                    // load the ad after a short delay
                    holder.adView2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.adView2.loadAd(request);
                        }
                    }, 1000);
                }
            }
        } else {
            // Both ad views are hidden because this row may previously have been an ad slot.
            holder.hideAd1();
            holder.hideAd2();
            holder.showArticle();

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The thumbnail is sized to the screen width with a 3:2 height; a 1080-pixel-wide
            // screen gives 1080 by 1620.
            int width = size.x;
            int height = size.x * 3 / 2;

            Glide.with(context).load(article.imageUrl).placeholder(R.drawable.img_wite).override(width, height).into(holder.thumbnail);
            // When the subcategory contains "null", the text is emptied, so a reused row does not
            // keep its previous text.
            if (!article.subCategoryName.contains("null")) {
                holder.subCategory.setText(article.subCategoryName);
            } else {
                holder.subCategory.setText("");
            }
            holder.subCategory.setBackgroundResource(getLabelDrawable(article.categoryId, article.subCategoryName));
            holder.titleView.setText(article.title);
            // Listeners are replaced on every bind so each captures the article now in this row,
            // not the one it showed before recycling.
            holder.facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.btn_fb) {
                        // 0: share to Facebook
                        ShareHelper.share(context, 0, article.linkUrl);
                    }
                }
            });
            holder.lineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.btn_line) {
                        // 1: share to LINE
                        ShareHelper.share(context, 1, article.linkUrl);
                    }
                }
            });
        }

        return convertView;
    }

    private int getLabelDrawable(String code, String subCategory) {

        switch (code) {
            case "2":
                return R.drawable.label_d_2word;
            case "3":
                return R.drawable.label_b_2word;
            case "6":
                return R.drawable.label_a_2word;
        }

        return R.drawable.label_c_2word;
    }
}
