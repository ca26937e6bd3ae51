/*
 * Holds a user's profile and session data as a Serializable record that LitePal can persist: id,
 * name, avatar, phone, address, score, registration time, email, user type, token and login time.
 * password and isLogin carry no @Column annotation. There is no logic beyond the plain getters and
 * setters and toString, and nothing checks values on the way in or out.
 */
package com.evbelor.lib_colorprt.data.model;

import java.io.Serializable;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

/**
 * 用户的参数信息
 */
public class UserInfo extends LitePalSupport implements Serializable {

    /**
     * The only String column declared non-nullable; a new instance leaves it null until setUserid
     * is called.
     */
    @Column(unique = false, nullable = false)
    private String userid;

    @Column(unique = false, nullable = true)
    private String username;
    @Column(unique = false, nullable = true)
    private String head_pic;
    @Column(unique = false, nullable = true)
    private String phone;
    @Column(unique = false, nullable = true)
    private String address;
    /**
     * Score is held as a string, so any arithmetic on it needs a parse first.
     */
    @Column(unique = false, nullable = true)
    private String score;
    @Column(unique = false, nullable = true)
    private String registertime;
    @Column(unique = false, nullable = true)
    private String email;
    /**
     * A primitive int, so despite nullable = true it can never hold null and defaults to 0.
     */
    @Column(unique = false, nullable = true)
    private int usertype;
    @Column(unique = false, nullable = true)
    private String token;
    /**
     * Boxed Long, so unlike usertype it stays null until setLoginTime is called, even though the
     * column is declared non-nullable.
     */
    @Column(unique = false, nullable = false)
    private Long loginTime;

    private String password;
    /**
     * Boxed Boolean, so getLogin returns null, not false, when setLogin was never called.
     */
    private Boolean isLogin;

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public Boolean getLogin() {
        return isLogin;
    }

    public Long getLoginTime() {
        return loginTime;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public String getRegistertime() {
        return registertime;
    }

    public String getScore() {
        return score;
    }

    public String getToken() {
        return token;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public int getUsertype() {
        return usertype;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }

    public void setLogin(Boolean login) {
        isLogin = login;
    }

    public void setLoginTime(Long loginTime) {
        this.loginTime = loginTime;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRegistertime(String registertime) {
        this.registertime = registertime;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    @Override
    public String toString() {
        // Lists all thirteen fields in declaration order, boxed nulls printed as "null".
        return "UserInfo{" +
                "userid='" + userid + '\'' +
                ", username='" + username + '\'' +
                ", head_pic='" + head_pic + '\'' +
                ", phone='" + phone + '\'' +
                ", address='" + address + '\'' +
                ", score='" + score + '\'' +
                ", registertime='" + registertime + '\'' +
                ", email='" + email + '\'' +
                ", usertype=" + usertype +
                ", token='" + token + '\'' +
                ", loginTime=" + loginTime +
                ", password='" + password + '\'' +
                ", isLogin=" + isLogin +
                '}';
    }
}
