/*
 * Gson fills this from a table's advanced settings JSON: a ShowClearButton flag and a list of
 * columns, each with a title, a translation id and a field name. Callers read the values through
 * the getters.
 */
package com.quaritra.compliance.androidv17.json.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Class for deserializing table advanced settings setting object
 */
public class TableAdvancedSettings {

    /**
     * Boxed Boolean, so it stays null when the key is absent, and unboxing it then throws.
     */
    @SerializedName("ShowClearButton")
    @Expose
    private Boolean showClearButton;

    /**
     * Stays null unless the JSON has Columns or setColumns is called, so getColumns can return
     * null.
     */
    @SerializedName("Columns")
    @Expose
    private List<Column> columns = null;

    public Boolean getShowClearButton() {
        return showClearButton;
    }

    public void setShowClearButton(Boolean showClearButton) {
        this.showClearButton = showClearButton;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }

    /**
     * Non-static inner class, so creating one directly needs an enclosing instance, as in
     * outer.new Column().
     */
    public class Column {

        @SerializedName("Title")
        @Expose
        private String title;

        @SerializedName("TitleTranslationID")
        @Expose
        private String titleTranslationID;

        @SerializedName("FieldName")
        @Expose
        private String fieldName;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitleTranslationID() {
            return titleTranslationID;
        }

        public void setTitleTranslationID(String titleTranslationID) {
            this.titleTranslationID = titleTranslationID;
        }

        public String getFieldName() {
            return fieldName;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

    }
}
