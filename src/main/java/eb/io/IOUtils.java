/*
 * Static helpers: read a whole file into memory, copy streams, instantiate a class by name through
 * its no-argument constructor, and find a local IPv4 address.
 */
package eb.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class IOUtils {

	public static byte[] loadFromFile(String path) throws IOException {
		RandomAccessFile f = new RandomAccessFile(new File(path), "r");
		try {
			// The file length is cast to int, so the whole file must fit in one array.
			byte[] data = new byte[(int) f.length()];
			f.readFully(data);
			return data;
		} finally {
			f.close();
		}
	}

	/** Copies the rest of in to out; closes neither. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		// Copying ends when read returns -1 at the end of the stream.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}

	public static Object newInstance(String className) throws Exception {
		// Class.newInstance needs an accessible no-argument constructor.
		return Class.forName(className).newInstance();
	}

	/**
	 * 本机第一个非回环的IPv4地址，没有时为127.0.0.1
	 */
	public static String getLocalIp() {
		try {
			// Interfaces are scanned in the order the platform reports them, and the first match
			// wins.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					// A 4-byte address is IPv4; IPv6 addresses have 16 bytes and are skipped.
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// 无网络接口
		}
		return "127.0.0.1";
	}
}
