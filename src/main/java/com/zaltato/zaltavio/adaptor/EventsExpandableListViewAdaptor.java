/*
 * Feeds an ExpandableListView from a list of FaqModel entries. Group position i is data[i], and
 * its one child, at child position 0, is that same entry's answer. Group and child rows are
 * TextViews reused through convertView. The typeface is set only when a row is first inflated,
 * while the text is set again on every call.
 */
package com.zaltato.zaltavio.adaptor;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.models.FaqModel;
import com.zaltato.zaltavio.utils.Utils;

import java.util.ArrayList;

/**
 * FAQ list: one group per question, whose only child is its answer. Both rows are bare
 * TextViews in the light font of the FAQ screen.
 */
public class EventsExpandableListViewAdaptor extends BaseExpandableListAdapter {

	ArrayList<FaqModel> data;
	LayoutInflater inflater;
	Typeface typeFacelight;

	/**
	 * The light typeface is fetched once here and shared by every row this adapter inflates.
	 */
	public EventsExpandableListViewAdaptor(Context context, ArrayList<FaqModel> data) {
		this.data = data;
		inflater = LayoutInflater.from(context);
		typeFacelight = Utils.LifhtFont(context);
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// There is always exactly one child, so getChild and getChildView ignore childPosition and
		// read data.get(groupPosition).
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).getAnswer();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions (group i has id i, every answer has id 0), so they change whenever
	 * data is reordered; false tells the list not to rely on them.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		// convertView is cast straight to TextView, so the root of row_faq_question must itself be
		// a TextView; row_faq_answer below has the same requirement.
		TextView question = (TextView) convertView;
		if (question == null) {
			question = (TextView) inflater.inflate(R.layout.row_faq_question, parent, false);
			question.setTypeface(typeFacelight);
		}
		question.setText(data.get(groupPosition).getQuestion());
		return question;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		TextView answer = (TextView) convertView;
		if (answer == null) {
			answer = (TextView) inflater.inflate(R.layout.row_faq_answer, parent, false);
			answer.setTypeface(typeFacelight);
		}
		answer.setText(data.get(groupPosition).getAnswer());
		return answer;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
