/*
 * Data holder for one book as listed for its writer: identity, title and description, category,
 * status, price, cover, upload date, like and download counts and total profits, plus an open map
 * for extra entries. Each field has a plain getter and setter with no checks, and no method reads
 * another field.
 */
package com.zaltato.zaltavio.models;

import java.util.HashMap;
import java.util.Map;

public class Writerbookmodel {


	/**
	 * Numeric fields use boxed Integer and Double, so they stay null until set, and unboxing an
	 * unset value into an int or double throws NullPointerException.
	 */
	private Integer BookID;
	private String BookTitle;
	private String BookDescriptions;
	private Integer CategoryID;
	private String CategoryName;
	private Integer BookStatus;
	private Integer CurrentPrice;

	public Integer getCurrentPrice() {
		return CurrentPrice;
	}

	public void setCurrentPrice(Integer currentPrice) {
		CurrentPrice = currentPrice;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	/**
	 * Status is a String held apart from the Integer BookStatus; neither setter updates the other.
	 */
	private String Status;


	public Integer getBookID() {
		return BookID;
	}

	public void setBookID(Integer bookID) {
		BookID = bookID;
	}

	public String getBookTitle() {
		return BookTitle;
	}

	public void setBookTitle(String bookTitle) {
		BookTitle = bookTitle;
	}

	public String getBookDescriptions() {
		return BookDescriptions;
	}

	public void setBookDescriptions(String bookDescriptions) {
		BookDescriptions = bookDescriptions;
	}

	public Integer getCategoryID() {
		return CategoryID;
	}

	public void setCategoryID(Integer categoryID) {
		CategoryID = categoryID;
	}

	public String getCategoryName() {
		return CategoryName;
	}

	public void setCategoryName(String categoryName) {
		CategoryName = categoryName;
	}

	public Integer getBookStatus() {
		return BookStatus;
	}

	public void setBookStatus(Integer bookStatus) {
		BookStatus = bookStatus;
	}

	public String getBookCoverImage() {
		return BookCoverImage;
	}

	public void setBookCoverImage(String bookCoverImage) {
		BookCoverImage = bookCoverImage;
	}

	public String getBookUploadDate() {
		return BookUploadDate;
	}

	public void setBookUploadDate(String bookUploadDate) {
		BookUploadDate = bookUploadDate;
	}

	public Integer getLikeNumber() {
		return LikeNumber;
	}

	public void setLikeNumber(Integer likeNumber) {
		LikeNumber = likeNumber;
	}

	public Integer getDownloadNumber() {
		return DownloadNumber;
	}

	public void setDownloadNumber(Integer downloadNumber) {
		DownloadNumber = downloadNumber;
	}

	public Double getTotalProfits() {
		return TotalProfits;
	}

	public void setTotalProfits(Double totalProfits) {
		TotalProfits = totalProfits;
	}

	public Map<String, Object> getAdditionalProperties() {
		return additionalProperties;
	}

	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

	private String BookCoverImage;
	private String BookUploadDate;
	private Integer LikeNumber;
	private Integer DownloadNumber;
	private Double TotalProfits;
	/**
	 * Created with the object and having no setter, this map is never null, so
	 * setAdditionalProperty always has a map to put into; a repeated name keeps the last value.
	 */
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();



}
