/*
 * Stores one MessageObject per object id with Java serialization, in a file named after the id
 * plus ".mo" inside IMManager's message-object directory. A write replaces any earlier record for
 * the same id, and a read returns the record last written.
 */
package com.dortavo.jsxx.imc.service;

import com.dortavo.jsxx.imc.android.IMManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 文件消息记录的存取：消息对象目录下的"对象ID.mo"
 */
public class MessageObjectFile {

	/**
	 * @return 没有记录时为null
	 */
	public static MessageObject read(String objid) throws IOException {
		File f = file(objid);
		// A missing file means there is no record yet, so the method returns null rather than
		// throwing.
		if (!f.exists()) {
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
		try {
			return (MessageObject) in.readObject();
		} catch (ClassNotFoundException e) {
			// The checked class error is rethrown as an IOException, keeping only its message, so
			// callers deal with a single failure type.
			throw new IOException(e.getMessage());
		} finally {
			// The stream is closed in finally, so the file is released whether reading succeeds or
			// fails.
			in.close();
		}
	}

	public static void write(MessageObject mo) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(mo.getObjid())));
		try {
			out.writeObject(mo);
		} finally {
			out.close();
		}
	}

	private static File file(String objid) {
		return new File(IMManager.getMsgObjDir(), objid + ".mo");
	}
}
