/*
 * An image view that measures itself as a square sized by its width constraint.
 */
package com.jalvilix.tikloader.view;

import android.content.Context;
import android.util.AttributeSet;

public class SquareImageView extends androidx.appcompat.widget.AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed in place of the height spec, so the parent's height constraint
        // is ignored; an exact width of 300px yields a 300x300 view.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
