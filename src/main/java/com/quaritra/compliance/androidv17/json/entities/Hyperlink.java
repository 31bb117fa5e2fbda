/*
 * Pairs a display title with a URL, both kept as plain public strings.
 */
package com.quaritra.compliance.androidv17.json.entities;

public class Hyperlink {
    public String title;
    public String url;
}
