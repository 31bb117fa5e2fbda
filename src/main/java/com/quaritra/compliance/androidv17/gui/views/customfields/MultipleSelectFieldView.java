/*
 * Shows a tappable text line with the number of saved choices and, when enabled, opens a
 * multi-choice dialog over the values from getPossibleValues. The saved answer is a JSON array of
 * the chosen strings, and both the dialog's check flags and the count are read from it.
 * currentlyCheckedValues holds the working selection between opening the dialog and pressing a
 * button. OK writes the working list back as JSON and refreshes the count; Cancel discards it.
 */
package com.quaritra.compliance.androidv17.gui.views.customfields;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.json.CMOGsonBuilder;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * MultipleSelectFieldView is responsible for multiple select dropdown field view,
 * display the default values and allow user to select one or more values
 */
public class MultipleSelectFieldView extends MultipleValuesFieldViewDropDownMultiSelect
{
	private TextView textView;
	/**
	 * Holds the working selection. It is null until the first onClick and is rebuilt from the
	 * saved answer each time the dialog opens.
	 */
	List<String> currentlyCheckedValues;

	Gson gson = new CMOGsonBuilder().setDateType(CMOGsonBuilder.DateSerializerTypes.ISO).build();
	Type stringsArrayType = new TypeToken<String[]>() {}.getType();
	/**
	 * Kept from getView so that setValueTextOnView can resolve strings after a dialog closes.
	 */
	private Context context;

	/**
	 * Class Constructor
	 *
	 * @param entity         the associated CustomFieldItem entity
	 * @param dataBundle     the DataBundle container
	 * @param parentDivision the parent division
	 */
	public MultipleSelectFieldView(CustomFieldItem entity, DataBundle dataBundle, View parentDivision)
	{
		super(entity, dataBundle, parentDivision);
	}

	@Override
	protected View getView(Context context)
	{
		this.context = context;
		// A new TextView is made on every call, and the click handler below is attached to it.
		textView = new TextView(context);
		setValueTextOnView();
		int weight = context.getResources().getInteger(R.integer.form_row_value_weight);
		setLayoutParams(textView, weight, context);


		//Click Listeners
		textView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MultipleSelectFieldView.this.onClick();
			}
		});

		return textView;
	}

	private void setValueTextOnView()
	{
		long valuesCount = getViewValueCount();
		// Zero means there is no saved answer or it is an empty array, and the prompt string is
		// shown instead of a count.
		if (valuesCount <= 0)
		{
			textView.setText(R.string.multiSelectViewSelectOptions);
		}
		else
		{
			textView.setText(valuesCount + " " + context.getString(R.string.selected));
		}
	}

	@Override
	protected void onClick()
	{
		if (enabled)
		{
			// The list must exist before the dialog opens, because the choice listener edits it in
			// place.
			this.currentlyCheckedValues = getCheckedValues();

			new AlertDialog.Builder(textView.getContext())
					.setTitle(R.string.multiSelectViewSelectOptions)
					.setMultiChoiceItems(getPossibleValues(), getCheckedValuesFlags(), getMultiChoiceClickedListener())
					.setPositiveButton(R.string.commonOk, getPositiveButtonClickedListener())
					.setNegativeButton(R.string.cancel, getNegativeButtonClickedListener())
					.show();
		}
	}

	private DialogInterface.OnMultiChoiceClickListener getMultiChoiceClickedListener()
	{
		return new DialogInterface.OnMultiChoiceClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked)
			{
				if (isChecked)
				{
					// Stored by value, not by index. remove deletes the first equal entry, so
					// unchecking one of two identical option strings removes one of them.
					currentlyCheckedValues.add(getPossibleValues()[which]);
				}
				else
				{
					currentlyCheckedValues.remove(getPossibleValues()[which]);
				}
			}
		};
	}

	private DialogInterface.OnClickListener getPositiveButtonClickedListener()
	{
		return new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String[] convertedCurrentlyCheckedValues = new String[currentlyCheckedValues.size()];
				currentlyCheckedValues.toArray(convertedCurrentlyCheckedValues);
				// The order follows the list: saved choices first, then newly ticked ones in tap
				// order. For example, saved ["A"] plus ticking "C" saves ["A","C"].
				setCustomFieldValue(gson.toJson(convertedCurrentlyCheckedValues, stringsArrayType));
				currentlyCheckedValues.clear();
				setValueTextOnView();
			}
		};
	}

	private DialogInterface.OnClickListener getNegativeButtonClickedListener()
	{
		return new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Only the working list is cleared; the saved answer is untouched, so reopening
				// the dialog shows the last saved choices.
				currentlyCheckedValues.clear();
			}
		};
	}

	private boolean[] getCheckedValuesFlags()
	{
		// Gson yields null for a missing or empty answer, which is handled below by returning all
		// flags false.
		String[] savedValues = gson.fromJson(getSavedValue(), stringsArrayType);
		boolean[] checkedValues = new boolean[getPossibleValues().length];

		if (savedValues == null || savedValues.length == 0)
		{
			return checkedValues;
		}

		List<String> currentCheckedValuesList = new ArrayList<>(Arrays.asList(savedValues));
		String[] possibleValues = getPossibleValues();
		for (int i = 0; i < possibleValues.length; i++)
		{
			if (currentCheckedValuesList.contains(possibleValues[i]))
			{
				checkedValues[i] = true;
			}
			else
			{
				checkedValues[i] = false;
			}
		}

		return checkedValues;
	}


	private long getViewValueCount()
	{
		String[] checkedValues = gson.fromJson(getSavedValue(), stringsArrayType);

		if (checkedValues == null || checkedValues.length == 0)
		{
			return 0;
		}

		// Counts every saved entry, including strings that are no longer among the possible
		// values.
		return checkedValues.length;
	}

	private List<String> getCheckedValues()
	{
		String[] checkedValues = gson.fromJson(getSavedValue(), stringsArrayType);

		if (checkedValues == null || checkedValues.length == 0)
		{
			return new ArrayList<>();
		}

		return new ArrayList<>(Arrays.asList(checkedValues));
	}

}
