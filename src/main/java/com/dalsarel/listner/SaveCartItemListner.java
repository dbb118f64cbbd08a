/*
 * Callback through which a save reports one boolean outcome; the isTrue field is an implicit
 * constant false.
 */
package com.dalsarel.listner;

public interface SaveCartItemListner {

    boolean isTrue=false;

    public void onSaveItem(boolean isSaved);
}
