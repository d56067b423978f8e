/*
 * One saved draft: its id, used for deletion, plus its title and update time.
 */
package com.nortafen.user.model;

public class DraftArticle {
    public int id;
    public String title;
    public String updatedAt;
}
