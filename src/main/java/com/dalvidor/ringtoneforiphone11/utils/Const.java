package com.dalvidor.ringtoneforiphone11.utils;

/**
 * The tone that the user chose, kept while a permission screen or request is away so that
 * MainActivity can go on with it when the answer comes back.
 */
public class Const {
    public static String selFile;
    public static String selTone;
    public static String onlineUrl;
    public static int selType;
}
