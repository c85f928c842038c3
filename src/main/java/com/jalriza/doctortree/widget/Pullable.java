package com.jalriza.doctortree.widget;

/**
 * Implemented by views that can be pulled down or up.
 */
public interface Pullable {
	/**
	 * @return whether the view can currently be pulled down
	 */
	boolean canPullDown();

	/**
	 * @return whether the view can currently be pulled up
	 */
	boolean canPullUp();
}
