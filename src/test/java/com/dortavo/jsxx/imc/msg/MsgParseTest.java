/*
 * Checks that MsgParse turns a mix of text and file objects into a body string and back without
 * loss. It also checks that a body not in its format is read as a single plain-text object.
 */
package com.dortavo.jsxx.imc.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class MsgParseTest {

	@Test
	public void bodyRoundTripKeepsTextAndObjects() {
		MsgParse msg = new MsgParse();
		msg.add("看这张图 ");
		NrImage img = new NrImage("/sdcard/a/b.jpg");
		img.setHref("obj-1");
		img.setLength(2048);
		msg.add(img);
		msg.add("和文件");
		NrFile file = new NrFile("/sdcard/x.doc");
		file.setHref("obj-2");
		msg.add(file);

		MsgParse back = new MsgParse();
		back.setBody(msg.getBody());

		// getText joins only the text parts, so the image and the file between them leave no
		// trace.
		assertEquals("看这张图 和文件", back.getText());
		List<NrObject> list = back.list();
		// Two text pieces and two objects, four in all, in the order they were added.
		assertEquals(4, list.size());
		for (int i = 0; i < list.size(); i++) {
			assertEquals(msg.list().get(i).getBody(), list.get(i).getBody());
		}
		NrObject found = back.findObject(NrImage.ID);
		assertEquals("obj-1", found.getHref());
		// desc is the file name taken from the local path the object was created with.
		assertEquals("b.jpg", found.getDesc());
		assertEquals(2048, found.getLength());
		assertEquals("x.doc", back.findObject(NrFile.ID).getDesc());
		assertNull(back.findObject("none"));
	}

	@Test
	public void bodyNotInFormatIsPlainText() {
		MsgParse msg = new MsgParse();
		msg.setBody("just {text");
		assertEquals("just {text", msg.getText());
		assertEquals(1, msg.list().size());
		assertTrue(NrText.isMe(msg.list().get(0).getId()));
	}
}
