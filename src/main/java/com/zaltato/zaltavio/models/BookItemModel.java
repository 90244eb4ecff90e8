/*
 * Holds one book entry as a mutable bean whose getters and setters pass values through unchanged.
 * The numeric fields use the Integer wrapper, so an unset value reads back as null rather than 0.
 * The IsFree flag is a primitive boolean that defaults to false. Extra named values go into a
 * HashMap of additional properties.
 */
package com.zaltato.zaltavio.models;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class BookItemModel {

    private Integer ID;
    private String Title;
    private String CoverImage;
    /**
     * Wrapper type: assigning getCurrentPrice() to an int unboxes it, and that throws
     * NullPointerException when the value was never set or was set to null.
     */
    private Integer CurrentPrice;
    private Integer DownloadNumber;
    private Integer LikeNumber;
    private Integer WriterID;
    private String WriterName;
    /**
     * Primitive, unlike the numeric fields, so an absent value reads as false, not null.
     */
    private boolean IsFree;

    private Integer UserBookType;

    /**
     * The getter is spelled isIsFree, so anything that finds accessors by name must use that exact
     * spelling.
     */
    public boolean isIsFree() {
        return IsFree;
    }

    public void setIsFree(boolean isFree) {
        IsFree = isFree;
    }

    /**
     * Built together with the object, so it is never null; its entries keep no order.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public BookItemModel() {
    }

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
     *     The Title
     */
    public String getTitle() {
        return Title;
    }

    /**
     * 
     * @param Title
     *     The Title
     */
    public void setTitle(String Title) {
        this.Title = Title;
    }

    /**
     * 
     * @return
     *     The CoverImage
     */
    public String getCoverImage() {
        return CoverImage;
    }

    /**
     * 
     * @param CoverImage
     *     The CoverImage
     */
    public void setCoverImage(String CoverImage) {
        this.CoverImage = CoverImage;
    }

    /**
     * 
     * @return
     *     The CurrentPrice
     */
    public Integer getCurrentPrice() {
        return CurrentPrice;
    }

    /**
     * 
     * @param CurrentPrice
     *     The CurrentPrice
     */
    public void setCurrentPrice(Integer CurrentPrice) {
        this.CurrentPrice = CurrentPrice;
    }

    /**
     * 
     * @return
     *     The DownloadNumber
     */
    public Integer getDownloadNumber() {
        return DownloadNumber;
    }

    /**
     * 
     * @param DownloadNumber
     *     The DownloadNumber
     */
    public void setDownloadNumber(Integer DownloadNumber) {
        this.DownloadNumber = DownloadNumber;
    }

    /**
     * 
     * @return
     *     The LikeNumber
     */
    public Integer getLikeNumber() {
        return LikeNumber;
    }

    /**
     * 
     * @param LikeNumber
     *     The LikeNumber
     */
    public void setLikeNumber(Integer LikeNumber) {
        this.LikeNumber = LikeNumber;
    }

    /**
     * 
     * @return
     *     The WriterID
     */
    public Integer getWriterID() {
        return WriterID;
    }

    /**
     * 
     * @param WriterID
     *     The WriterID
     */
    public void setWriterID(Integer WriterID) {
        this.WriterID = WriterID;
    }

    /**
     * 
     * @return
     *     The WriterName
     */
    public String getWriterName() {
        return WriterName;
    }

    /**
     * 
     * @param WriterName
     *     The WriterName
     */
    public void setWriterName(String WriterName) {
        this.WriterName = WriterName;
    }

    /**
     * 
     * @return
     *     The UserBookType
     */
    public Integer getUserBookType() {
        return UserBookType;
    }

    /**
     * 
     * @param UserBookType
     *     The UserBookType
     */
    public void setUserBookType(Integer UserBookType) {
        this.UserBookType = UserBookType;
    }

    /**
     * Hands back the map itself, so edits made through the result change this model.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Overwrites any existing entry with the same name; a null value is stored like any other
     * value.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
