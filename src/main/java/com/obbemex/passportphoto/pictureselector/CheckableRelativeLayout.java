/*
 * A RelativeLayout that records the checked flag that a list or grid view sets on its item views
 * through Checkable.
 */
package com.obbemex.passportphoto.pictureselector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * A grid cell that keeps a checked state.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
    private boolean checked;

    /**
     * The two-argument constructor lets the layout be inflated from XML.
     */
    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
