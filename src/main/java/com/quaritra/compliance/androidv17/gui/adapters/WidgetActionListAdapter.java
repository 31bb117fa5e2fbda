/*
 * Feeds a RecyclerView of actions in a widget list, where each row shows the action text, a due
 * date coloured by urgency, a status label and an overflow menu. The colour and the label are
 * worked out separately on each bind, and both read the action's due date, the overdue rule of its
 * status code, the current company's settings and any pending transition request. The overflow
 * menu is built at click time by an ActionsListItemService kept in the holder. The click also
 * registers the adapter on the application event bus, so the next ActionStepChangedEvent refreshes
 * the list and then unregisters it. The WidgetActionListView passed in is both the row-tap
 * listener and the owner whose refreshList and getManager the adapter calls.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.ActionStatus;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowTransition;
import com.quaritra.compliance.androidv17.database.helpers.ActionStatusHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionWorkflowTransitionHelper;
import com.quaritra.compliance.androidv17.database.helpers.CompanyHelper;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.events.ActionStepChangedEvent;
import com.quaritra.compliance.androidv17.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.androidv17.gui.views.widget.WidgetActionListView;
import com.quaritra.compliance.androidv17.services.ActionService;
import com.quaritra.compliance.androidv17.services.ActionsListItemService;
import com.google.common.eventbus.Subscribe;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WidgetActionListAdapter extends RecyclerView.Adapter<WidgetActionListAdapter.ActionViewHolder> {

    /**
     * Read by position in every bind and in getItemCount, so its size decides how many rows exist.
     */
    private List<Action> actions;
    private Context context;
    private ActionClicked actionClicked;
    private WidgetActionListView widgetActionListView;

    /**
     * The same view object is kept twice: once as the ActionClicked row listener and once for
     * refreshList and getManager.
     */
    public WidgetActionListAdapter(List<Action> actions, Context context, WidgetActionListView listview) {
        this.actions = actions;
        this.context = context;
        actionClicked = listview;
        widgetActionListView = listview;
    }

    /**
     * Only swaps the reference and calls no notify method, so redrawing the rows is left to the
     * caller.
     */
    public void updateActionList(List<Action> list) {
        actions = list;
    }

    @NonNull
    @Override
    public ActionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.widget_action_list_item, viewGroup, false);
        return new ActionViewHolder(v, actionClicked);
    }

    @Override
    public void onBindViewHolder(@NonNull final ActionViewHolder actionViewHolder, final int position) {
        actionViewHolder.name.setText(actions.get(position).actionText);
        setDueDateAndStatus(actionViewHolder, actions.get(position));
        setOverflowClickListener(actionViewHolder, actions.get(position));
    }

    private void setDueDateAndStatus(final ActionViewHolder actionViewHolder, Action action) {
        // dueDate is dereferenced here and in both helpers below, so every action bound must have
        // a due date.
        actionViewHolder.dateVal.setText(DateTimeFormatter.getDateMediumFormatInUserTZ().format(action.dueDate));

        int color = getActionColorOnDueDate(action);

        actionViewHolder.dateVal.setBackgroundResource(color);
        // A plain block_text background gets black text, while every highlighted background gets
        // block_text as its text colour. For example, an overdue row shows block_text on
        // audit_overdue.
        if(color == R.color.block_text) {
            actionViewHolder.dateVal.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
        else {
            actionViewHolder.dateVal.setTextColor(ContextCompat.getColor(context, R.color.block_text));
        }
        actionViewHolder.status.setText(getActionStatusName(action));
    }

    /**
     * Starts from the name of the status returned by getOverdueStatus, or an empty string if there
     * is none. When that status may be overdue, a past due date gives "OverDue". Otherwise, if the
     * company shows scheduled actions and the due date lies beyond now plus pending days, the
     * label is "Scheduled". For example, pending 3 with a due date 5 days ahead gives "Scheduled".
     */
    private String getActionStatusName(Action action) {
        long dueDate = action.dueDate.getTime();
        ActionStatus overdueStatus = ActionStatusHelper.getInstance().getOverdueStatus(action.actionStatusCode);
        String actionStatus = overdueStatus != null ? overdueStatus.name : "";

        if(overdueStatus == null || overdueStatus.canBeOverdue) {
            if (dueDate < System.currentTimeMillis()) {
                actionStatus = "OverDue";
            }
            else if (CompanyHelper.getInstance().getCurrentCompany().showScheduledActions && action.pending != null && action.dueDate.getTime() > getDate(action.pending).getTime()) {
                actionStatus = "Scheduled";
            }
        }

        // A request transition that resolves overrides every label above, including "OverDue". An
        // id that is unknown leaves the earlier label in place.
        if(action.requestTransitionId != null && !action.requestTransitionId.isEmpty()){
            ActionWorkflowTransition actionWorkflowTransition = ActionWorkflowTransitionHelper.getInstance().getById(action.requestTransitionId);
            if(actionWorkflowTransition != null)
                actionStatus = actionWorkflowTransition.name;
        }

        return actionStatus;
    }

    /**
     * Checks the overdue and scheduled tests in the same order as getActionStatusName, so those
     * colours match their labels. After those comes the amber test. For example, with an amber
     * period of 7 and a due date 4 days ahead that is not scheduled, the colour is audit_pending.
     * Statuses that cannot be overdue get only the completed colour or the plain colour.
     */
    private int getActionColorOnDueDate(Action action) {
        int color = R.color.block_text;
        long dueDate = action.dueDate.getTime();

        ActionStatus overdueStatus = ActionStatusHelper.getInstance().getOverdueStatus(action.actionStatusCode);

        if(overdueStatus == null || overdueStatus.canBeOverdue) {
            if (dueDate < System.currentTimeMillis()) {
                color = R.color.audit_overdue;
            } else if (CompanyHelper.getInstance().getCurrentCompany().showScheduledActions && action.pending != null && action.dueDate.getTime() > getDate(action.pending).getTime()) {
                color = R.color.audit_scheduled;
            } else if (CompanyHelper.getInstance().getCurrentCompany().actionsAmberPeriod != 0 && action.dueDate.getTime() < getDate(CompanyHelper.getInstance().getCurrentCompany().actionsAmberPeriod).getTime()) {
                color = R.color.audit_pending;
            } else
                color = R.color.block_text;
        }
        else {
            color = action.completedDateTime != null ? R.color.audit_completed : R.color.block_text;
        }

        return color;
    }

    /**
     * Returns the current moment moved by the given number of calendar days, keeping the time of
     * day. A negative count moves it into the past.
     */
    private Date getDate(int days){
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(cal.DATE, days);
        return cal.getTime();
    }

    /**
     * Runs on every bind and replaces the holder's service, so a recycled holder acts on the
     * action it now shows.
     */
    private void setOverflowClickListener(final ActionViewHolder actionViewHolder, final Action action) {
        actionViewHolder.listItemService = new ActionsListItemService(action, context, widgetActionListView.getManager());
        actionViewHolder.overflowButton.setOnClickListener(v -> {
            // Registration happens on each menu open, and the unregister happens only in
            // onActionStepChanged.
            CmoApplication.getInstance().getEventBus().register(this);

            PopupMenu popupMenu = new PopupMenu(context, actionViewHolder.overflowButton);
            popupMenu.inflate(R.menu.action_menu);

            // Available transitions are refreshed before the three groups of items are added, so
            // the menu reflects the action's current state.
            actionViewHolder.listItemService.refreshAvailableTransitions();
            actionViewHolder.listItemService.addPerformTransitionsActions(popupMenu.getMenu());
            actionViewHolder.listItemService.addRequestTransitionsActions(popupMenu.getMenu());
            actionViewHolder.listItemService.addAcceptRejectTransitionsActions(popupMenu.getMenu());

            // Only the delete item is handled here. Every other item returns false from this
            // listener.
            popupMenu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.deleteAction) {
                    deleteAction(action);
                    return true;
                } else
                    return false;
            });

            popupMenu.show();
        });
    }

    /**
     * Guava event-bus handler. It refreshes the list once and then unregisters, so each
     * registration yields at most one refresh.
     */
    @Subscribe
    public void onActionStepChanged(ActionStepChangedEvent actionStepChangedEvent) {
        widgetActionListView.refreshList();
        CmoApplication.getInstance().getEventBus().unregister(this);
    }

    /**
     * A new action can always be deleted. An action without a completedDateTime needs
     * AllowDeleteAction, and a completed one needs AllowDeleteCompletedOrVerifiedActions. For
     * example, a completed, non-new action with only AllowDeleteAction shows the toast instead of
     * the dialog.
     */
    private void deleteAction(final Action action) {
        boolean canDelete;
        boolean allowDeleteAction = CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowDeleteAction");
        boolean allowDeleteCompletedOrVerifiedActions =
                CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowDeleteCompletedOrVerifiedActions");

        canDelete = action.isNew || ((action.completedDateTime == null && allowDeleteAction) || (action.completedDateTime != null && allowDeleteCompletedOrVerifiedActions));

        if (canDelete) {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.warningRemoveAction)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        // Deletion and the list refresh happen only when the user confirms.
                        // Pressing "no" just closes the dialog.
                        ActionService.deleteAction(action);
                        widgetActionListView.refreshList();
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        } else {
            // CustomNames.ACTION is passed as the format argument of the cannotRemoveAction
            // string.
            Toast.makeText(context, context.getString(R.string.cannotRemoveAction, CustomNames.ACTION), Toast.LENGTH_LONG)
                    .show();
        }
    }


    @Override
    public int getItemCount() {
        return actions.size();
    }

    public class ActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView name;
        private TextView dateVal;
        private TextView status;
        private ImageButton overflowButton;
        private ActionClicked actionClickListener;
        private ActionsListItemService listItemService;

        public ActionViewHolder(View itemView, ActionClicked actionClicked) {
            super(itemView);
            name = itemView.findViewById(R.id.widgetActionItemName);
            status = itemView.findViewById(R.id.widgetActionItemStatus);
            dateVal = itemView.findViewById(R.id.widgetActionItemDate);
            overflowButton = itemView.findViewById(R.id.widgetActionOverflow);
            itemView.setOnClickListener(this);
            actionClickListener = actionClicked;
        }

        @Override
        public void onClick(View view) {
            // Passes the position as RecyclerView reports it at click time, without checking it,
            // to the WidgetActionListView given to the adapter.
            actionClickListener.onActionClicked(getAdapterPosition());
        }
    }

    public interface ActionClicked {
        void onActionClicked(int position);
    }


}
