/*
 * Opens DBHelperChat, DBHelperTiSheng and DBHelper in one test context, with each writing and
 * reading its own table: a chat row comes back through queryChat, tstable answers a duplicate
 * check per user, and a status change in msg is read back with rawQuery.
 */
package com.dortavo.yxx.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dortavo.yxx.android.hd.hh.chat.tests.ChatMsgEntity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	@Test
	public void helpersShareOneDatabaseEachWithItsTable() {
		Context c = RuntimeEnvironment.getApplication();
		// The chat row is filed under user stu1 and app "app", and queryChat must be given the
		// same pair to find it.
		DBHelperChat chat = new DBHelperChat(c);
		ChatMsgEntity e = new ChatMsgEntity();
		e.setPackedid("k1");
		e.setSenderid("stu2");
		e.setFriendid("stu2");
		e.setText("N1");
		// queryChat returns rows as maps, with the packet id under the key "packedId".
		chat.insertall(Collections.singletonList(e), "chattable", "stu1", "app");
		assertEquals("k1", chat.queryChat("stu1", "app", "stu2", 0, 10).get(0).get("packedId"));

		DBHelperTiSheng ts = new DBHelperTiSheng(c);
		ContentValues v = new ContentValues();
		v.put("key", "sj1");
		v.put("userid", "stu1");
		ts.insert(v, "tstable");
		// isRepeate matches both user and key: the same "sj1" for stu2 is not a repeat.
		assertTrue(ts.isRepeate("stu1", "sj1"));
		assertFalse(ts.isRepeate("stu2", "sj1"));

		// The msg row starts with status 0, so reading 7 proves that modifyMsgStatus changed the
		// row matched by id "p1".
		DBHelper msg = new DBHelper(c);
		v = new ContentValues();
		v.put("id", "p1");
		v.put("status", 0);
		msg.insert(v, "msg");
		// The status is read back through a plain select, so it does not depend on any other query
		// helper.
		msg.modifyMsgStatus(7, "p1");
		Cursor cur = msg.rawQuery("select status from msg where id=?", new String[] { "p1" });
		assertTrue(cur.moveToFirst());
		assertEquals(7, cur.getInt(0));
		cur.close();
	}
}
