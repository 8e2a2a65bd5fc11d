/*
 * Request body for uploading a push ID. The top level holds a Data payload together with shandle
 * and handle, which both start at 0. Data carries a request header built from AppContext at
 * construction time, the type, gtId and logoutToken. The plain getters and setters check nothing,
 * so null values are stored as given.
 */
package com.tornetra.animal_elimination.http.bean;

import com.tornetra.animal_elimination.AppContext;
import com.tornetra.animal_elimination.http.header.RequestHeader;

/**
 *    desc   : 上传推送ID请求bean类
 */

public class PushUpdateRequest {

    private Data data;
    private int shandle;
    private int handle;

    public PushUpdateRequest(int type, String gtId, String logoutToken) {
        // The header is built once, here, so it reflects the app state at construction. A later
        // change needs setData or Data.setPhead.
        this.data = new Data(AppContext.Companion.buildRequestHeader(),type, gtId, logoutToken);
        this.shandle = 0;
        this.handle = 0;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public int getShandle() {
        return shandle;
    }

    public void setShandle(int shandle) {
        this.shandle = shandle;
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    /**
     * Nested payload. The constructor copies its four arguments as they are.
     */
    public static class Data {

        private RequestHeader phead;
        private int type;
        private String gtId;
        private String logoutToken;

        public Data(RequestHeader phead, int type, String gtId, String logoutToken) {
            this.phead = phead;
            this.type = type;
            this.gtId = gtId;
            this.logoutToken = logoutToken;
        }


        public RequestHeader getPhead() {
            return phead;
        }

        public void setPhead(RequestHeader phead) {
            this.phead = phead;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getGtId() {
            return gtId;
        }

        public void setGtId(String gtId) {
            this.gtId = gtId;
        }

        public String getLogoutToken() {
            return logoutToken;
        }

        public void setLogoutToken(String logoutToken) {
            this.logoutToken = logoutToken;
        }
    }
}
