package com.selbelor.android.ieltsStudio.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

// The TextView of the sign-up form's icons; their font is set with CommonUtilities.setTypeface.
public class CustomTextviews extends AppCompatTextView {

    public CustomTextviews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
