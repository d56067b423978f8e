/*
 * ImageView that, once a drawable is set, keeps the width it is offered and sizes its height to
 * the drawable's aspect ratio. With no drawable it measures as a plain ImageView.
 */
package com.nortafen.post.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DynamicImageView extends ImageView {

    public DynamicImageView(Context context) {
        super(context);
    }

    public DynamicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null){
            int width  = MeasureSpec.getSize(widthMeasureSpec);
            // For example, width 1080 with a 400x300 drawable gives ceil(1080*300/400) = 810.
            int height = (int)Math.ceil((float)width * (float)d.getIntrinsicHeight()/(float)d.getIntrinsicWidth());

            setMeasuredDimension(width, height);
        }else{
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        }
    }
}
