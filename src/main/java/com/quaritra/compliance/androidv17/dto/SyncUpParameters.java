/*
 * Request body for a sync call, with Gson mapping each field to the JSON key in its
 * SerializedName, including the two private device fields. Most setters return this so calls can
 * be chained. The two correct methods swap between null and fixed placeholder values for groupId
 * and auditeeId.
 */
package com.quaritra.compliance.androidv17.dto;

import com.quaritra.compliance.androidv17.Constants;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class SyncUpParameters {
    @SerializedName("Credentials")
    public String credentials = "YOUR_CREDENTIALS";

    @SerializedName("FromDate")
    public Date fromDate;

    @SerializedName("ThruDate")
    public Date throughDate;

    @SerializedName("LastSyncDate")
    public Date lastSyncDate;

    @SerializedName("Token")
    public String token;

    @SerializedName("CompanyID")
    public Long companyId;

    @SerializedName("GroupID")
    public Long groupId;

    @SerializedName("AuditeeID")
    public String auditeeId;

    @SerializedName("SyncAllFinding")
    public boolean syncAllFindings;

    @SerializedName("ImportOnly")
    public boolean importOnly;

    /**
     * This field is private with no getter and is sent with its default of 2 unless setDeviceType
     * changes it.
     */
    @SerializedName("DeviceType")
    private int deviceType = 2;

    @SerializedName("DeviceInfo")
    private String deviceInfo = Constants.DEVICE_INFO;

    @SerializedName("SyncProcessKey")
    public String syncProcessKey;

    /**
     * Fills a null groupId or auditeeId with fixed placeholder values; values that are already set
     * are kept.
     */
    public void correctForOldSync() {
        if (groupId == null)
            groupId = -2L;

        if (auditeeId == null)
            auditeeId = "7743cf90-dd11-4be9-b915-41cc047bc062";
    }

    /**
     * Reverses correctForOldSync. For example, a null groupId becomes -2 there and null again
     * here, and the auditee placeholder makes the same round trip; any other value stays as it is.
     */
    public void correctForNewSync() {
        // The null check must come first, because comparing with -2 unboxes the Long and would
        // throw on null.
        if (groupId != null && -2 == groupId) {
            groupId = null;
        }

        // Calling equals on the literal keeps a null auditeeId from throwing.
        if ("7743cf90-dd11-4be9-b915-41cc047bc062".equals(auditeeId)) {
            auditeeId = null;
        }

    }

    /**
     * This setter returns void, unlike the others, so it cannot sit inside a setter chain.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public SyncUpParameters setCompanyId(Long companyId) {
        this.companyId = companyId;
        return this;
    }

    public SyncUpParameters setGroupId(Long groupId) {
        this.groupId = groupId;
        return this;
    }

    public SyncUpParameters setAuditeeId(String auditeeId) {
        this.auditeeId = auditeeId;
        return this;
    }

    public SyncUpParameters setCredentials(String credentials) {
        this.credentials = credentials;
        return this;
    }

    public SyncUpParameters setSyncAllFindings(boolean syncAllFindings) {
        this.syncAllFindings = syncAllFindings;
        return this;
    }

    public SyncUpParameters setImportOnly(boolean importOnly) {
        this.importOnly = importOnly;
        return this;
    }

    public SyncUpParameters setDeviceType(int deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public SyncUpParameters setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
        return this;
    }

    public SyncUpParameters setSyncProcessKey(String syncProcessKey) {
        this.syncProcessKey = syncProcessKey;
        return this;
    }

    public SyncUpParameters setFromDate(Date fromDate) {
        this.fromDate = fromDate;
        return this;
    }

    public SyncUpParameters setThroughDate(Date throughDate) {
        this.throughDate = throughDate;
        return this;
    }

    public SyncUpParameters setLastSyncDate(Date lastSyncDate) {
        this.lastSyncDate = lastSyncDate;
        return this;
    }
}
