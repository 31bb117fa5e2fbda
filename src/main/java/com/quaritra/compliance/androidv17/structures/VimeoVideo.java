/*
 * Serializable holder of a video's ID, title, description, size, duration, HTML and thumbnail
 * details; the fixed serialVersionUID lets stored instances deserialize while field changes stay
 * compatible.
 */
package com.quaritra.compliance.androidv17.structures;

import java.io.Serializable;

public class VimeoVideo implements Serializable {

    private static final long serialVersionUID = -1944562562940992404L;

    public String videoId;

    public String title;

    public String description;

    public int width;

    public int height;

    public int duration;

    public String html;

    public String thumbnailUrl;

    public int thumbnailWidth;

    public int thumbnailHeight;
}
