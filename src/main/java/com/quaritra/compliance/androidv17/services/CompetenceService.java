/*
 * Holds the shared state for a user-by-competence grid: sorted user and competence lists, their
 * copies for filtering, and a per-user map from competence id to that user's UserCompetence
 * record. Everything lives in public static fields, so loaded data persists between calls.
 * setAllUsers and setAllCompetences must run before the lookup, paging and structure methods that
 * read those lists. Paging splits the competences into screen-wide pages of fixed-width columns
 * placed after the legend.
 */
package com.quaritra.compliance.androidv17.services;

import android.content.Context;
import android.widget.ListView;

import com.quaritra.compliance.androidv17.database.entities.Competence;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.entities.UserCompetence;
import com.quaritra.compliance.androidv17.database.helpers.CompetenceHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserCompetenceHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserHelper;
import com.quaritra.compliance.androidv17.gui.adapters.UserColumnAdapter;
import com.quaritra.compliance.androidv17.utils.CompetenceComparator;
import com.quaritra.compliance.androidv17.utils.UserComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CompetenceService {

    public static List<User> userList = new ArrayList<>();
    /**
     * Separate copies of the sorted lists, so changing them leaves userList and competenceList
     * intact.
     */
    public static List<User> filteringUserList = new ArrayList<>();

    public static List<Competence> competenceList = new ArrayList<>();
    public static List<Competence> filteringCompetenceList = new ArrayList<>();

    public static List<UserCompetence> userCompetenceList = new ArrayList<>();

    public static final String COMPETENCE_STATUS_KEY = "competenceStatus";

    /**
     * legendWidth is in pixels and is subtracted from the screen width before columns are counted.
     */
    public static int legendWidth;
    public static int legendHight;
    public static final int columnWidth = 70;



    //table
    public static Map<User, Map<String, UserCompetence>> bigMap = new HashMap<>();
    public static int firstVisiblePosition;
    public static int scrollY = 0;



    public static LinkedList<String> getUserNames(List<User> userList) {
        LinkedList<String> userNames = new LinkedList<>();
        for (User user : userList) {
            userNames.add(user.firstName + " " + user.lastName);
        }
        return userNames;
    }

    /**
     * Linear search of userList by getId, returning null when no user matches.
     */
    public static User getUserByUserId(long userId) {
        for (User user : userList) {
            if (user.getId().equals(userId)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Linear search of competenceList, returning null when nothing matches. Each entry's
     * competenceId must be non-null, or the comparison throws.
     */
    public static Competence getCompetenceByCompetenceId(String competenceId) {
        for (Competence competence : competenceList) {
            if (competence.competenceId.equals(competenceId)) {
                return competence;
            }
        }
        return null;
    }

    /**
     * Loads every user and sorts them with UserComparator. userList is then replaced with the
     * sorted LinkedList and filteringUserList with an ArrayList copy, so the adapter shows full
     * names in the same order as userList.
     */
    public static void setAllUsers(Context context,ListView listView) {
        userList = UserHelper.getInstance().queryForAll();
        LinkedList<User> list = new LinkedList<>(userList);
        Collections.sort(list, new UserComparator());
        userList = list;
        filteringUserList = new ArrayList<>(list);

        LinkedList<String> userNames = getUserNames(userList);

        listView.setAdapter(new UserColumnAdapter(context, userNames));
    }

    public static void setAllCompetences() {
        competenceList = CompetenceHelper.getInstance().queryForAll();
        LinkedList<Competence> list = new LinkedList<>(competenceList);
        Collections.sort(list, new CompetenceComparator());
        competenceList = list;
        filteringCompetenceList = new ArrayList<>(list);
    }

    public static void setAllUserCompetences() {
        userCompetenceList = UserCompetenceHelper.getInstance().queryForAll();
    }

    /**
     * Pages of competence columns, rounded up: 25 competences with 6 columns per page give
     * ceil(25/6.0) = 5.
     */
    public static int getPageColumn(Context context) {
        return  (int) Math.ceil((double) getCompetenceCount() / getColumnCount(context));

    }

    /**
     * Integer division drops partial columns: a 1080-pixel screen with a 200-pixel legend gives
     * (1080-200)/70 = 12.
     */
    public static int getColumnCount(Context context) {
        return (context.getResources().getDisplayMetrics().widthPixels - legendWidth)/columnWidth;
    }
    public static int getCompetenceCount() {
        return competenceList.size();
    }

    /**
     * Runs one UserCompetence query per user in userList and indexes the results by competenceId.
     * If two rows share a competenceId, the later one replaces the earlier.
     */
    public static void createCompetenceStructure() {

        for (User user:userList) {
            List<UserCompetence> userCompetences = UserCompetenceHelper.getInstance().getByUserId(user.userId);
            Map<String,UserCompetence> map = new HashMap<>();
            for (UserCompetence uc:userCompetences) {
                map.put(uc.competenceId,uc);
            }
            bigMap.put(user,map);
        }

    }

}
