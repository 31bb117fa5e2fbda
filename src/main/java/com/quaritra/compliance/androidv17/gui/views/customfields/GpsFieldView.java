/*
 * Shows a latitude input and a longitude input, each with a hidden error line, and keeps both in
 * one answer string of the form latitude@longitude. getView splits the saved answer into
 * latitudeVal and longitudeVal. It builds the vertical layout once through createGpsLayout and
 * returns that same layout on later calls. Each edit runs a TextWatcher that range-checks the
 * text, shows or hides the matching error line and updates the shared field. The watcher then
 * rewrites the whole answer through saveGpsValues, so an edit to either coordinate saves both.
 */
package com.quaritra.compliance.androidv17.gui.views.customfields;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.gui.utils.CalculatedFieldMathUtils;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.google.common.base.Strings;

/**
 * GpsFieldView is responsible for gps field view,
 * display the default value and allow user to enter values
 */
public class GpsFieldView extends CustomFieldView
{
	/**
	 * Joins and splits the two coordinates; split reads it as a regular expression, in which this
	 * character has no special meaning.
	 */
	public static final String ANSWER_SEPARATOR = "@";

	/**
	 * Holds the latest text of each coordinate. Both watchers write these fields and saveGpsValues
	 * reads them, so each save also carries the other coordinate's last value.
	 */
	private String latitudeVal = "";
	private String longitudeVal = "";

	/**
	 * The root container is null until the first getView, which is how later calls know the rows
	 * already exist.
	 */
	private LinearLayout linearLayout;

	/**
	 * Class Constructor
	 *
	 * @param entity         the associated CustomFieldItem entity
	 * @param dataBundle     the DataBundle container
	 * @param parentDivision the parent division
	 */
	public GpsFieldView(CustomFieldItem entity, DataBundle dataBundle, View parentDivision)
	{
		super(entity, dataBundle, parentDivision);
	}

	@Override
	protected View getView(Context context)
	{
		// Runs on every call, but the parsed values reach the inputs only when the layout is first
		// built below.
		fetchSavedValues();

		if (linearLayout == null)
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			linearLayout = new LinearLayout(context);
			linearLayout.setLayoutParams(params);
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			// Needs linearLayout assigned first, because it adds both rows to it.
			createGpsLayout(context);
		}

