/*
 * Builds the menu entries for one action. There are three kinds: transitions the user can perform,
 * transitions the user can only request, and an accept or reject entry for a pending request.
 * refreshAvailableTransitions must run before any add method, because those methods read the two
 * maps it fills. Every entry opens ActionTransitionDialog for the action's id, in the mode that
 * matches its kind.
 */
package com.quaritra.compliance.androidv17.services;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowTransition;
import com.quaritra.compliance.androidv17.database.entities.SpecificRole;
import com.quaritra.compliance.androidv17.gui.dialogs.ActionTransitionDialog;
import com.quaritra.compliance.androidv17.utils.Commons;
import com.google.common.base.Strings;

import java.util.Iterator;
import java.util.Map;

public class ActionsListItemService
{
	private Context context;
	private Action action;
	private FragmentManager fragmentManager;

	public ActionsListItemService( final Action action, final Context context, final FragmentManager fragmentManager )
	{
		this.action = action;
		this.context = context;
		this.fragmentManager = fragmentManager;
	}

	/**
	 * Both maps stay null until refreshAvailableTransitions is called, and both are keyed by
	 * transition id.
	 */
	private Map<String, ActionWorkflowTransition> availableTransitions;
	private Map<String, ActionWorkflowTransition> transitionsAvailableToRequest;

	public void refreshAvailableTransitions()
	{
		availableTransitions = ActionManagementProcessService.getAvailableTransitions( action, true );
		transitionsAvailableToRequest = ActionManagementProcessService.getAvailableTransitions( action, false );
		// Removes from the request map every transition the user can already perform. Each
		// transition then shows up once, as a perform entry.
		Iterator<String> keys = transitionsAvailableToRequest.keySet().iterator();
		while( keys.hasNext() )
		{
			if( availableTransitions.containsKey( keys.next() ) )
			{
				keys.remove();
			}
		}
	}

	public void addAcceptRejectTransitionsActions( Menu menu )
	{
		// Adds an entry only when the action holds pending request data.
		if( Strings.isNullOrEmpty( action.requestTransitionData ) )
		{
			return;
		}

		// The requested transition must also be one the user can perform, looked up by the
		// action's requestTransitionId.
		final ActionWorkflowTransition transitionToAcceptReject = availableTransitions.get( action.requestTransitionId );
		if ( transitionToAcceptReject == null )
		{
			return;
		}

		// The user also needs at least one specific role that allows accepting or rejecting
		// requests.
		boolean hasAcceptRole = false;
		for ( SpecificRole sr : CmoApplication.getInstance().getLoggedInUser().getUsersSpecificRoles().values() )
		{
			if ( sr.allowAcceptRejectRequestTransition )
			{
				hasAcceptRole = true;
				break;
			}
		}
		if ( !hasAcceptRole )
		{
			return;
		}

		String title = context.getResources().getString(R.string.acceptRejectTransition, transitionToAcceptReject.name );
		// The transition's seq serves as the menu item id. The item sits in the alternative
		// category.
		MenuItem item = menu.add( Menu.NONE, transitionToAcceptReject.seq, Menu.CATEGORY_ALTERNATIVE, title );
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				showTransitionDialog( transitionToAcceptReject, ActionTransitionDialog.TransitionDialogMode.AcceptReject );
				return true;
			}
		});
	}

	/**
	 * Returns how many request entries were added, since order is incremented once per added item.
	 */
	public int addRequestTransitionsActions( Menu menu )
	{
		int order = 0;
		for (final ActionWorkflowTransition transition : transitionsAvailableToRequest.values() )
		{
			// Skips the transition that has already been requested.
			if ( Commons.objectEquals( action.requestTransitionId, transition.actionWorkflowTransitionId ) )
			{
				continue;
			}

			String title = context.getResources().getString(R.string.requestTransition, transition.name );
			// Each item's order is CATEGORY_SECONDARY plus its position, so request entries keep
			// their iteration order.
			MenuItem item = menu.add( Menu.NONE, transition.seq, Menu.CATEGORY_SECONDARY + ( order++ ), title );
			item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
			{
				@Override
				public boolean onMenuItemClick(MenuItem item)
				{
					showTransitionDialog( transition, ActionTransitionDialog.TransitionDialogMode.Request );
					return true;
				}
			});
		}
		return order;
	}

	public void addPerformTransitionsActions( Menu menu )
	{
		int index = 0;
		// The transition that is already requested is left out here as well. It is offered only
		// through the accept or reject entry.
		for (final ActionWorkflowTransition transition : availableTransitions.values() )
		{
			if ( Commons.objectEquals( action.requestTransitionId, transition.actionWorkflowTransitionId ) )
			{
				continue;
			}

			// The index is pre-incremented, so perform entries get orders starting at 1.
			MenuItem item = menu.add( Menu.NONE, transition.seq, ++index, transition.name );
			item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
			{
				@Override
				public boolean onMenuItemClick(MenuItem item)
				{
					// The flag is read when the item is clicked, not when the menu is built.
					final boolean canCompleteActionByWorkflowCriteria = action.canCompleteActionByWorkflowCriteria;

					if  (action.isNew)
					{
						//Don't check workflow properties if an action is new
						showTransitionDialog( transition, ActionTransitionDialog.TransitionDialogMode.Perform );
					}
					else if ( canCompleteActionByWorkflowCriteria == true  || !(item.getTitle().equals("Complete") || item.getTitle().equals("Verify (from pending)")) )
					{
						// This branch runs when workflow criteria allow completion, or when the
						// item title is neither of the two literal titles. Any other title always
						// opens the dialog.
						showTransitionDialog( transition, ActionTransitionDialog.TransitionDialogMode.Perform );
					}
					else // canCompleteActionByWorkflowCriteria == false
					{
						// A blocked completion only shows a warning and does not open the
						// transition dialog.
						new AlertDialog.Builder( context )
								.setTitle( R.string.warning )
								.setMessage( R.string.deny_action_completion_thru_transition_msg )
								.setPositiveButton( R.string.commonOk, null )
								.show();
					}
					// Every branch consumes the click.
					return true;
				}
			});
		}
	}

	public void showTransitionDialog( ActionWorkflowTransition transition, ActionTransitionDialog.TransitionDialogMode mode )
	{
		// The dialog gets the action's id, not the action object.
		ActionTransitionDialog.show( fragmentManager, action.actionId, transition, mode );
	}
}
