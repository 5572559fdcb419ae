package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Stand-in for the MaterialDesign library's flat button, which no registry here serves: a
 * borderless button that takes its text from android:text and keeps the ripple speed it is given.
 */
public class ButtonFlat extends AppCompatButton {
    private float rippleSpeed;

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.borderlessButtonStyle);
    }

    public void setRippleSpeed(float rippleSpeed) {
        this.rippleSpeed = rippleSpeed;
    }
}
