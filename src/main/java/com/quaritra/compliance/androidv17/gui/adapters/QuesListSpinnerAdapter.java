/*
 * Lists audit questions, each with a tick shown only on the row whose position equals the selected
 * index. updateList and updateSelectedItem swap the list and the index in place, and getView reads
 * them whenever rows are drawn.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;

import java.util.List;

public class QuesListSpinnerAdapter extends BaseAdapter {
	private Context context;
	private List<AuditQuestion> ques;
	private int selected;

	public QuesListSpinnerAdapter(Context context, List<AuditQuestion> ques, int selected) {
		this.context = context;
		this.ques = ques;
		this.selected = selected;

	}

	/**
	 * Neither update method notifies observers, so the caller has to trigger a refresh for the
	 * change to appear.
	 */
	public void updateList(List<AuditQuestion> ques, int selected) {
		this.ques = ques;
		this.selected = selected;
	}

	public void updateSelectedItem(int selected) {
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return ques.size();
	}

	@Override
	public Object getItem(int position) {
		return ques.get(position);
	}

	@Override
	public long getItemId(int position) {
		return ques.get(position).questionId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflated without a parent, so the row is not attached here; recycled views skip this
			// step.
			convertView = inflater.inflate(R.layout.audit_ques_list_items, null);

		}

		final ImageView tick = convertView.findViewById(R.id.quesSelectedTick);

		TextView quesName = convertView.findViewById(R.id.quesName);
		quesName.setText(ques.get(position).questionText);

		if (position == selected) {
			tick.setVisibility(View.VISIBLE);
		} else {
			tick.setVisibility(View.INVISIBLE);
		}

		return (convertView);
	}
}
