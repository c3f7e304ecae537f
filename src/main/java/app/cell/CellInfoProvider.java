/*
 * Declares how callers obtain a list of CellInfo entries from a TelephonyManager.
 */
package app.cell;

import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

public interface CellInfoProvider {
    List<CellInfo> getCellInfo(TelephonyManager telephonyManager);
}
