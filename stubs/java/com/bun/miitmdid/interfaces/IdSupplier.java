// Stand-in for the MSA OAID SDK's IdSupplier: whether the device serves identifiers, and its OAID.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
