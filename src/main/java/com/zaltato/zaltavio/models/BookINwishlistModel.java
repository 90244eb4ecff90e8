package com.zaltato.zaltavio.models;

/**
 * Data holder for a wishlist entry. Every field is primitive or String, so IDs and counts read 0
 * and strings read null until set. Unused-member warnings are silenced for the class.
 */
@SuppressWarnings("unused")
public class BookINwishlistModel {

	private boolean IsLike;
	private int ID;
	private String Title;
	private String CoverImage;
	private int CurrentPrice;
	private int DownloadNumber;
	private int LikeNumber;
	private int WriterID;
	private String WriterName;
	private int UserBookType;
	/**
	 * Stored as given, with no check that it is non-negative.
	 */
	private int BooksCount;




	/**
	 * The getter name is built from the field IsLike plus the usual "is" prefix, which gives
	 * isIsLike. Renaming this public method breaks every caller that uses it.
	 */
	public boolean isIsLike() {
		return IsLike;
	}
	
	public void setIsLike(boolean isLike) {
		IsLike = isLike;
	}

	/**
	 * 
	 * @return The ID
	 */
	public int getID() {
		return ID;
	}

	/**
	 * 
	 * @param iD The ID
	 */
	public void setID(int iD) {
		ID = iD;
	}

	/**
	 * 
	 * @return The Title
	 */
	public String getTitle() {
		return Title;
	}

	/**
	 * 
	 * @param title The Title
	 */
	public void setTitle(String title) {
		Title = title;
	}

	/**
	 * 
	 * @return The CoverImage
	 */
	public String getCoverImage() {
		return CoverImage;
	}

	/**
	 * 
	 * @param coverImage The CoverImage
	 */
	public void setCoverImage(String coverImage) {
		CoverImage = coverImage;
	}

	/**
	 * 
	 * @return The CurrentPrice
	 */
	public int getCurrentPrice() {
		return CurrentPrice;
	}

	/**
	 * 
	 * @param currentPrice The CurrentPrice
	 */
	public void setCurrentPrice(int currentPrice) {
		CurrentPrice = currentPrice;
	}

	/**
	 * 
	 * @return The DownloadNumber
	 */
	public int getDownloadNumber() {
		return DownloadNumber;
	}

	/**
	 * 
	 * @param downloadNumber The DownloadNumber
	 */
	public void setDownloadNumber(int downloadNumber) {
		DownloadNumber = downloadNumber;
	}

	/**
	 * 
	 * @return The LikeNumber
	 */
	public int getLikeNumber() {
		return LikeNumber;
	}

	/**
	 * 
	 * @param likeNumber The LikeNumber
	 */
	public void setLikeNumber(int likeNumber) {
		LikeNumber = likeNumber;
	}

	/**
	 * 
	 * @return The WriterID
	 */
	public int getWriterID() {
		return WriterID;
	}

	/**
	 * 
	 * @param writerID The WriterID
	 */
	public void setWriterID(int writerID) {
		WriterID = writerID;
	}

	/**
	 * 
	 * @return The WriterName
	 */
	public String getWriterName() {
		return WriterName;
	}

	/**
	 * 
	 * @param writerName The WriterName
	 */
	public void setWriterName(String writerName) {
		WriterName = writerName;
	}

	/**
	 * 
	 * @return The UserBookType
	 */
	public int getUserBookType() {
		return UserBookType;
	}

	/**
	 * 
	 * @param userBookType The UserBookType
	 */
	public void setUserBookType(int userBookType) {
		UserBookType = userBookType;
	}

	/**
	 * @return the booksCount
	 */
	public int getBooksCount() {
		return BooksCount;
	}

	/**
	 * @param booksCount the booksCount to set
	 */
	public void setBooksCount(int booksCount) {
		BooksCount = booksCount;
	}



}
