package com.quavito.conference.adapters;

public class ListItemExhibitors {

    private String pic;
    private String name;
    private String skill;
    private String email;
    private String icon;
    /**
     * _icon is kept in its own field, apart from the picture in _pic.
     * All values are stored unchecked.
     */
    public ListItemExhibitors(String _pic,String _name,String _skill,String _email,String _icon) {
        this.pic = _pic;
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
