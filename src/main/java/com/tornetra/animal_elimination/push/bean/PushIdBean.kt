package com.tornetra.animal_elimination.push.bean

/** A push registration id and its channel ([type]: 1 GeTui, 2 Xiaomi, 3 Huawei, 4 Meizu). */
class PushIdBean(val type: Int, val id: String?)
