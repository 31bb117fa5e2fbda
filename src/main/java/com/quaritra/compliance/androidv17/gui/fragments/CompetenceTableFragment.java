package com.quaritra.compliance.androidv17.gui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.adapters.TableAdapter;
import com.quaritra.compliance.androidv17.gui.views.VerticalTextView;
import com.quaritra.compliance.androidv17.services.CompetenceService;
import com.quaritra.compliance.androidv17.structures.UserCompetenceCells;
import com.quaritra.compliance.androidv17.utils.CompetenceTableManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment containing the table itself.
 */
public class CompetenceTableFragment extends RegisteredFragment {

    /**
     * Prefix for the argument keys, so they cannot collide with other fragments' keys in the same
     * Bundle.
     */
    private static final String TAG = "CompetenceTableFragment";
    private static final String KEY_PAGE_NUMBER = "CompetenceTableFragmentPageNumber";
    private static final String KEY_COLUMN_COUNT = "CompetenceTableFragmentColumnCount";

    private int pageNumber = 0;
    private int columnCount = 0;
    private ListView tableListView;
    private View touchSource;
    private ListView userListView = null;
    private int startI = 0;
    private int endI = 0;
    private CompetenceTableManager competenceTableManager = null;

    public CompetenceTableFragment() {
        // intentionally empty
    }

    /**
     * Creates new fragment that contains the table for the given page.
     * @param context   {@link android.content.Context Context}
     * @param pageNumber    number of the page
     * @return  created fragment
     */
    static Fragment getFragment(Context context, int pageNumber) {
        // Only the page number varies between pages. The column count is read from
        // CompetenceService when each page is created.
        return newInstance(context, pageNumber);
    }

    /**
     * Creates the instance of the fragment that contains the table for the given page.
     * @param context   {@link android.content.Context Context}
     * @param pageNumber    number of the page
     * @return  created fragment
     */
    private static CompetenceTableFragment newInstance(Context context, int pageNumber) {
        CompetenceTableFragment competenceTableFragment = new CompetenceTableFragment();

        // The column count is frozen into the arguments. A fragment the system recreates from its
        // arguments therefore keeps the same column slice, even if the service value changes
        // later.
        int columnCount = CompetenceService.getColumnCount(context);

        Bundle arguments = new Bundle();
        arguments.putInt(KEY_COLUMN_COUNT, columnCount);
        arguments.putInt(KEY_PAGE_NUMBER, pageNumber);
        competenceTableFragment.setArguments(arguments);

        return competenceTableFragment;
    }

    /**
     * Setting the scroll position. This method is launched when the user has finished
     * scrolling the user's list.
     */
    public void onScroll() {
        if (tableListView != null) {
            // Restores the row and pixel offset saved when a table last stopped scrolling, so
            // every page shows the same rows.
            tableListView.setSelectionFromTop(CompetenceService.firstVisiblePosition, CompetenceService.scrollY);
        }
    }

    /**
     * Responds to touch events with users list view.
     * The first tap of the table gives focus to its view,
     * the tap animation will be synchronized with the tap animation in the list view.
     */
    private void syncTouch() {
        if (userListView == null) {
            userListView = CompetenceFragment.userListView;
        }
        tableListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchSource == null) touchSource = v;
                if (v == touchSource) {
                    userListView.dispatchTouchEvent(event);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        touchSource = null;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Creates a view separator {@link android.view.View View} between column.
     * @param inflater  layout inflater
     * @param parent    parent view
     * @return  column view separator
     */

    private View getSeparator(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.custom_vertical_separator, parent, false);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // Separator width is set in pixels, overriding whatever the layout file declares.
        params.width = 2;
        v.setLayoutParams(params);
        return v;
    }

    /**
     * Creating legend {@link android.view.View View}.
     * @param params    View Layout params(width, height)
     * @return  created VerticalTextView
     */
    private VerticalTextView getVerticalText(ViewGroup.LayoutParams params) {
        LayoutInflater inflater = LayoutInflater.from(requireActivity());
        // Inflated without a parent, so layout attributes from the XML are not applied. The
        // caller's params are set explicitly below.
        VerticalTextView v = (VerticalTextView) inflater.inflate(R.layout.vertical_text_column, null);
        v.rotateText(VerticalTextView.ROTATION_LEFT);
        v.setTextSize(12);
        v.setLayoutParams(params);
        return v;
    }

