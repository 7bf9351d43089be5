/*
 * Models one report as read from JSON: text fields, author visibility, coordinates and address,
 * the nested category, organization and office, integer dates, images, activity history and the
 * current state with its label and style. Class-level ignoreUnknown lets deserialization skip keys
 * that have no matching setter, while each setter's @JsonProperty names the capitalised key it is
 * filled from. Nested objects and list elements are built through the same annotated setters on
 * Category, Organization, Office, Image and ActivityHistoryEntry.
 */
package com.dalberen.epart.utils.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Without ignoreUnknown, any JSON key that no setter here is bound to would make Jackson throw
 * instead of skipping it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Report {
    private int ReportId;
    private String Title;
    private String Description;
    private String CurrentState;
    private String AuthorUsername;
    private boolean ShowAuthorInfo;
    /**
     * Stored as doubles with no range check, so an absent key leaves a coordinate at 0.0 rather
     * than marking it missing.
     */
    private double Latitude;
    private double Longitude;
    private String Address;
    /**
     * These three fields share their type's name; in expression contexts inside this class the
     * simple name resolves to the field, so static members of those types must be reached with a
     * qualified name here.
     */
    private Category Category;
    private Organization Organization;
    private Office Office;
    /**
     * The four dates are plain ints holding whatever integer the JSON carries; nothing here
     * converts them or checks that the estimation start comes before its end.
     */
    private int CreationDate;
    private int LastUpdateDate;
    private int ResolutionEstimationStartDate;
    private int ResolutionEstimationEndDate;
    /**
     * Lists are stored and returned by reference, so changes made through a getter's result show
     * up in this report; they stay null when their key is missing.
     */
    private List<Image> Images;
    private List<ActivityHistoryEntry> ActivityHistoryEntries;
    private String CurrentStateLabel;
    private String CurrentStateLabelStyle;

    public int getReportId() {
        return ReportId;
    }

    @JsonProperty("ReportId")
    public void setReportId(int reportId) {
        ReportId = reportId;
    }

    public String getTitle() {
        return Title;
    }

    @JsonProperty("Title")
    public void setTitle(String title) {
        Title = title;
    }

    public String getDescription() {
        return Description;
    }

    @JsonProperty("Description")
    public void setDescription(String description) {
        Description = description;
    }

    public String getCurrentState() {
        return CurrentState;
    }

    @JsonProperty("CurrentState")
    public void setCurrentState(String currentState) {
        CurrentState = currentState;
    }

    public String getAuthorUsername() {
        return AuthorUsername;
    }

    public String getCurrentStateLabel() {
        return CurrentStateLabel;
    }

    @JsonProperty("CurrentStateLabel")
    public void setCurrentStateLabel(String currentStateLabel) {
        CurrentStateLabel = currentStateLabel;
    }

    /**
     * Sits after the label accessors but is still bound to the "AuthorUsername" key; method order
     * has no effect on the mapping.
     */
    @JsonProperty("AuthorUsername")
    public void setAuthorUsername(String authorUsername) {
        AuthorUsername = authorUsername;
    }

    public boolean isShowAuthorInfo() {
        return ShowAuthorInfo;
    }

    @JsonProperty("ShowAuthorInfo")
    public void setShowAuthorInfo(boolean showAuthorInfo) {
        ShowAuthorInfo = showAuthorInfo;
    }

    public double getLatitude() {
        return Latitude;
    }

    @JsonProperty("Latitude")
    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    @JsonProperty("Longitude")
    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public String getAddress() {
        return Address;
    }

    @JsonProperty("Address")
    public void setAddress(String address) {
        Address = address;
    }

    public Category getCategory() {
        return Category;
    }

    @JsonProperty("Category")
    public void setCategory(Category category) {
        Category = category;
    }

    public Organization getOrganization() {
        return Organization;
    }

    @JsonProperty("Organization")
    public void setOrganization(Organization organization) {
        Organization = organization;
    }

    public Office getOffice() {
        return Office;
    }

    @JsonProperty("Office")
    public void setOffice(Office office) {
        Office = office;
    }

    public int getCreationDate() {
        return CreationDate;
    }

    @JsonProperty("CreationDate")
    public void setCreationDate(int creationDate) {
        CreationDate = creationDate;
    }

    public int getLastUpdateDate() {
        return LastUpdateDate;
    }

    @JsonProperty("LastUpdateDate")
    public void setLastUpdateDate(int lastUpdateDate) {
        LastUpdateDate = lastUpdateDate;
    }

    public int getResolutionEstimationStartDate() {
        return ResolutionEstimationStartDate;
    }

    @JsonProperty("ResolutionEstimationStartDate")
    public void setResolutionEstimationStartDate(int resolutionEstimationStartDate) {
        ResolutionEstimationStartDate = resolutionEstimationStartDate;
    }

    public int getResolutionEstimationEndDate() {
        return ResolutionEstimationEndDate;
    }

    @JsonProperty("ResolutionEstimationEndDate")
    public void setResolutionEstimationEndDate(int resolutionEstimationEndDate) {
        ResolutionEstimationEndDate = resolutionEstimationEndDate;
    }

    public List<Image> getImages() {
        return Images;
    }

    @JsonProperty("Images")
    public void setImages(List<Image> images) {
        Images = images;
    }

    public List<ActivityHistoryEntry> getActivityHistoryEntries() {
        return ActivityHistoryEntries;
    }

    @JsonProperty("ActivityHistoryEntries")
    public void setActivityHistoryEntries(List<ActivityHistoryEntry> activityHistoryEntries) {
        ActivityHistoryEntries = activityHistoryEntries;
    }

    public String getCurrentStateLabelStyle() {
        return CurrentStateLabelStyle;
    }

    @JsonProperty("CurrentStateLabelStyle")
    public void setCurrentStateLabelStyle(String currentStateLabelStyle) {
        CurrentStateLabelStyle = currentStateLabelStyle;
    }
}
