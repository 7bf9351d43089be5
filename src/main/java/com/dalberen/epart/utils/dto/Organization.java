/*
 * Carries an organization's id, name and description, used as a nested object of Report; each
 * setter is bound by @JsonProperty to the capitalised JSON key of the same name and stores its
 * argument without checks, so a missing id stays 0 and missing text stays null.
 */
package com.dalberen.epart.utils.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Organization {
    private int OrganizationId;
    private String OrganizationName;
    private String OrganizationDescription;

    public int getOrganizationId() {
        return OrganizationId;
    }

    @JsonProperty("OrganizationId")
    public void setOrganizationId(int organizationId) {
        OrganizationId = organizationId;
    }

    public String getOrganizationName() {
        return OrganizationName;
    }

    @JsonProperty("OrganizationName")
    public void setOrganizationName(String organizationName) {
        OrganizationName = organizationName;
    }

    public String getOrganizationDescription() {
        return OrganizationDescription;
    }

    @JsonProperty("OrganizationDescription")
    public void setOrganizationDescription(String organizationDescription) {
        OrganizationDescription = organizationDescription;
    }
}
