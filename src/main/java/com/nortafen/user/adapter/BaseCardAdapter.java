package com.nortafen.user.adapter;

import android.widget.BaseAdapter;

/**
 * Shared base type for the list adapters of the my-topic pages.
 */

public abstract class BaseCardAdapter extends BaseAdapter{

}
