/*
 * Immutable row for one agenda entry, holding title, location and date strings exactly as given to
 * the constructor, with getters only.
 */
package com.quavito.conference.adapters;

public class ListItemSpeakerAgenda {
    private String title;
    private String location;
    private String date;

    public ListItemSpeakerAgenda(String _title, String _location, String _date) {
        this.title = _title;
        this.location = _location;
        this.date = _date;
    }

    public String getTitle() {
        return title;
    }

    public String getLocation() {
        return location;
    }

    public String getDate() {
        return date;
    }
}
