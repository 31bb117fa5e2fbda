/*
 * Lists every auditee in a table-like row showing name, its type names, contact person and phone.
 * The caller supplies allTypes; for each row, getType looks up the auditee's type links and joins
 * the matching names in allTypes order. update() loads all auditees from the helper and notifies
 * the list, and getView builds a ViewHolder that inflates or reuses the row and fills it.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.AuditeeAuditeeType;
import com.quaritra.compliance.androidv17.database.entities.AuditeeType;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeAuditeeTypeHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

public class AuditeesAdapter extends BaseAdapter {

	private final static String TAG = AuditeesAdapter.class.getSimpleName();

	private final Fragment fragment;

	private final LayoutInflater inflater;

	private List<Auditee> filteredAuditeesItems;

	private final DataBundle dataBundle;

	private final Context context;

	/**
	 * Set by the caller and read by getType. Only types in this list can appear in the type
	 * column, and their order here is the order they are shown.
	 */
	LinkedList<AuditeeType> allTypes;


	public AuditeesAdapter(Fragment fragment, DataBundle dataBundle, Context applicationContext, LinkedList<AuditeeType> allTypes)
    {
		Timber.d("AuditeesAdapter: instantiated");
		this.fragment = fragment;

		// The inflater comes from the fragment's activity. If that lookup throws, the error is
		// logged and inflater is left null.
		LayoutInflater layoutInflater = null;
		try {
			layoutInflater = LayoutInflater.from(this.fragment.getActivity());

		} catch (Exception e) {
			Timber.e("cannot inflate Actions adapter layout.");
		}
		inflater = layoutInflater;
		this.dataBundle = dataBundle;
        this.context = applicationContext;
        this.allTypes = allTypes;
	}

	/**
	 * Must run before the adapter is attached, because getCount reads the list it sets.
	 */
	public void update()
    {
		// Replaces the rows with every auditee the helper returns, with no filtering, then
		// redraws.
		filteredAuditeesItems = AuditeeHelper.getInstance().queryForAll();
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
    {
		return filteredAuditeesItems.size();
	}

	@Override
	public Object getItem(int position)
    {
		return filteredAuditeesItems.get(position);
	}

	@Override
	public long getItemId(int position)
    {
		// Ids are positions, so they shift whenever update() changes the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
    {
		// A new holder is made on every call. A recycled convertView is reused, but its child
		// views are looked up again each time.
		final ViewHolder viewHolder = new ViewHolder(filteredAuditeesItems.get(position),
                convertView, parent);
		return viewHolder.root;

	}


    private class ViewHolder {

        private final TextView auditeeName;
        private final TextView type;
        private final TextView contactPerson;
        private final TextView phone;
        private final View root;

    	/**
    	 * Inflates auditees_item only when no recycled view is given. A null auditee name is shown
    	 * as a single space, while contact and phone are set as they are.
    	 */
    	ViewHolder(Auditee auditee, View convertView, ViewGroup parent)
        {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.auditees_item, parent, false);
            }
            root = convertView;

            auditeeName = root.findViewById(R.id.auditeesColumnName);
            type = root.findViewById(R.id.typeColumnName);
            contactPerson = root.findViewById(R.id.contactPersonColumnName);
            phone = root.findViewById(R.id.phoneColumnName);

            auditeeName.setText(auditee.auditeeName == null ? " " : auditee.auditeeName);
            type.setText(getType(auditee.auditeeId));
            contactPerson.setText(auditee.contact);
            phone.setText(auditee.phone);
        }
    }
    /**
     * Walks allTypes in order and, for each type, scans the auditee's links for a matching id. The
     * first match appends the name, preceded by ", " once a name is already written, and break
     * stops a type being added twice. Example: allTypes [A(1), B(2), C(3)] with links to types 3
     * and 1 gives "A, C". An auditee with no links gives "".
     */
    private String getType(String auditeeId){
        StringBuilder builder = new StringBuilder();
        List<AuditeeAuditeeType> auditeeTypes = AuditeeAuditeeTypeHelper.getInstance().getForAuditeeId(auditeeId);
        boolean nameWritten = false;
        for(int i = 0; i < allTypes.size();i++){
            AuditeeType type = allTypes.get(i);
            for(AuditeeAuditeeType auditeeType : auditeeTypes){
                if(type.auditeeTypeId == auditeeType.auditeeTypeId){
                    if(nameWritten){
                        builder.append(", ");
                        builder.append(type.auditeeTypeName);
                    }
                    else{
                        builder.append(type.auditeeTypeName);
                        nameWritten = true;
                    }


                    break;
                }
            }
        }
        return builder.toString();
    }

}
