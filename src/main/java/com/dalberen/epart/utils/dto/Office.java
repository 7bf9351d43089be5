/*
 * Carries an office's id, name and description; each setter is bound by @JsonProperty to the
 * capitalised JSON key of the same name and stores its argument without checks, so a missing id
 * stays 0.
 */
package com.dalberen.epart.utils.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Office {
    private int OfficeId;
    private String OfficeName;
    private String OfficeDescription;

    public int getOfficeId() {
        return OfficeId;
    }

    @JsonProperty("OfficeId")
    public void setOfficeId(int officeId) {
        OfficeId = officeId;
    }

    public String getOfficeName() {
        return OfficeName;
    }

    @JsonProperty("OfficeName")
    public void setOfficeName(String officeName) {
        OfficeName = officeName;
    }

    public String getOfficeDescription() {
        return OfficeDescription;
    }

    @JsonProperty("OfficeDescription")
    public void setOfficeDescription(String officeDescription) {
        OfficeDescription = officeDescription;
    }

}
