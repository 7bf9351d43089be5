/*
 * A Jackson bean for a push payload without a report, with plain accessors for alert, badge,
 * push_hash and body. badge is a String, so a caller needing a number for the launcher badge must
 * parse it. Any of the four fields stays null when its key is missing.
 */
package com.dalberen.epart.utils.oneSignal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A push that carries no report; PushObject's fields without the report. Unknown JSON fields are
 * ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PushWithoutReportObject {
    private String alert;

    private String badge;

    private String push_hash;

    private String body;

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
