/*
 * Holds a report reply: the report id with its organization id and name and the category name, set
 * and read through plain unannotated accessors.
 */
package com.dalberen.epart.utils.dto;

public class ReportResponse {
    /**
     * Both ids are primitive ints, so they read 0 until set.
     */
    private int OrganizationID;
    private int ReportID ;
    private String OrganizationName;
    private String CategoryName;
    private Boolean IsSuccess = false;

    public int getOrganizationID() {
        return OrganizationID;
    }

    public void setOrganizationID(int organizationID) {
        OrganizationID = organizationID;
    }

    public int getReportID() {
        return ReportID;
    }

    public void setReportID(int reportID) {
        ReportID = reportID;
    }

    public String getOrganizationName() {
        return OrganizationName;
    }

    public void setOrganizationName(String organizationName) {
        OrganizationName = organizationName;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }
}
