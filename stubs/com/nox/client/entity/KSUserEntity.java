package com.nox.client.entity;

/**
 * Stand-in for the vendor client library's KSUserEntity: an account with its tokens. Plain data, called members only.
 */
public class KSUserEntity extends KSBaseEntity {
    private String uid;
    private String userName;
    private String password;
    private String newPassword;
    private String telephone;
    private String email;
    private String verifyCode;
    private Integer userType;
    private String accessToken;
    private Long accessTokenExpires;
    private String requestToken;
    private Long requestTokenExpires;
    private String publicKey;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Long getAccessTokenExpires() {
        return accessTokenExpires;
    }

    public void setAccessTokenExpires(Long accessTokenExpires) {
        this.accessTokenExpires = accessTokenExpires;
    }

    public String getRequestToken() {
        return requestToken;
    }

    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    public Long getRequestTokenExpires() {
        return requestTokenExpires;
    }

    public void setRequestTokenExpires(Long requestTokenExpires) {
        this.requestTokenExpires = requestTokenExpires;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
