/*
 * The JSON envelope of a report-list call, with Data bound directly to a list of Report. Code and
 * Description are stored but have no getters. isSuccess looks only at Data, so an empty list also
 * counts as success.
 */
package com.dalberen.epart.utils.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class MyReportsResponse {
    private Integer Code;
    private String Description;
    private List<Report> Data;

    @JsonProperty("Code")
    public void setCode(Integer code) {
        Code = code;
    }

    @JsonProperty("Description")
    public void setDescription(String description) {
        Description = description;
    }

    public List<Report> getData() {
        return Data;
    }

    @JsonProperty("Data")
    public void setData(List<Report> data) {
        Data = data;
    }

    /**
     * Successful only when a list of reports came back.
     */
    public boolean isSuccess() {
        return Data != null;
    }
}
