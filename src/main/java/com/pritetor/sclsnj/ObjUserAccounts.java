/*
 * Holds one user account's name, barcode, password and accountPType as public strings.
 */
package com.pritetor.sclsnj;

public class ObjUserAccounts {

    public String accountName, accountBarcode, accountPassword, accountPType;
}
