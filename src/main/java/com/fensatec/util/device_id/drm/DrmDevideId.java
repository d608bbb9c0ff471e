package com.fensatec.util.device_id.drm;

import android.media.MediaDrm;
import android.util.Log;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * Device id from the Widevine DRM module, which stays the same across reinstalls.
 */
public class DrmDevideId {
    private static String Tag = DrmDevideId.class.getSimpleName();
    private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    /**
     * MD5 (hex) of the DRM device id and appId; "" where the device has no Widevine module.
     */
    public static String getMd5DeviceId(String appId) {
        MediaDrm mediaDrm = null;
        try {
            mediaDrm = new MediaDrm(WIDEVINE_UUID);
            byte[] deviceId = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(deviceId);
            md.update(String.valueOf(appId).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Throwable t) {
            Log.d(Tag, "no drm id:" + t);
            return "";
        } finally {
            if (mediaDrm != null) {
                mediaDrm.release();
            }
        }
    }
}
