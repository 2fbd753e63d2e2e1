/*
 * Holds one event speaker as seven strings. They are set by the constructor and then only read
 * through getters; there are no setters.
 */
package com.quavito.conference.adapters;

public class ListItemEventSpeaker {
    private String id;
    private String pic;
    private String name;
    private String skill;
    private String mobile_no;
    private String email;
    /**
     * Kept as a single opaque string; nothing in this class parses, splits or checks it.
     */
    private String speaker_data;
    /**
     * The order is id, picture, name, skill, mobile number, email, then speaker data. Since
     * all are strings, a misordered call still compiles.
     */
    public ListItemEventSpeaker(String _id,String _pic,String _name,String _skill,String _mobile_no,String _email,
                                String _speaker_data) {
        this.id = _id;
        this.pic = _pic;
        this.name = _name;
        this.skill = _skill;
        this.mobile_no = _mobile_no;
        this.email = _email;
        this.speaker_data = _speaker_data;
    }

    /**
     * Returns the id exactly as passed in, with no trimming or conversion.
     */
    public String getId() {
        return id;
    }
    public String getPic() {
        return pic;
    }
    public String getName() {
        return name;
    }
    public String getSkill() {
        return skill;
    }
    public String getMobile_no() {
        return mobile_no;
    }
    public String getEmail() {
        return email;
    }
    public String getSpeaker_data() {
        return speaker_data;
    }
}
