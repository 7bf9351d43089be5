/*
 * Collects the fields of a new report and is turned into JSON by Jackson. The @JsonProperty on
 * each setter gives the capitalised key matching the field name. AcceptPrivacy and ShowAuthorInfo
 * are plain ints, so they are never null and read 0 until they are set.
 */
package com.dalberen.epart.utils.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Body of the createreport request. The access token travels in the body. CategoryId and
 * Pictures are left out of the JSON when they were never set.
 */
public class ReportMetaData {
    /**
     * An int, so it cannot be null and stays 0 until it is set.
     */
    private int AcceptPrivacy;
    private String AccessToken;
    private String Address;
    /**
     * Boxed so that a report with no category can be represented as null.
     */
    private Integer CategoryId;
    /**
     * Text in "dd/MM/yyyy HH:mm", as the callers format it.
     */
    private String Date;
    private String Description;
    private String Geoformat;
    /**
     * Coordinates are kept as text, like the Latitude and Longitude TEXT columns of the Report
     * table.
     */
    private String Latitude;
    private String Longitude;
    /**
     * Base64 JPEG images.
     */
    private List<String> Pictures;
    private int ShowAuthorInfo;
    private String Subject;

    public int getAcceptPrivacy() {
        return AcceptPrivacy;
    }

    @JsonProperty("AcceptPrivacy")
    public void setAcceptPrivacy(int acceptPrivacy) {
        AcceptPrivacy = acceptPrivacy;
    }

    public String getAccessToken() {
        return AccessToken;
    }

    @JsonProperty("AccessToken")
    public void setAccessToken(String accessToken) {
        AccessToken = accessToken;
    }

    public String getAddress() {
        return Address;
    }

    @JsonProperty("Address")
    public void setAddress(String address) {
        Address = address;
    }

    /**
     * The inclusion rule sits on the getter because the fields are private and the getters are the
     * accessors that write them out.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Integer getCategoryId() {
        return CategoryId;
    }

    @JsonProperty("CategoryId")
    public void setCategoryId(Integer categoryId) {
        CategoryId = categoryId;
    }

    public String getDate() {
        return Date;
    }

    @JsonProperty("Date")
    public void setDate(String date) {
        Date = date;
    }

    public String getDescription() {
        return Description;
    }

    @JsonProperty("Description")
    public void setDescription(String description) {
        Description = description;
    }

    public String getGeoformat() {
        return Geoformat;
    }

    @JsonProperty("Geoformat")
    public void setGeoformat(String geoformat) {
        Geoformat = geoformat;
    }

    public String getLatitude() {
        return Latitude;
    }

    @JsonProperty("Latitude")
    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    @JsonProperty("Longitude")
    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    /**
     * NON_NULL drops only null, so an empty list is still written as an empty array.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public List<String> getPictures() {
        return Pictures;
    }

    @JsonProperty("Pictures")
    public void setPictures(List<String> pictures) {
        Pictures = pictures;
    }

    public int getShowAuthorInfo() {
        return ShowAuthorInfo;
    }

    @JsonProperty("ShowAuthorInfo")
    public void setShowAuthorInfo(int showAuthorInfo) {
        ShowAuthorInfo = showAuthorInfo;
    }

    public String getSubject() {
        return Subject;
    }

    @JsonProperty("Subject")
    public void setSubject(String subject) {
        Subject = subject;
    }
}
