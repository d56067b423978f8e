/*
 * Holds one vote option: its vote count, id and text.
 */
package com.nortafen.topic.api;

public class VoteOption {

    public int amount;
    public int optionId;
    public String content;

    public VoteOption(){
    }
}
