// Stand-in for com.quavoza RecyclerViewFastScroller's AlphabetItem (not served): a letter of the
// alphabet column and the list position it jumps to.
package com.quavoza.models;

public class AlphabetItem {
    public int position;
    public String word;
    public boolean isActive;

    public AlphabetItem(int position, String word, boolean isActive) {
        this.position = position;
        this.word = word;
        this.isActive = isActive;
    }
}
