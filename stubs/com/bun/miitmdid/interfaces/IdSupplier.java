// Stand-in for the MSA device-id SDK's id holder (com.bun.miitmdid.interfaces.IdSupplier), not the vendor's code.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOAID();

    String getVAID();

    String getAAID();
}
