/*
 * Empty shared supertype for the article reply, official and private list adapters.
 */
package com.nortafen.user.message.model.adapter;

import android.widget.BaseAdapter;

public abstract class BaseMessageAdapter extends BaseAdapter {
}
