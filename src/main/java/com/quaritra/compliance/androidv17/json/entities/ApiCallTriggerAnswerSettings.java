/*
 * Holds Gson-mapped settings made of a library call id, a list of parameter mappings, a response
 * mapping type with an array path, and lists of answer and table field mappings. Each list element
 * type is a non-static inner class with its own Gson keys, getters and setters. All fields are
 * boxed or object types, so any of them can be null when the JSON leaves its key out.
 */
package com.quaritra.compliance.androidv17.json.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApiCallTriggerAnswerSettings {


    /**
     * Plain int codes. responseMappingType is a boxed Integer, so comparing it with these
     * constants using == unboxes it and throws if it is null.
     */
    public final static int SINGLE_RECORD = 0;
    public final static int MULTI_RECORD_STORE_SINGLE = 1;
    public final static int MULTI_RECORD_STORE_TABLE = 2;

    /**
     * Boxed Boolean, so a missing "SingleUse" key leaves null rather than false, and unboxing it
     * without a check throws.
     */
    @SerializedName("SingleUse")
    @Expose
    private Boolean singleUse;
    @SerializedName("ApiLibraryCallID")
    @Expose
    private String apiLibraryCallID;
    /**
     * Stays null, not empty, when the JSON has no "ApiCallParamMappings" key, since nothing here
     * replaces null with a list. The same holds for responseMappings and tableFieldMappings.
     */
    @SerializedName("ApiCallParamMappings")
    @Expose
    private List<ApiCallParamMapping> apiCallParamMappings = null;
    @SerializedName("ResponseMappingType")
    @Expose
    private Integer responseMappingType;
    @SerializedName("ArrayPath")
    @Expose
    private String arrayPath;
    @SerializedName("ResponseMappings")
    @Expose
    private List<ResponseMapping> responseMappings = null;
    @SerializedName("TableAnswerID")
    @Expose
    private Integer tableAnswerID;
    @SerializedName("TableFieldMappings")
    @Expose
    private List<TableFieldMapping> tableFieldMappings = null;

    public Boolean getSingleUse() {
        return singleUse;
    }

    public void setSingleUse(Boolean singleUse) {
        this.singleUse = singleUse;
    }

    public String getApiLibraryCallID() {
        return apiLibraryCallID;
    }

    public void setApiLibraryCallID(String apiLibraryCallID) {
        this.apiLibraryCallID = apiLibraryCallID;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through the result alter
     * this settings object. The other list getters behave the same way.
     */
    public List<ApiCallParamMapping> getApiCallParamMappings() {
        return apiCallParamMappings;
    }

    public void setApiCallParamMappings(List<ApiCallParamMapping> apiCallParamMappings) {
        this.apiCallParamMappings = apiCallParamMappings;
    }

    public Integer getResponseMappingType() {
        return responseMappingType;
    }

    public void setResponseMappingType(Integer responseMappingType) {
        this.responseMappingType = responseMappingType;
    }

    public String getArrayPath() {
        return arrayPath;
    }

    public void setArrayPath(String arrayPath) {
        this.arrayPath = arrayPath;
    }

    public List<ResponseMapping> getResponseMappings() {
        return responseMappings;
    }

    public void setResponseMappings(List<ResponseMapping> responseMappings) {
        this.responseMappings = responseMappings;
    }

    public Integer getTableAnswerID() {
        return tableAnswerID;
    }

    public void setTableAnswerID(Integer tableAnswerID) {
        this.tableAnswerID = tableAnswerID;
    }

    public List<TableFieldMapping> getTableFieldMappings() {
        return tableFieldMappings;
    }

    public void setTableFieldMappings(List<TableFieldMapping> tableFieldMappings) {
        this.tableFieldMappings = tableFieldMappings;
    }

    /**
     * Element type of apiCallParamMappings. It pairs a library call parameter id with several
     * alternative sources: an answer, an event field, a custom field, a system field or a
     * constant. Nothing here requires that only one of them is set.
     */
    public class ApiCallParamMapping {

        @SerializedName("ApiLibraryCallParamID")
        @Expose
        private String apiLibraryCallParamID;
        @SerializedName("AnswerID")
        @Expose
        private Integer answerID;
        @SerializedName("EventField")
        @Expose
        private Integer eventField;
        @SerializedName("CustomFieldID")
        @Expose
        private Integer customFieldID;
        @SerializedName("SystemField")
        @Expose
        private Integer systemField;
        @SerializedName("ConstantValue")
        @Expose
        private String constantValue;

        public String getApiLibraryCallParamID() {
            return apiLibraryCallParamID;
        }

        public void setApiLibraryCallParamID(String apiLibraryCallParamID) {
            this.apiLibraryCallParamID = apiLibraryCallParamID;
        }

        public Integer getAnswerID() {
            return answerID;
        }

        public void setAnswerID(Integer answerID) {
            this.answerID = answerID;
        }

        public Integer getEventField() {
            return eventField;
        }

        public void setEventField(Integer eventField) {
            this.eventField = eventField;
        }

        public Integer getCustomFieldID() {
            return customFieldID;
        }

        public void setCustomFieldID(Integer customFieldID) {
            this.customFieldID = customFieldID;
        }

        public Integer getSystemField() {
            return systemField;
        }

        public void setSystemField(Integer systemField) {
            this.systemField = systemField;
        }

        public String getConstantValue() {
            return constantValue;
        }

        public void setConstantValue(String constantValue) {
            this.constantValue = constantValue;
        }

    }


    /**
     * Element type of tableFieldMappings, pairing a field name with a path string read from
     * "Field" and "Path".
     */
    public class TableFieldMapping {

        @SerializedName("Field")
        @Expose
        private String field;
        @SerializedName("Path")
        @Expose
        private String path;

        public String getField() {
            return field;
        }

        public void setField(String field) {
            this.field = field;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

    }

    /**
     * Element type of responseMappings, pairing an answer id with a path string; answerID is a
     * boxed Integer and may be null.
     */
    public class ResponseMapping {

        @SerializedName("AnswerID")
        @Expose
        private Integer answerID;
        @SerializedName("Path")
        @Expose
        private String path;

        public Integer getAnswerID() {
            return answerID;
        }

        public void setAnswerID(Integer answerID) {
            this.answerID = answerID;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

    }
}
