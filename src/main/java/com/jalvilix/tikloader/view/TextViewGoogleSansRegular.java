/*
 * An AppCompatTextView that loads GoogleSans-Regular.ttf from the app's assets in each of its
 * three constructors. It therefore gets the font whether created in code or inflated from XML,
 * with or without a default style.
 */
package com.jalvilix.tikloader.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class TextViewGoogleSansRegular extends androidx.appcompat.widget.AppCompatTextView {

    public TextViewGoogleSansRegular(Context context) {
        super(context);

        // createFromAsset throws if the font file is missing from assets, so the view cannot be
        // built without it.
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "GoogleSans-Regular.ttf");
        setTypeface(custom_font);

    }

    public TextViewGoogleSansRegular(Context context, AttributeSet attrs) {
        super(context, attrs);

        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "GoogleSans-Regular.ttf");
        setTypeface(custom_font);

    }

    public TextViewGoogleSansRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "GoogleSans-Regular.ttf");
        setTypeface(custom_font);

    }

}
