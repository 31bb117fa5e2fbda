/*
 * Draws a competence grid in which each row is a list of cells and each cell becomes a colored,
 * fixed-size text view. getView asks CompetenceStatus for each cell's status string, which picks a
 * cached background drawable and, when the competence fragment is present, is recorded in
 * CompetenceStatus.allStatuses. Cells reported as required show "R", and tapping a cell that has a
 * UserCompetence opens CompetenceDialog through the parent fragment manager. Cell width comes from
 * CompetenceService.columnWidth.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.CompetenceStatus;
import com.quaritra.compliance.androidv17.database.entities.UserCompetence;
import com.quaritra.compliance.androidv17.gui.dialogs.CompetenceDialog;
import com.quaritra.compliance.androidv17.gui.fragments.CompetenceFragment;
import com.quaritra.compliance.androidv17.services.CompetenceService;
import com.quaritra.compliance.androidv17.structures.UserCompetenceCells;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableAdapter extends BaseAdapter {

    final FragmentManager fragmentManager;
    CompetenceStatus competenceStatus;
    Context context;
    LinearLayout view;
    List<List<UserCompetenceCells>> tableList;
    LayoutInflater inflater;
    /**
     * Backgrounds keyed by status string; one drawable object is shared by every cell of that
     * status, so each color is built once per adapter.
     */
    Map<String, GradientDrawable> drawableMap;
    private CompetenceFragment competenceFragment;

    public TableAdapter(Fragment fragment, List<List<UserCompetenceCells>> tableList) {

        drawableMap = new HashMap<>();
        context = fragment.requireActivity();
        // Dialogs are shown through this manager, and the competence fragment is looked up in it
        // by tag.
        fragmentManager = fragment.getParentFragmentManager();
        this.tableList = tableList;
        this.inflater =
                (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With no fragment under that tag, competenceFragment stays null and getView records no
        // statuses.
        Fragment competenceFragment = fragmentManager.findFragmentByTag(CompetenceFragment.TAG);
        if (competenceFragment != null) {
            this.competenceFragment = (CompetenceFragment) competenceFragment;

        }
    }

    /**
     * Square cell background: fill from the status's color resource and a 1-pixel black border.
     */
    private GradientDrawable newGd(String statusColorName) {

        GradientDrawable gd = new GradientDrawable();

        gd.setColor(ContextCompat.getColor(context, CompetenceStatus.getColorResource(statusColorName)));
        gd.setCornerRadius(0);
        gd.setStroke(1, Color.BLACK);

        return gd;
    }

    @Override
    public int getCount() {

        return tableList.size();
    }

    @Override
    public Object getItem(int i) {

        return tableList.get(i);
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        this.view = (LinearLayout) view;
        List<UserCompetenceCells> item = tableList.get(i);
        // Cell views are made only for a freshly inflated row; a recycled row keeps its children
        // and is just refilled below.
        if (this.view == null) {

            this.view = (LinearLayout) inflater.inflate(R.layout.item_layout, viewGroup, false);

            for (int j = 0; j < item.size(); j++) {

                CellTextView cellTextView = new CellTextView(context);
                cellTextView.setTextSize(10);
                cellTextView.setTextColor(Color.WHITE);
                this.view.addView(cellTextView);
            }
        }

        for (int j = 0; j < item.size(); j++) {

            final String userCompetence = CompetenceStatus.getUserCompetence(tableList.get(i)
                    .get(j)
                    .getUser(), tableList.get(i).get(j).getCompetence());

            // Empty status strings are skipped, and contains() keeps the shared list free of
            // duplicates.
            if (competenceFragment != null && !userCompetence.equals("") &&
                !CompetenceStatus.allStatuses.contains(userCompetence)) {

                CompetenceStatus.allStatuses.add(userCompetence);
            }

            CellTextView cell = (CellTextView) this.view.getChildAt(j);

            if (cell == null) {

                cell = new CellTextView(context);
            }

            GradientDrawable gd;

            // The first cell of a status builds and caches its drawable; later cells reuse it.
            if (drawableMap.containsKey(userCompetence)) {

                gd = drawableMap.get(userCompetence);

            } else {

                gd = newGd(userCompetence);
                drawableMap.put(userCompetence, gd);
            }

            // Otherwise the text is cleared so a recycled cell does not keep an old "R".
            if (CompetenceStatus.getRequered(tableList.get(i).get(j).getUser(), tableList.get(i).get(j).getCompetence())){
                cell.setText("R");
            } else {
                cell.setText("");
            }
            // The status string is kept on the view itself.
            cell.cellInfo = userCompetence;
            cell.setBackground(gd);

            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

            params.width = CompetenceService.columnWidth;
            // LayoutParams sizes are pixels, so rows are a fixed 50 pixels tall.
            params.height = 50;
            cell.setGravity(Gravity.CENTER);
            cell.setLayoutParams(params);

            // Captured per cell so the handler shows the competence of the cell it was set on;
            // cells without one ignore taps.
            UserCompetence competence = tableList.get(i).get(j).getUserCompetence();
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (competence != null) {
                        CompetenceDialog.show(fragmentManager, competence);
                    }

                }
            });
        }

        return this.view;
    }

    /**
     * TextView that also carries its cell's status string in cellInfo; the three constructors
     * mirror TextView's.
     */
    public class CellTextView extends TextView {

        public String cellInfo;

        public CellTextView(Context context) {

            super(context);
        }

        public CellTextView(Context context, AttributeSet attrs) {

            super(context, attrs);
        }

        public CellTextView(Context context, AttributeSet attrs, int defStyle) {

            super(context, attrs, defStyle);
        }
    }
}
