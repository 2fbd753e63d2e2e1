/*
 * Holds one generic list entry: id, name, description, picture and a data-type string. They are
 * set once by the constructor in that order and then only read through getters; the id getter is
 * spelled getID.
 */
package com.quavito.conference.adapters;

public class ListItem {

    private String id;
    private String name;
    private String desc;
    private String pic;
    private String datatype;
    public ListItem(String _id,String _name,String _desc,String _pic,String _datatype) {
        this.id = _id;
        this.name = _name;
        this.desc = _desc;
        this.pic = _pic;
        this.datatype = _datatype;
    }
    public String getName() {
        return name;
    }
    public String getDesc() {
        return desc;
    }
    public String getID() {
        return id;
    }
    public String getPic() {
        return pic;
    }
    public String getDatatype() {
        return datatype;
    }
}
