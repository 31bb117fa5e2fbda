/*
 * Shows a folder tree of documents that the user can browse, either to open documents (DEFAULT
 * mode) or to hand one chosen document id back to HomeActivity (PICK mode). Where the user is in
 * the tree is kept in two lists that grow and shrink together: previousFoldersID, a stack of
 * folder ids whose first entry is -1 for the top level, and breadCrumbs, the TextViews in the
 * breadcrumb bar, whose first entry is the home crumb. Folder clicks, breadcrumb clicks, back
 * presses and auto-launch each push or pop both lists and tell the adapter which folder to list.
 * The static autoLaunchDocFolder, set by replaceWithFragment, is used up in onResume to open a
 * folder's whole path at once. The search box filters the adapter, and Constants.SEARCHED_QUERY is
 * reapplied each time the adapter is rebuilt.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.quaritra.compliance.androidv17.Constants;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.Document;
import com.quaritra.compliance.androidv17.database.entities.DocumentFolder;
import com.quaritra.compliance.androidv17.database.entities.Reference;
import com.quaritra.compliance.androidv17.database.helpers.DocumentFolderHelper;
import com.quaritra.compliance.androidv17.database.types.ReferenceTypeCode;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.activities.OnlineDocumentActivity;
import com.quaritra.compliance.androidv17.gui.activities.ShowDocumentsActivity;
import com.quaritra.compliance.androidv17.gui.adapters.DocumentsAdapter;
import com.quaritra.compliance.androidv17.gui.utils.Fragments;
import com.quaritra.compliance.androidv17.interfaces.FileFolder;
import com.quaritra.compliance.androidv17.json.CMOGsonBuilder;
import com.google.common.base.Strings;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.jactiveresource.Inflector;

/**
 * onAttach must run before onCreateView, because the ViewHolder and initAdapter both use the
 * stored context.
 */
public class DocumentsFragment extends RegisteredFragment {

    public static final String TAG = DocumentsFragment.class.getSimpleName();
    private static final String KEY_CUSTOM_TITLE = "DocumentsFragmentCustomTitle";
    private static final String KEY_MODE_ID = "DocumentsFragmentModeId";
    /**
     * The excluded ids travel inside the arguments Bundle as a JSON string.
     */
    private static final String KEY_EXCLUDED_DOCUMENTS_ID_LIST = "DocumentsFragmentExcludedDocumentsIdList";

    private Context context;
    private DocumentsAdapter documentsAdapter;
    private Mode mode = Mode.DEFAULT;
    private String customTitle;
    private ViewHolder viewHolder;
    private List<Long> excludedDocumentsIdList;

    /**
     * The last entry is the folder being listed, and entry 0 stands for the top level.
     */
    private List<Long> previousFoldersID = new ArrayList<>();
    private List<TextView> breadCrumbs = new ArrayList<>();
    /**
     * Static, so it is shared by every instance: replaceWithFragment sets it, and the next
     * onResume of a DocumentsFragment reads it and clears it.
     */
    private static DocumentFolder autoLaunchDocFolder = null;

    public DocumentsFragment() {
        previousFoldersID.add((long) -1);
    }

