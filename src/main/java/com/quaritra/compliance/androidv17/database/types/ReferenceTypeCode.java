/*
 * Reference target types, each pairing its stored numeric code with the kind of id the target uses
 * and whether it can be a dependent entity. getById turns a stored code back into a constant. It
 * rejects unknown codes rather than falling back to NONE.
 */
package com.quaritra.compliance.androidv17.database.types;

public enum ReferenceTypeCode {
    NONE(-1, IdType.NONE, false),
    AUDIT(1, IdType.GUID, false),
    FINDING(3, IdType.GUID, true),
    ACTION(4, IdType.GUID, true),
    LOGBOOK(5, IdType.UNKNOWN, false),
    DOCUMENT(8, IdType.LONG, true),
    AUDIT_QUESTION(10, IdType.GUID, false),
    OBLIGATION(11, IdType.GUID, true),
    AUDITEE(12, IdType.GUID, false),
    USER_COMPETENCE(13, IdType.UNKNOWN, false),
    REDUCE_RISK_CONTROL(14, IdType.UNKNOWN, false),
    LICENSE(15, IdType.UNKNOWN, false),
    TEST(16, IdType.UNKNOWN, false),
    TEST_SAMPLE(17, IdType.UNKNOWN, false),
    OBLIGATION_ATTACHMENTS(18, IdType.UNKNOWN, false),
    ONLINE_DOCUMENT_SECTION(19, IdType.UNKNOWN, false),
    FOLDER(20, IdType.UNKNOWN, false),
    CERTIFICATE(21, IdType.UNKNOWN, false),
    CLIENT(22, IdType.UNKNOWN, false);

    /**
     * UNKNOWN marks types with no known id format. NONE is used only by the NONE constant.
     */
    public enum IdType {
        NONE,
        GUID,
        LONG,
        UNKNOWN
    }

    /**
     * A linear scan over all constants. An id with no match, such as 2, throws
     * IllegalArgumentException, so callers must expect it for codes outside the list.
     */
    public static ReferenceTypeCode getById(int id) {
        for (ReferenceTypeCode type : values()) {
            if (id == type.id) {
                return type;
            }
        }
        throw new IllegalArgumentException("unknown reference type code");
    }

    private int id;
    private IdType idType;
    private boolean isSupportedForDependentEntity;

    ReferenceTypeCode(int id, IdType idType, boolean isSupportedForDependentEntity) {
        this.id = id;
        this.idType = idType;
        this.isSupportedForDependentEntity = isSupportedForDependentEntity;
    }

    public int getId() {
        return id;
    }

    public IdType getIdType() {
        return idType;
    }

    public boolean isSupportedForDependentEntity() {
        return isSupportedForDependentEntity;
    }
}
