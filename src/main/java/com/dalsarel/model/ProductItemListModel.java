package com.dalsarel.model;

/**
 * Rows of a list screen, built by the screen from its server answer.
 */
public class ProductItemListModel {

    /**
     * A product row of the product list.
     */
    public class ProductLists {
    }
}