		int weight = context.getResources().getInteger(R.integer.form_row_value_weight);
		setLayoutParams(linearLayout, weight, context);
		return linearLayout;
	}

	private void fetchSavedValues()
	{
		String savedValue = getSavedValue();
		if (!Strings.isNullOrEmpty(savedValue))
		{
			// A saved "12.5@-3.25" gives latitude "12.5" and longitude "-3.25", and any parts
			// after the second are ignored. A leading separator, as in "@7", yields an empty
			// latitude. A trailing one, as in "12.5@", gives a single part because split drops
			// trailing empty strings, so longitudeVal is left as it was.
			String[] latAndLong = savedValue.split(ANSWER_SEPARATOR);

			for (int i = 0; i < latAndLong.length; i++)
			{
				if (i == 0)
				{
					latitudeVal = latAndLong[i];
				}
				else if (i == 1)
				{
					longitudeVal = latAndLong[i];
				}
			}
		}
	}

	private void createGpsLayout(Context context)
	{
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Adds spacing under each coordinate row; this one params object is set on both rows.
		layoutParams.setMargins(0, 0, 0, 20);

		// Zero width with weights 2 and 3 splits each row, so the label takes two fifths of the
		// width and the input column three fifths.
		LinearLayout.LayoutParams layoutParams_1 = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams_1.weight = 2.0f;

		LinearLayout.LayoutParams layoutParams_2 = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams_2.weight = 3.0f;

		LinearLayout.LayoutParams layoutParams_3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);


		/* Latitude setup (eg: inline with edittext component) *************************************
		 * <LinearLayout*LP_MP_WC*horizontal*>
		 * 	<TextView*LP_0_WC*>Latitude:</TextView>
		 * 	<LinearLayout*LP_0_WC*vertical*>
		 * 		<EditText*> ... </EditText>
		 * 		<TextView*> ... </TextView>
		 * 	</LinearLayout>>
		 * </LinearLayout>
		 ****************************************************************************************************/
		LinearLayout latitudeLine = new LinearLayout(context);
		latitudeLine.setLayoutParams(layoutParams);
		latitudeLine.setOrientation(LinearLayout.HORIZONTAL);

		TextView textViewLatitude = new TextView(context);
		textViewLatitude.setText(context.getString(R.string.latitude) + ": ");
		textViewLatitude.setLayoutParams(layoutParams_1);

		EditText editTextLatitude = new EditText(context);
		editTextLatitude.setLines(1);
		// Opens a numeric keyboard that allows a decimal point and a minus sign. This limits which
		// characters can be typed but not the range, which the watcher checks.
		editTextLatitude.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		editTextLatitude.setLayoutParams(layoutParams_3);
		TextView latitudeInvalidTextView = new TextView(context);
		latitudeInvalidTextView.setText(context.getString(R.string.latitude) + " " + context.getString(R.string.invalid));
		latitudeInvalidTextView.setTextColor(ContextCompat.getColor(context, R.color.errorTextBoxRegex));

		LinearLayout latitudeInputer = new LinearLayout(context);
		latitudeInputer.setLayoutParams(layoutParams_2);
		latitudeInputer.setOrientation(LinearLayout.VERTICAL);
		latitudeInputer.addView(editTextLatitude);
		latitudeInputer.addView(latitudeInvalidTextView);

		latitudeLine.addView(textViewLatitude);
		latitudeLine.addView(latitudeInputer);

		/* Longitude setup (eg: inline with edittext component) *************************************
		 * <LinearLayout*LP_MP_WC*horizontal*>
		 *    <TextView*LP_0_WC*>Longitude:</TextView>
		 *    <LinearLayout*LP_0_WC*vertical*>
		 *        <EditText*> ... </EditText>
		 *        <TextView*> ... </TextView>
		 *    </LinearLayout>>
		 * </LinearLayout>
		 ****************************************************************************************************/
		LinearLayout longitudeLine = new LinearLayout(context);
		longitudeLine.setLayoutParams(layoutParams);
		longitudeLine.setOrientation(LinearLayout.HORIZONTAL);

		TextView textViewLongitude = new TextView(context);
		textViewLongitude.setText(context.getString(R.string.longitude) + ": ");
		textViewLongitude.setLayoutParams(layoutParams_1);

		EditText editTextLongitude = new EditText(context);
		editTextLongitude.setLines(1);
		editTextLongitude.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		editTextLongitude.setLayoutParams(layoutParams_3);
		TextView longitudeInvalidTextView = new TextView(context);
		longitudeInvalidTextView.setText(context.getString(R.string.longitude) + " " + context.getString(R.string.invalid));
		longitudeInvalidTextView.setTextColor(ContextCompat.getColor(context, R.color.errorTextBoxRegex));

		LinearLayout longitudeInputer = new LinearLayout(context);
		longitudeInputer.setLayoutParams(layoutParams_2);
		longitudeInputer.setOrientation(LinearLayout.VERTICAL);
		longitudeInputer.addView(editTextLongitude);
		longitudeInputer.addView(longitudeInvalidTextView);

		longitudeLine.addView(textViewLongitude);
		longitudeLine.addView(longitudeInputer);

		/* setup completion ************************************************************************
		 * <LinearLayout>
		 *    <LinearLayout*Latitude*>...</LinearLayout>
		 *    <LinearLayout*Longitude*>...</LinearLayout>
		 * </LinearLayout>
		 ******************************************************************************************/
		linearLayout.addView(latitudeLine);
		linearLayout.addView(longitudeLine);

		// The error lines start hidden; from here on the watchers decide their visibility.
		latitudeInvalidTextView.setVisibility(View.GONE);
		longitudeInvalidTextView.setVisibility(View.GONE);

		//Input Listeners
		addInputListener(editTextLatitude, latitudeInvalidTextView, editTextLongitude, longitudeInvalidTextView);

		// The watchers are attached before the text is set, so these setText calls fire them. A
		// saved value outside the range shows its error line at once, and the answer is saved
		// again from the restored values.
		if (this.latitudeVal != null)
		{
			editTextLatitude.setText(this.latitudeVal);
		}
		if (this.longitudeVal != null)
		{
			editTextLongitude.setText(this.longitudeVal);
		}
	}

	/**
	 * Attaches one watcher per coordinate; both run the same steps in afterTextChanged.
	 */
	private void addInputListener(EditText editTextLatitude, final TextView latitudeInvalidTextView,
								  EditText editTextLongitude, final TextView longitudeInvalidTextView)
	{
		//Latitude
		editTextLatitude.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Empty text is not treated as an error, so the message is hidden without
				// validating.
				if (s.length() != 0)
				{
					latitudeValidation(s.toString(), latitudeInvalidTextView);
				}
				else
				{
					latitudeInvalidTextView.setVisibility(View.GONE);
				}
				// Stored before the save so that saveGpsValues sees the new text. Text that fails
				// validation is still stored and saved; the error line only informs the user.
				latitudeVal = s.toString();

				saveGpsValues();
			}
		});

		//Longitude
		editTextLongitude.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (s.length() != 0)
				{
					longitudeValidation(s.toString(), longitudeInvalidTextView);
				}
				else
				{
					longitudeInvalidTextView.setVisibility(View.GONE);
				}
				// Same order as for latitude: store the text, then save both parts.
				longitudeVal = s.toString();

				saveGpsValues();
			}
		});
	}

	private void saveGpsValues()
	{
		// save data to answer
		if (Strings.isNullOrEmpty(latitudeVal) && Strings.isNullOrEmpty(longitudeVal))
		{
			this.setCustomFieldValue("");
			return;
		}
		this.setCustomFieldValue(latitudeVal + ANSWER_SEPARATOR + longitudeVal);
	}

	private void latitudeValidation(String latVal, TextView latitudeInvalidTextView)
	{
		// The parse runs only when validateForNumbers returns true, because && stops at the first
		// false. Text that fails either check shows the error line.
		if (CalculatedFieldMathUtils.validateForNumbers(latVal) && isLatitudeValid(Float.parseFloat(latVal)))
		{
			latitudeInvalidTextView.setVisibility(View.GONE);
		}
		else
		{
			latitudeInvalidTextView.setVisibility(View.VISIBLE);
		}
	}

	private void longitudeValidation(String longVal, TextView longitudeInvalidTextView)
	{
		if (CalculatedFieldMathUtils.validateForNumbers(longVal) && isLongitudeValid(Float.parseFloat(longVal)))
		{
			longitudeInvalidTextView.setVisibility(View.GONE);
		}
		else
		{
			longitudeInvalidTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Checks that the latitude lies within -90 to 90 degrees.
	 *
	 * @param lat latitude value
	 * @return true if valid
	 */
	public static boolean isLatitudeValid(Float lat)
	{
		// Bounds are inclusive: 90 passes and 90.5 fails.
		return (lat >= -90 && lat <= 90);
	}

	/**
	 * Checks that the longitude lies within -180 to 180 degrees.
	 *
	 * @param lng longitude value
	 * @return true if valid
	 */
	public static boolean isLongitudeValid(Float lng)
	{
		// Also inclusive: -180 passes and -180.01 fails.
		return (lng >= -180 && lng <= 180);
	}

}
