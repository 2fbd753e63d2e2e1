package com.quavito.conference.adapters;

public class ListItemCommittee {

    private String pic;
    private String name;
    private String skill;
    private String email;
    /**
     * The first parameter, _ip, is stored as the picture. Nothing is checked or converted.
     */
    public ListItemCommittee(String _ip,String _name,String _skill,String _email) {
        this.pic = _ip;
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
