/*
 * A header row that inflates layout_header into itself, takes its text from the wg_title XML
 * attribute, and lets callers set its image with setImageResource.
 */
package com.obmevio.android.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevio.android.R;

public class Header extends LinearLayout {
    private ImageView imageView;

    public Header(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Passing this as the root attaches the inflated children directly to this LinearLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_header, this);

        TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.Header, 0, 0);
        TextView textView = (TextView) view.findViewById(R.id.textview_header);
        imageView = (ImageView) view.findViewById(R.id.imageview_header);

        textView.setText(typed.getString(R.styleable.Header_wg_title));

        // The TypedArray is recycled once the title has been read, and it must not be touched
        // afterwards.
        typed.recycle();
    }

    public void setImageResource(@DrawableRes int resId) {
        imageView.setImageResource(resId);
    }
}
