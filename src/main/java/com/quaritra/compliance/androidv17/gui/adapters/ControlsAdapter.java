/*
 * Shows a list of risk-reduction controls in a ListView. update queries the controls that match
 * the group, auditee, template, category and control read from the shared DataBundle, and getView
 * fills one row per control through the inner ViewHolder. Each row shows the control text and a
 * colored column and label for its status. Controls not tied to an audit question also show an
 * attachment count and an icon that opens the attachments screen. When options are allowed, the
 * overflow menu offers deletion after a confirmation dialog. Deletion removes the control through
 * ControlService and from the shown list, then refreshes. update must run before the list is
 * displayed, since the list field starts null.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControl;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlCategory;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlHelper;
import com.quaritra.compliance.androidv17.gui.activities.AttachmentsActivity;
import com.quaritra.compliance.androidv17.services.ControlService;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.List;

import timber.log.Timber;

public class ControlsAdapter extends BaseAdapter {

    private static final String TAG = ControlsAdapter.class.getSimpleName();
    private final CmoApplication application = CmoApplication.getInstance();
    private final LayoutInflater inflater;
    private final DataBundle dataBundle;
    private List<ReduceRiskControl> filteredRiskControlItems;
    /**
     * Decides whether the overflow button is shown and whether its menu opens at all.
     */
    private boolean canSeeOptions;
    /**
     * Used for colors, the popup menu, the confirmation dialog and starting the attachments
     * screen.
     */
    private Context ctx;

    /**
     * Numeric status ids stored on controls. AllStatus uses -2 and has no row color or label in
     * refreshStatus.
     */
    public enum ControlStatus {
        Effective(1), Ineffective(2), InProgress(3),NotTested(4),AllStatus(-2);

        private int id;

        ControlStatus(int id) { this.id = id; }
        public int getId() { return id; }
        /**
         * Resolves by exact constant name, so "InProgress" gives 3, while a label such as "In
         * Progress" throws IllegalArgumentException.
         */
        public static int getIdFromName(String name) { return ControlStatus.valueOf(name).getId(); }

        /**
         * Linear search by id that unboxes the argument. For example, 2L returns "Ineffective",
         * and an id matching no constant, such as 0L, returns null.
         */
        public static String getById(Long id) {
            for(ControlStatus e : values()) {
                if( e.id == id ) return e.name();
            }
            return null;
        }

        @Override
        public String toString()
        {
            // Returns the constant name, not the spaced label that refreshStatus shows in rows.
            return name();
        }
    }

    public ControlsAdapter(Fragment fragment, DataBundle databundle, boolean canseeopt,Context context) {
        canSeeOptions = canseeopt;
        ctx=context;

        LayoutInflater inflatertemp = null;


        // If the fragment's activity cannot supply an inflater, the error is only logged. The
        // finally block still assigns both final fields on either path, so a failure leaves
        // inflater null.
        try {
            inflatertemp = LayoutInflater.from(fragment.getActivity());
        } catch (Exception e) {
            Timber.d(e, "%s :cannot inflate findings adapter layout.", TAG);
        } finally {
            inflater = inflatertemp;
            dataBundle = databundle;
        }
    }

    @Override
    public int getCount() {
        return filteredRiskControlItems.size();
    }

    @Override
    public Object getItem(int i) {
        return filteredRiskControlItems.get(i);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, which matches hasStableIds returning false.
        return i;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new holder is made on every call. It reuses the passed-in row view when there is one
        // and binds its views again.
        ViewHolder holder = new ViewHolder(view, viewGroup);
        holder.initViews(filteredRiskControlItems.get(position));
        return holder.root;
    }

    public void update() {
        // Group and auditee are dereferenced below, so the bundle must hold both; the other values
        // go into the query as they are.
        BushTree bushTreeFromBundle = GroupHelper.getBushTreeFromBundle(dataBundle);
        Group group = GroupHelper.getObjectFromBundle(dataBundle);
        Auditee auditee = AuditeeHelper.getObjectFromBundle(dataBundle);
        QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);
        ReduceRiskControlCategory category = ReduceRiskControlCategoryHelper.getObjectFromBundle(dataBundle);
        ReduceRiskControl riskControl = ReduceRiskControlHelper.getObjectFromBundle(dataBundle);
        // Replaces the whole list without notifying the adapter, so callers refresh the view
        // themselves.
        filteredRiskControlItems = ReduceRiskControlHelper.getInstance().getControls(bushTreeFromBundle, group.groupId, auditee.auditeeId, qTemplate, category, riskControl);
        if(filteredRiskControlItems.isEmpty()) {
        }

    }

    class ViewHolder {

        @BindView(R.id.controlText)
        public TextView controlText;

        @BindView(R.id.attachments)
        public ImageView attachments;

        @BindView(R.id.attachmentCount)
        public TextView attachmentCount;

        @BindView(R.id.status)
        public TextView status;

        @BindView(R.id.coloredColumn)
        public LinearLayout coloredColumn;

        @BindView(R.id.overflowButton)
        public ImageButton overflowButton;

        public final View root;
        private ReduceRiskControl control;


        public ViewHolder(View view, ViewGroup viewGroup) {

            if (view == null) {
                view = inflater.inflate(R.layout.item_controls, viewGroup, false);
            }
            this.root = view;
            ButterKnife.bind(this, view);
        }

        public void initViews(@NonNull ReduceRiskControl riskControlItem){
            // The row view carries its control as a tag, so code that holds only the view can find
            // the item.
            root.setTag(riskControlItem);
            control = riskControlItem;

            if(!canSeeOptions)overflowButton.setVisibility(View.GONE);

            refreshControlText();
            refreshStatus();

            // Attachments are offered only for controls without an audit question. INVISIBLE hides
            // them for the others while keeping their space, so the row layout does not shift.
            if(control.auditQuestionId==null) {
                refreshAttachmentCount();
                attachmentCount.setVisibility(View.VISIBLE);
                attachments.setVisibility(View.VISIBLE);
            }
            else {
                attachmentCount.setVisibility(View.INVISIBLE);
                attachments.setVisibility(View.INVISIBLE);
            }
        }

        public void refreshControlText() {
            controlText.setText(control.controlText);
        }

        public void refreshStatus() {
            // Each known status sets the column color, the label and the text color. NotTested
            // uses the text color as the column background, with black text. Any other id,
            // including AllStatus, leaves whatever a reused row showed before.
            if(control.statusId==ControlStatus.Effective.id){
                coloredColumn.setBackgroundResource(R.color.audit_completed);
                status.setText("Effective");
                status.setTextColor(ContextCompat.getColor(ctx,R.color.block_text));
            }else if(control.statusId==ControlStatus.Ineffective.id){
                coloredColumn.setBackgroundResource(R.color.audit_overdue);
                status.setText("Ineffective");
                status.setTextColor(ContextCompat.getColor(ctx,R.color.block_text));
            }else if(control.statusId==ControlStatus.InProgress.id){
                coloredColumn.setBackgroundResource(R.color.audit_pending);
                status.setText("In Progress");
                status.setTextColor(ContextCompat.getColor(ctx,R.color.block_text));
            }else if(control.statusId==ControlStatus.NotTested.id){
                coloredColumn.setBackgroundResource(R.color.block_text);
                status.setText("Not Tested");
                status.setTextColor(ContextCompat.getColor(ctx,R.color.black));
            }
        }

        public void refreshAttachmentCount() {
            // Reads the count from the database on every refresh rather than caching it.
            int count = ReduceRiskControlHelper.getInstance().countAttachments(control);
            attachmentCount.setText(String.valueOf(count));
        }

        private void deleteControls(ReduceRiskControl control) {
            ControlService.deleteControl(control);
            // Removes the control by equality from the shown list. notifyDataSetChanged then
            // redraws the ListView without that row.
            filteredRiskControlItems.remove(control);
            notifyDataSetChanged();
        }

        @OnClick(R.id.overflowButton)
        void onOverflowButtonClick() {

            if(!canSeeOptions)return;

            CmoApplication.getInstance().getEventBus().register(this);
            PopupMenu popupMenu = new PopupMenu(ctx, overflowButton);
            popupMenu.inflate(R.menu.control_menu);
            // Only the delete item is handled, and returning true marks it consumed. Returning
            // false lets any other menu item fall through.
            popupMenu.setOnMenuItemClickListener(menuItem -> {
                if(menuItem.getItemId() == R.id.deleteControl) {
                    (new AlertDialog.Builder(ctx))
                            .setTitle(R.string.warning)
                            .setMessage(R.string.warningRemoveControl)
                            .setPositiveButton(R.string.yes, (dialog, which) -> deleteControls(control))
                            .setNegativeButton(R.string.no, null)
                            .show();
                    // The control deleted is the one bound to this holder at the moment the
                    // dialog's yes button is pressed.
                    return true;
                }
                return false;
            });

            popupMenu.show();
        }

        @OnClick(R.id.attachments)
        void onAttachmentButtonClicked() {
           // Opens the attachments screen for this control in editable mode, keyed by its
           // reduceRiskControlId.
           Intent intent =
                    new AttachmentsActivity.Builder()
                            .setEntityID(control.reduceRiskControlId)
                            .setEntityType(AttachmentsActivity.AttachEntityType.CONTROL)
                            .setReadOnly(false)
                            .setAllowEdit(true)
                            .buildIntent(ctx);

           ctx.startActivity(intent);

        }
    }
}
