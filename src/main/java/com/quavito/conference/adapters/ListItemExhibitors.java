package com.quavito.conference.adapters;

public class ListItemExhibitors {

    private String pic;
    private String name;
    private String skill;
    private String email;
    private String icon;
    /**
     * The first parameter, _ip, is stored as the picture, and _icon is kept as a separate field.
     * All values are stored unchecked.
     */
    public ListItemExhibitors(String _ip,String _name,String _skill,String _email,String _icon) {
        this.pic = _ip;
        this.name = _name;
        this.skill = _skill;
        this.email = _email;
        this.icon = _icon;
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
    public String getIcon() {
        return icon;
    }
}
