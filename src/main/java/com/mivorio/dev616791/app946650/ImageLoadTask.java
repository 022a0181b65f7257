/*
 * Decodes one asset photo on a background thread in two passes, first for its bounds and then at a
 * power-of-two sample size, and stores it in the cache passed to execute. Back on the main thread
 * it sets the photo on the ImageView only if the view's tag still equals the asset path. The view
 * is held weakly, and the target size is fixed when the task is built.
 */
package com.mivorio.dev616791.app946650;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes an asset photo off the main thread, sampled down to about the size of its ImageView,
 * and puts it in the ImageCache. The view gets it only while its tag still names that asset.
 */
public class ImageLoadTask extends AsyncTask<ImageCache, Void, BitmapDrawable> {
    private final WeakReference<ImageView> imageViewRef;
    private final String assetPath;
    private final Resources resources;
    private final int targetWidth;
    private final int targetHeight;

    public ImageLoadTask(ImageView imageView, String assetPath) {
        this.imageViewRef = new WeakReference<>(imageView);
        this.assetPath = assetPath;
        this.resources = imageView.getResources();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // A MATCH_PARENT or WRAP_CONTENT width is negative, so it loses to 0 here. A view that is
        // neither measured nor sized falls back to the screen size.
        int width = Math.max(imageView.getWidth(), params != null ? params.width : 0);
        int height = Math.max(imageView.getHeight(), params != null ? params.height : 0);
        this.targetWidth = width > 0 ? width : resources.getDisplayMetrics().widthPixels;
        this.targetHeight = height > 0 ? height : resources.getDisplayMetrics().heightPixels;
    }

    @Override
    protected BitmapDrawable doInBackground(ImageCache... caches) {
        AssetManager assets = resources.getAssets();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(assets, options);
            options.inSampleSize = 1;
            // Doubles the sample size while halving again still keeps both sides at least the
            // target. A 480 x 360 photo for a 100 x 100 target stops at 2, since 360 / 4 is 90,
            // which gives 240 x 180.
            while (options.outWidth / (options.inSampleSize * 2) >= targetWidth
                    && options.outHeight / (options.inSampleSize * 2) >= targetHeight) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(assets, options);
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            // Only the first cache passed to execute is used, so execute must be given one.
            caches[0].put(assetPath, drawable);
            return drawable;
        } catch (IOException e) {
            return null;
        }
    }

    private Bitmap decode(AssetManager assets, BitmapFactory.Options options) throws IOException {
        // The stream is opened anew for each pass because the bounds pass consumes it; a missing
        // asset throws here and the task returns null.
        InputStream in = assets.open(assetPath);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        ImageView imageView = imageViewRef.get();
        if (drawable != null && imageView != null && assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
