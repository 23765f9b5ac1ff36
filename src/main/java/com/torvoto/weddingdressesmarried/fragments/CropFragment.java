/*
 * Builds the crop screen's view: a CropView and a Crop button that sends the framed bitmap on.
 */
package com.torvoto.weddingdressesmarried.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvoto.weddingdressesmarried.R;
import com.torvoto.weddingdressesmarried.activities.CropImageActivity;
import com.torvoto.weddingdressesmarried.widget.CropView;

/**
 * Shows the selected image in a CropView; the Crop button hands the framed part to
 * CropImageActivity.
 */
public class CropFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crop, container, false);
        final CropView cropView = view.findViewById(R.id.crop_view);
        // The host must be a CropImageActivity, since the handler casts getActivity() to it; the
        // bitmap is read only when the button is tapped.
        view.findViewById(R.id.btn_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CropImageActivity) getActivity()).onImageCropped(cropView.getCroppedBitmap());
            }
        });
        return view;
    }
}
