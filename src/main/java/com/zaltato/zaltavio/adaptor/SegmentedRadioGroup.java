package com.zaltato.zaltavio.adaptor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A RadioGroup shown as a segmented control. The segment look comes from the RadioButtons'
 * backgrounds in the layout; the group itself behaves as a plain RadioGroup.
 */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context) {
		super(context);
	}

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
