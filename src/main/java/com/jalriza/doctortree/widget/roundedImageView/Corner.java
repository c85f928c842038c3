/*
 * Limits corner values for rounded images to four source-retained constants, numbered clockwise
 * from top-left: 0, 1, 2 (bottom-right), 3 (bottom-left).
 */
package com.jalriza.doctortree.widget.roundedImageView;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * IntDef corner
 *
 */
@IntDef({Corner.TOP_LEFT, Corner.TOP_RIGHT, Corner.BOTTOM_LEFT, Corner.BOTTOM_RIGHT})
@Retention(RetentionPolicy.SOURCE)
public @interface Corner {
    int TOP_LEFT = 0;
    int TOP_RIGHT = 1;
    int BOTTOM_LEFT = 3;
    int BOTTOM_RIGHT = 2;
}
