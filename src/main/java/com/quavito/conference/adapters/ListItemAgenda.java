/*
 * Plain data holder for one agenda session, read field by field through getters.
 */
package com.quavito.conference.adapters;

/**
 * Holds one agenda entry. Every field, including times, dates and the is_break and is_added flags,
 * is a string stored exactly as given, with no parsing or validation. Only is_added changes later,
 * when the session is added to or removed from My Agenda.
 */
public class ListItemAgenda {
    private String id;
    private String event_id;
    private String title;
    private String location;
    private String time_from;
    private String time_to;
    private String date;
    private String status;
    private String description;
    private String is_break;
    private String added_on;
    private String updated_on;
    private String is_added;
    private String speakers;
    private String data;

    /**
     * Takes fifteen strings in this order: id, event id, title, location, start time, end time,
     * date, status, description, break flag, added-on, updated-on, added flag, speakers, data. All
     * share one type, so swapped arguments still compile and land in the wrong fields.
     */
    public ListItemAgenda(String _id,String _event_id,String _title,String _location,String _time_from,String _time_to,String _date,
                          String _status,String _description,String _is_break,String _added_on,String _updated_on,
                          String _is_added,String _speakers,String _data) {
        this.id = _id;
        this.event_id = _event_id;
        this.title = _title;
        this.location = _location;
        this.time_from = _time_from;
        this.time_to = _time_to;
        this.date = _date;
        this.status = _status;
        this.description=_description;
        this.is_break=_is_break;
        this.added_on=_added_on;
        this.updated_on=_updated_on;
        this.is_added=_is_added;
        this.speakers=_speakers;
        this.data=_data;
    }

    public String getId() {
        return id;
    }
    public String getEvent_id() {
        return event_id;
    }
    public String getTitle() {
        return title;
    }
    public String getLocation() {
        return location;
    }
    public String getTime_from() {
        return time_from;
    }
    public String getTime_to() {
        return time_to;
    }
    public String getDate() {
        return date;
    }
    public String getStatus() {
        return status;
    }
    public String getDescription() {return description;}
    public String getIs_break() {return is_break;}
    public String getAdded_on() {return added_on;}
    public String getUpdated_on() {return updated_on;}
    public String getIs_added() {return is_added;}
    /**
     * The only setter. It changes this instance in place, so every holder of the same object sees
     * the new flag. No other field can change after construction.
     */
    public void setIs_added(String is_added) {this.is_added = is_added;}
    public String getSpeakers() {return speakers;}
    public String getData() {return data;}
}
