/*
 * Lists document folders in a widget, with each row showing the folder name and the number of
 * documents in it. Rows for folders that have a parent are indented. The count is read from
 * DocumentHelper on every bind rather than stored. A row tap reports its adapter position to the
 * WidgetDocumentListView, which must map that position back to the list it supplied.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.DocumentFolder;
import com.quaritra.compliance.androidv17.database.helpers.DocumentHelper;
import com.quaritra.compliance.androidv17.gui.views.widget.WidgetDocumentListView;

import java.util.List;

public class WidgetDocumentAdapter extends RecyclerView.Adapter<WidgetDocumentAdapter.DocumetViewHolder> {

    private List<DocumentFolder> docList;
    Context context;
    private DocumentClicked documentClicked;

    public WidgetDocumentAdapter(List<DocumentFolder> docList, Context context, WidgetDocumentListView view) {
        this.docList = docList;
        this.context = context;
        documentClicked = view;
    }

    @NonNull
    @Override
    public DocumetViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.widget_document_list_item, viewGroup, false);
        return new DocumetViewHolder(v, documentClicked);
    }

    @Override
    public void onBindViewHolder(@NonNull DocumetViewHolder documetViewHolder, int i) {
        // A null parent id marks a top-level folder shown as is. Any non-null parent gets the same
        // six-space prefix, so nesting shows only one level of indent whatever the depth.
        if(docList.get(i).documentFolderParentId == null)
            documetViewHolder.name.setText(docList.get(i).documentFolderName);
        else {
            String nameWithTab = "      " + docList.get(i).documentFolderName;
            documetViewHolder.name.setText(nameWithTab);
        }

        // Queried by getFileFolderID on every bind, so a count that changes shows up the next time
        // the row is rebound.
        int documentCount  = DocumentHelper.getInstance().getDocumentCountForFolder(docList.get(i).getFileFolderID());
        documetViewHolder.count.setText(String.valueOf(documentCount));
    }

    @Override
    public int getItemCount() {
        return docList.size();
    }

    public class DocumetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView name, count;
        DocumentClicked documentClickListener;

        private DocumetViewHolder(View itemView, DocumentClicked listener) {
            super(itemView);
            name = itemView.findViewById(R.id.documentName);
            count = itemView.findViewById(R.id.documentCount);
            itemView.setOnClickListener(this);
            documentClickListener = listener;
        }

        @Override
        public void onClick(View view) {
            // The position is forwarded without checking it, and the listener indexes its own copy
            // of the folder list.
            documentClickListener.onDocumentClicked(getAdapterPosition());

        }
    }

    public interface DocumentClicked {
        public void onDocumentClicked(int position);
    }

}
