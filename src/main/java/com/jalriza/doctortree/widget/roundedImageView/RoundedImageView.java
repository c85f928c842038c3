/*
 * Draws the image clipped to a rounded rectangle covering the whole view. The corner radius is
 * converted from dp to pixels once, at construction, and the clip path is rebuilt on every draw.
 */
package com.jalriza.doctortree.widget.roundedImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image with rounded corners (radius 6dp).
 */
public class RoundedImageView extends ImageView {
	private static final float CORNER_RADIUS_DP = 6f;
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	private float radius;

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Density scales dp to pixels: at density 3 the radius is 18px.
		radius = CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The shape is rebuilt from the current size each frame, so resizing needs no extra hook.
		// Reusing the path and rect fields avoids allocating per draw.
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// Restoring to the saved count after super.onDraw keeps the clip from affecting anything
		// drawn later on the same canvas.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
