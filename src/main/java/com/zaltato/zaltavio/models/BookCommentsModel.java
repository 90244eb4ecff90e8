package com.zaltato.zaltavio.models;

/**
 * One comment of the Get_bookcommentsUrl reply: {Name, Comment, Image, IsLike, CommentDate, Title,
 * DateObject: {DayString, DayNumber, MonthString, Year}}. The date parts are kept flat here.
 * IsLike is a Boolean object and starts null.
 */
public class BookCommentsModel {

    private String Name;
    private String Comment;
    private String Image;
    private Boolean IsLike;
    private String CommentDate;
    private String Title;
    private String DayString;
    private String DayNumber;
    private String MonthString;
    private String Year;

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

    /**
     * 
     * @return
     *     The Comment
     */
    public String getComment() {
        return Comment;
    }

    /**
     * 
     * @param Comment
     *     The Comment
     */
    public void setComment(String Comment) {
        this.Comment = Comment;
    }

    /**
     * 
     * @return
     *     The Image
     */
    public String getImage() {
        return Image;
    }

    /**
     * 
     * @param Image
     *     The Image
     */
    public void setImage(String Image) {
        this.Image = Image;
    }

    /**
     * 
     * @return
     *     The IsLike
     */
    public Boolean getIsLike() {
        return IsLike;
    }

    /**
     * 
     * @param IsLike
     *     The IsLike
     */
    public void setIsLike(Boolean IsLike) {
        this.IsLike = IsLike;
    }

    /**
     * 
     * @param CommentDate
     *     The CommentDate
     */
    public void setCommentDate(String CommentDate) {
        this.CommentDate = CommentDate;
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
     *     The DayString
     */
    public String getDayString() {
        return DayString;
    }

    /**
     * 
     * @param DayString
     *     The DayString
     */
    public void setDayString(String DayString) {
        this.DayString = DayString;
    }

    /**
     * 
     * @return
     *     The DayNumber
     */
    public String getDayNumber() {
        return DayNumber;
    }

    /**
     * 
     * @param DayNumber
     *     The DayNumber
     */
    public void setDayNumber(String DayNumber) {
        this.DayNumber = DayNumber;
    }

    /**
     * 
     * @return
     *     The MonthString
     */
    public String getMonthString() {
        return MonthString;
    }

    /**
     * 
     * @param MonthString
     *     The MonthString
     */
    public void setMonthString(String MonthString) {
        this.MonthString = MonthString;
    }

    /**
     * 
     * @return
     *     The Year
     */
    public String getYear() {
        return Year;
    }

    /**
     * 
     * @param Year
     *     The Year
     */
    public void setYear(String Year) {
        this.Year = Year;
    }

}
