package com.pritetor.ctaccountsmanager;

/**
 * A patron's library account as the web services describe it. The password is the one the patron
 * entered, kept so that later calls can send it.
 */
public class CTPatronAccount {
    public String name;
    public String barcode;
    public String password;
    public String expirationDate;
    public String homeLibrary;
}
