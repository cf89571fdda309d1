/*
 * Stores profiles in the profiles table, keyed by a unique identifier, with local_id assigned by
 * SQLite. Reads and both kinds of write run in synchronized methods on one connection, and
 * failures become IllegalStateException. A plain insert fails on a duplicate identifier, while
 * insertOrUpdateProfile rewrites every other column and keeps the row's local_id.
 */
package com.helpshift.support;

import com.helpshift.account.dao.ProfileDTO;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The profiles table of the SQLite database file: one row per login identifier.
 */
public class ProfilesManager {
    private static final String INSERT = "INSERT INTO profiles (identifier, server_id, name, email, salted_identifier, uid, did, push_token_synced) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Appended to INSERT. On a duplicate identifier the row takes the new values (excluded.*) and
     * local_id stays. Upserting user1 with name Anna over a row with local_id 1 and name Ann
     * leaves local_id 1 and name Anna.
     */
    private static final String UPDATE_ON_CONFLICT = " ON CONFLICT(identifier) DO UPDATE SET server_id = excluded.server_id, name = excluded.name, email = excluded.email, salted_identifier = excluded.salted_identifier, uid = excluded.uid, did = excluded.did, push_token_synced = excluded.push_token_synced";

    private final Connection connection;

    public ProfilesManager(String databasePath) {
        try {
            connection = DriverManager.getConnection("jdbc:sqlite:" + databasePath);
            // identifier is NOT NULL UNIQUE, so a profile without one cannot be written.
            connection.createStatement().execute("CREATE TABLE IF NOT EXISTS profiles (local_id INTEGER PRIMARY KEY AUTOINCREMENT, identifier TEXT NOT NULL UNIQUE, server_id TEXT, name TEXT, email TEXT, salted_identifier TEXT, uid TEXT, did TEXT, push_token_synced INTEGER)");
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized ProfileDTO readProfile(String identifier) {
        try (PreparedStatement statement = connection.prepareStatement("SELECT * FROM profiles WHERE identifier = ?")) {
            statement.setString(1, identifier);
            ResultSet row = statement.executeQuery();
            if(!row.next()) {
                return null;
            }
            // Columns are read by position from SELECT *, so this mapping depends on the column
            // order in the CREATE TABLE. push_token_synced is true only for 1; NULL reads as 0 and
            // gives false.
            return new ProfileDTO(row.getLong(1), row.getString(2), row.getString(3), row.getString(4), row.getString(5),
                    row.getString(6), row.getString(7), row.getString(8), row.getInt(9) == 1);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void insertProfile(ProfileDTO profileDTO) {
        // A duplicate identifier breaks UNIQUE and surfaces as IllegalStateException.
        write(INSERT, profileDTO);
    }

    public void insertOrUpdateProfile(ProfileDTO profileDTO) {
        write(INSERT + UPDATE_ON_CONFLICT, profileDTO);
    }

    private synchronized void write(String sql, ProfileDTO profileDTO) {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            // localId is not written; the parameters follow the column list of INSERT.
            statement.setString(1, profileDTO.identifier);
            statement.setString(2, profileDTO.serverId);
            statement.setString(3, profileDTO.name);
            statement.setString(4, profileDTO.email);
            statement.setString(5, profileDTO.saltedIdentifier);
            statement.setString(6, profileDTO.uid);
            statement.setString(7, profileDTO.did);
            statement.setInt(8, profileDTO.isPushTokenSynced ? 1 : 0);
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
