/*
 * Holds an organization lookup result: a numeric code, a description, an email, a name and the
 * list of categories, each filled from its capitalised JSON key through the annotated setters.
 */
package com.dalberen.epart.utils.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class OrganizationResponse {
    /**
     * Boxed Integer, so it is null rather than 0 when the key is absent.
     */
    private Integer Code;
    private String Description;
    /**
     * Public and lower-case, unlike the other fields; it is filled by setCategories from the
     * "Categories" key, and the getter returns this same list reference.
     */
    public List<Category> categories;
    private String Email;
    private String Name;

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

    public List<Category> getCategories() {
        return categories;
    }
    @JsonProperty("Categories")
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public String getEmail() {
        return Email;
    }
    @JsonProperty("Email")
    public void setEmail(String email) {
        Email = email;
    }

    public String getName() {
        return Name;
    }
    @JsonProperty("Name")
    public void setName(String name) {
        Name = name;
    }
}
