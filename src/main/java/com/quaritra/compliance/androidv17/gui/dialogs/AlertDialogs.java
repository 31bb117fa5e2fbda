/*
 * Builds and shows the app's alert dialogs with the framework AlertDialog, each method creating
 * the dialog and calling show() at once, so the Context must be able to host a dialog window. The
 * plain methods differ only in title, message, which buttons appear and whether back or an outside
 * tap may cancel; several pass one listener to two buttons, leaving the caller to tell them apart
 * by the which argument. The API error and sync warning methods build their content in code: a
 * centred coloured title TextView above either a TableLayout of error rows or a message. The
 * static isBusy flag, shared by all instances, lets showNoInternetDialog drop repeat calls that
 * arrive within 100 ms.
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quaritra.compliance.androidv17.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;

public class AlertDialogs {

    /**
     * Static, so one flag for every instance: true from a shown no-internet dialog until the
     * delayed reset 100 ms later; public, so any code can read or set it.
     */
    public static boolean isBusy;

    /**
     * Information only: the OK button has no listener and just closes the dialog, and back or an
     * outside tap also closes it without reporting anything.
     */
    public void confirmationDialog(String title, String message, Context context) {
        AlertDialog confirmationDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.commonOk, null)
                .create();
        confirmationDialog.show();
    }

    /**
     * The same listener serves both buttons; it gets DialogInterface.BUTTON_POSITIVE for OK and
     * BUTTON_NEGATIVE for cancel, and is not called when the dialog is cancelled by back or an
     * outside tap.
     */
    public void openAlertDialog(String title, String message, Context context, DialogInterface.OnClickListener onClickListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.commonOk, onClickListener)
                .setNegativeButton(R.string.cancel, onClickListener)
                .create();
        alertDialog.show();
    }

    /**
     * A single neutral button, so the listener sees which equal to DialogInterface.BUTTON_NEUTRAL.
     */
    public void showRolesAlertDialog(String title, String message, Context context, DialogInterface.OnClickListener onClickListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(R.string.commonOk, onClickListener)
                .create();
        alertDialog.show();
    }

    /**
     * Not cancelable, so the user can close it only through yes or no, and the listener runs with
     * BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public void showSyncConfirmationAlertDialog(String title, String message, Context context, DialogInterface.OnClickListener onClickListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, onClickListener)
                .setNegativeButton(R.string.no, onClickListener)
                .create();
        alertDialog.show();
    }


    /**
     * Not cancelable and with one button, so the user leaves it only through OK and the listener
     * runs with BUTTON_POSITIVE.
     */
    public void showWarningAlertDialog(String title, String message, Context context, DialogInterface.OnClickListener onClickListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.commonOk, onClickListener)
                .create();
        alertDialog.show();
    }

    /**
     * Unlike the sync confirmation this one stays cancelable, so a back press closes it without
     * calling the listener; only BUTTON_POSITIVE means yes was pressed.
     */
    public void showDeleteAlertDialog(String title, String message, Context context, DialogInterface.OnClickListener onClickListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.yes, onClickListener)
                .setNegativeButton(R.string.no, onClickListener)
                .create();
        alertDialog.show();
    }

    /**
     * Shows a one-column table: a header cell with the error heading, then one row per array
     * element holding that element's toString(); an array of three strings gives a header plus
     * three rows, and an empty array gives the header alone.
     */
    public void showApiResponseMapErrorDialog(Context context, JSONArray errorJSONArray) {

        // Every view below reuses these two parameter objects; the weight of 1 lets a cell stretch
        // across its row's width.
        LinearLayout.LayoutParams linearLayoutParamsWrapContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TableRow.LayoutParams tableRowLayoutParams = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        // padding is reused: 10 for the title, 16 around the table, then 10 again for header and
        // body cells.
        int padding = 10;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(linearLayoutParamsWrapContent);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        //region Title
        TextView title = new TextView(context);
        title.setLayoutParams(linearLayoutParamsWrapContent);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(16.0f);
        title.setPadding(padding, padding, padding, padding);
        title.setTextColor(ContextCompat.getColor(context, R.color.color_api_dialog_title_text));
        title.setText(context.getString(R.string.api_call_response_map));
        title.setBackgroundColor(ContextCompat.getColor(context, R.color.color_api_dialog_title_background));
        //endregion

        //region Table
        TableLayout tableLayout = new TableLayout(context);
        tableLayout.setLayoutParams(linearLayoutParamsWrapContent);
        padding = 16;
        tableLayout.setPadding(padding, padding, padding, padding);

        //region Table Header
        TextView columnHeader_MissingValues = new TextView(context);
        columnHeader_MissingValues.setLayoutParams(tableRowLayoutParams);
        padding = 10;
        columnHeader_MissingValues.setPadding(padding, padding, padding, padding);

        columnHeader_MissingValues.setTextColor(ContextCompat.getColor(context, R.color.color_api_dialog_title_text));
        columnHeader_MissingValues.setText(context.getString(R.string.error));
        columnHeader_MissingValues.setBackgroundColor(ContextCompat.getColor(context, R.color.color_api_dialog_title_background));

        TableRow errorTableHeader = new TableRow(context);
        errorTableHeader.setLayoutParams(linearLayoutParamsWrapContent);
        errorTableHeader.addView(columnHeader_MissingValues);
        tableLayout.addView(errorTableHeader);
        //endregion

        //region Table Body
        for (int i = 0; i < errorJSONArray.length(); i++) {
            TextView column_MissingValue = new TextView(context);
            column_MissingValue.setLayoutParams(tableRowLayoutParams);
            column_MissingValue.setPadding(padding, padding, padding, padding);
            // If reading an element fails the trace is printed and the row is still added with an
            // empty cell, so the row count matches the array length.
            try {
                column_MissingValue.setText(errorJSONArray.get(i).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TableRow errorBodyRows = new TableRow(context);
            errorBodyRows.setLayoutParams(linearLayoutParamsWrapContent);
            errorBodyRows.addView(column_MissingValue);
            tableLayout.addView(errorBodyRows);
        }
        //endregion
        linearLayout.addView(title);
        linearLayout.addView(tableLayout);

        //endregion

        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setView(linearLayout)
                .setPositiveButton(R.string.commonOk, null)
                .create();
        alertDialog.show();
    }

    /**
     * Two columns per entry: the map's FieldName value under the missing-value heading and its
     * Name value under the parameters heading; a key missing from a map gives null, which the
     * TextView shows as empty.
     */
    public void showApiParameterErrorDialog(Context context, ArrayList<HashMap<String, String>> errorParamList) {
        LinearLayout.LayoutParams linearLayoutParamsWrapContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TableRow.LayoutParams tableRowLayoutParams = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        int padding = 10;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(linearLayoutParamsWrapContent);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        //region Title
        TextView title = new TextView(context);
        title.setLayoutParams(linearLayoutParamsWrapContent);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(16.0f);
        title.setPadding(padding, padding, padding, padding);
        title.setTextColor(ContextCompat.getColor(context, R.color.color_api_dialog_title_text));
        title.setText(context.getString(R.string.api_call_error));
        title.setBackgroundColor(ContextCompat.getColor(context, R.color.color_api_dialog_title_background));
        //endregion

        //region Table
        TableLayout tableLayout = new TableLayout(context);
        tableLayout.setLayoutParams(linearLayoutParamsWrapContent);
        padding = 16;
        tableLayout.setPadding(padding, padding, padding, padding);

        //region Table Header
        TableRow errorTableHeader = new TableRow(context);
        errorTableHeader.setLayoutParams(linearLayoutParamsWrapContent);
        // Index 0 and 1 pick the two header labels; the body loop uses the same order so values
        // line up with their headings.
        for (int i = 0; i < 2; i++) {
            TextView columnHeaders = new TextView(context);
            padding = 10;
            columnHeaders.setPadding(padding, padding, padding, padding);
            columnHeaders.setLayoutParams(tableRowLayoutParams);
            columnHeaders.setTextColor(ContextCompat.getColor(context, R.color.color_api_dialog_title_text));
            if (i == 0) {
                columnHeaders.setText(context.getString(R.string.missing_value));
            }
            if (i == 1) {
                columnHeaders.setText(context.getString(R.string.parameters));
            }
            // Header cells use the table header background colour rather than the title's, and
            // read it through the resources directly instead of ContextCompat.
            columnHeaders.setBackgroundColor(context.getResources().getColor(R.color.color_api_dialog_table_header_background));
            errorTableHeader.addView(columnHeaders);
        }
        tableLayout.addView(errorTableHeader);
        //endregion

        //region Table Body

        for (int i = 0; i < errorParamList.size(); i++) {
            TableRow errorBodyRows = new TableRow(context);
            errorBodyRows.setLayoutParams(linearLayoutParamsWrapContent);
            for (int j = 0; j < 2; j++) {
                TextView columnData = new TextView(context);
                columnData.setLayoutParams(tableRowLayoutParams);
                columnData.setPadding(padding, padding, padding, padding);
                if (j == 0) {
                    columnData.setText(errorParamList.get(i).get("FieldName"));
                }
                if (j == 1) {
                    columnData.setText(errorParamList.get(i).get("Name"));
                }
                errorBodyRows.addView(columnData);
            }
            tableLayout.addView(errorBodyRows);

            View line = new View(context);
            // Layout parameter sizes are in pixels, so the divider is 2 px tall whatever the
            // screen density.
            line.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
            line.setBackgroundColor(Color.GRAY);
            tableLayout.addView(line);
        }
        //endregion

        linearLayout.addView(title);
        linearLayout.addView(tableLayout);

        //endregion

        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setView(linearLayout)
                .setPositiveButton(R.string.commonOk, null)
                .create();
        alertDialog.show();
    }


    /**
     * Same coloured title as the other API dialogs, with the message as centred plain text below
     * it and a single OK that just closes.
     */
    public void showApiCallErrorDialog(Context context, String message) {

        LinearLayout.LayoutParams linearLayoutParamsWrapContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int padding = 10;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(linearLayoutParamsWrapContent);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        //region Title
        TextView title = new TextView(context);
        title.setLayoutParams(linearLayoutParamsWrapContent);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(16.0f);
        title.setPadding(padding, padding, padding, padding);
        title.setTextColor(ContextCompat.getColor(context, R.color.color_api_dialog_title_text));
        title.setText(context.getString(R.string.api_call_error));
        title.setBackgroundColor(ContextCompat.getColor(context, R.color.color_api_dialog_title_background));
        //endregion

        TextView errorMessage = new TextView(context);
        errorMessage.setLayoutParams(linearLayoutParamsWrapContent);
        errorMessage.setGravity(Gravity.CENTER);
        errorMessage.setPadding(padding, padding, padding, padding);
        errorMessage.setText(message);
        linearLayout.addView(title);
        linearLayout.addView(errorMessage);

        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setView(linearLayout)
                .setPositiveButton(R.string.commonOk, null)
                .create();
        alertDialog.show();
    }

    /**
     * Handler() with no arguments binds to the calling thread's Looper, so this must run on a
     * thread that has one, normally the main thread; the posted lambda clears the flag 100 ms
     * later on that thread.
     */
    private void setBusy() {
        isBusy = true;
        Handler handler = new Handler();
        handler.postDelayed(() -> isBusy = false, 100);
    }

    public void showNoInternetDialog(Context context) {

        // A call made while the flag is set returns without showing anything, so several failures
        // reported within 100 ms produce one dialog; a call after the reset shows another even if
        // the first is still open.
        if (isBusy) return;
        setBusy();
        // The layout brings its own OK view and the builder adds no buttons, so the click listener
        // below is what dismisses it; back or an outside tap also closes it.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_no_internet, null);
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setView(view)
                .create();

        View okButton = view.findViewById(R.id.okButton);
        okButton.setOnClickListener(view1 -> alertDialog.dismiss());

        alertDialog.show();
    }

    /**
     * Shows a title, a short warning and a blue read-more label that swaps the warning between its
     * two texts on each tap.
     */
    public void showWarningSyncDialog(Context context) {

        LinearLayout.LayoutParams linearLayoutParamsWrapContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int padding = 10;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(linearLayoutParamsWrapContent);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        //region Title
        TextView title = new TextView(context);
        title.setLayoutParams(linearLayoutParamsWrapContent);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(16.0f);
        title.setPadding(padding, padding, padding, padding);
        title.setTextColor(ContextCompat.getColor(context, R.color.color_api_dialog_title_text));
        title.setText(context.getString(R.string.syncing));
        title.setBackgroundColor(ContextCompat.getColor(context, R.color.color_api_dialog_title_background));
        //endregion

        TextView warningMessage = new TextView(context);
        warningMessage.setLayoutParams(linearLayoutParamsWrapContent);
        warningMessage.setGravity(Gravity.CENTER);
        warningMessage.setPadding(padding, padding, padding, padding);
        // The short text is parsed as HTML and ends in a single ellipsis character; the long text
        // set on expand is shown as plain text without HTML parsing.
        String warningText = context.getResources().getString(R.string.warning_more) + "\u2026";
        warningMessage.setText(Html.fromHtml(warningText));

        // A holder object is needed because the click listener can only capture effectively final
        // locals; it starts false, meaning the short text is showing.
        AtomicBoolean readMore = new AtomicBoolean(false);
        TextView readMoreLess = new TextView(context);
        readMoreLess.setPadding(padding, padding, padding, padding);
        readMoreLess.setGravity(Gravity.CENTER);
        readMoreLess.setTextColor(Color.BLUE);
        readMoreLess.setText(context.getResources().getString(R.string.read_more));
        readMoreLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (readMore.get()) {
                    readMore.set(false);
                    readMoreLess.setText(context.getResources().getString(R.string.read_more));
                    warningMessage.setText(Html.fromHtml(context.getResources().getString(R.string.warning_more) + "\u2026"));
                } else {
                    readMore.set(true);
                    readMoreLess.setText(context.getResources().getString(R.string.read_less));
                    warningMessage.setText(context.getResources().getString(R.string.warning_less));

                }
            }
        });

        linearLayout.addView(title);
        linearLayout.addView(warningMessage);
        linearLayout.addView(readMoreLess);

        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setView(linearLayout)
                .setPositiveButton(R.string.commonOk, null)
                .create();
        alertDialog.show();
    }

    /**
     * Not cancelable and with one update button, so the user can leave only by pressing it, which
     * hands the click to the listener.
     */
    public void showDBUpgradeDialog(Context context,DialogInterface.OnClickListener onClickListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.warning)
                .setMessage(R.string.db_migrate)
                .setCancelable(false)
                .setPositiveButton(R.string.update,onClickListener)
                .create();
        alertDialog.show();
    }
}
