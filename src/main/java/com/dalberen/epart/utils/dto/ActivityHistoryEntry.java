/*
 * Holds one entry of a report's activity history as read from JSON. Each setter carries
 * @JsonProperty naming the capitalised key it is filled from, and each getter hands the stored
 * value back unchanged. An entry records a state change as a raw state, a display label and a
 * style string for both the before and after side, plus a public note, a driver name, the raised
 * event and an integer date. No setter checks or converts its input, so keys absent from the JSON
 * leave numbers at 0, the boolean false and strings null.
 */
package com.dalberen.epart.utils.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ActivityHistoryEntry {
    /**
     * Primitive, so an entry whose JSON lacks this key keeps 0 rather than null, and callers
     * cannot tell a missing id from an id of zero.
     */
    private int ActivityHistoryEntryId;
    private String PublicNote;
    private String StateBefore;
    private String StateBeforeLabel;
    private String StateAfter;
    private String StateAfterLabel;
    private String DriverFullName;
    private String EventRaised;
    /**
     * Kept as a plain int with no unit or epoch conversion done here; whatever integer the JSON
     * carries is stored and returned as is.
     */
    private int ActivityDate;
    /**
     * The setter is bound to the exact key "IsDriverRepoter", so changing the annotation's
     * spelling would stop this flag from being filled and leave it false.
     */
    private boolean IsDriverRepoter;
    private String StateAfterLabelStyle;
    private String StateBeforeLabelStyle;

    public int getActivityHistoryEntryId() {
        return ActivityHistoryEntryId;
    }

    @JsonProperty("ActivityHistoryEntryId")
    public void setActivityHistoryEntryId(int activityHistoryEntryId) {
        ActivityHistoryEntryId = activityHistoryEntryId;
    }

    public String getPublicNote() {
        return PublicNote;
    }

    @JsonProperty("PublicNote")
    public void setPublicNote(String notePublic) {
        PublicNote = notePublic;
    }

    public String getStateBefore() {
        return StateBefore;
    }

    @JsonProperty("StateBefore")
    public void setStateBefore(String stateBefore) {
        StateBefore = stateBefore;
    }

    public String getStateBeforeLabel() {
        return StateBeforeLabel;
    }

    @JsonProperty("StateBeforeLabel")
    public void setStateBeforeLabel(String stateBeforeLabel) {
        StateBeforeLabel = stateBeforeLabel;
    }

    public String getStateAfter() {
        return StateAfter;
    }

    @JsonProperty("StateAfter")
    public void setStateAfter(String stateAfter) {
        StateAfter = stateAfter;
    }

    public String getStateAfterLabel() {
        return StateAfterLabel;
    }

    @JsonProperty("StateAfterLabel")
    public void setStateAfterLabel(String stateAfterLabel) {
        StateAfterLabel = stateAfterLabel;
    }

    public String getDriverFullName() {
        return DriverFullName;
    }

    @JsonProperty("DriverFullName")
    public void setDriverFullName(String driverFullName) {
        DriverFullName = driverFullName;
    }

    public String getEventRaised() {
        return EventRaised;
    }

    @JsonProperty("EventRaised")
    public void setEventRaised(String eventRaised) {
        EventRaised = eventRaised;
    }

    public int getActivityDate() {
        return ActivityDate;
    }

    @JsonProperty("ActivityDate")
    public void setActivityDate(int activityDate) {
        ActivityDate = activityDate;
    }

    public boolean getIsDriverRepoter() {
        return IsDriverRepoter;
    }

    @JsonProperty("IsDriverRepoter")
    public void setIsDriverRepoter(boolean isDriverRepoter) {
        IsDriverRepoter = isDriverRepoter;
    }

    public String getStateAfterLabelStyle() {
        return StateAfterLabelStyle;
    }

    @JsonProperty("StateAfterLabelStyle")
    public void setStateAfterLabelStyle(String stateAfterLabelStyle) {
        StateAfterLabelStyle = stateAfterLabelStyle;
    }

    public String getStateBeforeLabelStyle() {
        return StateBeforeLabelStyle;
    }

    @JsonProperty("StateBeforeLabelStyle")
    public void setStateBeforeLabelStyle(String stateBeforeLabelStyle) {
        StateBeforeLabelStyle = stateBeforeLabelStyle;
    }
}
