/*
 * Jackson data holder for a push payload: alert, badge, push_hash and body map to same-named JSON
 * properties through their getters and setters. The "report" property fills data as a Report, and
 * unknown properties are skipped instead of failing the read.
 */
package com.dalberen.epart.utils.oneSignal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalberen.epart.utils.dto.Report;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PushObject {
    private  String alert;

    private  String badge;

    private String push_hash;

    private String body;

    /**
     * Maps the JSON name "report" onto this field and its getData/setData pair, so the Java name
     * can change without changing the payload.
     */
    @JsonProperty("report")
    private Report data;

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public Report getData() {
        return data;
    }

    public void setData(Report data) {
        this.data = data;
    }

    public String getPush_hash() {
        return push_hash;
    }

    public void setPush_hash(String push_hash) {
        this.push_hash = push_hash;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
