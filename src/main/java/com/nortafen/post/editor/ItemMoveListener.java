/*
 * Callback told when a dragged block moves from one position to another.
 */
package com.nortafen.post.editor;

public interface ItemMoveListener
{
    boolean onItemMove(int fromPosition, int toPosition);
}
