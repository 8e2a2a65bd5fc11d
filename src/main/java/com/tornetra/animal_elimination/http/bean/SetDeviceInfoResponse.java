package com.tornetra.animal_elimination.http.bean;

/**
 *    desc   : 上传设备信息应答: 设备的原始渠道
 */
public class SetDeviceInfoResponse {

    private String originalChannel;

    public String getOriginalChannel() {
        return originalChannel;
    }
}
