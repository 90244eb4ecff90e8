package com.zaltato.zaltavio.models;

/**
 * A category as the server sends it: {ID, Name}. ID is an Integer and starts null.
 */
public class CategoerObject {

    private Integer ID;
    private String Name;

    /**
     * 
     * @return
     *     The ID
     */
    public Integer getID() {
        return ID;
    }

    /**
     * 
     * @param ID
     *     The ID
     */
    public void setID(Integer ID) {
        this.ID = ID;
    }

    /**
     * 
     * @return
     *     The Name
     */
    public String getName() {
        return Name;
    }

    /**
     * 
     * @param Name
     *     The Name
     */
    public void setName(String Name) {
        this.Name = Name;
    }

}
