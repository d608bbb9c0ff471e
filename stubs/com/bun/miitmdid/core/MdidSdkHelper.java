// Stand-in for the MSA device-id SDK (com.bun.miitmdid.core.MdidSdkHelper), not the vendor's code.
// This host has no device-id service, so InitSdk answers as such a device does: 1008616 while no valid
// certificate was given, else 1008611 (manufacturer not supported), and the listener is not called.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class MdidSdkHelper {
    public static final int SDK_VERSION_CODE = 20220815;

    static final String TAG = "MdidSdkHelper";
    private static boolean certValid;
    private static long timeoutMs;

    /** Accepts a PEM that holds an X.509 certificate valid today. */
    public static boolean InitCert(Context context, String pem) {
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8)));
            cert.checkValidity();
            certValid = true;
        } catch (GeneralSecurityException | RuntimeException e) {
            certValid = false;
        }
        return certValid;
    }

    public static void setGlobalTimeout(long ms) {
        timeoutMs = ms;
    }

    public static int InitSdk(Context context, boolean isLogOn, boolean getOAID, boolean getVAID, boolean getAAID,
                              IIdentifierListener listener) {
        int code = certValid ? 1008611 : 1008616;
        if (isLogOn) {
            Log.d(TAG, "InitSdk oaid=" + getOAID + " vaid=" + getVAID + " aaid=" + getAAID + " timeout=" + timeoutMs + " -> " + code);
        }
        return code;
    }
}
