/*
 * Declares an empty class with no members and no base type.
 */
package com.quaritra.compliance.androidv17.database.miners;

public class AuditLostTimeMiner {
}
