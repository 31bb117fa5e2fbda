/*
 * Lists bulletins, each showing its start date in medium format in the user's time zone and its
 * description. Tapping a row opens a BulletinPopup for that bulletin. The constructor refuses a
 * null or empty list, so getCount is at least one for any instance.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Bulletin;
import com.quaritra.compliance.androidv17.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.androidv17.gui.popups.BulletinPopup;

import java.util.List;

public class BulletinAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    private List<Bulletin> bulletinItems;
    private Context context;

    public BulletinAdapter(Context context, List<Bulletin> bulletinItems, View view){
        this.context = context;

        this.inflater = LayoutInflater.from(context);

        // Throws IllegalStateException for a null or empty list, so callers must check before
        // constructing the adapter.
        if(bulletinItems == null || bulletinItems.isEmpty()) {
            throw new IllegalStateException("list bulletin items is empty or not exist");
        }
        this.bulletinItems = bulletinItems;

    }


    @Override
    public int getCount() {
        return bulletinItems.size();
    }

    @Override
    public Object getItem(final int position) {
        return bulletinItems.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        LinearLayout view;
        // A recycled view is cast back to LinearLayout, so the root of bulletin_item must be a
        // LinearLayout.
        if (null == convertView) {
            view = (LinearLayout) inflater.inflate(R.layout.bulletin_item, parent, false);
        } else {
            view = (LinearLayout) convertView;
        }

        // The listener is set again on each bind and captures this position, so a recycled row
        // opens the bulletin it now shows.
        view.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    BulletinPopup bulletinPopup = new BulletinPopup(context, bulletinItems.get(position));
                    bulletinPopup.show(view);
                }
            }
        );

        final TextView date = view.findViewById(R.id.bulletinDate);
        final TextView text = view.findViewById(R.id.bulletinText);

        // The bulletin's startDate is formatted with the user-time-zone medium formatter, and its
        // description is set as it is.
        final Bulletin bulletin = bulletinItems.get(position);

        // date format to MEDIUM format
        date.setText(DateTimeFormatter.getDateMediumFormatInUserTZ().format(bulletin.startDate));
        text.setText(bulletin.description);

        return view;
    }

}
