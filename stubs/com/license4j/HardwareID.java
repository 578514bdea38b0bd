/*
 * Stand-in for com.license4j.HardwareID of the commercial License4J library (not served by any
 * registry). Computes machine identifiers from what the JDK and the operating system show.
 */
package com.license4j;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Hardware identifiers of this machine, each a hash (8-4-4-4-12 hex groups) of one kind of
 * machine data, or null when that data cannot be read.
 */
public final class HardwareID {
	private static final Logger logger = LogManager.getLogger(HardwareID.class);

	private HardwareID() {
	}

	/** Identifier from the hardware addresses of the non-loopback network interfaces. */
	public static String getHardwareIDFromEthernetAddress() {
		List<String> macs = new ArrayList<String>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (ni.isLoopback() || ni.isVirtual() || mac == null || mac.length == 0)
					continue;
				StringBuilder sb = new StringBuilder();
				for (byte b : mac)
					sb.append(String.format("%02X", b));
				macs.add(sb.toString());
			}
		} catch (IOException e) {
			logger.warn("Cannot read network interfaces", e);
		}
		if (macs.isEmpty())
			return null;
		Collections.sort(macs);
		return hash("ETH:" + String.join(",", macs));
	}

	/** Identifier from the serial numbers of the disks (Linux: /sys/block/(disk)/device/serial). */
	public static String getHardwareIDFromHDDSerial() {
		List<String> serials = new ArrayList<String>();
		File[] disks = new File("/sys/block").listFiles();
		if (disks != null) {
			for (File d : disks) {
				String s = readFirstLine(new File(d, "device/serial").toPath());
				if (s == null)
					s = readFirstLine(new File(d, "device/wwid").toPath());
				if (s != null && !s.isEmpty())
					serials.add(s);
			}
		}
		if (serials.isEmpty())
			return null;
		Collections.sort(serials);
		return hash("HDD:" + String.join(",", serials));
	}

	/** Identifier from the host name. */
	public static String getHardwareIDFromHostName() {
		String name = null;
		try {
			name = InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			name = System.getenv("HOSTNAME");
		}
		return name == null || name.isEmpty() ? null : hash("HOST:" + name.toLowerCase(Locale.ROOT));
	}

	/**
	 * Identifier from the machine's installation: the machine id (Linux /etc/machine-id) or, failing
	 * that, the names of the file system roots with their total sizes.
	 */
	public static String getHardwareIDFromVolumeSerialNumber() {
		String id = readFirstLine(Path.of("/etc/machine-id"));
		if (id == null)
			id = readFirstLine(Path.of("/var/lib/dbus/machine-id"));
		if (id == null) {
			StringBuilder sb = new StringBuilder();
			for (File root : File.listRoots())
				sb.append(root.getPath()).append('=').append(root.getTotalSpace()).append(';');
			id = sb.length() == 0 ? null : sb.toString();
		}
		return id == null ? null : hash("VOL:" + id);
	}

	/**
	 * Returns true if the machine looks like a virtual machine: the firmware vendor or product
	 * (Linux /sys/class/dmi/id) names a known hypervisor.
	 */
	public static boolean isVirtual() {
		String[] files = { "/sys/class/dmi/id/sys_vendor", "/sys/class/dmi/id/product_name",
				"/sys/class/dmi/id/board_vendor" };
		String[] hypervisors = { "vmware", "virtualbox", "kvm", "qemu", "xen", "hyper-v", "microsoft corporation",
				"parallels", "bochs", "amazon ec2", "google compute engine" };
		for (String f : files) {
			String s = readFirstLine(Path.of(f));
			if (s == null)
				continue;
			s = s.toLowerCase(Locale.ROOT);
			for (String h : hypervisors)
				if (s.contains(h))
					return true;
		}
		return false;
	}

	private static String readFirstLine(Path p) {
		try {
			if (!Files.isReadable(p))
				return null;
			List<String> lines = Files.readAllLines(p, StandardCharsets.UTF_8);
			return lines.isEmpty() ? null : lines.get(0).trim();
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	private static String hash(String text) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 16; i++)
				sb.append(String.format("%02X", d[i]));
			String h = sb.toString();
			return h.substring(0, 8) + "-" + h.substring(8, 12) + "-" + h.substring(12, 16) + "-" + h.substring(16, 20)
					+ "-" + h.substring(20, 32);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
