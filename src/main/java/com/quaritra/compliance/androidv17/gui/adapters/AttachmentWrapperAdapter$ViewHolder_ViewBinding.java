/*
 * Binds the views of one attachment list row to the public fields of
 * AttachmentWrapperAdapter.ViewHolder and clears them again on unbind. The constructor fills every
 * field from the row view, and unbind() nulls the same fields, so the two must list the same
 * members.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaritra.compliance.androidv17.R;

public class AttachmentWrapperAdapter$ViewHolder_ViewBinding implements Unbinder {

	private AttachmentWrapperAdapter.ViewHolder target;

	public AttachmentWrapperAdapter$ViewHolder_ViewBinding(AttachmentWrapperAdapter.ViewHolder target, View source) {
		this.target = target;

		target.title = Utils.findRequiredViewAsType(
				source,
				R.id.title,
				"field 'title'",
				TextView.class);
		target.description = Utils.findRequiredViewAsType(
				source,
				R.id.link,
				"field 'description'",
				TextView.class);
		target.preview = Utils.findRequiredViewAsType(
				source,
				R.id.preview,
				"field 'preview'",
				ImageView.class);
		target.controls = Utils.findRequiredViewAsType(
				source,
				R.id.controls,
				"field 'controls'",
				LinearLayout.class);
		target.annotate = Utils.findRequiredViewAsType(
				source,
				R.id.annotate,
				"field 'annotate'",
				Button.class);
		target.associate = Utils.findRequiredViewAsType(
				source,
				R.id.associate,
				"field 'associate'",
				Button.class);
		target.delete = Utils.findRequiredViewAsType(
				source,
				R.id.delete,
				"field 'delete'",
				Button.class);
	}

	/**
	 * Only one unbind is allowed: target is cleared before the fields, so a second call finds it
	 * null and throws instead of touching a holder that was already released.
	 */
	@Override
	public void unbind() {
		AttachmentWrapperAdapter.ViewHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.title = null;
		target.description = null;
		target.preview = null;
		target.controls = null;
		target.annotate = null;
		target.associate = null;
		target.delete = null;
	}
}
