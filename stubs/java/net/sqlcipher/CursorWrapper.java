package net.sqlcipher;

/**
 * Stand-in for SQLCipher's cursor wrapper: hands an Android SQLite cursor on as a {@link Cursor}.
 */
public class CursorWrapper extends android.database.CursorWrapper implements Cursor {

	public CursorWrapper(android.database.Cursor cursor) {
		super(cursor);
	}
}
