/*
 * Binds ProductSummary items to rows of the listview_item_fav_product layout, showing each item's
 * image, name and price. FavoriteProductsView calls setItems for the first page it receives and
 * addItems for later pages; both methods notify the list. Rows are reused through a ViewHolder
 * stored in each row's tag.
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
import com.nortafen.user.product.model.ProductSummary;

import java.util.ArrayList;

public class FavoriteAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Private, so it changes only through setItems and addItems, and both of those notify the
     * list.
     */
    private ArrayList<ProductSummary> items = new ArrayList<ProductSummary>();

    private Context context;

    public FavoriteAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(ArrayList<ProductSummary> items) {
        this.items.clear();
        this.addItems(items);
    }

    public void addItems(ArrayList<ProductSummary> items) {
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns a ProductSummary, which FavoriteProductsView casts back before passing it to its
        // page listener.
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not stay with an item once setItems replaces the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductSummary item = this.items.get(position);

        final ViewHolder holder;
        // Views are looked up only when a row is inflated. A reused row gets them from the holder
        // in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.listview_item_fav_product, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.imageview_avast);
            holder.name = (TextView)convertView.findViewById(R.id.textview_product_name);
            holder.price = (TextView)convertView.findViewById(R.id.textview_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Glide.with(context).load(item.imageUrl).into(holder.image);
        holder.name.setText(item.name);
        // price is an int, so it is converted to a String here; passing the int straight to
        // setText would make it look up a resource id. A price of 350 is shown as "350".
        holder.price.setText(String.valueOf(item.price));
        return convertView;
    }

    private static class ViewHolder {
        ImageView image;
        TextView name;
        TextView price;
    }
}
