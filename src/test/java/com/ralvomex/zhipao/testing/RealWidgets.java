/*
 * Each nested class is an empty Robolectric shadow tied by @Implements to one framework class.
 * Since none of them shadows a method, the framework's own TabHost, TabSpec and ViewAnimator code
 * runs.
 */
package com.ralvomex.zhipao.testing;

import android.widget.TabHost;
import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabHost (with its TabSpec) and ViewAnimator keep tabs and the shown
 * child apart from the real widgets: the tab indicators go onto the TabHost itself instead of its
 * TabWidget, and the shown child is one that ViewSwitcher.getNextView never sees. These empty
 * shadows take their place (robolectric.properties), so that Android's own code runs, as on a phone.
 */
public final class RealWidgets {

	private RealWidgets() {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/**
	 * Extends nothing, because TabSpec is not a view; the empty class is there only to take the
	 * place of Robolectric's shadow.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ViewAnimator.class)
	public static class RealViewAnimator extends ShadowViewGroup {
	}
}
