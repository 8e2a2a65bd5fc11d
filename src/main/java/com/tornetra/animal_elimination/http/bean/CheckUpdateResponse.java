package com.tornetra.animal_elimination.http.bean;

/**
 *    desc   : 版本更新应答: 有新版本时 config 为新版本信息, 否则为 null
 */
public class CheckUpdateResponse {

    private Config config;

    public Config getConfig() {
        return config;
    }

    public static class Config {

        private int versionCode;
        private String versionName;
        private String description;
        private boolean forceUpdate;
        private String downloadUrl;

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getDescription() {
            return description;
        }

        public boolean isForceUpdate() {
            return forceUpdate;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
