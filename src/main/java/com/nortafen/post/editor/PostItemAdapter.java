/*
 * Shows the post's blocks as cards and edits the shared list in place. Cards are added, rewritten,
 * deleted and moved through this adapter, and each change is notified so the list redraws. The
 * view type is picked from the block's type string and selects one of four layouts; binding then
 * fills whichever views that layout has through a PostBlock. Each card's delete and tap listeners
 * are created at bind time with the card's position, so any change that shifts positions also
 * rebinds the cards it affects.
 */
package com.nortafen.post.editor;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortafen.R;
import com.nortafen.post.helper.PostBlock;
import com.nortafen.post.item.RecyclerItem;

import java.util.ArrayList;

public class PostItemAdapter extends RecyclerView.Adapter implements ItemMoveListener
{
    /**
     * View type codes returned by getItemViewType and switched on in createHolder; text blocks use
     * the default layout.
     */
    private final int TYPE_TEXT = 0;
    private final int TYPE_IMAGE = 1;
    private final int TYPE_PRODUCT = 3;
    private final int TYPE_ARTICLE = 4;
    /**
     * Stays null until setListener is called, and taps on cards are ignored until then.
     */
    private ItemEditListener listener = null;

    Context context;
    /**
     * Holds the holder from the most recent createHolder call.
     */
    PostItemHolder currentHolder;

    /**
     * The caller's list itself is kept, so every change made here is seen by its owner.
     */
    private ArrayList<RecyclerItem> items;

    public static class PostItemHolder extends RecyclerView.ViewHolder
    {
        public TextView contentText;
        public TextView titleView;
        public TextView nickNameView;
        public Button deleteButton;
        public CardView cardView;
        public ImageView imageView;
        public TextView tagView;


