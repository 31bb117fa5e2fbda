/*
 * Shows a table-type audit answer as a grid of read-only text cells, with the answer text above it
 * and an optional clear button below. The column titles, field names and clear-button flag come
 * from the answer's advanced settings JSON, parsed once in the constructor. The stored answer
 * value is a JSON array of row objects keyed by column field name. createView builds the layout,
 * fills the table and wires the button, so applyReadOnly relies on createView having run first.
 * Clearing saves a null value and posts a refresh event so the page rebuilds.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.helpers.AuditAnswerHelper;
import com.quaritra.compliance.androidv17.events.RefreshPageAfterApiCallEvent;
import com.quaritra.compliance.androidv17.json.entities.TableAdvancedSettings;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableAnswerView extends AnswerView {

    private Button buttonClear;
    /**
     * Parsed from the answer's advancedSettings string; supplies the column list and whether the
     * clear button may appear.
     */
    private TableAdvancedSettings advancedSettings;

    public TableAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
        super(context, answer, question, bundle);
        advancedSettings = new Gson().fromJson(answer.advancedSettings, TableAdvancedSettings.class);
    }

    public void resetValue() {
        saveValue(null);
    }

    @Override
    public void applyReadOnly() {
        // Only the button needs disabling, because the cells are plain TextViews with no input.
        buttonClear.setEnabled(false);
    }

    protected View createView() {
        LinearLayout viewContainer = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        viewContainer.setLayoutParams(params);
        viewContainer.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams lpScroll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These params are shared by the text view, scroll view and table, so each gets the same
        // 20px top margin.
        lpScroll.setMargins(0, 20, 0, 0);

        LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpButton.setMargins(0, 20, 0, 0);

        TextView textview = new TextView(context);
        HorizontalScrollView hsv = new HorizontalScrollView(context);
        TableLayout tableLayout = new TableLayout(context);
        buttonClear = new Button(context);
        // Starts hidden; initViewValues reveals it only when a stored value is rendered and the
        // settings allow it.
        buttonClear.setVisibility(View.GONE);

        hsv.setLayoutParams(lpScroll);
        tableLayout.setLayoutParams(lpScroll);
        textview.setLayoutParams(lpScroll);
        buttonClear.setLayoutParams(lpButton);
        buttonClear.setPadding(30, 10, 30, 10);

        textview.setText(answer.answerText);
        buttonClear.setText(context.getString(R.string.commonClear));

        hsv.addView(tableLayout);
        viewContainer.addView(textview);
        viewContainer.addView(hsv);
        viewContainer.addView(buttonClear);

        // Must follow the button's creation, because filling the table may change the button's
        // visibility.
        initViewValues(tableLayout);
        initListeners();
        return viewContainer;
    }

    private void initListeners() {
        buttonClear.setOnClickListener(view -> {
            // The button clears the stored value, persists it and hides itself, but it removes no
            // rows here; the posted event asks the page to rebuild.
            answer.setAnswerValue(null);
            AuditAnswerHelper.getInstance().createOrUpdate(answer);
            buttonClear.setVisibility(View.GONE);
            CmoApplication.getInstance().getEventBus().post(new RefreshPageAfterApiCallEvent());
        });

    }

    private void initViewValues(TableLayout tableLayout) {
        // An unanswered question leaves the table empty, with not even a header row.
        if (answer.isAnswered()) {
            try {
                List<TableAdvancedSettings.Column> columns = advancedSettings.getColumns();
                TableRow tableRow = new TableRow(context);
                for (int i = 0; i < columns.size(); i++) {
                    // The header row has one light-blue cell per configured column, in settings
                    // order.
                    tableRow.addView(generateCell(columns.get(i).getTitle(), Color.parseColor("#ffbfd9ff")));
                }
                tableLayout.addView(tableRow);
                // For example, the value [{"a":"1"}] with columns a and b gives a single row with
                // cells "1" and "".
                JSONArray dataSet = new JSONArray(answer.getAnswerValue());
                for (int i = 0; i < dataSet.length(); i++) {
                    TableRow row = new TableRow(context);
                    for (int j = 0; j < columns.size(); j++) {
                        // If an element is not a JSON object, this throws and ends rendering at
                        // that row.
                        JSONObject object = dataSet.getJSONObject(i);
                        if (object.has(columns.get(j).getFieldName())) {
                            row.addView(generateCell(object.getString(columns.get(j).getFieldName()), Color.WHITE));
                        } else {
                            row.addView(generateCell("", Color.WHITE));
                        }
                    }
                    tableLayout.addView(row);
                    View divider = new View(context);
                    divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
                    divider.setBackgroundColor(Color.GRAY);
                    // A 2px gray divider follows each data row, but not the header.
                    tableLayout.addView(divider);
                }
                // This is reached only if every row parsed, so a parse failure leaves the button
                // hidden.
                if (advancedSettings.getShowClearButton()) {
                    buttonClear.setVisibility(View.VISIBLE);
                }

            } catch (JSONException e) {
                // After a failure, the header and any rows added before it stay on screen.
                e.printStackTrace();
            }
        }
    }

    private TextView generateCell(String text, int bagroudColor) {
        TextView cell = new TextView(context);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(bagroudColor);


        cell.setBackgroundDrawable(gd);
        cell.setText(text);
        cell.setPadding(6, 8, 6, 8);
        // A fixed 350px width keeps the cells of each column aligned, and wider tables scroll
        // horizontally inside the HorizontalScrollView.
        cell.setWidth(350);
        return cell;
    }


}
