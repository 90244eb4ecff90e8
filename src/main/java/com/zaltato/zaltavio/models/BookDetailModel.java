/*
 * Holds the details of one book as a mutable bean. Each private field is read and written only
 * through its own getter and setter, which store and return the value unchanged with no checks or
 * conversion. Besides the book's descriptive data, it keeps per-item state that callers set
 * independently: a grid position, two download flags, a long download identifier, a link and a
 * File. Names that have no typed field can be kept in a HashMap of extra properties. No field is
 * derived from or tied to another, so callers must keep related values consistent themselves.
 */
package com.zaltato.zaltavio.models;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Silences compiler and IDE warnings about members that nothing inside this class uses.
 */
@SuppressWarnings("unused")
public class BookDetailModel {

    /**
     * Primitive fields such as this one start at 0, and booleans at false, when no setter has run,
     * so an unset value cannot be told apart from a real zero or false.
     */
    private int bookGridPositionItem;
    private boolean isDownloadNow;
    private boolean isWaiting;
    /**
     * Typed as long rather than int, so a full 64-bit identifier fits; it is 0 until set.
     */
    private long downloadMangerID;
    /**
     * String fields default to null, so anyone reading LinkDownload or any other text field must
     * handle null when its setter never ran.
     */
    private String LinkDownload;
    /**
     * The date parts are held as three separate strings with no parsing, so nothing checks that
     * day, month and year form a valid date or agree with UploadDate.
     */
    private String DayNumber;
    private String MonthString;
    private String Year;
    private int PagesNumber;
    private int CategoryID;
    private String CategoryName;
    private int ID;
    private String Title;
    private String Details;
    private String PDFURL;
    private String ReviewPDFURL;
    private String CoverImage;
    private int CurrentPrice;
    private int DownloadNumber;
    private int LikeNumber;
    private int WriterID;
    private String WriterName;
    private int UserBookType;
    private int User_ID;


    public int getUser_ID() {
        return User_ID;
    }

    public void setUser_ID(int user_ID) {
        User_ID = user_ID;
    }

    /**
     * Returns the stored File reference itself, or null if setFile was never called; no file
     * system access happens here.
     */
    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Declared after its accessors; Java resolves fields regardless of where they appear in the
     * class, so this order has no effect.
     */
    private File file;





    public boolean isDownloadNow() {
        return isDownloadNow;
    }

    /**
     * The two flags are independent: setting one does not clear the other, so both can be true at
     * once unless callers prevent it.
     */
    public void setDownloadNow(boolean isDownloadNow) {
        this.isDownloadNow = isDownloadNow;
    }

    public boolean isWaiting() {
        return isWaiting;
    }

    public void setWaiting(boolean isWaiting) {
        this.isWaiting = isWaiting;
    }




    public long getDownloadMangerID() {
        return downloadMangerID;
    }

    public void setDownloadMangerID(long downloadMangerID) {
        this.downloadMangerID = downloadMangerID;
    }



    public String getLinkDownload() {
        return LinkDownload;
    }

    public void setLinkDownload(String linkDownload) {
        LinkDownload = linkDownload;
    }


    public int getBookGridPositionItem() {
        return bookGridPositionItem;
    }

    public void setBookGridPositionItem(int bookGridPositionItem) {
        this.bookGridPositionItem = bookGridPositionItem;
    }



    public String getDayNumber() {
        return DayNumber;
    }

    public void setDayNumber(String dayNumber) {
        DayNumber = dayNumber;
    }

    public String getMonthString() {
        return MonthString;
    }

    public void setMonthString(String monthString) {
        MonthString = monthString;
    }

    public String getYear() {
        return Year;
    }

    public void setYear(String year) {
        Year = year;
    }

    public int getPagesNumber() {
        return PagesNumber;
    }

    public void setPagesNumber(int pagesNumber) {
        PagesNumber = pagesNumber;
    }

    public int getCategoryID() {
        return CategoryID;
    }

    public void setCategoryID(int categoryID) {
        CategoryID = categoryID;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    /**
     * Created together with the object, so getAdditionalProperties never returns null; HashMap
     * keeps no order and accepts null keys and values.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * Explicit no-argument constructor; every field keeps its default value until a setter runs.
     */
    public BookDetailModel() {
    }

    /**
     * 
     * @return
     *     The ID
     */
    public int getID() {
        return ID;
    }

    /**
     * 
     * @param ID
     *     The ID
     */
    public void setID(int ID) {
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
     *     The Details
     */
    public String getDetails() {
        return Details;
    }

    /**
     * 
     * @param Details
     *     The Details
     */
    public void setDetails(String Details) {
        this.Details = Details;
    }

    /**
     * 
     * @return
     *     The PDFURL
     */
    public String getPDFURL() {
        return PDFURL;
    }

    /**
     * 
     * @param PDFURL
     *     The PDFURL
     */
    public void setPDFURL(String PDFURL) {
        this.PDFURL = PDFURL;
    }

    /**
     * 
     * @return
     *     The ReviewPDFURL
     */
    public String getReviewPDFURL() {
        return ReviewPDFURL;
    }

    /**
     * 
     * @param ReviewPDFURL
     *     The ReviewPDFURL
     */
    public void setReviewPDFURL(String ReviewPDFURL) {
        this.ReviewPDFURL = ReviewPDFURL;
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
    public int getCurrentPrice() {
        return CurrentPrice;
    }

    /**
     * 
     * @param CurrentPrice
     *     The CurrentPrice
     */
    public void setCurrentPrice(int CurrentPrice) {
        this.CurrentPrice = CurrentPrice;
    }

    /**
     * 
     * @return
     *     The DownloadNumber
     */
    public int getDownloadNumber() {
        return DownloadNumber;
    }

    /**
     * 
     * @param DownloadNumber
     *     The DownloadNumber
     */
    public void setDownloadNumber(int DownloadNumber) {
        this.DownloadNumber = DownloadNumber;
    }

    /**
     * 
     * @return
     *     The LikeNumber
     */
    public int getLikeNumber() {
        return LikeNumber;
    }

    /**
     * 
     * @param LikeNumber
     *     The LikeNumber
     */
    public void setLikeNumber(int LikeNumber) {
        this.LikeNumber = LikeNumber;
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
    public int getUserBookType() {
        return UserBookType;
    }

    /**
     * 
     * @param UserBookType
     *     The UserBookType
     */
    public void setUserBookType(int UserBookType) {
        this.UserBookType = UserBookType;
    }



    /**
     * Kept as raw text; no format is enforced.
     */
    private String UploadDate;

    public String getUploadDate() {
        return UploadDate;
    }

    public void setUploadDate(String UploadDate) {
        this.UploadDate = UploadDate;
    }

    /**
     * Returns the live map rather than a copy, so a put or remove on the result changes this model
     * directly.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Adds or overwrites one entry: calling it with name "a" and value 1, then with "a" and 2,
     * leaves only a=2 in the map.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
