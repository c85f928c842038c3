package com.jalriza.doctortree;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code in these tests: Robolectric's own TabHost shadow keeps the tab indicators out of the
 * TabWidget, where HomeActivity looks for the tabs' red dots.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
