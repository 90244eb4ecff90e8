package com.zaltato.zaltavio.models;

/**
 * One entry of UserNotificationDetailsList in the GetNotification reply. Type 0 is a writer
 * subscription (WriterID set, CategoryID 0), Type 1 a category subscription (CategoryID set,
 * WriterID 0). The ids are plain ints, so comparing them with == against an Integer ID compares
 * values.
 */
public class UserNotificationDetailsListModel {

    private int CategoryID;
    private int WriterID;
    private int Type;

    /**
     * 
     * @return
     *     The CategoryID
     */
    public int getCategoryID() {
        return CategoryID;
    }

    /**
     * 
     * @param CategoryID
     *     The CategoryID
     */
    public void setCategoryID(int CategoryID) {
        this.CategoryID = CategoryID;
    }

    /**
     * 
     * @return
     *     The WriterID
     */
    public int getWriterID() {
        return WriterID;
    }

    /**
     * 
     * @param WriterID
     *     The WriterID
     */
    public void setWriterID(int WriterID) {
        this.WriterID = WriterID;
    }

    /**
     * 
     * @return
     *     The Type
     */
    public int getType() {
        return Type;
    }

    /**
     * 
     * @param Type
     *     The Type
     */
    public void setType(int Type) {
        this.Type = Type;
    }

}
