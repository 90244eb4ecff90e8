/*
 * Plain data holder for one user's account record: identity fields (ID, name, email), role and
 * activation flags, notification preferences, profile strings, and a dozen lists of related
 * records typed as Object. Each field is reached only through its own getter and setter pair, and
 * no method reads or changes another field. The lists and the extras map start empty and non-null,
 * while strings and Object fields start null and primitives start at false or 0, so a fresh
 * instance reads as a user with ID 0 and every flag false until setters run. Getters hand back the
 * stored references, so callers share the lists and map with this object.
 */
package com.zaltato.zaltavio.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * No constructor is declared, so the implicit no-argument one builds the object and every value is
 * filled in afterwards through setters.
 */
public class UserBasicInfo {
    private String Email;
	private String Name;
    /**
     * Each relation list is created empty at construction, so its getter returns an empty list
     * rather than null unless a setter has stored null.
     */
    private List<Object> AuthorAnnualFees = new ArrayList<Object>();
    private List<Object> Books = new ArrayList<Object>();
    private List<Object> Cards = new ArrayList<Object>();
    private List<Object> Carts = new ArrayList<Object>();
    private List<Object> Orders = new ArrayList<Object>();
    private List<Object> UserBalances = new ArrayList<Object>();
    private List<Object> UserBooks = new ArrayList<Object>();
    private List<Object> UserBookComments = new ArrayList<Object>();
    private List<Object> UserDetails = new ArrayList<Object>();
    private List<Object> UserNotifications = new ArrayList<Object>();
    private List<Object> UserNotificationsDetails = new ArrayList<Object>();
    /**
     * Kept apart from UserNotificationsDetails; the two lists share no reference and are set
     * independently.
     */
    private List<Object> UserNotificationsDetails1 = new ArrayList<Object>();
    /**
     * Holds entries that have no dedicated field; keys are free-form strings and a repeated key
     * keeps only the last value put.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    /**
     * Password, Username and RegistrationDate are typed Object, so callers must check the runtime
     * type before casting; they start null.
     */
    private Object Password;
    private Object Username;
    private Object RegistrationDate;
    /**
     * Primitive flags cannot be null; a flag that was never set reads as false.
     */
    private boolean IsActive;
    private boolean IsAuthor;
    private boolean IsAdmin;
	/**
	 * ID is a primitive int, so 0 is returned when it was never set, and callers cannot tell an
	 * unset ID from an ID of 0.
	 */
	private int ID;
    private boolean IsNews;
    /**
     * RegistrationType is a bare int with no range check here; any value passed to the setter is
     * kept.
     */
    private int RegistrationType;

	/**
	 * Notification preference flags; each has its own accessor pair below and none of them affects
	 * another.
	 */
	private boolean IsPormotion;
	private boolean IsNewWriterBook;
	private boolean IsNewCategoryBook;
	private boolean IsSomeoneBuyBook;
	private boolean IsWrirterPormotion;
	private boolean IsMailNotification;
	private boolean IsMobileNotification;

	public boolean isIsPormotion() {
		return IsPormotion;
	}

	/**
	 * Setters store the argument as given; none of them validates or normalizes its input.
	 */
	public void setIsPormotion(boolean isPormotion) {
		IsPormotion = isPormotion;
	}

	public boolean isIsNewWriterBook() {
		return IsNewWriterBook;
	}

	public void setIsNewWriterBook(boolean isNewWriterBook) {
		IsNewWriterBook = isNewWriterBook;
	}

	public boolean isIsNewCategoryBook() {
		return IsNewCategoryBook;
	}

	public void setIsNewCategoryBook(boolean isNewCategoryBook) {
		IsNewCategoryBook = isNewCategoryBook;
	}

	public boolean isIsSomeoneBuyBook() {
		return IsSomeoneBuyBook;
	}

	public void setIsSomeoneBuyBook(boolean isSomeoneBuyBook) {
		IsSomeoneBuyBook = isSomeoneBuyBook;
	}

	public boolean isIsWrirterPormotion() {
		return IsWrirterPormotion;
	}

	public void setIsWrirterPormotion(boolean isWrirterPormotion) {
		IsWrirterPormotion = isWrirterPormotion;
	}

	public boolean isIsMailNotification() {
		return IsMailNotification;
	}

	public void setIsMailNotification(boolean isMailNotification) {
		IsMailNotification = isMailNotification;
	}

