/*
 * Node of a category tree: an id, a name and its child nodes.
 */
package com.nortafen.post.item;

import java.util.ArrayList;

public class CategoryNode {
    public int id;
    public String name;
    public ArrayList<CategoryNode> children;
}
