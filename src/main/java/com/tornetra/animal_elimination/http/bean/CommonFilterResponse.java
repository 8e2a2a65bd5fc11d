package com.tornetra.animal_elimination.http.bean;

/**
 *    desc   : 通用过滤应答: 是否过滤(隐藏)
 */
public class CommonFilterResponse {

    private boolean filter;

    public boolean isFilter() {
        return filter;
    }
}
