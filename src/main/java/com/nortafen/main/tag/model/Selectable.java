package com.nortafen.main.tag.model;

/**
 * An adapter that can tell even positions from odd ones.
 */
public interface Selectable {
    boolean isEvenPosition(int position);
}
