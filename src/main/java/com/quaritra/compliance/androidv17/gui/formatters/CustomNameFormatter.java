/*
 * Builds user-facing strings by inserting the text of CustomNames values into Android string
 * resources that carry format arguments. Most methods read a name's toString, may pluralize or
 * singularize it with the Inflector, and pass the result to Resources.getString as format
 * arguments. The Resources given at construction is the only state, so one formatter can serve
 * many calls. The two sync-preference methods switch to placeholder resources when their name is
 * empty, and the full-name method reads the logged-in user from the application singleton.
 */
package com.quaritra.compliance.androidv17.gui.formatters;

import android.content.res.Resources;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;

import org.jactiveresource.Inflector;

public class CustomNameFormatter {

    private final Resources resources;

    public CustomNameFormatter(Resources resources) {
        this.resources = resources;
    }

    public String format(int resourceId, CustomNames customName) {
        // The resource must hold one format argument, which receives the name's text unchanged.
        return resources.getString(resourceId, customName.toString());
    }

    public String formatPlural(int resourceId, CustomNames customName) {
        String pluralizedCustomName = Inflector.pluralize(customName.toString());
        return resources.getString(resourceId, pluralizedCustomName);
    }

    public String formatInLowerCase(int resourceId, CustomNames customName) {
        // Passes the CustomNames value itself rather than its toString result, so the resource's
        // format specifier decides how it is rendered.
        return resources.getString(resourceId, customName);
    }

    /**
     * The two pluralized names fill the resource's first and second format arguments in the order
     * given.
     */
    public String formatPlural(int resourceId, CustomNames customName1, CustomNames customName2) {
        String pluralizedCustomName1 = Inflector.pluralize(customName1.toString());
        String pluralizedCustomName2 = Inflector.pluralize(customName2.toString());
        return resources.getString(resourceId, pluralizedCustomName1, pluralizedCustomName2);
    }

    public String formatSingular(int resourceId, CustomNames customName) {
        String singularizedCustomName = Inflector.singularize(customName.toString());
        return resources.getString(resourceId, singularizedCustomName);
    }

    public String formatInitialSync() {
        String actionItem = CustomNames.ACTION.toString();
        // An empty name selects the placeholder resource, which takes no argument; otherwise the
        // pluralized name fills the title's argument.
        if(actionItem.isEmpty()){
            return resources.getString(R.string.preferenceInitialSyncPlaceholder);
        }

        String pluralizedActionItem = Inflector.pluralize(actionItem);
        return resources.getString(R.string.preferenceInitialSyncTitle, pluralizedActionItem);
    }

    public String formatSyncAll() {
        String finding = CustomNames.FINDING.toString();
        if(finding.isEmpty()){
            return resources.getString(R.string.preferenceSyncAllPlaceholder);
        }

        String pluralizedFinding = Inflector.pluralize(finding);
        return resources.getString(R.string.preferenceSyncAllTitle, pluralizedFinding);
    }

    /**
     * Throws NullPointerException if getLoggedInUser() returns null.
     */
    public String formatLoggedInUserFullName(){
        // A null first or last name shows as the text null, since Java string concatenation
        // renders null that way.
        return CmoApplication.getInstance().getLoggedInUser().firstName + " " + CmoApplication.getInstance().getLoggedInUser().lastName;
    }
}
