/*
 * Binds a list of comments to rows of the item_comment layout, showing each author's name,
 * formatted time and note text. Author names come from a user cache that notifyDataSetChanged
 * fills, so rows bound before that call show an empty name. For the ACTION entity type each row
 * also shows an edit control and an edited marker. Tapping the edit control passes the comment to
 * the click listener when the logged-in user's permissions allow it, and shows a toast otherwise.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.helpers.UserHelper;
import com.quaritra.compliance.androidv17.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.androidv17.gui.fragments.CommentsFragment;
import com.quaritra.compliance.androidv17.interfaces.CommentsClickListener;
import com.quaritra.compliance.androidv17.interfaces.UniversalComment;
import com.google.common.base.Objects;
import com.google.common.collect.Iterables;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for list of comments.
 */
public class CommentsAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<UniversalComment> comments;
	private CommentsFragment.CommentsEntityType type;
	private Context context;

	/**
	 * Maps user id to author. Only notifyDataSetChanged fills it and getView reads it; a null
	 * value marks an id the database lookup did not find.
	 */
	private Map<Long, User> users = new HashMap<>();
	private CommentsClickListener listener;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Context.
	 * @param comments
	 *            List of comments.
	 */
	public CommentsAdapter(Context context, List<UniversalComment> comments, CommentsFragment.CommentsEntityType type, CommentsClickListener listener) {

		inflater = LayoutInflater.from(context);
		this.comments = comments;
		this.type = type;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAtPosition(position);
	}

	@Override
	public long getItemId(int position) {
		// The id's hash is an int widened to long, so distinct comment ids can map to the same
		// item id.
		return Objects.hashCode(getItemAtPosition(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final UniversalComment comment = getItemAtPosition(position);
		// A new holder is built on each bind; it reuses convertView when given and looks up the
		// child views again.
		ViewHolder holder = new ViewHolder(convertView, parent);

		User author = users.get(comment.getUserId());
		holder.user.setText(author == null ? "" : author.toString());
		holder.time.setText(DateTimeFormatter.DATETIME_LONG_SHORT_FORMAT.format(comment.getLogDateTime()));
		holder.text.setText(comment.getNote());

		if (type == CommentsFragment.CommentsEntityType.ACTION) {
			holder.llEdit.setVisibility(View.VISIBLE);

			if (comment.getIsEdited()) {
				holder.tvEdited.setVisibility(View.VISIBLE);
			} else {
				holder.tvEdited.setVisibility(View.GONE);
			}

			// Permission is computed once, at bind time, so the click handler uses the rights held
			// when the row was drawn.
			final boolean editComment = canEditComment(comment);

			holder.llEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (editComment) {
						listener.commentClick(comment);
					} else {
						Toast.makeText(context, R.string.edit_comments_permission, Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			holder.llEdit.setVisibility(View.GONE);
			holder.tvEdited.setVisibility(View.GONE);
		}

		return holder.root;
	}

	/**
	 * Both permissions allow any comment. Own-only allows a comment whose user id equals the
	 * logged-in user's (comment by 5, user 5 gives true). Others-only allows the reverse (comment
	 * by 5, user 7 gives true). Neither permission gives false.
	 */
	private boolean canEditComment(UniversalComment comment) {
		boolean result = false;

		User user = CmoApplication.getInstance().getLoggedInUser();

		if (user.isAllowTo("AllowEditOwnCommentsForAction")
				&& user.isAllowTo("AllowEditOthersCommentsForAction")) {
			result = true;
		} else if (user.isAllowTo("AllowEditOwnCommentsForAction")) {
			result = comment.getUserId().equals(user.userId);
		} else if (user.isAllowTo("AllowEditOthersCommentsForAction")) {
			result = !comment.getUserId().equals(user.userId);
		}

		return result;
	}

	private UniversalComment getItemAtPosition(int position) {
		return Iterables.get(comments, position);
	}

	@Override
	public void notifyDataSetChanged() {
		for (UniversalComment comment : comments) {
			// containsKey is checked rather than get, so an id already cached as null is not
			// queried again.
			if (!users.containsKey(comment.getUserId())) {
				User user = UserHelper.getInstance().queryForId(comment.getUserId());
				users.put(comment.getUserId(), user);
			}
		}
		// The cache is filled before the superclass call so the rows it redraws can find their
		// authors.
		super.notifyDataSetChanged();
	}

	private class ViewHolder {

		public final View root;
		public final TextView user;
		public final TextView time;
		public final TextView text;
		public final TextView tvEdited;
		public final LinearLayout llEdit;

		ViewHolder(View convertView, ViewGroup parent) {
			root = convertView == null ? inflater.inflate(R.layout.item_comment, parent, false) : convertView;
			user = root.findViewById(R.id.user);
			time = root.findViewById(R.id.time);
			text = root.findViewById(R.id.text);
			tvEdited = root.findViewById(R.id.tvEdited);
			llEdit = root.findViewById(R.id.llEdit);
		}
	}
}
