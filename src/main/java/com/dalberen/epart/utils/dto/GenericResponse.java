package com.dalberen.epart.utils.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Envelope of the report services: Code, Description and a Data of any shape, which callers
 * write back to JSON and read again as the type they expect.
 */
public class GenericResponse {
    /**
     * The capitalised JSON keys are bound through the annotated setters.
     */
    private Integer Code;
    private String Description;
    /**
     * Public and lower-case; null when the "Data" key is absent.
     */
    @JsonProperty("Data")
    public Object data;

    public Integer getCode() {
        return Code;
    }

    @JsonProperty("Code")
    public void setCode(Integer code) {
        Code = code;
    }

    public String getDescription() {
        return Description;
    }

    @JsonProperty("Description")
    public void setDescription(String description) {
        Description = description;
    }
}
