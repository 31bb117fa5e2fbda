/*
 * Lists the home screen and navigation entries, each holding one mutable Content of resource ids
 * and an optional display name. Each constant's Content comes from a static factory that runs
 * during enum initialisation, so names built from CustomNames reflect its values at class load.
 * refreshHomeScreenItem rebuilds the Content for the dashboard and the entries whose names come
 * from CustomNames. HOME, SYNC, SETTINGS and LOGOUT keep their first Content. Resource fields a
 * factory does not set stay 0, and name stays null.
 */
package com.quaritra.compliance.androidv17.gui.utils;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;

import org.jactiveresource.Inflector;

public enum HomeScreenItem {
    HOME(getHomeItem()),
    AUDITS(getAuditsItem()),
    DASHBOARD(getDashboardItem()),
    ACTIONS(getActionsItem()),
    COMPETENCE(getCompetenceItem()),
    FINDINGS(getFindingsItem()),
    CONTROLS(getControlsItem()),
    DOCUMENTS(getDocumentsItem()),
    AUDITEES(getAuditeesItem()),
    OBLIGATION(getObligationItem()),
    SYNC(getSyncItem()),
    SETTINGS(getSettingsItem()),
    LOGOUT(getLogoutItem());

    /**
     * Shared by every user of this constant; setContent replaces it for all of them.
     */
    private Content content;

    HomeScreenItem(Content content) {
        this.content = content;
    }

    public Content getContent() {
        return content;
    }

    /**
     * Private, so only refreshHomeScreenItem swaps contents.
     */
    private void setContent(Content content) {
        this.content = content;
    }

    /**
     * Builds new Content objects rather than editing the old ones, so references obtained before
     * this call keep the old values.
     */
    public static void refreshHomeScreenItem() {
        HomeScreenItem.AUDITS.setContent(getAuditsItem());
        HomeScreenItem.DASHBOARD.setContent(getDashboardItem());
        HomeScreenItem.ACTIONS.setContent(getActionsItem());
        HomeScreenItem.COMPETENCE.setContent(getCompetenceItem());
        HomeScreenItem.FINDINGS.setContent(getFindingsItem());
        HomeScreenItem.CONTROLS.setContent(getControlsItem());
        HomeScreenItem.DOCUMENTS.setContent(getDocumentsItem());
        HomeScreenItem.AUDITEES.setContent(getAuditeesItem());
        HomeScreenItem.OBLIGATION.setContent(getObligationItem());
    }

    private static Content getHomeItem() {
        Content content = new Content();
        content.nameResource = R.string.homeScreenHome;
        content.navigationIconResource = R.drawable.left_menu_home;
        return content;
    }

    private static Content getAuditsItem() {
        Content content = new Content();
        content.iconResource = R.drawable.events_mainscreen;
        content.navigationIconResource = R.drawable.left_menu_events;
        content.nameResource = R.string.commonEvents;
        // The name is the pluralised form of the configured custom term, taken from its toString
        // value.
        content.name = Inflector.pluralize(CustomNames.AUDIT.toString());
        return content;
    }

    private static Content getDashboardItem() {
        Content content = new Content();
        content.iconResource = R.drawable.dashboard;
        content.navigationIconResource = R.drawable.left_menu_dashboard;
        content.nameResource = R.string.commonDashboard;
        return content;
    }

    private static Content getActionsItem() {
        Content content = new Content();
        content.iconResource = R.drawable.actions_mainscreen;
        content.navigationIconResource = R.drawable.left_menu_actions;
        content.nameResource = R.string.commonActions;
        content.name = Inflector.pluralize(CustomNames.ACTION.toString());
        return content;
    }

    private static Content getCompetenceItem() {
        Content content = new Content();
        content.iconResource = R.drawable.competence_mainscreen;
        content.navigationIconResource = R.drawable.left_menu_competence;
        content.nameResource = R.string.homeScreenCompetence;
        content.name = Inflector.pluralize(CustomNames.TRAINING.toString());
        return content;
    }

    private static Content getFindingsItem() {
        Content content = new Content();
        content.iconResource = R.drawable.cmo_icon_attention_normal;
        content.navigationIconResource = R.drawable.left_cmo_icon_attention_normal;
        content.nameResource = R.string.commonFindings;
        content.name = Inflector.pluralize(CustomNames.FINDING.toString());
        return content;
    }

    /**
     * Uses the same icons as the findings entry; only the names differ.
     */
    private static Content getControlsItem() {
        Content content = new Content();
        content.iconResource = R.drawable.cmo_icon_attention_normal;
        content.navigationIconResource = R.drawable.left_cmo_icon_attention_normal;
        content.nameResource = R.string.commonControl;
        content.name = Inflector.pluralize(CustomNames.CONTROL.toString());
        return content;
    }

    private static Content getDocumentsItem() {
        Content content = new Content();
        content.iconResource = R.drawable.documents_normal;
        content.navigationIconResource = R.drawable.left_documents_normal;
        content.nameResource = R.string.homeScreenDocuments;
        content.name = Inflector.pluralize(CustomNames.DOCUMENT.toString());
        return content;
    }

    private static Content getAuditeesItem() {
        Content content = new Content();
        content.iconResource = R.drawable.entities_normal;
        content.navigationIconResource = R.drawable.left_entities;
        content.nameResource = R.string.homeScreenEntities;
        content.name = Inflector.pluralize(CustomNames.AUDITEE.toString());
        return content;
    }

    private static Content getObligationItem() {
        Content content = new Content();
        content.iconResource = R.drawable.cmo_icon_balance_normal;
        content.navigationIconResource = R.drawable.left_cmo_icon_balance_normal;
        content.nameResource = R.string.commonObligation;
        content.name = Inflector.pluralize(CustomNames.OBLIGATION.toString());
        return content;
    }

    private static Content getSyncItem() {
        Content content = new Content();
        content.iconResource = R.drawable.sync_mainscreen;
        content.navigationIconResource = R.drawable.left_menu_sync;
        content.nameResource = R.string.homeScreenSync;
        // The only entry with a status string resource.
        content.statusResource = R.string.lastSync;
        return content;
    }

    /**
     * Settings and Logout set only a name resource, so their icon fields stay 0.
     */
    private static Content getSettingsItem() {
        Content content = new Content();
        content.nameResource = R.string.homeScreenSettings;
        return content;
    }

    private static Content getLogoutItem() {
        Content content = new Content();
        content.nameResource = R.string.homeScreenLogout;
        return content;
    }


    /**
     * A plain mutable holder with public fields. Factories fill the ids and name; the badge texts
     * start null and are not set in this class.
     */
    public static class Content {

        public String name;
        public int iconResource;
        public int navigationIconResource;
        public int nameResource;
        public int statusResource;

        public String grayBadge;
        public String orangeBadge;
        public String redBadge;
    }
}
