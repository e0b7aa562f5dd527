package com.pritetor.cteventsmanager;

/**
 * One library event: library is the branch that holds it, location the room.
 */
public class CTEvent {
    public String title;
    public String date;
    public String time;
    public String library;
    public String location;
}
