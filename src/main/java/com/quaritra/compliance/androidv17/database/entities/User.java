/*
 * Persists a user row through ORMLite, carries it between Android components as a Parcelable, and
 * derives per-user permissions and a time zone from related data. Permission checks go through
 * isAllowTo, which lazily builds a map of privilege columns by reading boolean role flags across
 * the user's specific roles via reflection, while getUsersSpecificRoles caches those roles by id.
 * Both caches are shared instance state that onSyncLaunched clears when a full or initial sync
 * starts, so the next call rebuilds them from fresh data. calcTimeZone must run before getTimeZone
 * returns anything but null.
 */
package com.quaritra.compliance.androidv17.database.entities;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.quaritra.compliance.androidv17.database.helpers.SpecificRoleHelper;
import com.quaritra.compliance.androidv17.events.SyncLaunchedEvent;
import com.quaritra.compliance.androidv17.services.ActionService;
import com.quaritra.compliance.androidv17.sync.SyncType;
import com.quaritra.compliance.androidv17.utils.Identifiable;
import com.quaritra.compliance.androidv17.utils.TreeNode;
import com.google.common.base.Strings;
import com.google.common.eventbus.Subscribe;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@DatabaseTable(tableName = "Users")
public class User extends EntityWithIndexes implements Identifiable, TreeNode, Parcelable {
    /**
     * Column-name constants for use in queries; each must match the columnName in the annotations
     * below, several of which reference them directly.
     */
    public static final String TABLE_NAME = "Users";
    public static final String COL_ID = "UserID";
    public static final String COL_COMPANY_ID = "CompanyID";
    public static final String COL_CREATED_BY_USER_ID = "CreatedByUserID";
    public static final String COL_EMAIL = "Email";
    public static final String COL_FIRST_NAME = "FirstName";
    public static final String COL_LAST_NAME = "LastName";
    public static final String COL_LOGIN_NAME = "LoginName";
    public static final String COL_EMAIL_REMINDER = "EmailReminder";
    public static final String COL_IS_SELF_ASSESSMENT = "IsSelfAssessment";
    public static final String COL_JOB_TITLE_ID = "JobTitleID";
    public static final String COL_ORIGINAL_USER_ID = "OriginalUserID";
    public static final String COL_TYPE = "Type";

    @DatabaseField(columnName = User.COL_FIRST_NAME, dataType = DataType.STRING)
    public String firstName;

    @DatabaseField(columnName = User.COL_LAST_NAME, dataType = DataType.STRING)
    public String lastName;

    @DatabaseField(columnName = "Phone", dataType = DataType.STRING)
    public String phone;

    @DatabaseField(columnName = User.COL_EMAIL_REMINDER, dataType = DataType.BOOLEAN_OBJ)
    public Boolean emailReminder;

    @DatabaseField(columnName = User.COL_IS_SELF_ASSESSMENT, dataType = DataType.BOOLEAN,
            canBeNull = false)
    public boolean isSelfAssessment;

    @DatabaseField(columnName = User.COL_JOB_TITLE_ID, dataType = DataType.STRING, index = true)
    public String jobTitleId;

    @DatabaseField(columnName = "LangCode", dataType = DataType.LONG_OBJ)
    public Long langCode;

    @DatabaseField(columnName = User.COL_ORIGINAL_USER_ID, dataType = DataType.LONG_OBJ)
    public Long originalUserID;

