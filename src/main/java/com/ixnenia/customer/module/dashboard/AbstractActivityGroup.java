/*
 * Base for a screen that shows one child activity at a time inside its own layout. onCreate asks
 * the subclass to register its radio buttons, each with this class as the check listener.
 * Subclasses then call setContainerView to start a child through the LocalActivityManager and
 * embed its window. The manager and the container view are looked up on the first switch and
 * reused afterwards.
 */
package com.ixnenia.customer.module.dashboard;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public abstract class AbstractActivityGroup extends ActivityGroup implements CompoundButton.OnCheckedChangeListener{
	private LocalActivityManager localActivityManager;
	private ViewGroup container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs straight after super.onCreate, so whatever views initRadioBtns looks up must
		// already be in the content view by then.
		initRadioBtns();
	}

	protected void initRadioBtn(int id) {
		// The id must belong to a RadioButton in the current layout, or the cast fails.
		RadioButton btn = (RadioButton) findViewById(id);
		btn.setOnCheckedChangeListener(this);
	}

	protected abstract void initRadioBtns();

	protected abstract ViewGroup getContainer();

	private Intent initIntent(Class<?> cls) {
		return new Intent(this, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	/**
	 * The child is registered under activityName, so the same name reuses the same embedded
	 * activity. A caller-supplied intent keeps its extras but is re-targeted to activityClassTye
	 * with CLEAR_TOP. Passing null uses a fresh intent.
	 */
	protected void setContainerView(String activityName,Class<?> activityClassTye,final Intent intent) {
		if (localActivityManager == null) {
			localActivityManager = getLocalActivityManager();
		}
		if (container == null) {
			container = getContainer();
		}
		// Clearing first keeps exactly one child window in the container after each switch.
		container.removeAllViews();
		if (intent != null) {
			intent.setClass(this, activityClassTye);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			localActivityManager.startActivity(activityName, intent);
		} else {
			localActivityManager.startActivity(activityName,
					initIntent(activityClassTye));
		}
		// The child's decor view is added so it fills the container in both directions.
		container.addView(localActivityManager
				.getActivity(activityName).getWindow().getDecorView(),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
	}
}
