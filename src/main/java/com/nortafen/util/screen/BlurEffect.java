/*
 * blur copies the bitmap into one int array, and every pass changes that array in place: three
 * times it blurs all rows, then all columns. blurLines gives each BackgroundExecutor thread a
 * contiguous range of lines and waits in invokeAll, so the column pass starts only after every row
 * is done; the tasks share the array but write disjoint lines. blurLine keeps a running
 * per-channel sum over a sliding window.
 */
package com.nortafen.util.screen;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Blurs a bitmap with three box-blur passes (close to a Gaussian blur). Each pass runs over the
 * rows and then the columns, split among BackgroundExecutor's threads.
 */
public class BlurEffect {

    public Bitmap blur(Bitmap original, float radius) {
        int width = original.getWidth();
        int height = original.getHeight();
        // A radius under 0.5 rounds to 0, so each window is one pixel and the image comes back
        // unchanged.
        int r = Math.round(radius);
        int[] pixels = new int[width * height];
        original.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 3; pass++) {
            blurLines(pixels, width, height, r, true);
            blurLines(pixels, width, height, r, false);
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    private void blurLines(final int[] pixels, final int width, final int height, final int r, final boolean rows) {
        final int lines = rows ? height : width;
        ArrayList<Callable<Void>> tasks = new ArrayList<>();
        for (int t = 0; t < BackgroundExecutor.THREAD_COUNT; t++) {
            // With 10 lines and 4 threads the ranges are 0–2, 2–5, 5–7 and 7–10, so each line
            // falls in exactly one range.
            final int from = lines * t / BackgroundExecutor.THREAD_COUNT;
            final int to = lines * (t + 1) / BackgroundExecutor.THREAD_COUNT;
            tasks.add(new Callable<Void>() {
                @Override
                public Void call() {
                    for (int i = from; i < to; i++) {
                        // A row starts at i*width and steps 1 across width pixels; a column starts
                        // at i and steps width across height pixels.
                        blurLine(pixels, rows ? i * width : i, rows ? 1 : width, rows ? width : height, r);
                    }
                    return null;
                }
            });
        }
        try {
            BackgroundExecutor.EXECUTOR.invokeAll(tasks);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Sets each of the n pixels from start (step apart) to the mean of the 2r+1 pixels around it,
     * repeating the edge pixels beyond the ends.
     */
    private static void blurLine(int[] pixels, int start, int step, int n, int r) {
        // The window reads this copy, because pixels already written would otherwise feed the sums
        // of the pixels after them.
        int[] line = new int[n];
        for (int i = 0; i < n; i++) {
            line[i] = pixels[start + i * step];
        }
        int[] sum = new int[4];
        // For r = 2 the first window is line[0] three times plus line[1] and line[2].
        for (int i = -r; i <= r; i++) {
            add(sum, line[Math.min(Math.max(i, 0), n - 1)], 1);
        }
        int count = 2 * r + 1;
        for (int i = 0; i < n; i++) {
            pixels[start + i * step] = (sum[0] / count) << 24 | (sum[1] / count) << 16 | (sum[2] / count) << 8 | sum[3] / count;
            // Slides the window: adds the pixel entering at i+r+1 and drops the one leaving at
            // i-r, both clamped to the line.
            add(sum, line[Math.min(i + r + 1, n - 1)], 1);
            add(sum, line[Math.max(i - r, 0)], -1);
        }
    }

    private static void add(int[] sum, int color, int sign) {
        // The unsigned shift keeps alpha in 0..255 instead of sign-extending it.
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * ((color >> 16) & 0xff);
        sum[2] += sign * ((color >> 8) & 0xff);
        sum[3] += sign * (color & 0xff);
    }
}
