/*
 * Plain holder pairing a response code with its text data.
 */
package com.quaritra.compliance.androidv17.sync;

public class ServerResponse {
    public int code;
    public String data;
}
