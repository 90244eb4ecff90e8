/*
 * Pairs a category object with a book count, plus a HashMap for any extra named values; the
 * accessors store and return values unchanged.
 */
package com.zaltato.zaltavio.models;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class CategoryItemModel {

    /**
     * The field shares its type's name, so inside this class a bare CategoerObject in an
     * expression refers to the field, not the type.
     */
    private CategoerObject CategoerObject;
    private Integer BookCount;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The CategoerObject
     */
    public CategoerObject getCategoerObject() {
        return CategoerObject;
    }

    /**
     * 
     * @param CategoerObject
     *     The CategoerObject
     */
    public void setCategoerObject(CategoerObject CategoerObject) {
        this.CategoerObject = CategoerObject;
    }

    /**
     * 
     * @return
     *     The BookCount
     */
    public Integer getBookCount() {
        return BookCount;
    }

    /**
     * 
     * @param BookCount
     *     The BookCount
     */
    public void setBookCount(Integer BookCount) {
        this.BookCount = BookCount;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
