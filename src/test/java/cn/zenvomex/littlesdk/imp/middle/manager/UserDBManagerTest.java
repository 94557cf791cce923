/*
 * Tests the account store against a new SQLite file each time. It covers importing accounts from
 * the preferences or the external-storage file used by older versions, and the rules of adding,
 * updating, searching and deleting. It also checks that cursors are closed and that the database
 * is in the app's own database directory. newDatabase deletes the file and clears the singleton
 * before init, so each check sees only the rows it wrote.
 */
package cn.zenvomex.littlesdk.imp.middle.manager;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;

import cn.zenvomex.littlesdk.imp.middle.data.UserInfo;
import cn.zenvomex.littlesdk.utils.CommonUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class UserDBManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void accountsOfAnOlderVersionAreImportedIntoANewDatabase() throws Exception {
		// The old values are encrypted and hex-encoded, logintime is stored as a long and bind as
		// a boolean. The import must decrypt them and mark the account as a tourist.
		context.getSharedPreferences("LittleSDKUser", Context.MODE_PRIVATE).edit().putString("username", aes("yk1234"))
				.putString("password", aes("pw1")).putLong("logintime", 1500L).putBoolean("bind", true).commit();
		UserInfo saved = onlyAccount(newDatabase());
		assertEquals("yk1234 pw1 1500", saved.username + " " + saved.password + " " + saved.logintime);
		assertTrue(saved.isTourist);
		assertTrue(saved.isBind);

		// without those preferences, the file of still older versions
		context.getSharedPreferences("LittleSDKUser", Context.MODE_PRIVATE).edit().clear().commit();
		CommonUtils u = CommonUtils.instance();
		// Every directory and the file name are md5 values of one segment each, under external
		// storage, and the file ends in .xml.
		File file = new File(Environment.getExternalStorageDirectory(),
				u.md5("cn") + "/" + u.md5("zenvomex") + "/" + u.md5("littlesdk") + "/" + u.md5("username") + ".xml");
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), new JSONObject().put("username", aes("yk5678")).put("password", aes("pw2"))
				.put("logintime", 1600L).put("bind", "false").toString());
		saved = onlyAccount(newDatabase());
		assertEquals("yk5678 pw2 1600", saved.username + " " + saved.password + " " + saved.logintime);
		assertTrue(saved.isTourist);
		assertFalse(saved.isBind);
	}

	@Test
	public void addUpdateSearchAndDeleteKeepTheirRules() {
		UserDBManager db = newDatabase();
		assertTrue(db.checkTableIsEmpty());
		assertNull(db.getAllUserInfo());
		assertNull(db.searchUserInfoByUserName("alice"));
		assertNull(db.searchTouristUserInfo());

		db.addUserInfo("alice", "p1", "0", "0");
		// The same name with a new password and bind flag 1 updates the row rather than adding a
		// second one.
		db.addUserInfo("alice", "p2", "0", "1"); // updates the row
		// The five-argument form leaves an existing row unchanged, so neither p3 nor tourist 1 is
		// stored.
		db.addUserInfo("alice", "p3", "1", "1", "0"); // keeps it
		UserInfo alice = onlyAccount(db);
		assertEquals("p2", alice.password);
		assertTrue(alice.isBind);
		assertFalse(alice.isTourist);
		// No login time was passed, so the store set one itself.
		assertTrue(alice.logintime > 0);
		assertFalse(db.checkTableIsEmpty());

		db.addUserInfo("yk1", "t1", "1", "0");
		assertNotNull(db.searchTouristUserInfo());
		// Updating with tourist 0 and bind 1 means yk1 no longer counts as a tourist.
		db.updateUserInfo("yk1", "t2", "0", "1"); // bound: no longer a tourist
		assertNull(db.searchTouristUserInfo());
		db.addUserInfo("yk2", "t3", "1", "0");
		// Only yk2 is still a tourist here, so it is the only row removed.
		db.deleteTouristUserInfo();
		assertNull(db.searchUserInfoByUserName("yk2"));
		assertNotNull(db.searchUserInfoByUserName("yk1"));

		db.deleteUserInfo("alice");
		assertNull(db.searchUserInfoByUserName("alice"));
		assertEquals("yk1 t2", onlyAccount(db).username + " " + onlyAccount(db).password);
		db.deleteUserInfo("yk1");
		assertTrue(db.checkTableIsEmpty());
	}

	@Test
	public void accountsStayInTheAppsOwnDatabaseAndNoCursorIsLeftOpen() {
		UserDBManager db = newDatabase();
		// ShadowCloseGuard collects reports of resources that were never closed. Resetting it
		// keeps only the reports from the calls below.
		ShadowCloseGuard.reset();
		db.addUserInfo("alice", "p1", "0", "0");
		db.addUserInfo("alice", "p2", "0", "0");
		db.addUserInfo("alice", "p3", "1", "0", "0");
		db.checkTableIsEmpty();
		db.getAllUserInfo();
		assertNull(db.searchTouristUserInfo());
		// An empty list means none of those calls left a closable resource, such as a cursor,
		// open.
		assertEquals(new ArrayList<Throwable>(), ShadowCloseGuard.getErrors());
		assertTrue(context.getDatabasePath(SJBaseDbHelper.DB_NAME).exists());
		// The old external-storage database path must not be created.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "sjsdk/sjsdk.db").exists());
	}

	private UserDBManager newDatabase() {
		context.getDatabasePath(SJBaseDbHelper.DB_NAME).delete();
		UserDBManager.userDBManager = null;
		UserDBManager.getInstance().init(context);
		return UserDBManager.getInstance();
	}

	private static UserInfo onlyAccount(UserDBManager db) {
		List<UserInfo> all = db.getAllUserInfo();
		// This fails unless exactly one row exists, so every caller also checks the row count.
		assertEquals(1, all.size());
		return all.get(0);
	}

	/** What older versions saved: hex of AES/ECB/PKCS5 under the key cut to 16 bytes. */
	private static String aes(String text) throws Exception {
		// substring counts characters and getBytes counts bytes, so the key is 16 bytes long,
		// which AES-128 needs, only while those characters are single-byte in UTF-8.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("AES_KEY_PLACEHOLDER".substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
		return HexFormat.of().formatHex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}
}
