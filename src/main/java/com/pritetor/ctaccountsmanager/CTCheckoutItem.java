package com.pritetor.ctaccountsmanager;

/**
 * An item a patron has out. A reading-history entry is a checkout with its checkoutDate; a current
 * one has none.
 */
public class CTCheckoutItem {
    public String title;
    public String status;
    public boolean isOverdue;
    public String checkoutDate = "";
}
