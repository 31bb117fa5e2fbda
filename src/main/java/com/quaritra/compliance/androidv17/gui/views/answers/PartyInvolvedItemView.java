/*
 * Builds one row of an audit's parties-involved list: a user's name, their involvement type and a
 * remove button. One public constructor wraps an existing AuditPartyInvolved record and looks up
 * its user by id. The other creates a new record, marked isNew, from a chosen audit, user and
 * optional involvement type. Both chain through the private constructor, so context and the delete
 * listener are set before the inner ViewHolder inflates the layout, because its field initializers
 * read them. getView returns the inflated root for the caller to add to its container.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditPartyInvolved;
import com.quaritra.compliance.androidv17.database.entities.InvolvementType;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.helpers.InvolvementTypeHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserHelper;

import java.util.Date;

public class PartyInvolvedItemView {

    private Context context;
    private View.OnClickListener deleteItemListener;
    User user;
    private Audit audit;
    ViewHolder viewHolder;
    AuditPartyInvolved auditPartyInvolved;

    /**
     * Must run before any ViewHolder is created: the holder's field initializers inflate with
     * context, and its private constructor wires deleteItemListener.
     */
    private PartyInvolvedItemView(Context context, View.OnClickListener deleteItemClickListener) {
        this.context = context;
        this.deleteItemListener = deleteItemClickListener;
    }

    public PartyInvolvedItemView(Context context, View.OnClickListener deleteItemClickListener, AuditPartyInvolved item) {
        this(context, deleteItemClickListener);
        this.auditPartyInvolved = item;
        // The user is fetched before the ViewHolder is built because that holder constructor reads
        // this outer user field for its label.
        this.user = UserHelper.getInstance().queryForId(item.userId);
        viewHolder = new ViewHolder(auditPartyInvolved);
    }

    public PartyInvolvedItemView(Context context, View.OnClickListener onClickListener, final Audit audit, final User user, final InvolvementType involvementType) {
        this(context, onClickListener);
        this.user = user;
        this.audit = audit;
        viewHolder = new ViewHolder(user, involvementType);

        final Date currentDate = new Date();
        // Filled in by an anonymous subclass's instance initializer. Created and modified times
        // share one Date, and a null involvement type leaves the id null. audit and user are
        // dereferenced here, so both must be non-null.
        auditPartyInvolved = new AuditPartyInvolved() {{
            involvementTypeId = involvementType == null ? null : involvementType.involvementTypeId;
            userId = user.userId;
            auditId = audit.auditId;
            createdDateTime = modifiedDateTime = currentDate;
            isNew = true;
        }};

    }

    View getView() {
        return viewHolder.root;
    }

    /**
     * Field initializers run in declaration order before either constructor body, so root exists
     * by the time the text views are looked up in it.
     */
    class ViewHolder {

        RelativeLayout root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.party_involved__item, null);
        TextView partyInvolved = root.findViewById(R.id.party_involved);
        TextView involvementType = root.findViewById(R.id.involvement_type);
        public ImageButton removePartyInvolved;

        private ViewHolder() {
            removePartyInvolved = root.findViewById(R.id.removePartyInvolved);
            // Tagging the button with the outer item lets one shared delete listener tell which
            // row was tapped.
            removePartyInvolved.setTag(PartyInvolvedItemView.this);
            removePartyInvolved.setOnClickListener(deleteItemListener);
        }

        public ViewHolder(AuditPartyInvolved auditPartyInvolved) {
            this();
            partyInvolved.setText(user.toString());

            // With no id, the involvement text stays as the layout defines it. An id with no
            // matching record falls back to the all-types string.
            if(auditPartyInvolved.involvementTypeId != null) {
                InvolvementType involvementTypeValue = InvolvementTypeHelper.getInstance().queryForId(auditPartyInvolved.involvementTypeId);
                if (involvementTypeValue != null) {
                    involvementType.setText(involvementTypeValue.involvementTypeName);
                } else {
                    involvementType.setText(context.getResources().getString(R.string.performAuditScreenAllTypes));
                }
            }
        }

        public ViewHolder(User user, InvolvementType involvementType) {
            this();
            partyInvolved.setText(user.toString());

            if (involvementType != null) {
                this.involvementType.setText(involvementType.involvementTypeName);
            }
        }
    }


}
