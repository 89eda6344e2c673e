/*
 * Tests drive the DbCipher script component through the demo app's home page script, which
 * openHome returns and js evaluates. Each test opens a database, then names it only by dbName in
 * later calls, and checks the answers as booleans or JSON strings. Asynchronous calls report to a
 * script callback that stores a code in a global variable. The test idles the main looper until
 * that variable is no longer null, and only then asserts.
 */
package com.welmerex.sprite.db_cipher;

import static com.welmerex.sprite.sdk.component.singleton.FHSingletonComponentsTest.js;
import static com.welmerex.sprite.sdk.component.singleton.FHSingletonComponentsTest.openHome;
import static org.junit.Assert.assertEquals;

import com.welmerex.sprite.FHSpriteUtilTest;
import com.welmerex.sprite.SpriteAppCase;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The DbCipher component as a page script calls it: open a keyed database, create, write, query;
 * and encryptDbAsyn, which exports a plain database into a keyed one.
 */
@RunWith(RobolectricTestRunner.class)
public class FHDbCipherComponentTest extends SpriteAppCase {

	@Test
	public void scriptOpensWritesAndQueriesADatabase() throws Exception {
		FHJScriptInstance home = openHome(tmp);
		// Every later call finds the database by dbName alone, so open has to come first.
		assertEquals(true, js(home, "DbCipher.open({dbName: 'notes.db', path: '', key: 'k1'})"));
		assertEquals(true, js(home, "DbCipher.createTable({dbName: 'notes.db', tableName: 'note',"
				+ " arguments: ['id integer primary key', 'text varchar(20)']})"));
		assertEquals(true, js(home, "DbCipher.execute({dbName: 'notes.db', sql: \"insert into note(text) values('milk')\"})"));
		assertEquals(true, js(home, "DbCipher.tableExists({dbName: 'notes.db', tableName: 'note'})"));
		// Query rows come back with every column value as a string, so the integer primary key 1
		// reads as "1".
		assertEquals("[{\"id\":\"1\",\"text\":\"milk\"}]",
				js(home, "JSON.stringify(DbCipher.query({dbName: 'notes.db', sql: 'select * from note'}))"));
		// a failing statement answers false and leaves the data as it was
		assertEquals(false, js(home, "DbCipher.execute({dbName: 'notes.db', sql: 'insert into nothing values(1)'})"));
		assertEquals(true, js(home, "DbCipher.close('notes.db')"));
		// After close, isOpen answers false for the same name.
		assertEquals(false, js(home, "DbCipher.isOpen('notes.db')"));
	}

	@Test
	public void encryptDbExportsTablesAndRowsIntoTheNewDatabase() throws Exception {
		FHJScriptInstance home = openHome(tmp);
		// encrypted starts as null so the idle loop below can tell when the encryptDbAsyn callback
		// has run.
		js(home, "DbCipher.open({dbName: 'plain.db', path: 'res:db', key: ''});"
				+ "DbCipher.executes({dbName: 'plain.db', sqls: ['create table t(a integer, b text)',"
				+ " 'create index t_a on t(a)', \"insert into t values(7, 'seven')\"]});"
				+ "DbCipher.close('plain.db');"
				+ "var encrypted = null;"
				+ "DbCipher.encryptDbAsyn({originPath: 'res:db/plain.db', encryptPath: 'res:db/secret.db', key: 'pw'},"
				+ " function (code) { encrypted = code; });");
		FHSpriteUtilTest.idleUntil(() -> js(home, "encrypted") != null);
		// The callback's code is 0 when the export succeeds.
		assertEquals(0, ((Number) js(home, "encrypted")).intValue());

		// The new database opens with the key 'pw' that the export was given.
		assertEquals(true, js(home, "DbCipher.open({dbName: 'secret.db', path: 'res:db', key: 'pw'})"));
		assertEquals("[{\"a\":\"7\",\"b\":\"seven\"}]",
				js(home, "JSON.stringify(DbCipher.query({dbName: 'secret.db', sql: 'select * from t'}))"));
		// The index t_a is listed in the new database's sqlite_master, so the export carries
		// indexes as well as table rows.
		assertEquals("[{\"name\":\"t_a\"}]", js(home, "JSON.stringify(DbCipher.query({dbName: 'secret.db',"
				+ " sql: \"select name from sqlite_master where type = 'index'\"}))"));
	}

	@Test
	public void rolledBackRowsAreGoneAndCommittedRowsStay() throws Exception {
		FHJScriptInstance home = openHome(tmp);
		// db is a script global, so the later js calls in this test reuse the name 'tx.db'.
		js(home, "var db = 'tx.db'; DbCipher.open({dbName: db, path: '', key: 'k'});"
				+ "DbCipher.execute({dbName: db, sql: 'create table t(v text)'});"
				+ "DbCipher.beginTransaction(db); DbCipher.execute({dbName: db, sql: \"insert into t values('gone')\"});"
				+ "DbCipher.rollbackTransaction(db);"
				+ "DbCipher.beginTransaction(db); DbCipher.execute({dbName: db, sql: \"insert into t values('kept')\"});"
				+ "DbCipher.commitTransaction(db);");
		// Only the committed row 'kept' is left; the rolled-back 'gone' row is not.
		assertEquals("[{\"v\":\"kept\"}]", js(home, "JSON.stringify(DbCipher.query({dbName: db, sql: 'select v from t'}))"));

		// the asynchronous transaction runs its statements on its own thread and rolls back the same way
		js(home, "var began = null, done = null, rolled = null;"
				+ "DbCipher.beginTransactionAsyn(db, function (c) { began = c;"
				+ " DbCipher.executeAsyn({dbName: db, sql: \"insert into t values('async')\"}, function (e) { done = e;"
				+ " DbCipher.rollbackTransactionAsyn(db, function (r) { rolled = r; }); }); });");
		// The callbacks nest: executeAsyn starts only after beginTransactionAsyn answers, and the
		// rollback only after the insert answers, so waiting for rolled covers all three.
		FHSpriteUtilTest.idleUntil(() -> js(home, "rolled") != null);
		assertEquals("0|0|0", js(home, "began + '|' + done + '|' + rolled"));
		// The row inserted asynchronously was rolled back, so the table still holds only 'kept'.
		assertEquals("[{\"v\":\"kept\"}]", js(home, "JSON.stringify(DbCipher.query({dbName: db, sql: 'select v from t'}))"));
	}
}
