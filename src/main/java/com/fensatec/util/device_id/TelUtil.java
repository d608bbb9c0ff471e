package com.fensatec.util.device_id;

public class TelUtil {
    /**
     * A mainland China mobile number: 11 digits, starting with 13 to 19.
     */
    public static boolean isTel(String tel) {
        return tel != null && tel.matches("1[3-9]\\d{9}");
    }
}