    /**
     * Builds a PICK-mode fragment with a custom title that leaves out documents already linked to
     * the given audit question.
     */
    @NonNull
    public static DocumentsFragment prepareFragmentForSelectReference(String customActionBarTitle,
                                                                      AuditBundle auditBundle,
                                                                      String auditQuestionId) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_CUSTOM_TITLE, customActionBarTitle);
        arguments.putInt(KEY_MODE_ID, Mode.PICK.getId());
        DocumentsFragment fragment = new DocumentsFragment();
        prepareDocumentsExcludedIdList(arguments, auditBundle, auditQuestionId);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Gathers the ids of documents already referenced by the question, skipping deleted references
     * and references that are not documents. When none are found, nothing is stored and
     * readArguments leaves excludedDocumentsIdList null.
     */
    private static void prepareDocumentsExcludedIdList(Bundle arguments,
                                                       AuditBundle auditBundle,
                                                       String auditQuestionId) {
        List<Long> documentsIdList = new ArrayList<>();
        List<Reference> references = auditBundle.getReferencesByAuditQuestionId(auditQuestionId, true);
        for (Reference reference : references) {
            if (reference.isDeleted) {
                continue;
            }
            if (reference.dependentReferenceTypeCode == ReferenceTypeCode.DOCUMENT.getId()) {
                documentsIdList.add(reference.dependentLongId);
            }
        }
        if (documentsIdList.isEmpty()) {
            return;
        }

        Type type = new TypeToken<List<Long>>() {
        }.getType();
        // This is the same Gson setup readArguments uses to decode the list, so both sides match.
        String json = new CMOGsonBuilder().setDateType(CMOGsonBuilder.DateSerializerTypes.ISO).build().toJson(documentsIdList, type);
        arguments.putString(KEY_EXCLUDED_DOCUMENTS_ID_LIST, json);
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    /**
     * Works by stack depth. Stack [-1, 5, 9]: the adapter lists folder 5, and id 9 and its crumb
     * are popped. Stack [-1, 5]: the adapter is rebuilt for the top level and entry 1 is dropped
     * from both lists. Stack [-1]: the fragment leaves the back stack.
     */
    public void onBackPressed() {
        if (previousFoldersID.size() > 2) {
            documentsAdapter.selectFolder(previousFoldersID.get(previousFoldersID.size() - 2), viewHolder.list);
            previousFoldersID.remove(previousFoldersID.size() - 1);

            int breads = breadCrumbs.size();
            viewHolder.breadCrumbsContainer.removeViews(breads - 1, 1);
            breadCrumbs.remove(breads - 1);

        } else {
            if (previousFoldersID.size() == 2) {
                // The top level is shown by rebuilding the adapter, not by calling selectFolder.
                initAdapter();
                breadCrumbs.remove(1);
                previousFoldersID.remove(1);
                viewHolder.breadCrumbsContainer.removeViews(1, 1);

            } else {
                getParentFragmentManager().popBackStack();
                // Clears the saved query so that the next adapter built by initAdapter is not
                // filtered by it.
                Constants.SEARCHED_QUERY = "";
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (customTitle != null) {
            final FragmentActivity activity = requireActivity();
            activity.setTitle(customTitle);
        } else {
            final FragmentActivity activity = requireActivity();
            activity.setTitle(Inflector.pluralize(CustomNames.DOCUMENT.toString()));
        }

        // Opening a folder path on request happens here, once views and the adapter exist.
        if (autoLaunchDocFolder != null) {
            autoLaunchList();
        }

    }

    /**
     * Walks the path from the top-level folder down to the target. At each level it finds the
     * folder's position among the adapter's current items, then adds a crumb, pushes the id and
     * selects the folder. Example: target C inside B inside A gives folders [C, B, A]; A is chosen
     * from the top listing, B from A's listing, then C. A folder that is not found is skipped, and
     * the next one is searched for in the unchanged listing.
     */
    private synchronized void autoLaunchList() {
        List<DocumentFolder> folders = new ArrayList<>();
        if (autoLaunchDocFolder.documentFolderParentId == null) {
            folders.add(autoLaunchDocFolder);
        } else {
            folders = getFoldersToNavigate();
        }
        // Cleared before navigating, so a later onResume will not run the auto-launch again.
        autoLaunchDocFolder = null;
        // folders runs from the target up to the top-level folder, so it is read backwards. Each
        // folder is looked up by item id in the listing left by the previous selectFolder.
        for (int i = folders.size() - 1, pos = -1; i >= 0; i--) {
            pos = -1;
            long id = folders.get(i).documentFolderId;
            for (int j = 0; j < documentsAdapter.getCount(); j++) {
                if (documentsAdapter.getItemId(j) == id) {
                    pos = j;
                    break;
                }
            }
            if (pos != -1) {
                DocumentFolder documentFolder = (DocumentFolder) documentsAdapter.getItem(pos);
                TextView crumb = viewHolder.createCrumb(documentFolder);

                breadCrumbs.add(crumb);
                viewHolder.breadCrumbsContainer.addView(crumb);

                previousFoldersID.add(id);
                documentsAdapter.selectFolder(id, viewHolder.list);
            }
        }
    }

    /**
     * Follows parent links upward. It starts from autoLaunchDocFolder, scans every folder for one
     * whose id equals the current parent id, adds it, and moves on to it. It stops at a folder
     * with a null parent, or as soon as a scan finds no match. The result runs from the target up
     * to the top. The static field is reassigned while walking, and autoLaunchList clears it
     * afterwards.
     */
    private synchronized List<DocumentFolder> getFoldersToNavigate() {
        List<DocumentFolder> documentFolders = new ArrayList<>();
        boolean completed = false;
        // All folders are loaded once, and every step of the walk scans this in-memory list.
        List<DocumentFolder> folders = DocumentFolderHelper.getInstance().queryForAll();
        documentFolders.add(autoLaunchDocFolder);
        while (!completed) {
            completed = true;
            for (DocumentFolder documentFolder : folders) {
                if (autoLaunchDocFolder.documentFolderParentId == documentFolder.documentFolderId) {
                    autoLaunchDocFolder = documentFolder;
                    documentFolders.add(autoLaunchDocFolder);
                    completed = autoLaunchDocFolder.documentFolderParentId == null;
                    break;
                }
            }
        }
        return documentFolders;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public static void replaceWithFragment(FragmentManager fragmentManager, @IdRes int resource) {
        Fragments.replaceAddingToBackStack(fragmentManager, resource, new DocumentsFragment(),
                TAG);
    }

    /**
     * The folder is stored after the replacement is requested; the new fragment picks it up in its
     * onResume.
     */
    public static synchronized void replaceWithFragment(FragmentManager fragmentManager,
                                                        @IdRes int resource,
                                                        DocumentFolder autoLaunchDocFolder) {
        Fragments.replaceAddingToBackStack(fragmentManager, resource, new DocumentsFragment(),
                TAG);
        DocumentsFragment.autoLaunchDocFolder = autoLaunchDocFolder;

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // readArguments must run before initAdapter, because the adapter is built with the
        // excluded id list it reads.
        View v = inflater.inflate(R.layout.fragment_documents, container, false);
        viewHolder = new ViewHolder(v);
        readArguments();
        initAdapter();
        viewHolder.progressBar.setVisibility(View.GONE);
        setHasOptionsMenu(true);
        return viewHolder.root;
    }

    /**
     * With no arguments, the fragment keeps DEFAULT mode, has no custom title and excludes
     * nothing. An unknown mode id makes getModeById throw.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        customTitle = arguments.getString(KEY_CUSTOM_TITLE);
        mode = Mode.getModeById(arguments.getInt(KEY_MODE_ID, Mode.DEFAULT.getId()));
        String json = arguments.getString(KEY_EXCLUDED_DOCUMENTS_ID_LIST);
        if (!Strings.isNullOrEmpty(json)) {
            Type type = new TypeToken<List<Long>>() {
            }.getType();
            excludedDocumentsIdList = new CMOGsonBuilder().setDateType(CMOGsonBuilder.DateSerializerTypes.ISO).build().
                    fromJson(json, type);
        }
    }

    /**
     * Each call builds a new adapter, which drops any folder selection and any filter the user
     * typed; only a non-empty SEARCHED_QUERY is applied again. The breadcrumb scroller is hidden
     * when the adapter has no items.
     */
    private void initAdapter() {
        documentsAdapter = new DocumentsAdapter(context, excludedDocumentsIdList);
        if (!Strings.isNullOrEmpty(Constants.SEARCHED_QUERY)) {
            documentsAdapter.getFilter().filter(Constants.SEARCHED_QUERY);
        }
        if (documentsAdapter != null && documentsAdapter.getCount() > 0) {
            viewHolder.horizontalScrollView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.horizontalScrollView.setVisibility(View.GONE);
        }
        viewHolder.list.setAdapter(documentsAdapter);
    }

    public static Intent buildIntent(String action, Context context) {
        Intent intent = new Intent();
        return intent;
    }

    /**
     * An inner class, so it reads and changes the fragment's navigation lists, adapter and mode
     * directly.
     */
    class ViewHolder {

        @BindView(R.id.documentsList)
        public ListView list;
        @BindView(R.id.progressBar)
        public ProgressBar progressBar;
        @BindView(R.id.breadCrumbsContainer)
        public LinearLayout breadCrumbsContainer;
        @BindView(R.id.horizontalScrollView)
        public HorizontalScrollView horizontalScrollView;
        @BindView(R.id.etSearch)
        public EditText etSearch;

        @Nullable
        public final View root;

        public ViewHolder(@NonNull View root) {

            ButterKnife.bind(this, root);
            this.root = root;

            // The home crumb is tagged with a DocumentFolder whose id is -1, so the breadcrumb
            // listener treats a click on it as a return to the top level.
            TextView createdCrumb = new TextView(context);
            createdCrumb.setText(R.string.home_view_for_documents);
            createdCrumb.setTextColor(Color.WHITE);
            DocumentFolder crumbHolder = new DocumentFolder();
            crumbHolder.documentFolderId = -1;
            createdCrumb.setTag(crumbHolder);
            createdCrumb.setOnClickListener(breadCrumbsClickListener);
            breadCrumbs.add(createdCrumb);
            breadCrumbsContainer.addView(createdCrumb);

            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().isEmpty()) {
                        documentsAdapter.getFilter().filter("");
                    } else {
                        documentsAdapter.getFilter().filter(s.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        }

        /**
         * A folder row pushes a crumb and its id, then lists that folder's contents; any other row
         * is handled as a document.
         */
        @OnItemClick(R.id.documentsList)
        void onListItemClick(int position, long id) {
            // type 0 marks a folder
            if (((FileFolder) documentsAdapter.getItem(position)).getType() == 0) {
                TextView createdCrumb = createCrumb((DocumentFolder) documentsAdapter.getItem(position));
                breadCrumbs.add(createdCrumb);
                breadCrumbsContainer.addView(createdCrumb);
                previousFoldersID.add(id);
                documentsAdapter.selectFolder(id, list);
            } else {
                handleDocumentClick(position);
            }

        }

        /**
         * In DEFAULT mode, a hyperlink opens in ShowDocumentsActivity, an online document opens in
         * OnlineDocumentActivity by id, and a local file opens in-app or in an outside app
         * depending on its MIME type. A document with no local path shows a toast. In PICK mode,
         * the document id goes to HomeActivity and the fragment is popped.
         */
        private void handleDocumentClick(int position) {
            final Document document = (Document) documentsAdapter.getItem(position);
            if (mode == Mode.DEFAULT) {
                if (document.isHyperlink) {
                    Uri uri = Uri.parse(String.valueOf(document.documentPath));
                    ShowDocumentsActivity.startActivity(requireActivity(), document.documentName, DocumentType.HYPERLINK, uri.toString(), "");
                } else if (document.onlineDocument) {
                    OnlineDocumentActivity.startActivity(context, document.documentId);
                } else if (!Strings.isNullOrEmpty(document.getLocalPath())) {
                    File file = new File(document.getLocalPath());
                    Uri fileUri = Uri.fromFile(file);
                    String extension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
                    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    // Image types must match exactly, while the other types match by substring;
                    // for example, "audio/mpeg" passes through contains("audio").
                    if (!Strings.isNullOrEmpty(type) && (type.equals("image/jpeg") || type.equals("image/png") || type.equals("image/jpg") || type.contains("text/plain") || type.contains("application/pdf") || type.contains("video/mp4") || type.contains("audio"))) {
                        ShowDocumentsActivity.startActivity(requireActivity(), document.documentName, DocumentType.IMAGE, null, document.getLocalPath());
                    } else {
                        try {
                            openFileIntent(document.getLocalPath());
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, getString(R.string.applicationNotFound),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(context, getString(R.string.file_not_found),
                            Toast.LENGTH_LONG).show();
                }
            } else if (mode == Mode.PICK) {
                ((HomeActivity) requireActivity()).onDocumentPicked(document.documentId);
                // Pops this fragment once the pick has been reported, returning to the screen that
                // asked for it.
                requireActivity().getSupportFragmentManager().popBackStack();
            }
        }
        /**
         * Removes ids from the top of the stack until the clicked folder's id is on top, then
         * removes every crumb after the clicked one. Example: stack [-1, 5, 9] with crumbs [home,
         * 5, 9]; clicking crumb 5 removes id 9 and crumb 9, then lists folder 5. Clicking home
         * rebuilds the adapter and resets the stack.
         */
        TextView.OnClickListener breadCrumbsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DocumentFolder holder = (DocumentFolder) v.getTag();

                for (int i = previousFoldersID.size() - 1; i >= 0; i--) {
                    // If no entry matches, the loop removes every entry.
                    if (previousFoldersID.get(i) == holder.documentFolderId) {
                        break;
                    } else {
                        previousFoldersID.remove(i);
                    }
                }
                int breadCrumbsContainerSize = breadCrumbs.size();
                for (int i = breadCrumbs.size() - 1; i >= 0; i--) {
                    // Crumbs are matched by the DocumentFolder tag set when the crumb was created.
                    if (breadCrumbs.get(i).getTag().equals(holder)) {
                        // Uses the size taken before the loop began shrinking the list. Example: 3
                        // crumbs with a match at i = 1 gives removeViews(2, 1), which drops only
                        // the last view.
                        viewHolder.breadCrumbsContainer.removeViews(i + 1, breadCrumbsContainerSize - i - 1);
                        break;
                    } else {
                        breadCrumbs.remove(i);
                    }

                }
                if (holder.documentFolderId == -1) {
                    initAdapter();
                    // The stack is rebuilt as just [-1], the top level.
                    previousFoldersID = new ArrayList<>();
                    previousFoldersID.add(-1L);
                } else {
                    documentsAdapter.selectFolder(holder.documentFolderId, viewHolder.list);
                }
            }
        };

        /**
         * The label is the path_folder string followed by the folder name. The tag keeps the
         * folder, so a later click can navigate back to it.
         */
        TextView createCrumb(DocumentFolder documentFolder) {
            TextView createdCrumb = new TextView(context);
            createdCrumb.setText(context.getString(R.string.path_folder) + documentFolder.documentFolderName);
            createdCrumb.setTextColor(Color.WHITE);
            createdCrumb.setOnClickListener(breadCrumbsClickListener);
            createdCrumb.setTag(documentFolder);

            return createdCrumb;
        }
    }

    /**
     * Modes travel through the arguments Bundle as ids; getModeById turns an id back into a Mode
     * and throws for any id not listed.
     */
    public enum Mode {
        DEFAULT(0),
        PICK(1);

        private int id;

        Mode(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public static Mode getModeById(int id) {
            for (Mode mode : Mode.values()) {
                if (id == mode.getId()) {
                    return mode;
                }
            }
            throw new IllegalArgumentException("unknown mode");
        }
    }

    /**
     * Opens the file in an outside app with ACTION_VIEW, using a MIME type guessed from the file
     * extension. From Android N onward, the file is shared as a FileProvider content URI with
     * authority "<package>.provider" and read permission, because plain file URIs cannot be handed
     * to other apps there. If no app can handle the intent, a toast is shown instead of starting
     * one.
     */
    private void openFileIntent(final String path) {

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        File newFile = new File(path);

        Uri fileUri = Uri.fromFile(newFile);
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            final String applicationId = requireActivity().getPackageName();
            final String authority = applicationId + ".provider";
            Uri content_path = FileProvider.getUriForFile(
                    requireContext(), authority, newFile);

            intent.setDataAndType(content_path, type);
        } else {

            intent.setDataAndType(Uri.fromFile(newFile), type);
        }

        final PackageManager packageManager = requireActivity().getPackageManager();
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(requireActivity(),
                    getString(R.string.applicationNotFound), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The value passed to ShowDocumentsActivity; IMAGE is used for every in-app media type,
     * including text, PDF, video and audio.
     */
    public enum DocumentType {
        HYPERLINK,
        IMAGE,
    }
}
