package net.sqlcipher;

/**
 * Stand-in for SQLCipher's cursor type (SQLCipher's native library is not available here): an
 * Android cursor, as the app reads it.
 */
public interface Cursor extends android.database.Cursor {
}
