/*
 * Holds one notification record as a mutable bean: identifiers, a user ID, a message, a link, a
 * push date and a status, plus a HashMap for extra named values. Getters return exactly what the
 * setters stored, with no conversion or validation.
 */
package com.zaltato.zaltavio.models;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class NotificationModel {

    /**
     * The Integer identifiers and Status are null until set; unboxing any of them into an int
     * throws NullPointerException.
     */
    private Integer PushNotificationID;
    private Integer UserNotificationID;
    private Integer UserID;
    private String Message;
    /**
     * Typed as Object, so it accepts any value; callers must check its type and cast it before
     * use.
     */
    private Object Link;
    /**
     * Kept as the raw string that was set; no date parsing happens here.
     */
    private String PushDate;
    /**
     * A bare Integer; this class gives no meaning to its values and does not restrict their range.
     */
    private Integer Status;
    /**
     * Created together with the object, so it is never null.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The PushNotificationID
     */
    public Integer getPushNotificationID() {
        return PushNotificationID;
    }

    /**
     * 
     * @param PushNotificationID
     *     The PushNotificationID
     */
    public void setPushNotificationID(Integer PushNotificationID) {
        this.PushNotificationID = PushNotificationID;
    }

    /**
     * 
     * @return
     *     The UserNotificationID
     */
    public Integer getUserNotificationID() {
        return UserNotificationID;
    }

    /**
     * 
     * @param UserNotificationID
     *     The UserNotificationID
     */
    public void setUserNotificationID(Integer UserNotificationID) {
        this.UserNotificationID = UserNotificationID;
    }

    /**
     * 
     * @return
     *     The UserID
     */
    public Integer getUserID() {
        return UserID;
    }

    /**
     * 
     * @param UserID
     *     The UserID
     */
    public void setUserID(Integer UserID) {
        this.UserID = UserID;
    }

    /**
     * 
     * @return
     *     The Message
     */
    public String getMessage() {
        return Message;
    }

    /**
     * 
     * @param Message
     *     The Message
     */
    public void setMessage(String Message) {
        this.Message = Message;
    }

    /**
     * 
     * @return
     *     The Link
     */
    public Object getLink() {
        return Link;
    }

    /**
     * 
     * @param Link
     *     The Link
     */
    public void setLink(Object Link) {
        this.Link = Link;
    }

    /**
     * 
     * @return
     *     The PushDate
     */
    public String getPushDate() {
        return PushDate;
    }

    /**
     * 
     * @param PushDate
     *     The PushDate
     */
    public void setPushDate(String PushDate) {
        this.PushDate = PushDate;
    }

    /**
     * 
     * @return
     *     The Status
     */
    public Integer getStatus() {
        return Status;
    }

    /**
     * 
     * @param Status
     *     The Status
     */
    public void setStatus(Integer Status) {
        this.Status = Status;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * A second call with the same name replaces the first value.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
