package com.bun.supplier;

/**
 * Stand-in for the MSA device-id SDK's supplier of a device's ids.
 */
public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
