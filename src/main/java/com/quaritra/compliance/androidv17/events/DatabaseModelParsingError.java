/*
 * Has no fields; receivers learn only that this type was delivered.
 */
package com.quaritra.compliance.androidv17.events;

public class DatabaseModelParsingError {
}
