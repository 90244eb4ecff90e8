/*
 * Holds a minimal library entry as a mutable bean whose setters store values unchanged: ID, title,
 * cover image, folder path, user ID and writer name. It has no map for extra properties.
 */
package com.zaltato.zaltavio.models;

@SuppressWarnings("unused")
public class LibraryItemModel {

	private int ID;
	private String Title;
	private String CoverImage;
	private String PathFolder;
	/**
	 * Primitive int, so an unset user ID reads as 0, not null; likewise ID.
	 */
	private int User_ID;
	private String WriterName;





    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getCoverImage() {
        return CoverImage;
    }

    public void setCoverImage(String coverImage) {
        CoverImage = coverImage;
    }

    public String getPathFolder() {
        return PathFolder;
    }

    public void setPathFolder(String pathFolder) {
        PathFolder = pathFolder;
    }

    public int getUser_ID() {
        return User_ID;
    }

    public void setUser_ID(int user_ID) {
        User_ID = user_ID;
    }

	public String getWriterName() {
		return WriterName;
	}

	public void setWriterName(String writerName) {
		WriterName = writerName;
	}
}
