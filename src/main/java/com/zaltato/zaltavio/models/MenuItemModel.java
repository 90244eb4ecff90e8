package com.zaltato.zaltavio.models;

/**
 * One row of the navigation drawer.
 */
public class MenuItemModel {

    private String Title;
    /**
     * True for the user and book/settings rows, false for help, about, login and logout. Nothing
     * reads it yet.
     */
    private boolean IsMainItem;

    public MenuItemModel(String Title, boolean IsMainItem) {
        this.Title = Title;
        this.IsMainItem = IsMainItem;
    }

    /**
     * 
     * @return
     *     The Title
     */
    public String getTitle() {
        return Title;
    }

}
