/*
 * Shows one pager photo: newInstance stores the position in the arguments, onCreateView keeps the
 * layout's ImageView, and onViewCreated passes both to the host activity's worker. cancelWork
 * clears the Glide request on that view, and does nothing before the view exists or after the
 * fragment loses its context.
 */
package com.calvabex.imagepager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.calvabex.activity.MediaViewerActivity;
import com.calvabex.mflib_common.R;

/**
 * One page of the media viewer: the photo at its position, loaded by the activity's PhotosWorker.
 */
public class PhotoDetailFragment extends Fragment {
    private static final String IMAGE_POSITION = "imagePosition";

    private ImageView mImageView;

    /**
     * The position goes in the arguments, which the framework restores when it recreates the
     * fragment.
     */
    public static Fragment newInstance(int position) {
        PhotoDetailFragment fragment = new PhotoDetailFragment();
        Bundle args = new Bundle();
        args.putInt(IMAGE_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_detail_fragment, container, false);
        mImageView = view.findViewById(R.id.imageDetail);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With another host, or with no worker set yet, nothing is loaded and the view keeps what
        // the layout gives it.
        if (getActivity() instanceof MediaViewerActivity && ((MediaViewerActivity) getActivity()).getImageWorker() != null) {
            ((MediaViewerActivity) getActivity()).getImageWorker().loadImage(requireArguments().getInt(IMAGE_POSITION), mImageView);
        }
    }

    /**
     * Stops loading this page's photo, as its page leaves the pager.
     */
    public void cancelWork() {
        if (mImageView != null && getContext() != null) {
            Glide.with(this).clear(mImageView);
        }
    }
}
