/*
 * Shows the documents attached to one auditee as a list and opens a tapped document in another
 * app. replaceWithFragment passes the auditee id as an argument. onCreate resolves that id to an
 * Auditee, loads that auditee's documents and installs an adapter over the same list, which
 * onListItemClick later indexes by row position. The fragment therefore needs AUDITEE_ID_KEY set
 * in its arguments, as replaceWithFragment does.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.Document;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.DocumentHelper;
import com.quaritra.compliance.androidv17.gui.utils.Fragments;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This fragment displays the attached documents and lets the user view them.
 */
public class AuditeeDocumentsFragment extends ListFragment {

    /**
     * Argument key under which replaceWithFragment stores the auditee id that onCreate reads back.
     */
    public static final String AUDITEE_ID_KEY = "auditeeIdKey";

    private static final String TAG = "AuditeeDocumentsFragment";

    private Auditee auditee;
    /**
     * Shared by the adapter and onListItemClick, so a row position is directly an index into this
     * list.
     */
    private List<Document> documents;

    public static void replaceWithFragment(FragmentManager fm, int containerID, String auditeeId) {
        Fragment fragment = new AuditeeDocumentsFragment();
        Bundle arguments = new Bundle();
        arguments.putString(AUDITEE_ID_KEY, auditeeId);
        fragment.setArguments(arguments);
        Fragments.replaceAddingToBackStack(fm, containerID, fragment, TAG);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle fragmentArguments = getArguments();
        String auditeeId = fragmentArguments.getString(AUDITEE_ID_KEY);
        auditee = AuditeeHelper.getInstance().queryForId(auditeeId);

        Map<String, String> documentsMap = new HashMap<>();
        documents = DocumentHelper.getInstance().getDocumentsForAuditeeId(auditee.auditeeId);

        // With no documents no adapter is set, so the list shows as empty and no row can be
        // clicked.
        if (documents.isEmpty()) {
            return;
        }

        for (Document document : documents) {
            documentsMap.put(String.valueOf(document.documentId), document.documentName);
        }

        setListAdapter(new AuditeeDocumentsAdapter(documents));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // When DocumentService returns no intent for the document, a long toast tells the user no
        // activity was found, instead of starting one.
        DocumentService documentService = new DocumentService(requireActivity());
        Intent documentActivityIntent = documentService.getDocumentIntent(documents.get(position));

        if (documentActivityIntent != null) {
            startActivity(documentActivityIntent);
        } else {
            Toast.makeText(requireContext(), getString(R.string.no_activity_found), Toast.LENGTH_LONG).show();
        }
    }

    private class AuditeeDocumentsAdapter extends BaseAdapter {
        List<Document> documents;

        public AuditeeDocumentsAdapter(List<Document> documents) {
            this.documents = documents;
        }

        @Override
        public int getCount() {
            return this.documents.size();
        }

        @Override
        public Object getItem(int i) {
            return documents.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the item id; onListItemClick reads the document by
            // position and ignores the id it receives.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates only when the list offers no recycled row. A recycled row has its name and
            // icon overwritten below, so values from an earlier document never remain.
            if (view == null) {
                view = LayoutInflater.from(requireContext()).inflate(R.layout.documents_item, viewGroup, false);
            }

            TextView name = view.findViewById(R.id.document_name);
            name.setText(documents.get(i).documentName);

            installImage(documents.get(i), view);

            return view;
        }

        /**
         * Every row gets the same picture icon.
         */
        private void installImage(Document document, View view) {
            ImageView imageView = view.findViewById(R.id.document_icon);
            imageView.setImageResource(R.drawable.ic_action_picture);
        }
    }
}
