/*
 * One hold row that Gson fills from a holds items answer.
 */
package com.pritetor.ctaccountsmanager;

public class CTHoldItem {
    public String title;
    public String status;
    public boolean isReady;
    public boolean isFrozen;
}
