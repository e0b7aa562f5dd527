/*
 * Plain data holder for one branch row, filled from JSON and read by the branch list.
 */
package com.pritetor.sclsnj;

public class ObjLibraryBranch {
    public String branchName;
    public String branchAddress;
    public String branchHours;
    public String branchPhone;
    public String branchEmail;
    public String branchImage;
    public String branchCode;
}
