/*
 * A Glide target that, for each bitmap Glide loads, wraps it in a RoundedBitmapDrawable marked
 * circular and sets that on the ImageView, so the image is drawn clipped to a circle.
 */
package com.obmevio.android.widget.view;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class CircleImageViewTarget extends BitmapImageViewTarget {

    public CircleImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(Bitmap resource) {
        // The drawable is built from the view's own Resources, so the bitmap is scaled for that
        // display's density.
        RoundedBitmapDrawable cornerBitmap = RoundedBitmapDrawableFactory.create(getView().getResources(), resource);
        cornerBitmap.setCircular(true);
        getView().setImageDrawable(cornerBitmap);
    }
}
