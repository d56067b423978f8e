package com.nortafen.util.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.nortafen.user.view.CaptureActivity;

/**
 * The scanner's viewfinder: dims the screen around the scan window, a square of 3/5 of the width
 * centred below the toolbar.
 */
public class CaptureView extends View {
    private final Paint mask = new Paint();

    public CaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mask.setColor(0x99000000);
    }

    /** The scan window in screen pixels (the view starts below the status bar). */
    public Rect getFrameRect() {
        int size = getWidth() * 3 / 5;
        int left = (getWidth() - size) / 2;
        int top = CaptureActivity.statusBarHeight + CaptureActivity.toolbarHeight
                + (getHeight() - CaptureActivity.toolbarHeight - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = getFrameRect();
        frame.offset(0, -CaptureActivity.statusBarHeight);
        canvas.drawRect(0, 0, getWidth(), frame.top, mask);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mask);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mask);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mask);
    }
}
