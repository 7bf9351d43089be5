/*
 * Carries a category's id, name and description; each setter is bound by @JsonProperty to the
 * capitalised JSON key of the same name, values pass through untouched, and the id stays 0 when
 * its key is missing.
 */
package com.dalberen.epart.utils.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Category {
    private int CategoryId;
    private String CategoryName;
    private String CategoryDescription;

    public int getCategoryId() {
        return CategoryId;
    }

    @JsonProperty("CategoryId")
    public void setCategoryId(int categoryId) {
        CategoryId = categoryId;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    @JsonProperty("CategoryName")
    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public String getCategoryDescription() {
        return CategoryDescription;
    }

    @JsonProperty("CategoryDescription")
    public void setCategoryDescription(String categoryDescription) {
        CategoryDescription = categoryDescription;
    }


}
