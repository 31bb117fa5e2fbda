package com.quaritra.compliance.androidv17.events;

/**
 * A hyperlink, with its title, chosen to be attached to the current entity.
 */
public class LinkSelectedEvent {
    private final String link;
    private final String title;

    public LinkSelectedEvent(String link, String title) {
        this.link = link;
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
