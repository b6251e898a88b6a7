/*
 * Controls a box of buttons. Only the zoom button is set up in the constructor: it gets TAG_ZOOM
 * as its tag and a click listener that forwards to an optional callback. The three setter methods
 * act either on every direct child of the box, when the tag is TAG_ALL, or on the single view
 * found by that tag. For Buttons, the enable and disable methods also recolor the text so that
 * disabled ones look dimmed.
 */
package com.dravibex.iwop.handler;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.R;

public class HikControlBoxHandler {
    public static int TAG_ZOOM = 0x001;
    /**
     * TAG_SHARP is never assigned, so it holds 0; TAG_ALL, 100, is a marker meaning every child
     * rather than the tag of a real view.
     */
    public static int TAG_SHARP;
    public static int TAG_ALL = 100;
    private LinearLayout mBox;
    private HikControllerBoxCallback mHikControllerBoxCallback;

    public static HikControlBoxHandler create(LinearLayout hik_controller) {
        return new HikControlBoxHandler(hik_controller);
    }

    public HikControlBoxHandler(LinearLayout hik_controller) {
        this.mBox = hik_controller;
        View zoomBtn = mBox.findViewById(R.id.btn_zoom);
        // The int is boxed to an Integer tag; findViewWithTag matches by equals, so a later
        // setBtnEnabled(false, TAG_ZOOM) finds this button because Integer 1 equals Integer 1.
        zoomBtn.setTag(TAG_ZOOM);
        zoomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mHikControllerBoxCallback != null) {
                    mHikControllerBoxCallback.onZoomClick(view);
                }
            }
        });
    }

    public void setBtnDisable(int tag) {
        if (tag == TAG_ALL) {
            // Only direct children of the box are changed; setEnabled on a child layout does not
            // reach the views inside it.
            for (int i = 0; i < mBox.getChildCount(); i++) {
                View child = mBox.getChildAt(i);
                child.setEnabled(false);
                if (child instanceof Button) {
                    ((Button) child).setTextColor(ContextCompat.getColor(child.getContext(), R.color.text_secondary));
                }
            }
        } else {
            // An unknown tag is ignored here, as in setBtnSelected.
            View viewByTag = mBox.findViewWithTag(tag);
            if (viewByTag == null) {
                return;
            }
            viewByTag.setEnabled(false);
            if (viewByTag instanceof Button) {
                ((Button) viewByTag).setTextColor(ContextCompat.getColor(viewByTag.getContext(), R.color.text_secondary));
            }
        }
    }

    public void setBtnEnabled(boolean enabled, int tag) {
        int textColor;
        // The color is chosen once from the flag: textPrimary when enabling, text_secondary when
        // disabling, the same dimmed color setBtnDisable uses.
        if (enabled) {
            textColor = ContextCompat.getColor(mBox.getContext(), R.color.textPrimary);
        } else {
            textColor = ContextCompat.getColor(mBox.getContext(), R.color.text_secondary);
        }
        if (tag == TAG_ALL) {
            for (int i = 0; i < mBox.getChildCount(); i++) {
                View child = mBox.getChildAt(i);
                child.setEnabled(enabled);
                if (child instanceof Button) {
                    ((Button) child).setTextColor(textColor);
                }
            }
        } else {
            View viewByTag = mBox.findViewWithTag(tag);
            if (viewByTag == null) {
                return;
            }
            viewByTag.setEnabled(enabled);
            if (viewByTag instanceof Button) {
                ((Button) viewByTag).setTextColor(textColor);
            }
        }
    }

    public void setBtnSelected(boolean selected, int tag) {
        // Unlike the enable methods, this changes only the selected state and leaves the text
        // color as it is.
        if (tag == TAG_ALL) {
            for (int i = 0; i < mBox.getChildCount(); i++) {
                View child = mBox.getChildAt(i);
                child.setSelected(selected);
            }
        } else {
            View viewByTag = mBox.findViewWithTag(tag);
            if (viewByTag == null) {
                return;
            }
            // The state is logged before and after the change so the log shows the transition.
            Logger.i(1, "selected:" + viewByTag.isSelected());
            viewByTag.setSelected(selected);
            Logger.i(1, "selected:" + viewByTag.isSelected());
        }
    }

    public void setHikControllerBoxCallback(HikControllerBoxCallback mHikControllerBoxCallback) {
        this.mHikControllerBoxCallback = mHikControllerBoxCallback;
    }

    public interface HikControllerBoxCallback {
        void onZoomClick(View view);
    }
}
