// Stand-in for Meizu push's UnRegisterStatus: a status report whose details the app does not read.
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {
}
