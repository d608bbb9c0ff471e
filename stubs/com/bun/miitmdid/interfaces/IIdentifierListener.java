// Stand-in for the MSA device-id SDK's result listener (com.bun.miitmdid.interfaces.IIdentifierListener), not the vendor's code.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
