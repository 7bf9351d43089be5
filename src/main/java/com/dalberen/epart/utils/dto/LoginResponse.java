/*
 * Collects the result of a login: user id, names, email, an access token with its expiry date as
 * text, and a success flag. None of the setters carries a Jackson annotation, and the flag is tied
 * to the token setter, so the order of calls decides its final value.
 */
package com.dalberen.epart.utils.dto;

public class LoginResponse {
    private int UserId;
    /**
     * Starts at false, so a response that never receives a token reads as unsuccessful.
     */
    private Boolean IsSuccess = false;
    private String AccessToken;
    private String Email;
    private String FirstName;
    private String LastName;
    private String TokenExpirationDate;
    private String UserName;

    public LoginResponse(){ }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public Boolean getIsSuccess() {
        return IsSuccess;
    }

    public void setIsSuccess(Boolean isSuccess) {
        IsSuccess = isSuccess;
    }

    public String getAccessToken() {
        return AccessToken;
    }

    /**
     * Storing any token, even null, also sets the flag true; a later setIsSuccess(false) or
     * setSuccess(false) undoes that, while calling one of those first and this setter afterwards
     * leaves the flag true.
     */
    public void setAccessToken(String accessToken){
        AccessToken = accessToken;
        IsSuccess = true;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getTokenExpirationDate() {
        return TokenExpirationDate;
    }

    public void setTokenExpirationDate(String tokenExpirationDate) {
        TokenExpirationDate = tokenExpirationDate;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    /**
     * Reads the same IsSuccess field as getIsSuccess, and setSuccess below writes it just as
     * setIsSuccess does.
     */
    public Boolean getSuccess() {
        return IsSuccess;
    }

    public void setSuccess(Boolean success) {
        IsSuccess = success;
    }

}
