package com.tornetra.animal_elimination.http.bean

import com.tornetra.animal_elimination.http.header.BaseRequestData

// Request bodies: each carries the request header and signature of BaseRequestData.

class CommonFilterRequest(val type: Int) : BaseRequestData()

class BindWechatRequest(val unionId: String?, val nickName: String?, val openId: String?, val gender: String, val avatarUrl: String?) : BaseRequestData()

class UpdatePushStatusRequest(val pushStatus: Int) : BaseRequestData()

class UploadAdEcpmRequest(val adType: Int, val ecpm: Double) : BaseRequestData()

class UploadEcpmRequest(val ecpm: Double) : BaseRequestData()

class UploadOpenEcpmRequest(val ecpm: Double) : BaseRequestData()

class FeedbackRequest(val content: String?, val contact: String?) : BaseRequestData()
