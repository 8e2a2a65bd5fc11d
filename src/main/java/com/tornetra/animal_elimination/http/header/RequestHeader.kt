/*
 * Mutable holder for the device, app and user values sent with requests. Callers set the public
 * properties and then read pheadMap, which converts them into a string map keyed by field name.
 * The map is rebuilt on every read, so it shows the properties as they are at that moment.
 */
package com.tornetra.animal_elimination.http.header

import java.util.TreeMap

class RequestHeader {

    //请求版本
    var pversion = 1

    //设备id
    var phoneid: String? = null

    //    手机唯一标识
    var imei: String? = null

    var imsi: String? = null

    //版本号
    var cversion: Int = 0
    //版本名字
    var cversionname: String? = null

    //渠道
    var channel: String? = null
    var lang: String? = null
    //品牌
    var brand: String? = null
    //分辨率
    var dpi: String? = null
    //    手机系统
    var sys: String? = null
    //手机厂商和型号
    var phone: String? = null
    //渠道
    var original_channel: String? = null
    //操作平台 android
    var platform = "android"
    // 城市ID
    var cityid = "-1"

    var lng = -1.0

    var lat = -1.0

    var gt_type: Int = 0

    var user_works_count: Int = 0

    var gt_cid = ""

    var shumeng_query_id: String? = null

    var prdid = ""

    /**
     * The TreeMap keeps keys sorted, so iteration order does not depend on insertion order.
     * Several properties are not put in the map, such as lang, cityid, lng, lat, type and userid.
     */
    val pheadMap: Map<String, String?>
        get() {
            val headMap = TreeMap<String, String?>()
            headMap["pversion"] = pversion.toString()
            headMap["phoneid"] = phoneid
            headMap["cversion"] = cversion.toString()
            headMap["cversionname"] = cversionname
            // A null channel becomes the text "null" here, while imsi and imei below become empty
            // strings instead.
            headMap["channel"] = channel.toString()
            headMap["dpi"] = dpi
            // Null imsi, imei, oaid, ab_user_type and shumeng_query_id are sent as "". Other
            // nullable fields, such as dpi or sys, stay null in the map.
            headMap["imsi"] = if (imsi == null) "" else imsi
            headMap["imei"] = if (imei == null) "" else imei
            headMap["sys"] = sys
            headMap["phone"] = phone
            headMap["access_token"] = access_token
            headMap["platform"] = platform
            headMap["brand"] = brand
            headMap["prdid"] = prdid
            headMap["original_channel"] = original_channel
            headMap["deviceid"] = deviceid

            headMap["oaid"] = if (oaid == null) "" else oaid
            headMap["ab_user_type"] = if (ab_user_type == null) "" else ab_user_type//ab模式
            headMap["shumeng_query_id"] = if (shumeng_query_id == null) "" else shumeng_query_id

            // Int fields go through toString, so untouched defaults appear as "0".
            headMap["eight_user_type"] = eight_user_type.toString()
            headMap["mustang_user_number"] = mustang_user_number.toString()
            //签名
            headMap["signatureI"] = signatureI
            headMap["signatureD"] = signatureD
            headMap["sdk_userid"] = sdk_userid
            return headMap
        }

    /**
     * These are declared after pheadMap, but the getter reads them only when it runs, so they are
     * already initialized by then.
     */
    var type = 2
    var signatureD = ""
    var signatureI = ""
    var sign_start_from: Int = 0

    var scene_sdk_uuid: String? = null
    var phoneNumber = ""
    var access_token: String? = null
    var deviceid: String? = null

    //OAID
    var oaid: String? = null
    var ab_user_type: String? = null
    var eight_user_type: Int = 0
    var shareCode: String? = null
    var sdk_userid = ""
    var userid: String? = null
    var mustang_user_number: Int = 0
}
