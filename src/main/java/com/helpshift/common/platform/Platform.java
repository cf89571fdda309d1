/*
 * Builds the shared services once from the base URL and the database path. A KVStore and a
 * ProfilesManager each open their own connection to the same SQLite file. One
 * AndroidAccountManagerAndProfileDAO built on both is handed out under two interfaces, so the
 * account side and the profile side use the same object. A new Platform on the same path sees
 * everything that earlier instances stored there, which the tests rely on to check what survives a
 * restart.
 */
package com.helpshift.common.platform;

import com.helpshift.account.dao.AccountManagerDAO;
import com.helpshift.account.dao.AndroidAccountManagerAndProfileDAO;
import com.helpshift.account.dao.ProfileDAO;
import com.helpshift.common.platform.network.ResponseParser;
import com.helpshift.providers.ICampaignsDataProvider;
import com.helpshift.support.ProfilesManager;

/**
 * Joins the parts: the API server's base URL, one database file and the campaigns provider,
 * which is null when the campaigns module is absent.
 */
public class Platform {
    private final String apiBaseUrl;
    private final KVStore kvStore;
    private final AndroidAccountManagerAndProfileDAO accountManagerAndProfileDAO;
    private final ResponseParser responseParser = new ResponseParser();
    private final ICampaignsDataProvider campaignsDataProvider;

    public Platform(String apiBaseUrl, String databasePath, ICampaignsDataProvider campaignsDataProvider) {
        this.apiBaseUrl = apiBaseUrl;
        this.kvStore = new KVStore(databasePath);
        this.accountManagerAndProfileDAO = new AndroidAccountManagerAndProfileDAO(new ProfilesManager(databasePath), kvStore);
        this.campaignsDataProvider = campaignsDataProvider;
    }

    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    public KVStore getKVStore() {
        return kvStore;
    }

    public AccountManagerDAO getAccountManagerDAO() {
        return accountManagerAndProfileDAO;
    }

    public ProfileDAO getProfileDAO() {
        return accountManagerAndProfileDAO;
    }

    public ResponseParser getResponseParser() {
        return responseParser;
    }

    /**
     * Returned as given to the constructor, null included, so callers must check it before use.
     */
    public ICampaignsDataProvider getCampaignDataProvider() {
        return campaignsDataProvider;
    }
}
