/*
 * One bill row that Gson fills from a bills items answer.
 */
package com.pritetor.ctaccountsmanager;

public class CTBillItem {
    public String description;
    public String amount;
}
