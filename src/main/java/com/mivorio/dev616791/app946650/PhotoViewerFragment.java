/*
 * Builds one pager page from its arguments. The photo comes through the ImageCache, which either
 * returns it at once or starts an ImageLoadTask that fills the view later, matched by the asset
 * path in the view's tag. Caption visibility is kept in the arguments bundle, so pages the pager
 * restores and pages not yet created follow the latest state.
 */
package com.mivorio.dev616791.app946650;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a viewer: the photo, its title and its caption. Title and caption can be hidden.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_ASSET_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTION_VISIBLE = "caption_visible";
    private static final long FADE_MILLIS = 300;

    /**
     * Set by newInstance but not saved in the arguments, so it is null on a page the system
     * recreates.
     */
    private ImageCache imageCache;
    private TextView titleView;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionVisible, ImageCache imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(args);
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ImageView photoView = (ImageView) view.findViewById(R.id.photo);
        titleView = (TextView) view.findViewById(R.id.title);
        captionView = (TextView) view.findViewById(R.id.caption);
        titleView.setText(args.getString(ARG_TITLE));
        captionView.setText(args.getString(ARG_CAPTION));
        // Applied without fading, since the page is only being built.
        setCaptionVisible(args.getBoolean(ARG_CAPTION_VISIBLE), false);
        // The long-press menu of the photo is the activity's.
        registerForContextMenu(photoView);

        String assetPath = args.getString(ARG_ASSET_PATH);
        if (imageCache == null) {
            // A page restored by the pager after recreation was not given the cache.
            imageCache = ImageCache.getInstance(getActivity());
        }
        // The tag is set before loading so that a late task still finds the path it must match. On
        // a cache hit it is cleared at once, which marks the view as no longer waiting.
        photoView.setTag(assetPath);
        BitmapDrawable drawable = imageCache.loadDrawable(assetPath, new ImageLoadTask(photoView, assetPath));
        if (drawable != null) {
            photoView.setImageDrawable(drawable);
            photoView.setTag(null);
        }
        return view;
    }

    /**
     * Shows or hides title and caption, faded when animate; a page without a view yet keeps the
     * state for when it makes one.
     */
    public void setCaptionVisible(boolean visible, boolean animate) {
        // Writing into the arguments needs a page made by newInstance. A recreated fragment gets
        // this value back with its arguments.
        getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
        if (titleView != null) {
            show(titleView, visible, animate);
            show(captionView, visible, animate);
        }
    }

    private static void show(View view, boolean visible, boolean animate) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        // Returns early so that a repeated call does not replay the fade. INVISIBLE rather than
        // GONE keeps the text's place in the layout.
        if (view.getVisibility() == visibility) {
            return;
        }
        view.setVisibility(visibility);
        if (animate) {
            AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(FADE_MILLIS);
            view.startAnimation(fade);
        }
    }
}