        /**
         * Views that a layout lacks come back null, so bindHolder checks the optional ones before
         * use.
         */
        public PostItemHolder(View itemView)
        {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.txt);
            deleteButton = (Button) itemView.findViewById(R.id.delete);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            imageView = (ImageView) itemView.findViewById(R.id.img);
            titleView = (TextView) itemView.findViewById(R.id.contentTitle);
            tagView = (TextView) itemView.findViewById(R.id.tag);
            nickNameView = (TextView) itemView.findViewById(R.id.nickName);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        bindHolder((PostItemHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        return createHolder(viewGroup, viewType);
    }

    public PostItemAdapter(Context context, ArrayList<RecyclerItem> items)
    {
        this.context = context;
        this.items = items;
    }

    public PostItemHolder createHolder(ViewGroup viewGroup, int viewType)
    {
        Context context = viewGroup.getContext();
        View itemView;
        switch (viewType) {
            case TYPE_IMAGE:
                itemView = LayoutInflater.from(context).inflate(R.layout.adapter_recyclerview_img_item, viewGroup, false);
                break;
            case TYPE_PRODUCT:
                itemView = LayoutInflater.from(context).inflate(R.layout.adapter_recyclerview_product_item, viewGroup, false);
                break;
            case TYPE_ARTICLE:
                itemView = LayoutInflater.from(context).inflate(R.layout.adapter_recyclerview_article_item, viewGroup, false);
                break;
            default:
                // Text blocks and any unknown view type use the plain item layout.
                itemView = LayoutInflater.from(context).inflate(R.layout.adapter_recyclerview_item, viewGroup, false);
                break;
        }
        currentHolder = new PostItemHolder(itemView);
        return currentHolder;
    }

    public void bindHolder(PostItemHolder viewHolder, int position)
    {
        RecyclerItem item = items.get(position);
        PostBlock postBlock = new PostBlock(item);

        // The text view, delete button and card view are used without a null check, so every
        // layout must contain them.
        viewHolder.contentText.setText(postBlock.getText());
        viewHolder.contentText.setHint(postBlock.getHintRes());

        if (viewHolder.imageView != null)
        {
            postBlock.bindImage(viewHolder.imageView, context);
        }
        if (viewHolder.titleView != null)
        {
            viewHolder.titleView.setText(postBlock.getTitle());
        }
        // The tag view is set inside the nickname check, so any layout with a nickname view needs
        // a tag view too.
        if (viewHolder.nickNameView != null)
        {
            viewHolder.tagView.setText(item.cate_name);
            viewHolder.nickNameView.setText(item.nickname);
        }

        // Both listeners capture the position at bind time, and it goes stale when positions shift
        // unless the card is rebound.
        viewHolder.deleteButton.setOnClickListener(new DeleteClickListener(position));
        viewHolder.cardView.setOnClickListener(new EditClickListener(position, item));
    }

    @Override
    public int getItemViewType(int position)
    {
        int type;
        // Video, product and map share one layout, while text and article have their own; every
        // other type, img and default included, uses the image layout.
        if ("video".equals(items.get(position).type) || "product".equals(items.get(position).type) || "map".equals(items.get(position).type))
        {
            type = TYPE_PRODUCT;
        }
        else if ("text".equals(items.get(position).type))
        {
            type = TYPE_TEXT;
        }
        else if ("article".equals(items.get(position).type))
        {
            type = TYPE_ARTICLE;
        }
        else
        {
            type = TYPE_IMAGE;
        }
        return type;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition)
    {
        // The block is shifted, as the views are: a jump from 0 to 3 moves 1, 2 and 3 up one,
        // and every card in between is rebound so its listeners hold its new position.
        items.add(toPosition, items.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
        // The count spans both ends: a move from 0 to 3 gives start 0 and count 4.
        notifyItemRangeChanged(Math.min(fromPosition, toPosition), Math.abs(fromPosition - toPosition) + 1);
        // The move is always reported as done.
        return true;
    }

    public void setListener(ItemEditListener listener) {
        this.listener = listener;
    }

    public void removeItem(int position)
    {
        items.remove(position);
        // A full refresh is used instead of a removal notice, so every card below is rebound with
        // its shifted position.
        notifyDataSetChanged();
    }

    public void addItem(String itemType, String desc)
    {
        addItem(itemType, desc, null);
    }
    public void addItem(String itemType, String desc, String path)
    {
        addItem(itemType, desc, path, null, null, null);
    }
    public void addItem(String itemType, String desc, String path, Double latitude, Double longitude)
    {
        addItem(itemType, desc, path, null, latitude, longitude);
    }
    public void addItem(String itemType, String desc, String path, String src, Double latitude, Double longitude)
    {
        RecyclerItem item = new RecyclerItem();
        // The new block goes at the end, so its position is the list size before adding.
        int position = items.size();

        item.type = itemType;
        // A null type throws a NullPointerException here, because switch on a String needs a
        // value; types not listed get only their type set.
        switch (item.type)
        {
            case "img":
                // A null caption on an image becomes empty text.
                item.desc = (desc == null) ? "" : desc;
                item.imgPath = path;
                item.src = src;
                break;
            case "text":
            case "default":
                item.content = desc;
                break;
            case "map":
                item.title = desc;
                item.imgPath = path;
                // A null coordinate is stored as the text "null".
                item.latitude = String.valueOf(latitude);
                item.longitude = String.valueOf(longitude);
                break;
            default:
                break;
        }
        items.add(item);
        notifyItemInserted(position);
    }

    public void updateItemText(int position, String content)
    {
        RecyclerItem item = items.get(position);
        // Image blocks keep their text as a caption in desc and all others keep it in content,
        // matching where addItem put it.
        if ("img".equals(item.type))
        {
            item.desc = content;
        }
        else
        {
            item.content = content;
        }
        notifyItemChanged(position);
    }

    /**
     * Deletes the card at the position it had when it was bound.
     */
    class DeleteClickListener implements View.OnClickListener
    {
        private int position;

        public DeleteClickListener(int position)
        {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v)
        {
            removeItem(position);
        }
    }

    /**
     * Passes the bound position and item to the edit listener, if one is set.
     */
    class EditClickListener implements View.OnClickListener
    {
        private int position;
        private RecyclerItem item;


        public EditClickListener(int position, RecyclerItem item)
        {
            super();
            this.position = position;
            this.item = item;
        }

        @Override
        public void onClick(View v)
        {
            if (listener != null)
            {
                listener.onItemEdit(position, item);
            }
        }
    }
}
