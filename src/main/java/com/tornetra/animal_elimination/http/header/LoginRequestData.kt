/*
 * Login request body that inherits the header and signature from BaseRequestData. One constructor
 * sets the type and verification code. The other sets the type plus profile fields, and whatever a
 * constructor does not set stays null or zero.
 */
package com.tornetra.animal_elimination.http.header

class LoginRequestData : BaseRequestData {

    private var phone: String? = null

    //登录类型
    private var type: Int = 0

    //验证码
    private var code: String? = null
    //用户名字
    private var username: String? = null

    private var openid: String? = null
    //昵称
    private var nickname: String? = null
    //性别
    private var gender: Int = 0
    //头像
    private var headImg: String? = null

    /**
     * This is code-based login: username, openid, nickname and headImg stay null, and gender stays
     * 0.
     */
    constructor(type: Int, code: String) : super() {
        this.type = type
        this.code = code
    }

    constructor(type: Int, username: String, nickname: String, openid: String, gender: Int, headImg: String  ) : super() {
        this.type = type
        this.username = username
        this.openid = openid
        this.nickname = nickname
        this.gender = gender
        this.headImg = headImg
    }

}
