package com.tornetra.animal_elimination.http.bean;

/**
 *    desc   : 微信登录应答: 用户的 access token
 */
public class AuthResponse {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
