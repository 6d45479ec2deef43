/*
 * A password field with a right-side eye icon. A finger lift over the icon's strip switches
 * between masked and plain text and swaps the icon to match. The hit strip's width is taken once,
 * from the icon set at construction.
 */
package com.obmevio.android.widget.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.obmevio.android.R;

public class PasswordEditText extends AppCompatEditText implements View.OnTouchListener {
    private Drawable showDrawable;
    private Drawable hideDrawable;
    private Rect iconBounds;

    public PasswordEditText(Context context) {
        super(context);
        initView(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        showDrawable = ContextCompat.getDrawable(context, R.drawable.pass_show);
        hideDrawable = ContextCompat.getDrawable(context, R.drawable.pass_hide);

        // The field starts as a password-type text field with masked text and the hide icon.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setIcon(false);
        // Index 2 is the right drawable. Its bounds were just set to its intrinsic size, and later
        // taps are tested against this width.
        iconBounds = getCompoundDrawables()[2].getBounds();

        setFocusableInTouchMode(true);
        setOnTouchListener(this);
    }

    private void setIcon(boolean show) {
        if (show) {
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            setCompoundDrawablesWithIntrinsicBounds(null, null, showDrawable, null);
        } else {
            setTransformationMethod(PasswordTransformationMethod.getInstance());
            setCompoundDrawablesWithIntrinsicBounds(null, null, hideDrawable, null);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only the rightmost iconBounds.width() pixels count. For example, with a 600 px field
            // and a 48 px icon, any lift at x 552 or more toggles.
            if (event.getX() >= (getWidth() - iconBounds.width())) {
                // If the text is currently masked by the shared PasswordTransformationMethod
                // instance, it is shown; otherwise it is masked again. The event is then consumed.
                setIcon(getTransformationMethod() == PasswordTransformationMethod.getInstance());
                return true;
            }
        }
        return false;
    }

    // keep the input method from switching to its fullscreen extract UI
    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        // The flag is ORed into this view's own IME options before super builds editorInfo from
        // them.
        setImeOptions(getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        return super.onCreateInputConnection(editorInfo);
    }
}
