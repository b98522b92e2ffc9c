/*
 * Each page is built through newInstance, which puts the asset path, title, caption and caption
 * visibility into the arguments and hands over the shared ImageLoader. onCreateView fills in the
 * texts, tags the photo view with its asset path and asks the loader for the image. A cached image
 * is set at once; otherwise the task sets it later, if the tag still matches. onDestroyView
 * cancels the pending load before the views are dropped.
 */
package com.garrevik.app.forest.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo screen: the photo, with its title and caption over it.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_ASSET_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captions_visible";

    private ImageLoader imageLoader;
    private ImageView photoView;
    private View captionsView;

    /**
     * The arguments survive fragment recreation but the loader field does not, hence the fallback
     * in onCreateView.
     */
    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, ImageLoader imageLoader) {
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);

        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        fragment.imageLoader = imageLoader;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        Bundle args = getArguments();

        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(ARG_CAPTION));
        captionsView = view.findViewById(R.id.photo_captions);
        // Visibility is read from the arguments, so a change made by setCaptionVisibility while
        // the view was gone is shown when the view is rebuilt.
        captionsView.setVisibility(args.getBoolean(ARG_CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);

        // A fragment recreated by the system was not handed a loader.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance(getActivity());
        }

        String assetPath = args.getString(ARG_ASSET_PATH);
        photoView = view.findViewById(R.id.photo);
        registerForContextMenu(photoView);
        ImageLoadTask task = new ImageLoadTask(photoView, assetPath);
        // The tag is set before the request so the task's later check can match. It is cleared
        // below when the cache answers at once, which makes any stray delivery a no-op.
        photoView.setTag(assetPath);
        BitmapDrawable image = imageLoader.loadDrawable(assetPath, task);

        if (image != null) {
            photoView.setImageDrawable(image);
            photoView.setTag(null);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // The load is cancelled before the view reference is dropped, which removes this page's
        // entry from the loader's running map and clears its Glide request.
        imageLoader.cancel(photoView);
        photoView = null;
        captionsView = null;

        super.onDestroyView();
    }

    /**
     * Shows or hides the title and caption. Pages keep no override of their own, so force
     * changes nothing here.
     */
    public void setCaptionVisibility(boolean show, boolean force) {
        // The choice is stored in the arguments so it outlives the view; the view itself is
        // updated only while it exists.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, show);

        if (captionsView != null) {
            captionsView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
