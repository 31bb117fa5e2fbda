/*
 * Lists the attachments and hyperlinks of one action, finding, audit or reduce-risk control in a
 * ListView and lets the user delete them. update() asks the entity type's database helpers for its
 * rows and wraps each row in an AttachmentWrapper, with attachments placed before links. getView
 * then fills a row per wrapper and caches image and video thumbnails by item id. A confirmed
 * delete removes the wrapper from the list and appends its id to one of two lists the caller
 * passed in and still holds. The annotate button hands image attachments to the listener set
 * through setOnImageClickedListener.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.ActionAttachment;
import com.quaritra.compliance.androidv17.database.entities.ActionHyperlink;
import com.quaritra.compliance.androidv17.database.entities.AuditAttachment;
import com.quaritra.compliance.androidv17.database.entities.AuditHyperlink;
import com.quaritra.compliance.androidv17.database.entities.FindingAttachment;
import com.quaritra.compliance.androidv17.database.entities.FindingHyperlink;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlAttachment;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlHyperlink;
import com.quaritra.compliance.androidv17.database.helpers.ActionAttachmentHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionHyperlinkHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditAttachmentHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditHyperlinkHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingAttachmentHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingHyperlinkHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlAttachmentHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlHyperlinkHelper;
import com.quaritra.compliance.androidv17.database.types.AttachmentType;
import com.quaritra.compliance.androidv17.database.wrappers.AttachmentWrapper;
import com.quaritra.compliance.androidv17.gui.activities.AttachmentsActivity;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.androidv17.interfaces.MediaAttach;
import com.quaritra.compliance.androidv17.utils.Bitmaps;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class AttachmentWrapperAdapter extends BaseAdapter {

	public static final String TAG = AttachmentWrapperAdapter.class.getSimpleName();

	private final LayoutInflater inflater;
	private final boolean readOnly;
	/**
	 * Pixel size read from a dimension resource; it bounds the bitmap decoded for an image preview
	 * before the thumbnail is cut from it.
	 */
	private final int maxPreviewSize;
	/**
	 * Both maps are keyed by item id and written together: modified holds the modified time the
	 * cached preview was built from, so a later time forces a reload. A delete removes the entry
	 * from both maps.
	 */
	private final Map<Object, Bitmap> previews = new HashMap<>();
	private final Map<Object, Date> modified = new HashMap<>();

	/**
	 * Replaced by each update() call; a delete removes entries in place between updates.
	 */
	private List<AttachmentWrapper> items;
	/**
	 * These lists belong to the caller and are only appended to here, never cleared or read.
	 */
	private List<String> removedLinkIds;
	private ArrayList<String> removedAttachmentIds;
	private Context context;
	private AttachmentsActivity.AttachEntityType entityType;
	private String entityId;
	private OnImageClickedListener onImageClickedListener;

	/**
	 * Every field that update() reads must be assigned before the call on the last line, because
	 * update() queries the database at once. An entity type that update() does not handle makes
	 * the constructor throw IllegalStateException.
	 */
	public AttachmentWrapperAdapter(Context context, String entityId,
									AttachmentsActivity.AttachEntityType entityType,
									List<String> removedLinkIds,
									ArrayList<String> removedAttachmentIds,
									boolean readOnly) {

		this.context = context;
		this.removedLinkIds = removedLinkIds;
		this.removedAttachmentIds = removedAttachmentIds;
		this.inflater = LayoutInflater.from(context);
		this.entityType = entityType;
		this.entityId = entityId;
		this.readOnly = readOnly;
		this.maxPreviewSize = context.getResources().getDimensionPixelSize(R.dimen.attachment_preview_max_size);
		update();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * The id is the wrapper's hashCode, and hasStableIds above reports these ids as stable to the
	 * list.
	 */
	@Override
	public long getItemId(int position) {
		return items.get(position).hashCode();
	}

	/**
	 * Returns the text after the first "fileid=", e.g. "/x?fileid=ab12" gives "ab12". Without the
	 * marker indexOf returns -1, so the result is the path minus its first six characters.
	 */
	private String getFileName(String fullName) {
		int position = fullName.indexOf("fileid=");
		return fullName.substring(position + 7);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final AttachmentWrapper item = items.get(position);

		// A recycled convertView is reused and bound again; only a null one causes a new row to be
		// inflated. Every branch below resets visibility and listeners because a reused row still
		// holds the last item's state.
		ViewHolder holder = new ViewHolder(convertView, parent);
		holder.title.setText(item.toString());
		if (item.isHyperlink()) {
			setTextOrHide(holder.description, item.getHyperlink());
			clearPreview(holder);
		} else {
			setTextOrHide(holder.description, null);
			// type codes 1 and 4 get a preview image, 5 falls back to the file name
			if (item.getAttachmentTypeCode() == AttachmentType.IMAGE || item.getAttachmentTypeCode() == AttachmentType.VIDEO) {
				Bitmap preview = previews.get(item.getId());
				// A preview is reloaded when nothing is cached or the item's modified time differs
				// from the stored one. With no local path the cached bitmap, possibly null, is
				// shown as it is.
				if (!Strings.isNullOrEmpty(item.getLocalFilePath()) && (preview == null || !item.getModifiedDateTime().equals(modified.get(item.getId())))) {
					preview = loadPreview(item.getLocalFilePath(), item.getAttachmentTypeCode());
					previews.put(item.getId(), preview);
					modified.put(item.getId(), item.getModifiedDateTime());
				}
				holder.preview.setImageBitmap(preview);
				holder.preview.setVisibility(View.VISIBLE);
			} else if(item.getAttachmentTypeCode() == AttachmentType.DOCUMENT) {
				// The file name from the local path replaces the title only when the wrapper's
				// text is null or empty.
				if(Strings.isNullOrEmpty(item.toString()) && !Strings.isNullOrEmpty(item.getLocalFilePath())) {
					holder.title.setText(getFileName(item.getLocalFilePath()));
				}
				clearPreview(holder);
			} else {
				clearPreview(holder);
			}
		}

		// Only non-link image attachments can be annotated; every other row gets its listener
		// cleared so a recycled row does not keep an old item's click handler.
		if (!item.isHyperlink() && item.getAttachmentTypeCode() == AttachmentType.IMAGE) {
			holder.annotate.setOnClickListener(v -> {
				if (onImageClickedListener == null) {
					Timber.e("onClick: onImageClickedListener is null");
					return;
				}
				onImageClickedListener.onImageClicked(item.getMediaAttach());
			});
			holder.annotate.setVisibility(View.VISIBLE);
		} else {
			holder.annotate.setOnClickListener(null);
			holder.annotate.setVisibility(View.GONE);
		}

		holder.associate.setOnClickListener(v -> {
			//just stub yet
		});

		holder.delete.setOnClickListener(v -> {

			String assetName = context.getString(R.string.commonAttachments);
			// A trailing 's' is dropped to make the name singular, e.g. "Files" becomes "File" and
			// the dialog title reads "Delete File".
			if (assetName.charAt(assetName.length() - 1) == 's') {
				assetName = assetName.substring(0, assetName.length() - 1);
			}
			String title = context.getString(R.string.delete) + " " + assetName;
			String message = context.getString(R.string.delete_message) + " " + assetName + "?";

			new AlertDialogs().showDeleteAlertDialog(title, message, context, (dialogInterface, i) -> {
				if (i == -1) { //confirmed deletion
					previews.remove(item.getId());
					modified.remove(item.getId());
					item.markAsDeleted(true);
					if (item.isHyperlink()) {
						removedLinkIds.add(item.getId());
					} else {
						removedAttachmentIds.add(item.getId());
					}
					// remove from list
					for(int j = items.size() - 1; j >= 0; j--) {
						AttachmentWrapper wrapper = items.get(j);
						if (wrapper.getId().equals(item.getId())) {
							items.remove(j);
							break;
						}
					}
					// Required so the list asks getCount and getView again and the removed row
					// disappears.
					notifyDataSetChanged();
				}
			});
		});

		// In read-only mode the whole controls row, with the annotate, associate and delete
		// buttons, is hidden, so none of them can be clicked.
		holder.controls.setVisibility(readOnly ? View.GONE : View.VISIBLE);

		return holder.root;
	}

	/**
	 * Rebuilds items from the database for the current entity and notifies the list. It starts
	 * from a new list, so the previous list, including its deletions, is discarded.
	 */
	public void update() {
		items = new ArrayList<>();
		if (entityType == AttachmentsActivity.AttachEntityType.ACTION) {
			fillWithActionsAttachments();
		} else if (entityType == AttachmentsActivity.AttachEntityType.FINDING) {
			fillWithFindingAttachments();
		} else if (entityType == AttachmentsActivity.AttachEntityType.AUDIT) {
			fillWithAuditAttachments();
		} else if (entityType == AttachmentsActivity.AttachEntityType.CONTROL) {
			fillWithControlAttachments();
		} else {
			throw new IllegalStateException("unsupported attach type");
		}
		notifyDataSetChanged();
	}

	/**
	 * Finding attachments are added first, then finding hyperlinks, each in the order the helper
	 * returns them.
	 */
	private void fillWithFindingAttachments() {
		FindingAttachmentHelper attachmentDbHelper = FindingAttachmentHelper.getInstance();
		List<FindingAttachment> attachments = attachmentDbHelper.getByFindingId(entityId, false);

		for (FindingAttachment attachment : attachments) {
			items.add(new AttachmentWrapper(attachment));
		}
		List<FindingHyperlink> linkAttachments = FindingHyperlinkHelper.getInstance().getByFindingId(entityId, false);
		for (FindingHyperlink hyperlink : linkAttachments) {
			items.add(new AttachmentWrapper(hyperlink));
		}
	}

	/**
	 * Builds an array for each non-empty result and adds it in one step; the resulting order is
	 * the same as the other fill methods: attachments, then links.
	 */
	private void fillWithActionsAttachments() {
		ActionAttachmentHelper helper = ActionAttachmentHelper.getInstance();
		List<ActionAttachment> attachments = helper.getByAction(entityId, false);
		List<ActionHyperlink> linkAttachments;
		if (!attachments.isEmpty()) {
			AttachmentWrapper[] w = new AttachmentWrapper[attachments.size()];
			for (int i = 0; i < attachments.size(); i++) {
				w[i] = new AttachmentWrapper(attachments.get(i));
			}
			items.addAll(Arrays.asList(w));
		}
		linkAttachments = ActionHyperlinkHelper.getInstance().getByActionId(entityId, false);
		if (!linkAttachments.isEmpty()) {
			AttachmentWrapper[] w = new AttachmentWrapper[linkAttachments.size()];
			for (int i = 0; i < linkAttachments.size(); i++) {
				w[i] = new AttachmentWrapper(linkAttachments.get(i));
			}
			items.addAll(Arrays.asList(w));
		}
	}

	/**
	 * With a null or empty id nothing is queried and the list stays empty. Hyperlinks are looked
	 * up by audit question id using the same entityId.
	 */
	private void fillWithAuditAttachments() {
		if (Strings.isNullOrEmpty(entityId)) {
			return;
		}
		AuditAttachmentHelper attachmentHelper = AuditAttachmentHelper.getInstance();
		AuditHyperlinkHelper hyperlinkHelper = AuditHyperlinkHelper.getInstance();

		List<AuditAttachment> attachments = attachmentHelper.select(entityId);
		List<AuditHyperlink> hyperlinks = hyperlinkHelper.getByAuditQuestionId(entityId);

		for (AuditAttachment attachment : attachments) {
			items.add(new AttachmentWrapper(attachment));
		}
		for (AuditHyperlink hyperlink : hyperlinks) {
			items.add(new AttachmentWrapper(hyperlink));
		}
	}

	/**
	 * Same attachments-then-links order and empty-result handling as the action case.
	 */
	private void fillWithControlAttachments() {
		ReduceRiskControlAttachmentHelper helper = ReduceRiskControlAttachmentHelper.getInstance();
		List<ReduceRiskControlAttachment> attachments = helper.getByReduceRiskControl(entityId, false);
		if (!attachments.isEmpty()) {
			AttachmentWrapper[] w = new AttachmentWrapper[attachments.size()];
			for (int i = 0; i < attachments.size(); i++) {
				w[i] = new AttachmentWrapper(attachments.get(i));
			}
			items.addAll(Arrays.asList(w));
		}

		List<ReduceRiskControlHyperlink> linkAttachments = ReduceRiskControlHyperlinkHelper
				.getInstance()
				.getByReduceRiskControl(entityId, false);

		if (!linkAttachments.isEmpty()) {
			AttachmentWrapper[] w = new AttachmentWrapper[linkAttachments.size()];
			for (int i = 0; i < linkAttachments.size(); i++) {
				w[i] = new AttachmentWrapper(linkAttachments.get(i));
			}
			items.addAll(Arrays.asList(w));
		}
	}

	/**
	 * Null and empty text both hide the view, so a link row with no URL takes no space.
	 */
	private void setTextOrHide(TextView view, String text) {
		if (Strings.isNullOrEmpty(text)) {
			view.setText(null);
			view.setVisibility(View.GONE);
		} else {
			view.setText(text);
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns null for any type other than image or video; getView only calls it for those two.
	 */
	private Bitmap loadPreview(String filePath, int type) {
		switch (type) {
			case AttachmentType.VIDEO:
				return ThumbnailUtils.createVideoThumbnail(filePath, 3);
			case AttachmentType.IMAGE:
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The sample size is worked out from the size reported for the file and a 300 by
				// 300 target, then passed with maxPreviewSize to the loader.
				options.inSampleSize = Bitmaps.calculateInSampleSize(
						Bitmaps.evaluateBitmapSize(filePath),
						300, 300);
				Bitmap bitmap = Bitmaps.loadNormal(filePath, maxPreviewSize, options);
				// The thumbnail is cut to 300 by 300 first, and only then is the larger decoded
				// bitmap recycled, freeing its memory before the thumbnail is returned.
				Bitmap t = ThumbnailUtils.extractThumbnail(bitmap, 300, 300);
				if (bitmap != null) {
					bitmap.recycle();
				}
				return t;
			default:
				return null;
		}
	}

	private void clearPreview(ViewHolder h) {
		h.preview.setImageBitmap(null);
		h.preview.setVisibility(View.GONE);
	}

	/**
	 * Inner class so it can use the adapter's inflater; its fields are filled by ButterKnife in
	 * the constructor.
	 */
	public class ViewHolder {

		public final View root;

		@BindView(R.id.title)
		public TextView title;

		@BindView(R.id.link)
		public TextView description;

		@BindView(R.id.preview)
		public ImageView preview;

		@BindView(R.id.controls)
		public LinearLayout controls;

		@BindView(R.id.annotate)
		public Button annotate;

		@BindView(R.id.associate)
		public Button associate;

		@BindView(R.id.delete)
		public Button delete;

		/**
		 * attachToRoot is false because the ListView adds the returned row to the parent itself.
		 */
		public ViewHolder(View rootView, ViewGroup parent) {
			if (rootView == null) {
				rootView = inflater.inflate(R.layout.item_audit_attachment, parent, false);
			}
			root = rootView;
			ButterKnife.bind(this, rootView);
		}
	}

	/**
	 * Can be set at any time, since it is read at click time; while it is null, an annotate click
	 * only logs an error.
	 */
	public void setOnImageClickedListener(OnImageClickedListener onImageClickedListener) {
		this.onImageClickedListener = onImageClickedListener;
	}

	public interface OnImageClickedListener {
		void onImageClicked(MediaAttach attach);
	}
}
