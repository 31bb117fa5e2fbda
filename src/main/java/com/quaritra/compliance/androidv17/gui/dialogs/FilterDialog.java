/*
 * Shows a filterable adapter in a ListView below a text field inside an AlertDialog. Each text
 * change is pushed into the adapter's Filter, and tapping a row forwards the click to the caller's
 * listener and then dismisses the dialog. The static show methods build the list, attach the
 * adapter and listener, optionally add a footer view, and show the dialog under the tag "filter".
 * On resume the window height is fitted to the item count. When the view is destroyed, the filter
 * is reset and the list is detached so it can be attached again later.
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.androidv17.R;

import java.util.Objects;

public class FilterDialog<T extends BaseAdapter & Filterable> extends DialogFragment implements TextWatcher {

	private static final String FRAGMENT_TAG = "filter";

	private EditText editTextFilter;
	private LinearLayout layout;

	private final Filter filter;

	/**
	 * Built once by show() and reused each time the dialog view is created. That is why
	 * onDestroyView detaches it: a View can have only one parent.
	 */
	private final ListView list;

	public static <T extends BaseAdapter & Filterable> void show(FragmentActivity activity, T adapter,
																															 OnItemClickListener listener) {
		FilterDialog<T> filterDialog = new FilterDialog<T>(new ListView (activity), adapter, listener);
		filterDialog.show(activity.getSupportFragmentManager(), FRAGMENT_TAG);
	}

	/**
	 * Returns the dialog so the caller can later call notifyDataSetChanged on it.
	 */
	public static <T extends BaseAdapter & Filterable> FilterDialog<T> show(FragmentActivity activity, T adapter,
																															 OnItemClickListener listener, View childView) {
		FilterDialog<T> filterDialog = new FilterDialog<T>(new ListView (activity), adapter, listener, childView);
		filterDialog.show(activity.getSupportFragmentManager(), FRAGMENT_TAG);

		return filterDialog;
	}

	/**
	 * For the fragment manager, which recreates a showing dialog (after a rotation, say) without
	 * show(): the list, adapter and listener are gone then, so onCreate closes it.
	 */
	public FilterDialog() {
		list = null;
		filter = null;
	}

	private FilterDialog(ListView list, T adapter, OnItemClickListener listener) {
		this.list = list;
		this.list.setAdapter(adapter);
		this.list.setOnItemClickListener(new OnItemClickListenerDecorator(listener));

		// The filter is taken once here; text changes and the reset in onDestroyView all go
		// through this instance.
		filter = ((Filterable)adapter).getFilter();
	}

	private FilterDialog(ListView list, T adapter, OnItemClickListener listener, View footerView) {
		this(list, adapter, listener);
		this.list.addFooterView(footerView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (list == null) {
			dismiss();
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final FragmentActivity activity = getActivity();

		layout = (LinearLayout)LayoutInflater.from(activity).
						inflate(R.layout.dialog_filter, null);

		editTextFilter = layout.findViewById(R.id.filter);
		editTextFilter.addTextChangedListener(this);

		// The list is added under the inflated filter layout, so the text field stays above the
		// results.
		layout.addView(list);

		return new AlertDialog.Builder(activity).
						setView(layout).
						setNeutralButton(android.R.string.cancel, null).create();
	}

	@Override
	public void onResume() {
		super.onResume();

		DisplayMetrics metrics = new DisplayMetrics();
		requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int height = metrics.heightPixels;
		// The count is whatever the adapter holds at resume time, after any filtering. For
		// example, on a 1920 px tall screen with 15 items the window is 1670 px high; with 10 or
		// fewer items it wraps its content.
		if (list.getAdapter().getCount() > 10) {
			height = metrics.heightPixels - 250;
			Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow())
							.setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
		} else {

			Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow())
							.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (filter != null) {
			// An empty constraint clears the filter, so the shared adapter shows every item again
			// after the dialog closes.
			filter.filter("");
		}

		// Detaching lets the next onCreateDialog add the same list to a new layout without the
		// view already having a parent.
		layout.removeView(list);
	}

	@Override
	public void afterTextChanged(Editable s) { }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (filter != null) {
			filter.filter(s);
		}
	}

	/**
	 * Reapplies the current text to the filter, so refreshed adapter data is filtered again. Only
	 * valid after onCreateDialog has set editTextFilter.
	 */
	public void notifyDataSetChanged() {
		onTextChanged(editTextFilter.getText().toString(), 0, 0, 0);
	}

	/**
	 * Wraps the caller's listener, which may be null; the dialog is dismissed after every row
	 * click either way.
	 */
	private class OnItemClickListenerDecorator implements OnItemClickListener {

		private final OnItemClickListener listener;

		private OnItemClickListenerDecorator(OnItemClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (listener != null) {
				listener.onItemClick(parent, view, position, id);
			}

			FilterDialog.this.dismiss();
		}
	}
}
