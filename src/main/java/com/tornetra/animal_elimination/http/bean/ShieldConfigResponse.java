package com.tornetra.animal_elimination.http.bean;

/**
 *    desc   : 屏蔽配置应答: 应用商店审核隐藏, 广告屏蔽
 */
public class ShieldConfigResponse {

    private boolean storeCheckHide;
    private boolean advertShield;

    public boolean getStoreCheckHide() {
        return storeCheckHide;
    }

    public boolean getAdvertShield() {
        return advertShield;
    }
}