    @DatabaseField(columnName = "SelfAssessmentsOnPDA", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean selfAssessmentsOnPda;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

    @DatabaseField(columnName = COL_CREATED_BY_USER_ID, dataType = DataType.LONG_OBJ)
    public Long createdByUserID;

    @DatabaseField(columnName = User.COL_TYPE, dataType = DataType.INTEGER,
            canBeNull = false)
    public int type;

    @DatabaseField(columnName = COL_EMAIL, dataType = DataType.STRING)
    public String email;

    /**
     * Not a column: marks an instance loaded from the database, and mergeFromDatabase ignores any
     * source whose flag is false. Parcelling does not carry it, so an unparcelled user has it
     * false.
     */
    public transient boolean fromDatabase;

    @DatabaseField(columnName = "SystemUserCode", dataType = DataType.INTEGER, canBeNull = false)
    public int systemUserCode;

    /**
     * Cache of privilege column name to granted flag, built by createOwnRolesMap and wrapped
     * unmodifiable; null or empty means isAllowTo rebuilds it.
     */
    private Map<String, Boolean> ownRolePrivilidges;

    /**
     * Cache of the user's specific roles keyed by specificRoleId, filled on the first
     * getUsersSpecificRoles call and reset by onSyncLaunched.
     */
    private Map<Long, SpecificRole> ownSpecificRoles;

    /**
     * Holds only the last list returned by getAllowedActionCategories; it is overwritten on every
     * call rather than reused.
     */
    private List<ActionCategory> allowedActionCategories;

    /**
     * Raw time zone name; calcTimeZone maps it to a string resource name and requires it to be
     * non-empty.
     */
    @DatabaseField(columnName = "TimeZoneID", dataType = DataType.STRING, canBeNull = false)
    private String timeZoneID;

    /**
     * Resolved zone, null until calcTimeZone runs; it is neither stored in the table nor
     * parcelled.
     */
    private TimeZone timeZone;

    public User() {
    }

    /**
     * Always returns null, so a user never reports a parent node.
     */
    @Override
    public Object getParentId() {
        return null;
    }

    /**
     * Primary key; getId boxes it, and both role lookups query by it, so it must be set before
     * permissions or roles are requested.
     */
    @DatabaseField(id = true, columnName = "UserID", index = true, canBeNull = false,
            dataType = DataType.LONG)
    public long userId;
    /**
     * Starts at -2 and keeps that value until the row is loaded, a merge copies it, or it is read
     * from a parcel.
     */
    @DatabaseField(columnName = User.COL_COMPANY_ID, canBeNull = false, index = true,
            dataType = DataType.LONG)
    public long companyId = -2;
    @DatabaseField(columnName = User.COL_LOGIN_NAME, canBeNull = false, dataType = DataType.STRING)
    public String loginName;

    /**
     * Copies identity and contact fields from a database row, but only when dbUser is non-null,
     * has fromDatabase set, and has the same loginName as this object; otherwise nothing changes.
     * isSelfAssessment, emailReminder, langCode, originalUserID, createdByUserID,
     * modifiedDateTime, type, systemUserCode and timeZoneID are not copied, so they keep this
     * object's values.
     */
    public void mergeFromDatabase(User dbUser) {
        if (dbUser == null || !dbUser.fromDatabase) {
            return;
        }
        // A null loginName on this object never matches, even when dbUser's loginName is also
        // null.
        if (this.loginName != null && this.loginName.equals(dbUser.loginName)) {
            this.userId = dbUser.userId;
            this.companyId = dbUser.companyId;
            this.firstName = dbUser.firstName;
            this.lastName = dbUser.lastName;
            this.phone = dbUser.phone;
            this.email = dbUser.email;
            this.jobTitleId = dbUser.jobTitleId;
            this.selfAssessmentsOnPda = dbUser.selfAssessmentsOnPda;
            this.fromDatabase = dbUser.fromDatabase;
        }
    }

    @Override
    public Object getId() {
        return this.userId;
    }

    /**
     * Yields "First Last", just the one name that is present, or an empty string when both are
     * null.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (firstName != null) {
            sb.append(firstName);
            if (lastName != null) {
                sb.append(' ').append(lastName);
            }
        } else if (lastName != null) {
            sb.append(lastName);
        }
        return sb.toString();
    }

    /**
     * Returns false for any privilege not in the map, including the column names of skipped
     * SpecificRole fields. An empty map counts as unbuilt, so a user without roles rebuilds the
     * map on every call.
     */
    public boolean isAllowTo(String privilege) {
        if (ownRolePrivilidges == null || ownRolePrivilidges.isEmpty()) {
            ownRolePrivilidges = Collections.unmodifiableMap(createOwnRolesMap());
        }
        // A missing key gives null, which is mapped to false instead of failing on unboxing.
        return ownRolePrivilidges.get(privilege) == null ? false : ownRolePrivilidges.get
                (privilege);

    }

    /**
     * Rebuilds the privilege cache at once, whereas onSyncLaunched only clears it for the next
     * lookup.
     */
    public void updateRoles() {
        ownRolePrivilidges = Collections.unmodifiableMap(createOwnRolesMap());
    }

    /**
     * dynamically creates key-value pairs for roles/rights/permissions.
     *
     * @return map of all roles/rights/permissions and their corresponding values for the user
     */
    private Map<String, Boolean> createOwnRolesMap() {
        // A privilege is granted if any of the user's roles has that flag true: for each annotated
        // SpecificRole field outside the skip list, the roles are scanned until one reads true.
        // Example: roles A=false and B=true for a column give true, A=false alone gives false, and
        // with no roles the column is left out entirely.
        Map<String, Boolean> roles = new HashMap<String, Boolean>();
        /*Retrieve all specificRole models for given user id*/
        List<SpecificRole> specificRoles = SpecificRoleHelper.getInstance().getRolesForUser(userId);

        for (Field field : SpecificRole.class.getDeclaredFields()) {
            DatabaseField databaseField = field.getAnnotation(DatabaseField.class);
            if (databaseField != null) {
                String columnName = databaseField.columnName();
                // Skips descriptive, ordering and id columns, which are not permission flags;
                // every other annotated field is expected to be readable as a boolean.
                if ("RoleName".equals(columnName) || "ShortRoleName".equals(columnName) ||
                        "LandingPageCode".equals(columnName) ||
                        "SortOrder".equals(columnName) ||
                        "SpecificRoleID".equals(columnName) ||
                        "LandingDashboardCode".equals(columnName) ||
                        "ModifiedDateTime".equals(columnName) ||
                        "LandingCustomDashboardID".equals(columnName) ||
                        "RoleCode".equals(columnName)) {
                    continue;
                }
                Boolean fieldValue = null;
                for (SpecificRole specificRole : specificRoles) {
                    try {
                        // Field.getBoolean throws for fields that are not primitive booleans or
                        // cannot be accessed; the exception is printed and fieldValue keeps the
                        // value from the last role that read cleanly, or null.
                        if ((fieldValue = field.getBoolean(specificRole)) == true) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Only columns read successfully from at least one role are stored.
                if (fieldValue != null) {
                    roles.put(columnName, fieldValue);
                }
            }
        }
        return roles;
    }

    /**
     * Builds the role map once per cache lifetime; a later role with the same specificRoleId
     * overwrites an earlier one. The returned unmodifiable map is the same instance until
     * onSyncLaunched resets it.
     */
    public Map<Long, SpecificRole> getUsersSpecificRoles() {
        if (ownSpecificRoles == null) {
            Map<Long, SpecificRole> specificRoles = new HashMap<Long, SpecificRole>();
            List<SpecificRole> userSpecRoles = SpecificRoleHelper.getInstance().getRolesForUser
                    (userId);
            for (SpecificRole specificRole : userSpecRoles) {
                specificRoles.put(specificRole.specificRoleId, specificRole);
            }
            ownSpecificRoles = Collections.unmodifiableMap(specificRoles);
        }
        return ownSpecificRoles;
    }

    /**
     * Fetches the categories from ActionService on every call instead of returning the stored
     * field.
     */
    public List<ActionCategory> getAllowedActionCategories() {
        allowedActionCategories = ActionService.getAvailableActionCategories();
        return allowedActionCategories;
    }

    /**
     * Runs when a Guava EventBus this instance is registered with posts the event; only FULL and
     * INIT syncs clear the role caches, and other sync types leave them as they are.
     */
    @Subscribe
    public void onSyncLaunched(SyncLaunchedEvent syncLaunchedEvent) {
        if (syncLaunchedEvent.getSyncType() == SyncType.FULL || syncLaunchedEvent.getSyncType() ==
                SyncType.INIT) {
            this.ownRolePrivilidges = null;
            this.ownSpecificRoles = null;
        }
    }

    /**
     * Resolves timeZoneID to a TimeZone through a string resource whose name is derived from the
     * id, then stores it for getTimeZone; throws IllegalStateException when the id is null or
     * empty.
     */
    public void calcTimeZone(final Context context) {
        if (Strings.isNullOrEmpty(timeZoneID)) {
            throw new IllegalStateException("cannot determine user's timezone");
        }
        final String key = toTimeZoneResourceName(timeZoneID);
        try {
            // getIdentifier returns 0 when no resource has that name; getString(0) then throws
            // Resources.NotFoundException, which the catch turns into the device default zone.
            int resId = context.getResources().getIdentifier(key, "string", context
                    .getPackageName());
            // TimeZone.getTimeZone returns GMT rather than failing when the resource text is not a
            // known zone id.
            this.timeZone = TimeZone.getTimeZone(context.getResources().getString(resId));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            this.timeZone = TimeZone.getDefault();
        }
    }

    /**
     * Converts the TimeZone name into the form used as a string resource name.
     * @param id - original id of timezone.
     * @return - modified id for timezone.
     */
    private String toTimeZoneResourceName(String id) {
        // Each replacement works on the running result: spaces and hyphens become underscores,
        // parentheses are removed, plus signs become _plus_, and other characters pass through.
        // Example: "UTC-03 (Brasilia)" becomes "UTC-03_(Brasilia)", then "UTC_03_(Brasilia)", then
        // "UTC_03_Brasilia"; "UTC+01" becomes "UTC_plus_01".
        String result = id;
        if (id.contains(" ")) {
            result = id.replace(" ", "_");
        }
        if (id.contains("-") && result.equals("")) {
            result = id.replace("-", "_");
        } else if (id.contains("-") && !result.equals("")) {
            result = result.replace("-", "_");
        }
        if (id.contains("(")) {
            result = result.replace("(", "");
        }
        if (id.contains(")")) {
            result = result.replace(")", "");
        }
        if (id.contains("+") && result.equals("")) {
            result = id.replace("+", "_plus_");
        } else if (id.contains("+") && !result.equals("")) {
            result = result.replace("+", "_plus_");
        }

        return result;
    }

    /**
     * Null until calcTimeZone has run on this instance.
     */
    public TimeZone getTimeZone() {
        return this.timeZone;
    }

    /**
     * Compares persisted fields only; systemUserCode, fromDatabase, the resolved timeZone and the
     * caches are ignored. hashCode hashes the same set of fields, and the two must stay in step.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        User user = (User) o;

        if (userId != user.userId) {
            return false;
        }
        if (companyId != user.companyId) {
            return false;
        }
        if (isSelfAssessment != user.isSelfAssessment) {
            return false;
        }
        if (selfAssessmentsOnPda != user.selfAssessmentsOnPda) {
            return false;
        }
        if (type != user.type) {
            return false;
        }
        if (createdByUserID != null ? !createdByUserID.equals(user.createdByUserID) : user
                .createdByUserID != null) {
            return false;
        }
        if (email != null ? !email.equals(user.email) : user.email != null) {
            return false;
        }
        if (firstName != null ? !firstName.equals(user.firstName) : user.firstName != null) {
            return false;
        }
        if (lastName != null ? !lastName.equals(user.lastName) : user.lastName != null) {
            return false;
        }
        if (loginName != null ? !loginName.equals(user.loginName) : user.loginName != null) {
            return false;
        }
        if (phone != null ? !phone.equals(user.phone) : user.phone != null) {
            return false;
        }
        if (emailReminder != null ? !emailReminder.equals(user.emailReminder) : user
                .emailReminder != null) {
            return false;
        }
        if (jobTitleId != null ? !jobTitleId.equals(user.jobTitleId) : user.jobTitleId != null) {
            return false;
        }
        if (langCode != null ? !langCode.equals(user.langCode) : user.langCode != null) {
            return false;
        }
        if (originalUserID != null ? !originalUserID.equals(user.originalUserID) : user
                .originalUserID != null) {
            return false;
        }
        if (modifiedDateTime != null ? !modifiedDateTime.equals(user.modifiedDateTime) : user
                .modifiedDateTime != null) {
            return false;
        }
        return timeZoneID != null ? timeZoneID.equals(user.timeZoneID) : user.timeZoneID == null;

    }

    @Override
    public int hashCode() {
        // Folds each long into an int by xoring its high and low 32 bits, then combines the fields
        // with the usual multiply-by-31 chain.
        int result = (int) (userId ^ (userId >>> 32));
        result = 31 * result + (int) (companyId ^ (companyId >>> 32));
        result = 31 * result + (createdByUserID != null ? createdByUserID.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (loginName != null ? loginName.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + (emailReminder != null ? emailReminder.hashCode() : 0);
        result = 31 * result + (isSelfAssessment ? 1 : 0);
        result = 31 * result + (jobTitleId != null ? jobTitleId.hashCode() : 0);
        result = 31 * result + (langCode != null ? langCode.hashCode() : 0);
        result = 31 * result + (originalUserID != null ? originalUserID.hashCode() : 0);
        result = 31 * result + (selfAssessmentsOnPda ? 1 : 0);
        result = 31 * result + (modifiedDateTime != null ? modifiedDateTime.hashCode() : 0);
        result = 31 * result + type;
        result = 31 * result + (timeZoneID != null ? timeZoneID.hashCode() : 0);
        return result;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one must be
     * mirrored in the other, or later fields will be misread. modifiedDateTime, systemUserCode,
     * fromDatabase and timeZone are not carried, so they come back as null, 0, false and null.
     */
    protected User(Parcel in) {
        userId = in.readLong();
        companyId = in.readLong();
        if (in.readByte() == 0) {
            createdByUserID = null;
        } else {
            createdByUserID = in.readLong();
        }
        email = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        loginName = in.readString();
        phone = in.readString();
        byte tmpEmailReminder = in.readByte();
        // Decodes the tri-state byte: 0 is null, 1 is true and any other value is false.
        emailReminder = tmpEmailReminder == 0 ? null : tmpEmailReminder == 1;
        isSelfAssessment = in.readByte() != 0;
        jobTitleId = in.readString();
        if (in.readByte() == 0) {
            langCode = null;
        } else {
            langCode = in.readLong();
        }
        if (in.readByte() == 0) {
            originalUserID = null;
        } else {
            originalUserID = in.readLong();
        }
        selfAssessmentsOnPda = in.readByte() != 0;
        type = in.readInt();
        timeZoneID = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each nullable Long is written as a presence byte, followed by the value only when it is
     * present, so the reader must check that byte before reading a long.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeLong(companyId);
        if (createdByUserID == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(createdByUserID);
        }
        dest.writeString(email);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(loginName);
        dest.writeString(phone);
        // Encodes the nullable Boolean as 0 for null, 1 for true and 2 for false.
        dest.writeByte((byte) (emailReminder == null ? 0 : emailReminder ? 1 : 2));
        dest.writeByte((byte) (isSelfAssessment ? 1 : 0));
        dest.writeString(jobTitleId);
        if (langCode == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(langCode);
        }
        if (originalUserID == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(originalUserID);
        }
        dest.writeByte((byte) (selfAssessmentsOnPda ? 1 : 0));
        dest.writeInt(type);
        dest.writeString(timeZoneID);
    }

    /**
     * Android finds this field by name when unparcelling, so it must stay public static and keep
     * the name CREATOR.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
