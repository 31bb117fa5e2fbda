/*
 * Maps numeric dashboard widget type codes to constants with fixed English labels.
 */
package com.quaritra.compliance.androidv17.gui.utils;

public enum DashboardWidgetTypes {
    DOCUMENT(14),ACTION(21), NEW_EVENT(47),
    NEW_EVENT_FINDING_ACTION(49),EVENT(54);

    int widgetType;

    DashboardWidgetTypes(int widgetType) {
        this.widgetType = widgetType;
    }

    /**
     * Linear search over all constants; an unknown code returns null, so callers must handle null.
     */
    public static DashboardWidgetTypes getByWidgetType(int widgetType) {
        DashboardWidgetTypes[] values = DashboardWidgetTypes.values();
        for (DashboardWidgetTypes widget : values) {
            if (widgetType == widget.widgetType) return widget;
        }
        return null;
    }

    /**
     * Gives readable labels in place of the constant names.
     */
    @Override
    public String toString() {
        switch (this) {
            case DOCUMENT:
                return  "Document folders";
            case ACTION:
                return "Action Widget";
            case NEW_EVENT:
                return "New Event Widget";
            case NEW_EVENT_FINDING_ACTION:
                return "New Event/Finding/Action Widget";
            case EVENT:
                return "Event List";
            default:
                return super.toString();
        }
    }
}
