package com.pritetor.ctsearchmanager;

/**
 * One catalog record; coverImage is the address of its cover picture.
 */
public class CTSearchResult {
    public String title;
    public String material;
    public String author;
    public String publisher;
    public String coverImage;
}
