/*
 * Holds two integers, a size index and a selected item, with plain getters and setters that accept
 * any value without checks.
 */
package com.s9h.megatv.Models;

public class AspectRatio {
    private int sizeIndex;
    private int itemSelected;

    public AspectRatio(int sizeIndex, int itemSelected) {
        this.sizeIndex = sizeIndex;
        this.itemSelected = itemSelected;
    }

    public int getItemSelected() {
        return itemSelected;
    }

    public void setItemSelected(int itemSelected) {
        this.itemSelected = itemSelected;
    }

    public int getSizeIndex() {
        return sizeIndex;
    }

    public void setSizeIndex(int sizeIndex) {
        this.sizeIndex = sizeIndex;
    }
}
