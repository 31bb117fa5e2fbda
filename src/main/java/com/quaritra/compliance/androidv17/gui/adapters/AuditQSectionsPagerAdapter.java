/*
 * Shows one SectionFragment per visible audit section in a ViewPager, with the pages built from
 * the AuditBundle's ordered section map. reloadSections builds the visible list and sets a flag
 * when it changed. notifyDataSetChanged passes a change to the pager only when that flag is set.
 * Around the refresh it saves, then restores, the list scroll of the fragment at the position
 * given through setSavedCurrentPosition. Fragments are cached by page position in fragmentsMap:
 * getItem fills the cache, destroyItem empties it, and relinkFragments moves entries when sections
 * shift.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditQSection;
import com.quaritra.compliance.androidv17.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.androidv17.gui.fragments.SectionFragment;
import com.quaritra.compliance.androidv17.gui.utils.AuditViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

public class AuditQSectionsPagerAdapter extends FragmentStatePagerAdapter {
    public static final String TAG = AuditQSectionsPagerAdapter.class.getSimpleName();
    private AuditBundle auditBundle;
    private LinkedList<AuditQSection> sections;
    /**
     * Page position to its cached fragment, and the only place getItem looks before creating a new
     * one.
     */
    private HashMap<Integer, Fragment> fragmentsMap = new HashMap<>();
    private Integer savedCurrentPosition;
    /**
     * Pixel top of the first visible row, paired with savedIndex, the list position of that row,
     * for setSelectionFromTop.
     */
    private Integer savedScrollY;
    private Integer savedIndex;
    private ArrayList<String> fragmentsTags = new ArrayList<>();
    private final FragmentManager fragmentManager;
    private PerformAuditFragment performAuditFragment;
    private final AuditViewPager sectionsViewPager;
    /**
     * Set only by reloadSections when the visible list differs, and cleared when
     * notifyDataSetChanged consumes it.
     */
    private boolean needToNotifyDatasetChanged = false;


    public AuditQSectionsPagerAdapter(FragmentManager fragmentManager,
                                      AuditBundle auditBundle,
                                      AuditViewPager sectionsViewPager,
                                      PerformAuditFragment performAuditFragment) {
        super(fragmentManager);
        Timber.i("created AuditQSectionsPagerAdapter()");
        this.fragmentManager = fragmentManager;
        this.auditBundle = auditBundle;
        this.performAuditFragment = performAuditFragment;
        this.sectionsViewPager = sectionsViewPager;
        // sections is still null here, so this call always assigns it and sets the flag, which the
        // first notifyDataSetChanged call then consumes.
        reloadSections();
    }

    @Override
    public Fragment getItem(int position) {
        // A cached fragment is returned as is, so its arguments keep the bundle it was created
        // with.
        SectionFragment sectionFragment = (SectionFragment) fragmentsMap.get(position);
        if (sectionFragment == null) {
            AuditQSection section = sections.get(position);
            sectionFragment = SectionFragment.createInstance(auditBundle, section, performAuditFragment);
            fragmentsMap.put(position, sectionFragment);
            // The tag is recorded once per section id.
            String name = makeFragmentName(sectionsViewPager.getId(), section.auditQSectionId.hashCode());
            if (!fragmentsTags.contains(name)) {
                fragmentsTags.add(name);
            }
        }
        return sectionFragment;
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        AuditQSection section = sections.get(position);
        // For example a position name "2" and the name "Safety" give the title "2 Safety".
        return section.getPositionName() + " " + section.qSectionName;
    }

    @Override
    public void destroyItem(ViewGroup container, int  position, Object object) {
        // Guards against positions past the end of the current list, such as the spill slots used
        // by relinkFragments, and the cache entry is then left alone; super.destroyItem runs in
        // every case.
        if (sections.size() > position && sections.get(position) != null) {
            Timber.d("destroyItem: destroy of: " + sections.get(position).qSectionName + " started");

            SectionFragment fragment = (SectionFragment) fragmentsMap.get(position);
            // The tag is built only for the log line.
            String fragmentName = "";
            if (fragment != null) {
                long sectionIdForFragment = fragment.getSection().auditQSectionId.hashCode();
                fragmentName = makeFragmentName(sectionsViewPager.getId(), sectionIdForFragment);
            }
            fragmentsMap.remove(position);
            Timber.d("destroyItem: destroyed: " + sections.get(position).qSectionName + (!fragmentName.isEmpty() ? " tag: " + fragmentName : ""));
        }
        super.destroyItem(container, position, object);
    }

    public void cleanUp() {
        // All cached fragments are removed in one transaction. commit() throws if the manager's
        // state is already saved.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // fragmentsMap itself is not cleared here.
        for (Fragment fragment : fragmentsMap.values()) {
            if (fragment != null && fragment.isAdded()) {
                ft.remove(fragment);
            }
        }
        ft.commit();
    }

    public AuditQSection getAuditQSection(int position) {
        return sections.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Always recreate pages when the data set changes
        return POSITION_NONE;
    }

    /**
     * Row index and offset are read before reloading, while the old fragment still holds its list
     * view.
     */
    @Override
    public void notifyDataSetChanged() {
        Timber.i("AuditQSectionsPagerAdapter: notifyDataSetChanged()");

        if (savedCurrentPosition != null) {
            SectionFragment fragment = (SectionFragment) fragmentsMap.get(savedCurrentPosition);
            if (fragment != null && fragment.getSectionListView() != null && fragment.getSectionListView().getChildCount() > 0) {
                savedScrollY = fragment.getSectionListView().getChildAt(0).getTop();
                savedIndex = fragment.getSectionListView().getFirstVisiblePosition();
            }
        }
        reloadSections();

        // When the visible list is unchanged, the pager is not told and the saved scroll values
        // are kept for a later call.
        if (!needToNotifyDatasetChanged) {
            return;
        }

        needToNotifyDatasetChanged = false;

        super.notifyDataSetChanged();

        if (savedCurrentPosition != null && savedScrollY != null) {
            SectionFragment fragment = (SectionFragment) fragmentsMap.get(savedCurrentPosition);
            if (fragment != null) {
                // Restores the row that was first visible at its old pixel offset, for example
                // index 5 at top -40.
                fragment.getSectionListView().setSelectionFromTop(savedIndex, savedScrollY);
                savedIndex = null;
                savedScrollY = null;
            }
        }
    }

    public void scrollToMandatoryQuestionNotAnswered(int itemPosition) {
        // Uses the cached fragment for the current page, or creates and caches a new one if none
        // is cached.
        SectionFragment sectionFragment = (SectionFragment) getItem(sectionsViewPager.getCurrentItem());
        sectionFragment.scrollToQuestion(itemPosition);
    }

    public void refreshCurrentSection() {
        SectionFragment sectionFragment = (SectionFragment) getItem(sectionsViewPager.getCurrentItem());
        sectionFragment.refreshQuestions();
    }

    /**
     * Unlike notifyDataSetChanged, this does not reload sections and calls the base refresh
     * directly, ignoring the change flag.
     */
    public void refreshAdapter(AuditBundle auditBundle) {
        this.auditBundle = auditBundle;
        if (savedCurrentPosition != null) {
            SectionFragment fragment = (SectionFragment) fragmentsMap.get(savedCurrentPosition);
            if (fragment != null && fragment.getSectionListView() != null && fragment.getSectionListView().getChildCount() > 0) {
                savedScrollY = fragment.getSectionListView().getChildAt(0).getTop();
                savedIndex = fragment.getSectionListView().getFirstVisiblePosition();
            }
        }
        super.notifyDataSetChanged();
        // With savedCurrentPosition null, HashMap.get(null) returns null, so nothing is restored.
        SectionFragment fragment = (SectionFragment) fragmentsMap.get(savedCurrentPosition);
        if (fragment != null && savedScrollY != null) {
            fragment.getSectionListView().setSelectionFromTop(savedIndex, savedScrollY);
            savedIndex = null;
            savedScrollY = null;
        }
        // Clearing the position here means later calls save no scroll until
        // setSavedCurrentPosition is called again.
        savedCurrentPosition = null;
    }

    private String prepareDebugText() {
        // For example two sections A and B give " count :2", a newline, then "A;B;".
        StringBuilder debugString = new StringBuilder(" count :" + getCount());
        if (getCount() == 0) return debugString.toString();

        debugString.append("\n");
        for (AuditQSection section : sections) {
            debugString.append(section.qSectionName);
            debugString.append(";");
        }
        return debugString.toString();
    }

    private void reloadSections() {
        // Only keys 0 through size-1 are read below, so the map is expected to be keyed by
        // consecutive positions from zero.
        Map<Integer, AuditQSection> sectionsResult = auditBundle.getAuditSectionsInOrder();
        List<Integer> invisiblePosition = new ArrayList<>();
        int size = sectionsResult.size();
        for (Map.Entry<Integer, AuditQSection> s : sectionsResult.entrySet()) {
            AuditQSection auditQSection = s.getValue();
            if (auditQSection == null || !auditQSection.isVisible(true)) {
                invisiblePosition.add(s.getKey());
            }
        }
        LinkedList<AuditQSection> oldList = null;
        // A snapshot is taken only when there are cached fragments to move.
        if (fragmentsMap != null && fragmentsMap.size() > 0 && sections != null && !sections.isEmpty()) {
            oldList = new LinkedList<>(sections);
        }
        LinkedList<AuditQSection> newList = new LinkedList<>();

        // For example, {0: A visible, 1: B hidden, 2: C visible} gives the list [A, C].
        for (int i = 0; i < size; i++) {
            if (!invisiblePosition.contains(i)) {
                newList.add(sectionsResult.get(i));
            }
        }
        // This runs while sections still holds the list from the previous load, before it is
        // replaced below.
        if (oldList != null) {
            relinkFragments(oldList);
        }
        // LinkedList.equals compares elements in order with AuditQSection.equals.
        if (sections == null || !sections.equals(newList)) {
            sections = newList;
            needToNotifyDatasetChanged = true;
        }
    }

    /**
     * Pairs each cached fragment with the section at its old position, then gives each index of
     * sections the fragment of its matching section. A matched section with no cached fragment
     * stores a null value.
     */
    private void relinkFragments(LinkedList<AuditQSection> oldList) {
        Map<AuditQSection, Fragment> tmpFragmentMap = new HashMap<>();
        int oldPosition = 0;
        for (AuditQSection oldSection : oldList) {
            Fragment oldFragment = fragmentsMap.get(oldPosition);
            if (oldFragment != null) {
                tmpFragmentMap.put(oldSection, oldFragment);
            }
            oldPosition++;
        }
        for (int i = 0; i < sections.size(); i++) {
            AuditQSection newSection = sections.get(i);
            if (oldList.contains(newSection)) {
                fragmentsMap.put(i, tmpFragmentMap.get(newSection));
                tmpFragmentMap.remove(newSection);
            } else {
                fragmentsMap.remove(i);
            }
        }
        // Fragments whose section matched no index remain and must be spilled.
        if (tmpFragmentMap.isEmpty()) return;
        int max = -1;
        for (Integer key : fragmentsMap.keySet()) {
            if (key > max) {
                max = key;
            }
        }
        // Fragments left without a section are moved past the last position and destroyed
        for (Map.Entry<AuditQSection, Fragment> entry : tmpFragmentMap.entrySet()) {
            Fragment value = entry.getValue();
            fragmentsMap.put(++max, value);
            destroyItem(sectionsViewPager, max, Objects.requireNonNull(fragmentsMap.get(max)));
        }
    }

    public long getItemId(int position) {
        // Returns the section's own hashCode widened to long, not the hash of its id that the tag
        // names use.
        return getSectionIdForFragment(sections.get(position));
    }

    private long getSectionIdForFragment(AuditQSection section) {
        return section.hashCode();
    }


    public void setSavedCurrentPosition(Integer position) {
        savedCurrentPosition = position;
    }

    public void resetSavedSectionPosition() {
        savedCurrentPosition = null;
    }

    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * Linear search on qSectionId; when sections is null or nothing matches, the result is 0, the
     * same as a match on the first page.
     */
    public int getQSectionIndex(int sectionId) {
        if (sections != null) {
            for (int i = 0; i < sections.size(); i++) {
                if (sections.get(i).qSectionId == sectionId) {
                    return i;
                }
            }
        }
        return 0;
    }
}
