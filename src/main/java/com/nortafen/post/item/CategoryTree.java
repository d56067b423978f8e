/*
 * Holds the top-level category nodes, and each node carries its own children.
 */
package com.nortafen.post.item;

import java.util.ArrayList;

public class CategoryTree {
    public ArrayList<CategoryNode> nodes;
}
