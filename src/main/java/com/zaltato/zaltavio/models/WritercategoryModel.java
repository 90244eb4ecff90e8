package com.zaltato.zaltavio.models;

/**
 * An {ID, Name} entry of the settings popups with its check mark. Used as is for writers
 * (WriterList) and through CategoryListModel for categories (CategoryList).
 */
public class WritercategoryModel extends CategoerObject {

    private boolean Ischecked;

    /**
     * 
     * @return
     *     The Ischecked
     */
    public boolean isIschecked() {
        return Ischecked;
    }

    /**
     * 
     * @param Ischecked
     *     The Ischecked
     */
    public void setIschecked(boolean Ischecked) {
        this.Ischecked = Ischecked;
    }

}
