package com.dm.NetWork.airdevice.util;

import com.dm.NetWork.airdevice.WebSetting.datastructures.AP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.RemoteAP;

import java.util.ArrayList;
import java.util.List;

/**
 * The access points the device reports (APList), made ready for APListAdapter.
 */
public class APListUtil {

	/**
	 * Drops the entries the list cannot show: no name, no encrypt, or an rssi that is not a
	 * plain integer.
	 */
	public static List<AP> checkAPListData(List<AP> apList) {
		List<AP> checked = new ArrayList<AP>();
		for (AP ap : apList) {
			if (ap == null || ap.name == null || ap.encrypt == null || ap.rssi == null) {
				continue;
			}
			try {
				// Parsed only as a test, so that getSequenceAPList can parse rssi without failing.
				Integer.parseInt(ap.rssi);
			} catch (NumberFormatException e) {
				continue;
			}
			checked.add(ap);
		}
		return checked;
	}

	/**
	 * The AP the device is joined to first (status "0"; matched by mac when the RemoteAP has one,
	 * else by name, as APListAdapter marks it), then the rest by signal, strongest first; equal
	 * signals keep the device's order.
	 */
	public static List<AP> getSequenceAPList(List<AP> apList, RemoteAP remoteAP) {
		// Works on a copy; the caller's list is left as it was.
		List<AP> rest = new ArrayList<AP>(apList);
		List<AP> sequence = new ArrayList<AP>();
		if (remoteAP != null && "0".equals(remoteAP.status)) {
			for (AP ap : rest) {
				// Expects a checked list: ap.name must not be null here.
				if ((remoteAP.mac == null && ap.name.equals(remoteAP.ssid))
						|| (remoteAP.mac != null && remoteAP.mac.equals(ap.mac))) {
					sequence.add(ap);
					rest.remove(ap);
					break;
				}
			}
		}
		while (rest.size() > 0) {
			AP strongest = rest.get(0);
			for (AP ap : rest) {
				// Only a strictly stronger signal replaces the candidate, so the earlier of equal
				// signals comes first: -40, -60, -40 sorts as the first -40, the second -40, then
				// -60.
				if (Integer.parseInt(ap.rssi) > Integer.parseInt(strongest.rssi)) {
					strongest = ap;
				}
			}
			sequence.add(strongest);
			rest.remove(strongest);
		}
		return sequence;
	}
}
