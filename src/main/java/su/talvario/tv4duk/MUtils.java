/*
 * Static helpers that read facts about the device and its network: an interface's hardware address
 * and the first non-loopback IP address as text, whether the UI mode is television, and the Build
 * identifiers. Both network lookups print any exception's stack trace and fall back to the empty
 * string.
 */
package su.talvario.tv4duk;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class MUtils {

	/**
	 * MAC address of the named interface as "AA:BB:CC:DD:EE:FF", or "" when it has none.
	 */
	public static String getMACAddress(String interfaceName) {
		try {
			NetworkInterface intf = NetworkInterface.getByName(interfaceName);
			// An unknown interface name gives null here, as does an interface whose hardware
			// address is absent or unreadable, and both end in the empty string.
			byte[] mac = (intf == null) ? null : intf.getHardwareAddress();
			if (mac == null || mac.length == 0)
				return "";
			StringBuilder buf = new StringBuilder();
			for (byte b : mac) {
				if (buf.length() > 0)
					buf.append(':');
				// Formatter treats a Byte as unsigned for %X, so (byte) -86 prints AA, and the
				// zero pad turns 5 into 05.
				buf.append(String.format("%02X", b));
			}
			return buf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * First non-loopback address of the device's interfaces, IPv4 or IPv6, or "" when there is
	 * none.
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
					if (addr.isLoopbackAddress())
						continue;
					boolean isIPv4 = addr instanceof Inet4Address;
					if (useIPv4 == isIPv4) {
						String s = addr.getHostAddress();
						// An IPv6 address may carry a zone, as in fe80::1%wlan0, which is cut to
						// fe80::1; IPv4 text has no '%', so zone is -1 and it passes whole.
						int zone = s.indexOf('%');
						return (zone < 0) ? s : s.substring(0, zone);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static boolean IsTv(Context context) {
		UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
		return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
	}

	public static String getDeviceName() {
		return Build.DEVICE;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}
}