    /**
     * Reading the fragment’s arguments that were set by {@link CompetenceTableFragment#getFragment}.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        // Bundle.getInt returns 0 for a missing key. With columnCount 0, startI and endI are both
        // 0, so the page gets no columns.
        pageNumber = arguments.getInt(KEY_PAGE_NUMBER);
        columnCount = arguments.getInt(KEY_COLUMN_COUNT);
    }

    /**
     * Filling the table with the data.
     * @param rootView  the view to which the table will be added
     */
    private void onCreateTable(RelativeLayout rootView) {
        // Must run after onCreateView has set userListView. The scroll listener below dereferences
        // it on every scroll frame.
        tableListView = rootView.findViewById(R.id.table_list);
        tableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && tableListView.getChildAt(0) != null) {
                    // When scrolling stops, the first row's top offset (negative when partly
                    // scrolled off) and its position are saved in shared static fields. The
                    // manager is then told, so other pages can align through onScroll.
                    CompetenceService.scrollY = tableListView.getChildAt(0).getTop();
                    CompetenceService.firstVisiblePosition = tableListView.getFirstVisiblePosition();
                    competenceTableManager.onFragmentScrolled();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The table may have no child rows yet, for example with an empty adapter. In that
                // case there is nothing to mirror.
                if (tableListView.getChildAt(0) != null) {
                    // Keeps the user-name list locked to the table rows on every frame, using the
                    // same first position and pixel offset.
                    userListView.setSelectionFromTop(tableListView.getFirstVisiblePosition(), tableListView.getChildAt(0).getTop());
                }
            }
        });

        setTable(CompetenceService.filteringUserList);
    }

    /**
     * Initialization of the adapter and setting data sets in the table.
     * @param filteringUserList list of Users with which the table will be filled
     */
    public void setTable(List<User> filteringUserList) {
        // Builds one row per user, containing the cells for the competences in [startI, endI)
        // only.
        List<List<UserCompetenceCells>> cellsList = new ArrayList<>();
        List<UserCompetenceCells> cells;
        for (int i = 0; i < filteringUserList.size(); i++) {
            cells = new ArrayList<>();
            // If startI is past the list size, no user gets a row and the "no data" toast is
            // shown. If startI equals the size, every user still gets a row with zero cells.
            if (startI <= CompetenceService.filteringCompetenceList.size()) {
                // Clamped again here because setTable is public and can run after onCreateView,
                // against the list size at that time.
                if (endI > CompetenceService.filteringCompetenceList.size()) {
                    endI = CompetenceService.filteringCompetenceList.size();
                }
                for (int j = startI; j < endI; j++) {
                    UserCompetenceCells cellsElement = new UserCompetenceCells();
                    cellsElement.setAll(CompetenceService.filteringCompetenceList.get(j), filteringUserList.get(i));
                    cells.add(cellsElement);
                }
                cellsList.add(cells);
            }
        }
        if (cellsList.isEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
        }
        TableAdapter adapter = new TableAdapter(this, cellsList);
        tableListView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed, so scroll notifications reach only the pages currently on
        // screen. competenceTableManager is assigned in onCreateView, which runs before this.
        competenceTableManager.registerFragmentObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        competenceTableManager.unregisteredFragmentObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        readArguments();

        // The host activity must be a HomeActivity; any other host fails this cast.
        competenceTableManager = ((HomeActivity) requireActivity()).getCompetenceTableManager();

        RelativeLayout rootView = (RelativeLayout) inflater.inflate(
                R.layout.table_competence, container, false);
        LinearLayout headerTable = rootView.findViewById(R.id.header_table);

        // Taken from a static field of CompetenceFragment, which must already hold the user list
        // view before a table page is built.
        userListView = CompetenceFragment.userListView;
        competenceTableManager.setStartScrollPosition(this);

        ViewGroup.LayoutParams layoutParams = headerTable.getLayoutParams();
        // The header row takes the shared legend height, so its labels line up with the legend
        // beside the table.
        layoutParams.height = CompetenceService.legendHight;
        headerTable.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams markLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Widths and heights here are raw pixels, not dp. This params object is shared by every
        // header label on the page.
        markLayoutParams.width = 68;
        markLayoutParams.height = CompetenceService.legendHight;

        // Page p covers columns [p*columnCount, (p+1)*columnCount). For example, page 2 with 5
        // columns gives 10..15; with 12 competences endI is clamped to 12, so only columns 10 and
        // 11 are shown.
        startI = (pageNumber + 1) * columnCount - columnCount;
        endI = (pageNumber + 1) * columnCount;

        if (startI <= CompetenceService.filteringCompetenceList.size()) {
            if (endI > CompetenceService.filteringCompetenceList.size()) {
                endI = CompetenceService.filteringCompetenceList.size();
            }
            for (int i = startI; i < endI; i++) {
                // Every label is preceded by a separator, so n columns add 2n children to the
                // header.
                headerTable.addView(getSeparator(inflater, container));
                VerticalTextView verticalText = getVerticalText(markLayoutParams);
                verticalText.setText(CompetenceService.filteringCompetenceList.get(i).name);
                headerTable.addView(verticalText);
            }
        }

        onCreateTable(rootView);
        return rootView;
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

}
