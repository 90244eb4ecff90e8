package com.zaltato.zaltavio.models;

/**
 * A category of the settings popup: the same {ID, Name, Ischecked} shape as a writer.
 */
public class CategoryListModel extends WritercategoryModel {
}
