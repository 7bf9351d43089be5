/*
 * Holds the outcome of a registration: the user's id and whether the account is activated, set
 * through plain unannotated accessors.
 */
package com.dalberen.epart.utils.dto;

public class RegistrationResponse {
    private int UserId;
    /**
     * Boxed, so it reads null until set, which is distinct from false.
     */
    private Boolean AccountActivated;

    public Boolean getAccountActivated() {
        return AccountActivated;
    }

    public void setAccountActivated(Boolean accountActivated) {
        AccountActivated = accountActivated;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

}
