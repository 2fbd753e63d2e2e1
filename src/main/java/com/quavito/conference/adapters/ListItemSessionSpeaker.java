/*
 * Holds one speaker's picture reference, name, skill and email as strings, set once in the
 * constructor and only read back through getters.
 */
package com.quavito.conference.adapters;

public class ListItemSessionSpeaker {
    private String pic,name,skill,email;
    public ListItemSessionSpeaker(String pic,String name,String skill,String email){
        this.pic=pic;
        this.name=name;
        this.skill=skill;
        this.email=email;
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
