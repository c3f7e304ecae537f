/*
 * Implements the cell-information contract by ignoring the TelephonyManager it is given and always
 * returning an empty list, so callers never receive cell entries from it.
 */
package app.cell;

import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class DefaultCellInfoProvider implements CellInfoProvider {
    @Override // app.cell.CellInfoProvider
    public List<CellInfo> getCellInfo(TelephonyManager tm) {
        return CollectionsKt.emptyList();
    }
}
