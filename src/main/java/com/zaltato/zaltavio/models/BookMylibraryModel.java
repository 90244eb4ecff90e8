/*
 * Holds one book in a library list as a mutable bean. It combines the book's listing data with
 * local state: an offline flag, a downloaded flag, a folder path, a File, a download identifier
 * and link, a grid position, and flags for downloading, waiting and cancel. Each getter and setter
 * stores or returns its own field unchanged, and no setter touches another field, so keeping the
 * flags consistent with each other is left to callers. Unlike BookItemModel, all numbers here are
 * primitives that default to 0, and there is no map of extra properties.
 */
package com.zaltato.zaltavio.models;

import java.io.File;

@SuppressWarnings("unused")
public class BookMylibraryModel {

	/**
	 * Boolean fields default to false and int fields to 0, so a fresh instance reads as not liked,
	 * not offline, not downloaded and at grid position 0.
	 */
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
	private int BooksCount;
	private boolean Isoffline;
	private boolean IsDownloaded;
	private int User_ID;
	/**
	 * The folder path is a plain string; nothing here checks that it exists or that it matches the
	 * File held in file.
	 */
	private String PathFolder;



	/**
	 * Typed as long so a full 64-bit identifier fits; it is 0 until set.
	 */
	private long downloadMangerID;
	private String LinkDownload;
	private int bookGridPositionItem;
	private boolean isDownloadNow;
	private boolean isWaiting;
	/**
	 * Independent of isDownloadNow and isWaiting; setting cancel does not reset either of them.
	 */
	private boolean cancel;
    /**
     * A plain int with no generation logic here, so this class does not enforce uniqueness.
     */
    private int uniqid;

    public int getUniqid() {
        return uniqid;
    }

    public void setUniqid(int uniqid) {
        this.uniqid = uniqid;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isIsoffline() {
		return Isoffline;
	}

	public void setIsoffline(boolean isoffline) {
		Isoffline = isoffline;
	}

	public boolean isIsDownloaded() {
		return IsDownloaded;
	}

	public void setIsDownloaded(boolean isDownloaded) {
		IsDownloaded = isDownloaded;
	}

	public int getUser_ID() {
		return User_ID;
	}

	public void setUser_ID(int user_ID) {
		User_ID = user_ID;
	}

	public String getPathFolder() {
		return PathFolder;
	}

	public void setPathFolder(String pathFolder) {
		PathFolder = pathFolder;
	}




	/**
	 * Read and written within this class only through getFile and setFile; it is null until set.
	 */
	private File file;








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



	/**
	 * Returns the same File reference that was stored, without touching the file system.
	 */
	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}




	public boolean isDownloadNow() {
		return isDownloadNow;
	}

	public void setDownloadNow(boolean isDownloadNow) {
		this.isDownloadNow = isDownloadNow;
	}

	public boolean isWaiting() {
		return isWaiting;
	}

	public void setWaiting(boolean isWaiting) {
		this.isWaiting = isWaiting;
	}


	public int getBookGridPositionItem() {
		return bookGridPositionItem;
	}

	public void setBookGridPositionItem(int bookGridPositionItem) {
		this.bookGridPositionItem = bookGridPositionItem;
	}




}
