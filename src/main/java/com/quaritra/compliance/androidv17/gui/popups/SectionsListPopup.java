/*
 * Shows the sections of an audit in a centred popup with a search box and two bulk buttons that
 * set checked sections to comply or to not applicable. The constructor builds the views, creates
 * the SectionsListAdapter, and wires search, clear and item-click handling. Tapping a section asks
 * the jump listener to move there, passing a callback that dismisses the popup. The bulk buttons
 * confirm through an alert and then hand the checked sections to KeepExistingResponsesDialog.
 * showAtCenter registers the popup on the application event bus and dismissal unregisters it.
 */
package com.quaritra.compliance.androidv17.gui.popups;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.gui.adapters.SectionsListAdapter;
import com.quaritra.compliance.androidv17.gui.dialogs.KeepExistingResponsesDialog;
import com.quaritra.compliance.androidv17.gui.fragments.PerformAuditFragment;
import com.google.common.base.Strings;
import com.google.common.eventbus.EventBus;

import java.util.List;

public class SectionsListPopup extends PopupWindow
        implements PopupWindow.OnDismissListener {

    public static final String TAG = SectionsListPopup.class.getSimpleName();
    private final Context context;
    private final AuditBundle auditBundle;
    private SectionsListAdapter adapter;
    private final ViewHolder viewHolder;
    private final EventBus eventBus = CmoApplication.getInstance().getEventBus();
    private final PerformAuditFragment.OnJumpToSectionListener onJumpToSectionListener;

    public SectionsListPopup(final Context context, final AuditBundle auditBundle,
                             final PerformAuditFragment.AuditSectionsChangedListener listener,
                             final PerformAuditFragment.OnJumpToSectionListener onJumpToSectionListener) {

        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.auditBundle = auditBundle;
        this.onJumpToSectionListener = onJumpToSectionListener;
        viewHolder = new ViewHolder(context);
        final Audit audit = auditBundle.getAudit();

        // Bulk actions only get listeners for an audit that is neither closed nor completed; the
        // ViewHolder disables both buttons under the same condition.
        if (!audit.isClosed && !audit.isCompleted()) {
            viewHolder.setToComply.setOnClickListener(view -> {
                // The lambda reads the adapter field at click time, and showSection has set it by
                // then even though it runs later in this constructor; with no checked sections the
                // tap does nothing.
                final List checkedItems = adapter.getCheckedItems();
                if (!checkedItems.isEmpty()) {
                    // Yes passes the checked sections on to KeepExistingResponsesDialog with a
                    // string naming the action, while No closes the whole popup and not just the
                    // alert.
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.commonWarning)
                            .setMessage(R.string.performAuditSetToComplyWarning)
                            .setPositiveButton(R.string.commonYes, (dialog, which) ->
                                    KeepExistingResponsesDialog.show((FragmentActivity) context,
                                            checkedItems, auditBundle, listener, adapter,
                                            "from set to comply"))
                            .setNegativeButton(R.string.no, (dialog, which) -> SectionsListPopup.this.dismiss())
                            .create()
                            .show();
                }
            });

            viewHolder.setToNotApp.setOnClickListener(view -> {
                final List checkedItems = adapter.getCheckedItems();
                if (!checkedItems.isEmpty()) {
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.commonWarning)
                            .setMessage(R.string.performAuditSetToNAWarning)
                            .setPositiveButton(R.string.commonYes, (dialog, which) ->
                                    KeepExistingResponsesDialog.show((FragmentActivity) context,
                                            checkedItems, auditBundle, listener, adapter,
                                            "from set to na"))
                            .setNegativeButton(R.string.no, (dialog, which) -> SectionsListPopup.this.dismiss())
                            .create()
                            .show();
                }
            });
        }

        // Creates the adapter that the bulk buttons and the search listeners call into once the
        // user interacts.
        showSection();
        setContentView(viewHolder.root);
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window));
        // The popup is its own dismiss listener, so every dismissal unregisters it from the event
        // bus.
        setOnDismissListener(this);
        setOutsideTouchable(true);
        setFocusable(true);
        setupSearchBar();
    }

    private void showSection() {
        // The first call creates the adapter and attaches it together with the item-click
        // listener; later calls only refresh the existing adapter.
        if (adapter == null) {
            adapter = new SectionsListAdapter(context, auditBundle);
            viewHolder.sections.setAdapter(adapter);
            viewHolder.sections.setOnItemClickListener(sectionClickedListener);
        } else {
            adapter.update();
        }
    }

    /**
     * Field initialisers run before the constructor body, so this listener already exists when the
     * constructor calls showSection.
     */
    private final AdapterView.OnItemClickListener sectionClickedListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The popup closes only when the jump listener runs the callback, which leaves it to
            // that listener whether and when to dismiss.
            SectionsListPopup.this.onJumpToSectionListener.onJumpToSection(
                    position,
                    () -> SectionsListPopup.this.dismiss());
        }
    };

    private void setupSearchBar() {
        viewHolder.sectionSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // An empty query shows just the search icon and clears the filter, while any text
                // adds the clear icon as the right compound drawable that the touch handler
                // depends on; both paths end with adapter.update to refilter.
                if (s.length() == 0) {
                    viewHolder.sectionSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search,
                            0, 0, 0);
                    adapter.updateSearchStr("");
                } else {
                    viewHolder.sectionSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search,
                            0, R.drawable.ic_clear_black, 0);
                    adapter.updateSearchStr(s.toString());
                }
                adapter.update();
            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void  onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        // Any editor action, such as the keyboard's done key, hides the keyboard and is consumed.
        viewHolder.sectionSearch.setOnEditorActionListener((v, actionId, event) -> {
            hideSoftKeypad();
            return true;
        });
        setupClearTextTouchHandler();
    }

    private void setupClearTextTouchHandler() {
        viewHolder.sectionSearch.setOnTouchListener((v, event) -> {
            // Empty text means no right-hand clear icon is set, so the check returns before that
            // drawable is read and lets the touch pass through.
            if (Strings.isNullOrEmpty(viewHolder.sectionSearch.getText().toString())) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // A release within the icon's width from the field's right edge counts as a clear
                // tap: with right at 1000 and an icon 48 wide, any x of 952 or more clears.
                // Setting empty text then runs afterTextChanged, which resets the filter and the
                // icon.
                if (event.getRawX() >= (viewHolder.sectionSearch.getRight() - viewHolder.sectionSearch.
                        getCompoundDrawables()[2].getBounds().width())) {
                    hideSoftKeypad();
                    viewHolder.sectionSearch.setText("");
                    return true;
                }
            }
            return false;
        });
    }

    private void hideSoftKeypad() {
        viewHolder.sectionSearch.clearFocus();
        InputMethodManager inputManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(
                viewHolder.sectionSearch.getWindowToken(), 0
        );
    }

    @Override
    public void onDismiss() {
        // Guava's EventBus throws IllegalArgumentException when unregistering an object that is
        // not registered, so the popup is meant to be shown through showAtCenter, which registers
        // it.
        eventBus.unregister(this);
    }

    public void showAtCenter(View parent) {
        eventBus.register(this);
        super.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    private class ViewHolder {

        private final View root;
        private final ListView sections;
        private final Button setToComply;
        private final Button setToNotApp;
        private EditText sectionSearch;

        ViewHolder(Context context) {
            this.root = LayoutInflater.from(context).inflate(R.layout.popup_perform_audit_info, null);
            sections = root.findViewById(R.id.sections);
            Audit audit = auditBundle.getAudit();
            sectionSearch = root.findViewById(R.id.sectionSearch);
            setToComply = root.findViewById(R.id.setToComply);
            setToNotApp = root.findViewById(R.id.setToNotApplicable);
            setToComply.setEnabled(!audit.isClosed && !audit.isCompleted());
            setToNotApp.setEnabled(!audit.isClosed && !audit.isCompleted());
        }
    }
}
