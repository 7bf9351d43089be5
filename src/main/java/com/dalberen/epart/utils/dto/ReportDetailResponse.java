/*
 * The JSON envelope of a single-report call, with Data bound to one Report. Code and Description
 * are stored but have no getters, and isSuccess ignores Code, judging only whether a report came
 * back.
 */
package com.dalberen.epart.utils.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ReportDetailResponse {
    private Integer Code;
    private String Description;
    private Report Data;

    @JsonProperty("Code")
    public void setCode(Integer code) {
        Code = code;
    }

    @JsonProperty("Description")
    public void setDescription(String description) {
        Description = description;
    }

    public Report getData() {
        return Data;
    }

    @JsonProperty("Data")
    public void setData(Report data) {
        Data = data;
    }

    /**
     * Successful only when a report came back.
     */
    public boolean isSuccess() {
        return Data != null;
    }
}
