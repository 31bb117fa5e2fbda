/*
 * Supplies a column of user names, one per row. A freshly inflated row gets a single bordered,
 * one-line text view sized from CompetenceService.legendWidth, while a recycled row only has the
 * text of its existing views rewritten.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.services.CompetenceService;

import java.util.LinkedList;

public class UserColumnAdapter extends BaseAdapter {

    /**
     * Names in display order; row i shows userList.get(i).
     */
    private LinkedList<String> userList;
    Context context;
    LayoutInflater inflater;
    TextView textView;
    LinearLayout view;

    public UserColumnAdapter(Context context, LinkedList<String> users) {
        this.context = context;
        this.userList = users;
        this.inflater =
                (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int i) {

        return userList.get(i);
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        this.view = (LinearLayout) convertView;

        if (this.view == null) {

            this.view = (LinearLayout) inflater.inflate(R.layout.item_layout, viewGroup, false);
            // 9sp text kept to one line and ellipsized at the end, so long names are cut off with
            // an ellipsis instead of wrapping.
            textView = new TextView(context);
            textView.setTextSize(9);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setLines(1);
            textView.setText(getItem(position).toString());

            // No fill, square corners and a 1-pixel black border.
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(0);
            gd.setStroke(1, Color.BLACK);
            textView.setBackground(gd);

            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

            // The same 50-pixel height that TableAdapter gives its cells.
            params.height = 50;
            params.width = CompetenceService.legendWidth;
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(params);
            this.view.addView(textView);

        } else {
            // Every child of a recycled row gets the name; rows built above hold a single child.
            for (int i = 0; i < this.view.getChildCount(); i++) {
                TextView cell = (TextView) this.view.getChildAt(i);
                cell.setText(getItem(position).toString());
            }
        }

        return this.view;
    }
}
