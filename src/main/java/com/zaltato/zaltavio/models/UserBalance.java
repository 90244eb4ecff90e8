/*
 * Holds a user's balance record as a mutable bean. It stores record and user IDs, charged, total,
 * paid and current balance amounts, a user value typed as Object, and a HashMap for extra named
 * values. Each setter stores its value as given, so nothing here computes one balance from the
 * others or checks that they agree.
 */
package com.zaltato.zaltavio.models;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class UserBalance {

    private Integer ID;
    private Integer UserID;
    /**
     * All amounts are Integer wrappers and null until set; arithmetic on an unset amount unboxes
     * it and throws NullPointerException.
     */
    private Integer ChargedBalance;
    private Integer TotalBalance;
    private Integer PaidBalance;
    private Integer CurrentBalance;
    /**
     * Typed as Object, so any value fits; callers must check its type before casting.
     */
    private Object User;
    /**
     * Created together with the object, so getAdditionalProperties never returns null.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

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
     *     The ChargedBalance
     */
    public Integer getChargedBalance() {
        return ChargedBalance;
    }

    /**
     * 
     * @param ChargedBalance
     *     The ChargedBalance
     */
    public void setChargedBalance(Integer ChargedBalance) {
        this.ChargedBalance = ChargedBalance;
    }

    /**
     * 
     * @return
     *     The TotalBalance
     */
    public Integer getTotalBalance() {
        return TotalBalance;
    }

    /**
     * 
     * @param TotalBalance
     *     The TotalBalance
     */
    public void setTotalBalance(Integer TotalBalance) {
        this.TotalBalance = TotalBalance;
    }

    /**
     * 
     * @return
     *     The PaidBalance
     */
    public Integer getPaidBalance() {
        return PaidBalance;
    }

    /**
     * 
     * @param PaidBalance
     *     The PaidBalance
     */
    public void setPaidBalance(Integer PaidBalance) {
        this.PaidBalance = PaidBalance;
    }

    /**
     * 
     * @return
     *     The CurrentBalance
     */
    public Integer getCurrentBalance() {
        return CurrentBalance;
    }

    /**
     * 
     * @param CurrentBalance
     *     The CurrentBalance
     */
    public void setCurrentBalance(Integer CurrentBalance) {
        this.CurrentBalance = CurrentBalance;
    }

    /**
     * 
     * @return
     *     The User
     */
    public Object getUser() {
        return User;
    }

    /**
     * 
     * @param User
     *     The User
     */
    public void setUser(Object User) {
        this.User = User;
    }

    /**
     * Returns the map itself, so changes made through the result affect this record.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Replaces any earlier value stored under the same name.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
