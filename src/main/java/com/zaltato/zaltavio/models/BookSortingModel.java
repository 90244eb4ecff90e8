package com.zaltato.zaltavio.models;

/**
 * The sorting_Get labels {"0".."3"}, indexed by SortingType: 0 most liked, 1 most downloaded,
 * 2 top price, 3 low price. The JSON keys are digits, so the fields carry a leading underscore.
 */
public class BookSortingModel {

    private String _0;
    private String _1;
    private String _2;
    private String _3;

    /**
     * 
     * @return
     *     The 0
     */
    public String get0() {
        return _0;
    }

    /**
     * 
     * @param _0
     *     The 0
     */
    public void set0(String _0) {
        this._0 = _0;
    }

    /**
     * 
     * @return
     *     The 1
     */
    public String get1() {
        return _1;
    }

    /**
     * 
     * @param _1
     *     The 1
     */
    public void set1(String _1) {
        this._1 = _1;
    }

    /**
     * 
     * @return
     *     The 2
     */
    public String get2() {
        return _2;
    }

    /**
     * 
     * @param _2
     *     The 2
     */
    public void set2(String _2) {
        this._2 = _2;
    }

    /**
     * 
     * @return
     *     The 3
     */
    public String get3() {
        return _3;
    }

    /**
     * 
     * @param _3
     *     The 3
     */
    public void set3(String _3) {
        this._3 = _3;
    }

}
