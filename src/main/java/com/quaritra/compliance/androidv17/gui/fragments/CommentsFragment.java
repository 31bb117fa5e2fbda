/*
 * Shows the comments of one action or finding as a list and lets the user add a comment or rewrite
 * an existing one through a text bar. The arguments bundle names the owner, whether adding is
 * allowed, whether saving is deferred, and an optional limit. onCreate reads these, loads the
 * owner's comments from CommentsService and builds the adapter. onCreateView sets up the bar, and
 * onResume attaches the adapter and scrolls to the end. A tap on a comment (commentClick) switches
 * the next button press from adding to editing, and each result is either saved directly or handed
 * to CommentsActivity.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.gui.activities.CommentsActivity;
import com.quaritra.compliance.androidv17.gui.adapters.CommentsAdapter;
import com.quaritra.compliance.androidv17.gui.utils.Fragments;
import com.quaritra.compliance.androidv17.interfaces.CommentsClickListener;
import com.quaritra.compliance.androidv17.interfaces.UniversalComment;
import com.quaritra.compliance.androidv17.services.CommentsService;
import com.google.common.base.Strings;

import java.util.Date;
import java.util.List;

public class CommentsFragment extends ListFragment implements CommentsClickListener {

	public static final String TAG = "CommentsFragment";

	public static final String KEY_ACTION_ID = "actionId";
	public static final String KEY_FINDING_ID = "findingId";
	public static final String KEY_IS_ADD_COMMENT_ALLOWED = "isAddCommentAllowed";

	public static final String KEY_AVOID_SAVE_ADDED_COMMENTS = "avoidSaveAddedComments";
	public static final String KEY_COMMENTS_LIMIT = "commentsLimit";
	/**
	 * This default is only seen before onCreate, which reads the flag with true as its fallback,
	 * so a bundle without the key defers saving to the activity.
	 */
	private boolean avoidSaveAddedComments = false;
	/**
	 * Zero or less means no limit, since every check requires commentsLimit > 0.
	 */
	private int commentsLimit = 0;
	/**
	 * Counts only comments added in this instance, not the ones loaded; with a limit of 2, the bar
	 * hides after the second add because 2 >= 2.
	 */
	private int commentsCounter;

	private ViewHolder viewHolder;
	private List<UniversalComment> comments;


	private String ownerId;
	private boolean isAddCommentAllowed;


	private CommentsEntityType commentsEntityType;


	private CommentsActivity commentsActivity;
	private CommentsAdapter commentsAdapter;

	private boolean edited = false;
	private UniversalComment editedComment;


	/**
	 * The activity is set on the instance rather than in the bundle, so a fragment recreated by
	 * the system starts with it null and onCreate fetches it again.
	 */
	private static CommentsFragment createInstance(String actionId, String findingId, boolean isAddCommentAllowed,
	                                               CommentsActivity activity) {
		Bundle arguments = new Bundle();
		arguments.putString(KEY_ACTION_ID, actionId);
		arguments.putString(KEY_FINDING_ID, findingId);
		arguments.putBoolean(KEY_IS_ADD_COMMENT_ALLOWED, isAddCommentAllowed);

		CommentsFragment commentsFragment = new CommentsFragment();
		commentsFragment.commentsActivity = activity;
		commentsFragment.setArguments(arguments);
		return commentsFragment;
	}

    public static CommentsFragment createInstance(Bundle arguments, CommentsActivity activity) {

        CommentsFragment commentsFragment = new CommentsFragment();
        commentsFragment.commentsActivity = activity;
        commentsFragment.setArguments(arguments);
        return commentsFragment;
    }

	/**
	 * Only the id matching the entity type is filled; the other stays null, and onCreate infers
	 * the type from which one is present. No avoid-save key is put in the bundle, so these
	 * fragments hand new comments to the activity.
	 */
	public static void replaceWithFragment(FragmentManager fragmentManager, int resourceId, String ownerId, CommentsEntityType commentsEntityType, boolean isAddCommentAllowed, CommentsActivity activity) {

		String actionId = null;
		String finfingId = null;
		if (commentsEntityType == CommentsEntityType.ACTION){
			actionId = ownerId;
		} else if (commentsEntityType == CommentsEntityType.FINDING) {
			finfingId = ownerId;
		}

		Fragments.replace(fragmentManager, resourceId, createInstance(actionId, finfingId, isAddCommentAllowed, activity), TAG);
	}

	public CommentsFragment() {
		// Required empty public constructor
	}

	public enum CommentsEntityType {
		ACTION,
		FINDING
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores the activity reference after recreation, but only when the host really is a
		// CommentsActivity.
		if (commentsActivity == null && requireActivity() instanceof CommentsActivity) {
			commentsActivity = (CommentsActivity) requireActivity();
		}

		Bundle arguments = getArguments();
		if (arguments == null) {
			throw new NullPointerException("mandatory arguments not specified for fragment");
		}

		// An action id wins; if it is null or empty the fragment treats the owner as a finding,
		// even when no finding id was given either.
		ownerId = arguments.getString(KEY_ACTION_ID); // owner of comments is action
		if (Strings.isNullOrEmpty(ownerId)) {

			ownerId = arguments.getString(KEY_FINDING_ID); // owner of comments is finding
			commentsEntityType = CommentsEntityType.FINDING;
		} else {
			commentsEntityType = CommentsEntityType.ACTION;
		}

		isAddCommentAllowed = arguments.getBoolean(KEY_IS_ADD_COMMENT_ALLOWED, false);
		avoidSaveAddedComments = arguments.getBoolean(KEY_AVOID_SAVE_ADDED_COMMENTS, true);

		if (arguments.containsKey(KEY_COMMENTS_LIMIT)) {
			commentsLimit = arguments.getInt(KEY_COMMENTS_LIMIT);
		}

		// The adapter receives this same list reference, and every later add or set on it is
		// followed by notifyDataSetChanged.
		comments = CommentsService.getCommentsByOwnerId(ownerId, commentsEntityType);

		commentsAdapter = new CommentsAdapter(requireActivity(), comments, commentsEntityType, this);
		commentsAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_comments, container, false);

		viewHolder = new ViewHolder(root);

		showOrHideControls();

		return root;
	}


	/**
	 * Runs from onCreateView and again after each add under a limit; when the limit is reached the
	 * listener is also cleared so the hidden button cannot add more.
	 */
	private void showOrHideControls() {
		if (!isAddCommentAllowed) { // is comment adding not allowed, hide comment panel
			viewHolder.comment.setVisibility(View.GONE);
		} else {
			if (commentsLimit > 0 && commentsCounter >= commentsLimit) { // is comment limit reached, hide comment panel
				viewHolder.comment.setVisibility(View.GONE);
				viewHolder.addComment.setOnClickListener(null);

			} else { // show comment panel
				viewHolder.comment.setVisibility(View.VISIBLE);
				viewHolder.addComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onAddCommentButtonClicked();
					}
				});
			}
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		setListAdapter(commentsAdapter);
		// Scrolls to the last, newest entry each time the fragment resumes.
		setSelection(commentsAdapter.getCount() - 1);
	}


	private void onAddCommentButtonClicked() {
		Editable commentText = viewHolder.commentText.getText();
		if (commentText == null) {
			return;
		}

		// The field is cleared before branching, so it empties in both add and edit mode.
		viewHolder.commentText.setText(null);
		String noteText = commentText.toString();

		if (!edited) {
			// Blank text is ignored only when adding; an edit may set an empty note.
			if (!Strings.isNullOrEmpty(noteText)) { // add new comment
				addNewComment(constructNewComment(noteText));
			}
		} else {
			// Edit mode ends on this press even if the edited comment is no longer in the list.
			edited = false;

			// Membership and position rely on UniversalComment's equals; the log date is also
			// reset to now, so an edit looks freshly written.
			if (comments.contains(editedComment)) {

				Date date = new Date();
				int position = comments.indexOf(editedComment);
				editedComment.setNote(noteText);
				editedComment.setOwnerId(ownerId);
				editedComment.setUserId(editedComment.getUserId());
				editedComment.setLogDateTime(date);
				editedComment.setModifiedDateTime(date);
				editedComment.setIsEdited(true);
				comments.set(position, editedComment);
				commentsAdapter.notifyDataSetChanged();

				if (!avoidSaveAddedComments) {
					editedComment.save();
				} else {
					commentsActivity.addComment(editedComment);
				}
			}
		}

		setSelection(commentsAdapter.getCount() - 1);
	}



	/**
	 * CommentsService supplies the type-specific instance; both dates share one instant and the
	 * author is the logged-in user.
	 */
	private UniversalComment constructNewComment(String noteText) {
		Date date = new Date();

		UniversalComment comment = CommentsService.createComment(commentsEntityType);
		comment.setNote(noteText);
		comment.setOwnerId(ownerId);
		comment.setUserId(CmoApplication.getInstance().getLoggedInUser().userId);
		comment.setLogDateTime(date);
		comment.setModifiedDateTime(date);
		comment.setIsEdited(false);

		return comment;
	}


	private void addNewComment(UniversalComment comment) {

		// Tells the activity that at least one comment was added in this session, whichever save
		// path follows.
		commentsActivity.isCommentAdded = true;

		comments.add(comment);
		commentsAdapter.notifyDataSetChanged();

		commentsAdapter.notifyDataSetChanged();
		if(avoidSaveAddedComments) {
			// do not save the added comment here, hand it to the activity instead
			commentsActivity.addComment(comment);
		} else {
			comment.save();
		}

		// The counter only advances under a limit, so controls are re-evaluated just then.
		if (commentsLimit > 0) {
			commentsCounter++;
			showOrHideControls();
		}
	}

	/**
	 * The next button press updates this comment instead of adding one; tapping another comment
	 * first simply replaces the target.
	 */
	@Override
	public void commentClick(UniversalComment comment) {
		this.edited = true;
		this.editedComment = comment;

		viewHolder.commentText.setText(comment.getNote());
	}



	/**
	 * Looks up the bar views once per inflated root so later visibility and text changes reuse
	 * them.
	 */
	private class ViewHolder {
		private final View root;
		private final LinearLayout comment; // whole comment bar
		private final EditText commentText;
		private final ImageButton addComment;

		ViewHolder(View root) {
			this.root = root;
			this.comment = this.root.findViewById(R.id.comment);
			this.commentText = this.root.findViewById(R.id.commentText);
			this.addComment = this.root.findViewById(R.id.addComment);
		}
	}
}
