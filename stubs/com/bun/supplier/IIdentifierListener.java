package com.bun.supplier;

/**
 * Stand-in for the MSA device-id SDK's callback that receives the ids.
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
