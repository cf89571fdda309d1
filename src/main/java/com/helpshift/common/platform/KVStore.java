/*
 * Each key holds one Java-serialized value. Reads and writes are synchronized on the instance
 * because they share the one JDBC connection opened in the constructor. Every SQL, I/O or
 * ClassNotFoundException failure is rethrown as IllegalStateException.
 */
package com.helpshift.common.platform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Persistent key-value store: serialized values in a table of the SQLite database file.
 * Storing null removes the key.
 */
public class KVStore {
    private final Connection connection;

    public KVStore(String databasePath) {
        try {
            connection = DriverManager.getConnection("jdbc:sqlite:" + databasePath);
            // The table is created only if absent, which keeps values written by earlier runs on
            // the same file.
            connection.createStatement().execute("CREATE TABLE IF NOT EXISTS kv_store (key TEXT PRIMARY KEY, value BLOB)");
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setString(String key, String value) {
        setSerializable(key, value);
    }

    /**
     * An absent key gives null; since storing null deletes the row, a stored null reads the same
     * way.
     */
    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object value = getSerializable(key);
        // Returns the default both when the key is absent and when it holds something other than a
        // String, such as a Long written through setSerializable.
        return value instanceof String ? (String) value : defaultValue;
    }

    public synchronized void setSerializable(String key, Serializable value) {
        // INSERT OR REPLACE overwrites an existing row for the key, so the last write wins.
        String sql = value == null ? "DELETE FROM kv_store WHERE key = ?" : "INSERT OR REPLACE INTO kv_store (key, value) VALUES (?, ?)";
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, key);
            if(value != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(value);
                // The stream is closed before toByteArray so that all buffered serialized bytes
                // are in the array.
                out.close();
                statement.setBytes(2, bytes.toByteArray());
            }
            statement.executeUpdate();
        } catch (SQLException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized Object getSerializable(String key) {
        try (PreparedStatement statement = connection.prepareStatement("SELECT value FROM kv_store WHERE key = ?")) {
            statement.setString(1, key);
            ResultSet resultSet = statement.executeQuery();
            // Closing the statement also closes this ResultSet.
            if(!resultSet.next()) {
                return null;
            }
            // Deserializing needs the value's class on the classpath; if it is missing, the
            // ClassNotFoundException becomes IllegalStateException.
            return new ObjectInputStream(new ByteArrayInputStream(resultSet.getBytes(1))).readObject();
        } catch (SQLException | IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
