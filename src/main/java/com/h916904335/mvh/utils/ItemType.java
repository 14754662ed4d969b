/*
 * String tags for the item kinds text, image, video and title.
 */
package com.h916904335.mvh.utils;

public class ItemType {
    public static  final  String TXT = "txt";
    public static  final  String IMG = "img";
    public static  final  String VIDEO = "video";
    public static  final  String TITLE = "title";
}
