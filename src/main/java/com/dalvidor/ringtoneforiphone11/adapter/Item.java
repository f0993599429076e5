/*
 * Holds one list row: its HEADER or CHILD type, display text and tone file name, plus a header's
 * hidden children while collapsed.
 */
package com.dalvidor.ringtoneforiphone11.adapter;

import java.util.List;

public class Item {
    public static final int HEADER = 0;
    public static final int CHILD = 1;
    public String dText;
    public int type;
    public List<Item> invisibleChildren;
    public String fileName;


    public Item(int type, String text, String fileName) {
        this.type = type;
        this.dText = text;
        this.fileName = fileName;

    }




}
