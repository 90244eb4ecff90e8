package com.zaltato.zaltavio.models;

/**
 * The Filter_Get labels {"0", "1", "2"}: the same numbered slots as the sorting labels (slot 3
 * unused).
 */
public class BookFilterModel extends BookSortingModel {
}