	public boolean isIsMobileNotification() {
		return IsMobileNotification;
	}

	public void setIsMobileNotification(boolean isMobileNotification) {
		IsMobileNotification = isMobileNotification;
	}

	/**
	 * Profile strings start null and are stored without trimming or checks, so an empty string and
	 * null stay distinct.
	 */
	private String Image;
	private String Mobile;
	private String FBAccount;
	private String WebsiteURL;
	private String Brief;
	private String TAccount;

	public String getImage() {
		return Image;
	}

	public void setImage(String image) {
		Image = image;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getFBAccount() {
		return FBAccount;
	}

	public void setFBAccount(String fBAccount) {
		FBAccount = fBAccount;
	}

	public String getTAccount() {
		return TAccount;
	}

	public void setTAccount(String tAccount) {
		TAccount = tAccount;
	}

	public String getWebsiteURL() {
		return WebsiteURL;
	}

	public void setWebsiteURL(String websiteURL) {
		WebsiteURL = websiteURL;
	}


	public String getBrief() {
		return Brief;
	}

	public void setBrief(String brief) {
		Brief = brief;
	}

	public void setAdditionalProperties(Map<String, Object> additionalProperties) {
		// Replaces the whole map with the caller's reference, so later edits through either side
		// are visible to both; passing null makes a later setAdditionalProperty call throw
		// NullPointerException.
		this.additionalProperties = additionalProperties;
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
     *     The Email
     */
    public String getEmail() {
        return Email;
    }

    /**
     * 
     * @param Email
     *     The Email
     */
    public void setEmail(String Email) {
        this.Email = Email;
    }

    /**
     * 
     * @return
     *     The Password
     */
    public Object getPassword() {
        return Password;
    }

    /**
     * 
     * @param Password
     *     The Password
     */
    public void setPassword(Object Password) {
        this.Password = Password;
    }

    /**
     * 
     * @return
     *     The Username
     */
    public Object getUsername() {
        return Username;
    }

    /**
     * 
     * @param Username
     *     The Username
     */
    public void setUsername(Object Username) {
        this.Username = Username;
    }

    /**
     * 
     * @return
     *     The RegistrationDate
     */
    public Object getRegistrationDate() {
        // The value comes back exactly as set, whatever object type it is, with no parsing or
        // conversion.
        return RegistrationDate;
    }

    /**
     * 
     * @param RegistrationDate
     *     The RegistrationDate
     */
    public void setRegistrationDate(Object RegistrationDate) {
        this.RegistrationDate = RegistrationDate;
    }

    /**
     * 
     * @return
     *     The IsActive
     */
    public boolean isIsActive() {
        return IsActive;
    }

    /**
     * 
     * @param IsActive
     *     The IsActive
     */
    public void setIsActive(boolean IsActive) {
        this.IsActive = IsActive;
    }

    /**
     * 
     * @return
     *     The IsAuthor
     */
    public boolean isIsAuthor() {
        return IsAuthor;
    }

    /**
     * 
     * @param isAuthor
     *     The IsAuthor
     */
    public void setIsAuthor(boolean isAuthor) {
        // Unlike the other setters here, the parameter is lower case, so the field and the
        // argument differ by case alone.
        this.IsAuthor = isAuthor;
    }

    /**
     * 
     * @return
     *     The IsAdmin
     */
    public boolean isIsAdmin() {
        return IsAdmin;
    }

    /**
     * 
     * @param IsAdmin
     *     The IsAdmin
     */
    public void setIsAdmin(boolean IsAdmin) {
        this.IsAdmin = IsAdmin;
    }

    /**
     * 
     * @return
     *     The IsNews
     */
    public boolean isIsNews() {
        return IsNews;
    }

    /**
     * 
     * @param IsNews
     *     The IsNews
     */
    public void setIsNews(boolean IsNews) {
        this.IsNews = IsNews;
    }

    /**
     * 
     * @return
     *     The RegistrationType
     */
    public int getRegistrationType() {
        return RegistrationType;
    }

    /**
     * 
     * @param RegistrationType
     *     The RegistrationType
     */
    public void setRegistrationType(int RegistrationType) {
        this.RegistrationType = RegistrationType;
    }

    /**
     * 
     * @return
     *     The AuthorAnnualFees
     */
    public List<Object> getAuthorAnnualFees() {
        // Returns the stored list itself, so adding to the result changes this object's list; the
        // same holds for every list getter below.
        return AuthorAnnualFees;
    }

    /**
     * 
     * @param AuthorAnnualFees
     *     The AuthorAnnualFees
     */
    public void setAuthorAnnualFees(List<Object> AuthorAnnualFees) {
        // Stores the caller's list without copying; passing null makes the getter return null
        // afterwards, and this holds for every list setter below.
        this.AuthorAnnualFees = AuthorAnnualFees;
    }

    /**
     * 
     * @return
     *     The Books
     */
    public List<Object> getBooks() {
        return Books;
    }

    /**
     * 
     * @param Books
     *     The Books
     */
    public void setBooks(List<Object> Books) {
        this.Books = Books;
    }

    /**
     * 
     * @return
     *     The Cards
     */
    public List<Object> getCards() {
        return Cards;
    }

    /**
     * 
     * @param Cards
     *     The Cards
     */
    public void setCards(List<Object> Cards) {
        this.Cards = Cards;
    }

    /**
     * 
     * @return
     *     The Carts
     */
    public List<Object> getCarts() {
        return Carts;
    }

    /**
     * 
     * @param Carts
     *     The Carts
     */
    public void setCarts(List<Object> Carts) {
        this.Carts = Carts;
    }

    /**
     * 
     * @return
     *     The Orders
     */
    public List<Object> getOrders() {
        return Orders;
    }

    /**
     * 
     * @param Orders
     *     The Orders
     */
    public void setOrders(List<Object> Orders) {
        this.Orders = Orders;
    }

    /**
     * 
     * @return
     *     The UserBalances
     */
    public List<Object> getUserBalances() {
        return UserBalances;
    }

    /**
     * 
     * @param UserBalances
     *     The UserBalances
     */
    public void setUserBalances(List<Object> UserBalances) {
        this.UserBalances = UserBalances;
    }

    /**
     * 
     * @return
     *     The UserBooks
     */
    public List<Object> getUserBooks() {
        return UserBooks;
    }

    /**
     * 
     * @param UserBooks
     *     The UserBooks
     */
    public void setUserBooks(List<Object> UserBooks) {
        this.UserBooks = UserBooks;
    }

    /**
     * 
     * @return
     *     The UserBookComments
     */
    public List<Object> getUserBookComments() {
        return UserBookComments;
    }

    /**
     * 
     * @param UserBookComments
     *     The UserBookComments
     */
    public void setUserBookComments(List<Object> UserBookComments) {
        this.UserBookComments = UserBookComments;
    }

    /**
     * 
     * @return
     *     The UserDetails
     */
    public List<Object> getUserDetails() {
        return UserDetails;
    }

    /**
     * 
     * @param UserDetails
     *     The UserDetails
     */
    public void setUserDetails(List<Object> UserDetails) {
        this.UserDetails = UserDetails;
    }

    /**
     * 
     * @return
     *     The UserNotifications
     */
    public List<Object> getUserNotifications() {
        return UserNotifications;
    }

    /**
     * 
     * @param UserNotifications
     *     The UserNotifications
     */
    public void setUserNotifications(List<Object> UserNotifications) {
        this.UserNotifications = UserNotifications;
    }

    /**
     * 
     * @return
     *     The UserNotificationsDetails
     */
    public List<Object> getUserNotificationsDetails() {
        return UserNotificationsDetails;
    }

    /**
     * 
     * @param UserNotificationsDetails
     *     The UserNotificationsDetails
     */
    public void setUserNotificationsDetails(List<Object> UserNotificationsDetails) {
        this.UserNotificationsDetails = UserNotificationsDetails;
    }

    /**
     * 
     * @return
     *     The UserNotificationsDetails1
     */
    public List<Object> getUserNotificationsDetails1() {
        return UserNotificationsDetails1;
    }

    /**
     * 
     * @param UserNotificationsDetails1
     *     The UserNotificationsDetails1
     */
    public void setUserNotificationsDetails1(List<Object> UserNotificationsDetails1) {
        this.UserNotificationsDetails1 = UserNotificationsDetails1;
    }

    /**
     * 
     * @return
     *     The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        // The live map is returned, so putting into it has the same effect as
        // setAdditionalProperty.
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        // HashMap.put replaces any earlier value for the name: setAdditionalProperty("a", 1) then
        // setAdditionalProperty("a", 2) leaves the single entry a=2. HashMap also accepts a null
        // name or value.
        this.additionalProperties.put(name, value);
    }

}
