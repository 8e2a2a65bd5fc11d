// Stand-in for the xmiles ad SDK's scene listener: reports the SDK user (login type and the SDK's uuid).
package unnamed;

public interface SceneSdkUserListener {
    void onUserLogin(int socialType, String sceneSdkUUID);
}
