// Stand-in for Meizu push's SubAliasStatus: a status report whose details the app does not read.
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {
}
