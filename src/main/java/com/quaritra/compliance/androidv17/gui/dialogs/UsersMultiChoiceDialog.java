/*
 * Presents a caller-supplied adapter as a multi-choice list inside an AlertDialog fragment and
 * reports closing through a dismiss listener. One show factory gives a plain picker. The other
 * also shows an add-email button in the custom title and, with a load-more listener, adds a footer
 * progress bar and a scroll listener that asks for more items near the end of the list; it returns
 * the dialog so the caller can toggle that bar. State is set on fields by show rather than passed
 * as fragment arguments. Adding an email opens a second dialog whose OK button is enabled only for
 * a valid address and then hands that address to the hosting activity.
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.gui.activities.NewAuditActivity;
import com.quaritra.compliance.androidv17.gui.adapters.ExtendedBaseAdapter;

import java.util.Objects;

public class UsersMultiChoiceDialog extends DialogFragment implements AbsListView.OnScrollListener {

    /**
     * Tag under which both factories register the fragment.
     */
    private static final String TAG = "multiChoiceDialog";

    private AlertDialog dialog;
    private DialogInterface.OnDismissListener listener;

    private Activity activity;
    private boolean alertForEmail;
    private ExtendedBaseAdapter adapter;
    private ProgressBar progressBarFooter;
    private LoadMoreItemsListener loadMoreItemsListener;

    /**
     * Plain picker: no add-email button, no paging and no returned handle.
     */
    public static void show(FragmentActivity context, ExtendedBaseAdapter adapter,
                            DialogInterface.OnDismissListener finishListener) {
        UsersMultiChoiceDialog dialog = new UsersMultiChoiceDialog();
        dialog.alertForEmail = false;
        dialog.activity = context;
        dialog.adapter = adapter;
        dialog.listener = finishListener;
        dialog.show(context.getSupportFragmentManager(), TAG);
    }

    /**
     * The returned instance is needed to call showProgressBar and hideProgressBar while pages
     * load.
     */
    public static UsersMultiChoiceDialog show(FragmentActivity context,
                                              ExtendedBaseAdapter adapter,
                            DialogInterface.OnDismissListener finishListener,
                                              LoadMoreItemsListener loadMoreItemsListener) {
        UsersMultiChoiceDialog dialog = new UsersMultiChoiceDialog();
        dialog.alertForEmail = true;
        dialog.activity = context;
        dialog.adapter = adapter;
        dialog.listener = finishListener;
        dialog.loadMoreItemsListener = loadMoreItemsListener;
        dialog.show(context.getSupportFragmentManager(), TAG);
        return dialog;
    }

    /**
     * A dialog that the fragment manager recreates (after a rotation, say) did not pass through
     * show(), so it has no adapter or listeners and closes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (adapter == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Done has no click handler; AlertDialog dismisses itself when a button is pressed, which
        // leads to onDismiss.
        dialog = new AlertDialog.Builder(activity)
                .setCustomTitle(getCustomTitle())
                .setView(initialiseListView())
                .setNeutralButton(R.string.commonDone, null)
                .create();
        return dialog;
    }

    private void getNewEmail() {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflate and set the layout for the dialog
        View view = inflater.inflate(R.layout.text_input_email, (ViewGroup) getView(), false);
        EditText editText = view.findViewById(R.id.input);

        // OK passes the typed text to the host, so this path requires the activity to be a
        // NewAuditActivity or the cast fails.
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.new_email_address)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                    hideKeyboard(editText);
                    String newEmail = editText.getText().toString();
                    ((NewAuditActivity)activity).addNewEmail(newEmail);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, id) -> {
                    hideKeyboard(editText);
                    dialog.cancel();
                })
                .create();
        alertDialog.show();
        // Buttons exist only after show(), so OK is disabled here and re-enabled by the watcher
        // below once the text is a valid address.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0 || !isValidEmail(s)) {//Can't be empty
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private View getCustomTitle() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.email_to_alert_title, (ViewGroup) getView(), false);
        TextView selectUsers = view.findViewById(R.id.selectUsers);
        selectUsers.setText(R.string.newAuditScreenSelectUsers);

        Button button = view.findViewById(R.id.addNewEmail);
        button.setText(R.string.categoryClassDialogAdd);
        button.setOnClickListener(v -> {
            getNewEmail();
        });

        // The add-email button appears only for the four-argument show.
        if(alertForEmail){
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }

        return view;
    }

    private ListView initialiseListView() {
        ListView listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // The footer and scroll listener exist only with a load-more listener, so
        // progressBarFooter stays null otherwise and onScrollStateChanged never runs without one.
        if(loadMoreItemsListener != null){//Load more page and show progress bar on footer
            View footerView = activity.getLayoutInflater().inflate(R.layout.footer_progress, null);
            progressBarFooter = footerView.findViewById(R.id.pbFooterLoading);
            // The footer is added before setAdapter, which older platform versions require for
            // ListView footers.
            listView.addFooterView(footerView);
            listView.setOnScrollListener(this);
        }

        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume: full width and a fixed height from filter_dialog_height.
        Objects.requireNonNull(dialog.getWindow()).setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.filter_dialog_height)
        );
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Without a finish listener, neither the callback nor dismissAllowingStateLoss runs.
        if (listener != null) {
            listener.onDismiss(dialog);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int threshold = 5;
        // getCount includes the footer view; with 24 items plus the footer, count is 25 and
        // loading starts once the last visible position reaches 20 after scrolling stops.
        int count = view.getCount();

        if (scrollState == SCROLL_STATE_IDLE) {
            if (view.getLastVisiblePosition() >= count - threshold) {
                // This fires on every idle scroll state near the end, so repeated calls reach the
                // listener unless it tracks loading itself.
                loadMoreItemsListener.onLoadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
    }

    /**
     * Valid only for a dialog shown with a load-more listener, since the footer bar is created
     * only then.
     */
    public void showProgressBar(){
        progressBarFooter.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar(){
        progressBarFooter.setVisibility(View.GONE);
    }

    public interface LoadMoreItemsListener {
        void onLoadMore();
    }
}
