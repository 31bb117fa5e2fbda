/*
 * Backs a searchable list that walks a folder tree of documents one level at a time. The
 * constructor loads every DocumentFolder into a BushTree and shows the top-level folders followed
 * by the root documents. selectFolder replaces the rows with one folder's subfolders and documents
 * and then reapplies the last search text. Within each level, folders come first and documents
 * after, each group sorted by name ignoring case, and documents whose id is in the excluded list
 * are dropped. The filter keeps the unfiltered rows in orig and records the query in
 * Constants.SEARCHED_QUERY, which selectFolder reads back after each navigation.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quaritra.compliance.androidv17.Constants;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Document;
import com.quaritra.compliance.androidv17.database.entities.DocumentFolder;
import com.quaritra.compliance.androidv17.database.helpers.DocumentFolderHelper;
import com.quaritra.compliance.androidv17.database.helpers.DocumentHelper;
import com.quaritra.compliance.androidv17.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.androidv17.interfaces.FileFolder;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.BushTreeMapper;
import com.quaritra.compliance.androidv17.utils.Node;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.annotation.Nullable;

public class DocumentsAdapter extends BaseAdapter implements Filterable {
    /**
     * The raw type lets one comparator sort both the List<FileFolder> and the List<Document> by
     * name, ignoring case.
     */
    private Comparator comparator = (Comparator<FileFolder>) (o1, o2) -> o1.getFileFolderName().compareToIgnoreCase(o2.getFileFolderName());
    /**
     * Entries that are not Document instances are always kept; a document is dropped only when its
     * documentId is in excludedDocumentIdList. For example, with exclusions [5], the document with
     * id 5 is removed, and a null or empty list keeps every document.
     */
    private Predicate<FileFolder> notExcludedDocument = new Predicate<FileFolder>() {
        @Override
        public boolean apply(@Nullable FileFolder input) {
            if (input instanceof Document) {
                if (excludedDocumentIdList == null || excludedDocumentIdList.isEmpty()) {
                    return true;
                }
                Document document = (Document)input;
                return !excludedDocumentIdList.contains(document.documentId);
            }

            return true;
        }
    };
    /**
     * These are the rows currently shown. initRootElements, selectFolder and publishResults each
     * assign a new list here instead of changing the old one in place.
     */
    List<FileFolder> items;
    private Context context;
    private BushTree tree;
    /**
     * Holds the unfiltered rows of the current level, captured on the first filter pass and
     * discarded when another folder is selected. While it is null, items has not been filtered
     * yet.
     */
    private List<FileFolder> orig;
    private List<Long> excludedDocumentIdList;

    private final LayoutInflater inflater;

    /**
     * The root level is read from the database right here, on the calling thread, so the adapter
     * has rows before it is attached to a list.
     */
    public DocumentsAdapter(Context context, List<Long> excludedDocumentIdList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.excludedDocumentIdList = excludedDocumentIdList;
        initRootElements();
    }

    private void initRootElements() {
        BushTreeMapper bushTreeMapper = null;
        List<DocumentFolder> folders = DocumentFolderHelper.getInstance().queryForAll();

        if (folders != null) {
            this.tree = new BushTree(folders);
            bushTreeMapper = new BushTreeMapper(tree);
        }

        items = new ArrayList<>();
        // The level map and the node map share indices, and only index positions at level 0
        // contribute rows. For example, levels {0:0, 1:1, 2:0} add the nodes at indices 0 and 2.
        for (int i = 0; i < bushTreeMapper.getLevelMap().size(); i++) {
            if (bushTreeMapper.getLevelMap().get(i) == 0) {
                items.add((FileFolder) bushTreeMapper.getTreeNodeMap().get(i));
            }
        }

        Collections.sort(items, comparator);
        List<Document> rootDocuments = DocumentHelper.getInstance().getRootDocuments();
        Collections.sort(rootDocuments, comparator);
        items.addAll(rootDocuments);
        // The exclusion filter runs after the root documents are appended, so it sees every
        // document of the level.
        items = Lists.newArrayList(Iterables.filter(items, notExcludedDocument));
    }

    /**
     * Shows the direct children of folderId, which must be a node in the tree. The list jumps to
     * its first row when the level is not empty, and then the stored search text is applied to the
     * new rows.
     */
    public void selectFolder(Long folderId, final ListView list) {
        items = new ArrayList<>();


        for (Object el : this.tree.getNode(folderId).getNodes().keySet()) {
            // Each child key is looked up again in the node's map, and the node's value is cast to
            // DocumentFolder.
            items.add((DocumentFolder) Objects.requireNonNull((Node) this.tree.getNode(folderId).getNodes().get(el)).getValue());
        }
        items = Lists.newArrayList(Iterables.filter(items, notExcludedDocument));
        Collections.sort(items, comparator);
        List<Document> documents = DocumentHelper.getInstance().getByFolder(folderId);
        Collections.sort(documents, comparator);
        items.addAll(documents);
        items = Lists.newArrayList(Iterables.filter(items, notExcludedDocument));

        // Android filtering runs in the background, so the unfiltered level is briefly visible
        // before the search results are published.
        notifyDataSetChanged();
        if (items.size() > 0) {
            list.setSelectionAfterHeaderView();
        }
        // Dropping orig makes the next filter pass take this folder's rows as its base instead of
        // the previous level's rows.
        if(orig != null)
        {
            orig.clear();
            orig = null;
        }

        getFilter().filter(Constants.SEARCHED_QUERY);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the entry's own folder or document id, not its position in the list.
        return items.get(position).getFileFolderID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is created on every call and rebinds the fields to the recycled view if
        // there is one. Because the holder is not stored on the view, this binding is repeated for
        // each row shown.
        return new ViewHolder(convertView, parent, (FileFolder) getItem(position)).root;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is returned on every call; all instances share the adapter's items and
        // orig.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The query is kept globally so that selectFolder can reapply it after the user
                // moves to another folder.
                Constants.SEARCHED_QUERY = constraint.toString();

                final FilterResults results = new FilterResults();
                List<FileFolder> filteredItems = new ArrayList<>();

                // Matching always starts from the saved base, so widening the query brings rows
                // back. For example, with base [Audit, Budget], the query "au" gives [Audit], and
                // then "b" gives [Budget] from the base rather than nothing from [Audit].
                if(orig == null)
                    orig = items;

                if (constraint != null) {
                    if (orig != null & orig.size() > 0) {
                        for (FileFolder data : orig) {
                            // This is a case-insensitive substring match, with both the name and
                            // the query lowercased in the default locale.
                            if (data.getFileFolderName().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))) {
                                filteredItems.add(data);

                            }
                        }
                    }
                    results.values = filteredItems;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only items is replaced by the matches; orig keeps the full level for the next
                // query.
                items = new ArrayList<>();
                items = (ArrayList<FileFolder>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Fills one row, choosing between document details and a folder with its document count
     * according to the entry type.
     */
    public class ViewHolder {
        @BindView(R.id.fileFolderName)
        public TextView fileFolderName;

        @BindView(R.id.createdLabel)
        public TextView createdLabel;

        @BindView(R.id.createdDate)
        public TextView createdDate;

        @BindView(R.id.approvalLabel)
        public TextView approvalLabel;
        @BindView(R.id.approvalDate)
        public TextView approvalDate;

        @BindView(R.id.fileImage)
        public ImageView image;

        @BindView(R.id.documentCountLabel)
        public TextView documentCountLabel;

        public final View root;

        /**
         * item_documents is inflated only when there is no recycled view to reuse, and the name is
         * set before the type-specific widgets are filled.
         */
        public ViewHolder(View view, ViewGroup parent, FileFolder folder) {
            if (view == null) {
                root = inflater.inflate(R.layout.item_documents, parent, false);
            } else {
                root = view;
            }
            ButterKnife.bind(this, root);
            this.fileFolderName.setText(folder.getFileFolderName());

            // For a type other than 1 or 0, only the name is updated, and the icon, labels and
            // count keep whatever the reused view last showed.
            if (folder.getType() == 1) { //document
                this.documentCountLabel.setVisibility(View.GONE);
                this.image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.documents_normal));

                if (folder.getCreatedDate() == null) {
                    this.createdLabel.setVisibility(View.GONE);
                    this.createdDate.setVisibility(View.GONE);
                } else {
                    this.createdLabel.setVisibility(View.VISIBLE);
                    this.createdDate.setVisibility(View.VISIBLE);

                    // Both dates use the same pattern in the user's time zone: a two-digit day, an
                    // abbreviated month, a four-digit year and a 24-hour time.
                    java.text.DateFormat df = DateTimeFormatter.getUserTZDateFormat("dd MMM yyyy HH:mm");
                    String reportDate = df.format(folder.getCreatedDate().getTime());
                    this.createdDate.setText(reportDate);
                }

                if (folder.getApprovalDate() == null) {
                    this.approvalLabel.setVisibility(View.GONE);
                    this.approvalDate.setVisibility(View.GONE);
                } else {
                    this.approvalLabel.setVisibility(View.VISIBLE);
                    this.approvalDate.setVisibility(View.VISIBLE);

                    java.text.DateFormat df = DateTimeFormatter.getUserTZDateFormat("dd MMM yyyy HH:mm");
                    String reportDate = df.format(folder.getApprovalDate().getTime());
                    this.approvalDate.setText(reportDate);
                }
            } else if (folder.getType() == 0) { //folder
                this.createdLabel.setVisibility(View.GONE);
                this.createdDate.setVisibility(View.GONE);

                this.approvalLabel.setVisibility(View.GONE);
                this.approvalDate.setVisibility(View.GONE);
                this.image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.folder));

                // The count is queried from the database every time a folder row is drawn.
                int documentsCount = DocumentHelper.getInstance().getDocumentCountForFolder(folder.getFileFolderID());
                if (documentsCount > 0) {
                    String documentsCountText;
                    // The singular string is used only when the count is exactly 1, and both
                    // strings take the count as a format argument. A count of zero hides the label
                    // entirely.
                    if (documentsCount == 1) {
                        documentsCountText = context.getString(R.string.documentCounterSingle, documentsCount);
                    } else {
                        documentsCountText = context.getString(R.string.documentCounterMultiple, documentsCount);
                    }
                    this.documentCountLabel.setText(documentsCountText);
                    this.documentCountLabel.setVisibility(View.VISIBLE);
                } else {
                    this.documentCountLabel.setVisibility(View.GONE);
                }
            }
        }
    }
}
