/*
 * Shows a dashboard widget that lists document folders as an indented tree. The Activity
 * constructor reads only the widget title. getView calls initValues, which loads every folder and
 * keeps top-level folders that hold documents, directly or in any descendant. Each kept folder is
 * followed by its non-empty descendants, depth-first. isFolderEmpty and getSubFolders recurse over
 * the same list of folders that have a parent, and a tapped row replaces the main container with
 * the documents screen for that folder.
 */
package com.quaritra.compliance.androidv17.gui.views.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.CustomDashboardWidget;
import com.quaritra.compliance.androidv17.database.entities.DocumentFolder;
import com.quaritra.compliance.androidv17.database.helpers.CustomDashboardWidgetHelper;
import com.quaritra.compliance.androidv17.database.helpers.DocumentFolderHelper;
import com.quaritra.compliance.androidv17.database.helpers.DocumentHelper;
import com.quaritra.compliance.androidv17.gui.adapters.WidgetDocumentAdapter;
import com.quaritra.compliance.androidv17.gui.fragments.DocumentsFragment;
import com.quaritra.compliance.androidv17.gui.utils.DashboardWidgetTypes;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WidgetDocumentListView extends RecyclerView implements WidgetDocumentAdapter.DocumentClicked {
    LinearLayout view;
    TextView title;
    WidgetDocumentAdapter adapter;
    /**
     * Rows in display order, filled by initValues and passed to the adapter; onDocumentClicked
     * indexes it by the tapped position.
     */
    List<DocumentFolder> docList = new ArrayList<>();

    Activity context;
    RecyclerView docListRecycler;
    private String titleText;
    FragmentManager manager;

    public WidgetDocumentListView(Activity a, FragmentManager manger, String widgetIDString) {
        super(a);
        this.context = a;
        this.manager = manger;
        getWidgetProperties(widgetIDString);
    }

    public WidgetDocumentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetDocumentListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only the title is taken from the widget record; an empty id or an unknown widget leaves it
     * null, and getView then uses the document widget type name.
     */
    private void getWidgetProperties(String widgetIDString) {
        com.quaritra.compliance.androidv17.database.entities.CustomDashboardWidget widget = null;
        if (Strings.isNullOrEmpty(widgetIDString)) {
            return;
        }

        widget = CustomDashboardWidgetHelper.getInstance().getCustomDashboardWidgetByWidgetId(widgetIDString);
        if (widget == null) {
            return;
        }

        titleText = widget.title;
    }

    public View getView() {
        initValues();
        this.view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.widget_event_action, null);
        this.title = this.view.findViewById(R.id.widgetEventActionTitle);
        if (Strings.isNullOrEmpty(titleText)) {
            titleText = DashboardWidgetTypes.DOCUMENT.toString();
        }
        this.title.setText(titleText);
        docListRecycler = this.view.findViewById(R.id.widgetEventAction_recycler);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        docListRecycler.setLayoutManager(layoutManager);
        adapter = new WidgetDocumentAdapter(docList, context,this);
        docListRecycler.setAdapter(adapter);
        docListRecycler.addItemDecoration(new DividerItemDecoration(docListRecycler.getContext(), DividerItemDecoration.VERTICAL));

        setRecyclerViewHeight();

        return this.view;
    }
    /**
     * Returns with docList empty when there are no folders at all.
     */
    private void initValues(){
        List<DocumentFolder> documentFolders;
        List<DocumentFolder> subFolders = new ArrayList<>();

        documentFolders = DocumentFolderHelper.getInstance().queryForAll();
        if (documentFolders.size() < 1) {
            return;
        }
        // Top-level folders are listed in ascending name order.
        Collections.sort(documentFolders, new Comparator<DocumentFolder>() {
            @Override
            public int compare(DocumentFolder lhs, DocumentFolder rhs) {
                return lhs.documentFolderName.compareTo(rhs.documentFolderName);
            }
        });

        if (documentFolders.size() > 0) {
            for (DocumentFolder folder : documentFolders) {
                if (folder.documentFolderParentId != null) {
                    subFolders.add(folder);
                }
            }
        }
        // Sorted in descending name order because getSubFolders walks the list from its end, which
        // yields children in ascending order.
        if (subFolders.size() > 1) {
            Collections.sort(subFolders, new Comparator<DocumentFolder>() {
                @Override
                public int compare(DocumentFolder lhs, DocumentFolder rhs) {
                    return rhs.documentFolderName.compareTo(lhs.documentFolderName);
                }
            });
        }
        // top-level folders that contain documents, each followed by its non-empty sub folders
        for (DocumentFolder curFolder : documentFolders) {

            if (curFolder.documentFolderParentId == null && !isFolderEmpty(curFolder, subFolders)) {

                docList.add(curFolder);
                docList.addAll(getSubFolders(curFolder, subFolders, 0));
            }
        }
    }
    /**
     * Lists under 8 rows keep the layout height; longer ones are measured with no size limit and
     * capped at 900 pixels, so a measured 1400 becomes 900.
     */
    private void setRecyclerViewHeight() {
        if (adapter.getItemCount() < 8) {
            return;
        }
        docListRecycler.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
        int recyclerHeight = docListRecycler.getMeasuredHeight();
        ViewGroup.LayoutParams params = docListRecycler.getLayoutParams();

        params.height = (recyclerHeight > 900) ? 900 : recyclerHeight;
        docListRecycler.setLayoutParams(params);

        docListRecycler.requestLayout();
    }
    /**
     * Collects the non-empty children of curParentFolder, each followed by its own descendants.
     * Each child's name gets four spaces per indent level, and the new name is written to the
     * folder object itself. Direct children of a top-level folder get indent 0, so no prefix;
     * grandchildren get four spaces.
     */
    private List<DocumentFolder> getSubFolders(DocumentFolder curParentFolder, List<DocumentFolder> subFolders, int indent) {
        List<DocumentFolder> foldersToAdd = new ArrayList<>();

        for (int i = subFolders.size() - 1; i >= 0; i--) {
            // longValue is safe here because subFolders holds only folders whose parent id is set.
            if (curParentFolder.documentFolderId == subFolders.get(i).documentFolderParentId.longValue() && !isFolderEmpty(subFolders.get(i), subFolders)) {

                StringBuilder sb = new StringBuilder();
                for (int z = 0; z < indent; z++) {
                    sb.append("    ");
                }

                sb.append(subFolders.get(i).documentFolderName);
                subFolders.get(i).documentFolderName = sb.toString();
                foldersToAdd.add(subFolders.get(i));
                foldersToAdd.addAll(getSubFolders(subFolders.get(i), subFolders, indent + 1));
            }
        }
        return foldersToAdd;
    }
    private int getFileCount(long folderID){
        return DocumentHelper.getInstance().getDocumentCountForFolder(folderID);
    }
    /**
     * A folder is non-empty if it holds a document or any descendant does, found by recursing
     * through its children in folderFolders; that list must hold only folders with a parent id.
     * Example: A has no documents, its child B has none and B's child C has two; isFolderEmpty(A)
     * reaches C and returns false, so A, B and C are all listed.
     */
    private boolean isFolderEmpty(DocumentFolder folder, List<DocumentFolder> folderFolders) {
        if (getFileCount(folder.documentFolderId) != 0) {

            return false;
        }

        List<DocumentFolder> subFolders = new ArrayList<>();

        for (int i = folderFolders.size() - 1; i >= 0; i--) {
            if (folder.documentFolderId == folderFolders.get(i).documentFolderParentId.longValue()) {
                subFolders.add(folderFolders.get(i));
            }
        }

        if (subFolders.size() > 0) {
            for (DocumentFolder subFolder : subFolders) {
                if (!isFolderEmpty(subFolder, folderFolders)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Shows the documents screen for the tapped folder in R.id.container, using the manager from
     * the constructor.
     */
    @Override
    public void onDocumentClicked(int position){
        DocumentsFragment.replaceWithFragment(manager, R.id.container, docList.get(position));
    }

}
