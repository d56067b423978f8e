/*
 * Callback that passes a tapped block's position and item on for editing.
 */
package com.nortafen.post.editor;

import com.nortafen.post.item.RecyclerItem;

public interface ItemEditListener
{
    void onItemEdit(int position, RecyclerItem item);
}
