/*
 * Callback for catalog menu clicks: one by list position, one by break type and id.
 */
package com.ixvavan.readbook.interfaces;

public interface OnClickCatalogMenu {
    public void onClickCatalog(int position);
    public void onClickMark(int break_type,int id);
}
