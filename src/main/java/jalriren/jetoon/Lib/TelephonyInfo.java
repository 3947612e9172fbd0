package jalriren.jetoon.Lib;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * What the phone's TelephonyManager tells of each SIM slot.
 */
public class TelephonyInfo {

    private String imeiSIM1;
    private String imeiSIM2;
    private boolean isSIM1Ready;
    private boolean isSIM2Ready;
    private boolean isDualSIM;

    public static TelephonyInfo getInstance(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyInfo info = new TelephonyInfo();
        info.isDualSIM = tm.getPhoneCount() > 1;
        info.isSIM1Ready = tm.getSimState(0) == TelephonyManager.SIM_STATE_READY;
        info.isSIM2Ready = info.isDualSIM && tm.getSimState(1) == TelephonyManager.SIM_STATE_READY;
        info.imeiSIM1 = getSlotDeviceId(tm, 0);
        info.imeiSIM2 = info.isDualSIM ? getSlotDeviceId(tm, 1) : null;
        return info;
    }

    private static String getSlotDeviceId(TelephonyManager tm, int slot) {
        try {
            return tm.getImei(slot);
        } catch (SecurityException ex) {
            return null;
        }
    }

    public String getImeiSIM1() {
        return imeiSIM1;
    }

    public String getImeiSIM2() {
        return imeiSIM2;
    }

    public boolean isSIM1Ready() {
        return isSIM1Ready;
    }

    public boolean isSIM2Ready() {
        return isSIM2Ready;
    }

    public boolean isDualSIM() {
        return isDualSIM;
    }
}
