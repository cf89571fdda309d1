/*
 * Immutable snapshot of one profile row, built by ProfilesManager.readProfile and passed to its
 * write methods. It is Serializable, so it can also be stored whole through
 * KVStore.setSerializable.
 */
package com.helpshift.account.dao;

import java.io.Serializable;

public class ProfileDTO implements Serializable {
    /**
     * Boxed so it can be null for a profile not yet inserted; ProfilesManager.write ignores it,
     * because the table assigns local_id.
     */
    public final Long localId;
    public final String identifier;
    public final String serverId;
    public final String name;
    public final String email;
    public final String saltedIdentifier;
    public final String uid;
    public final String did;
    public final boolean isPushTokenSynced;

    public ProfileDTO(Long localId, String identifier, String serverId, String name, String email,
                      String saltedIdentifier, String uid, String did, boolean isPushTokenSynced) {
        this.localId = localId;
        this.identifier = identifier;
        this.serverId = serverId;
        this.name = name;
        this.email = email;
        this.saltedIdentifier = saltedIdentifier;
        this.uid = uid;
        this.did = did;
        this.isPushTokenSynced = isPushTokenSynced;
    }
}
