package com.tornetra.animal_elimination.http.bean

/** A social account's profile as the sign-in answers it (WeChat through the share SDK). */
class SocialInfo(
    val unionid: String?, val openid: String?, val name: String?, val gender: String?,
    val iconurl: String?, val province: String?, val city: String?
)
