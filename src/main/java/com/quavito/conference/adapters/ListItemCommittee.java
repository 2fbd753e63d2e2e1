/*
 * Holds one committee member as picture, name, skill and email strings. They are set once in the
 * constructor, in that order, and only read back through getters.
 */
package com.quavito.conference.adapters;

public class ListItemCommittee {

    private String pic;
    private String name;
    private String skill;
    private String email;
    /**
     * The values are stored as given. Nothing is checked or converted.
     */
    public ListItemCommittee(String _pic,String _name,String _skill,String _email) {
        this.pic = _pic;
        this.name = _name;
        this.skill = _skill;
        this.email = _email;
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
    public String getEmail() {
        return email;
    }
}
