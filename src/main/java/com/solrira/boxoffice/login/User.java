/*
 * Holds the signed-in user's profile, permissions, branding and currencies together with the
 * session data: token, server and password hash. Only the name, the company fields and the session
 * fields have setters, so login, NFC key, permissions and branding are read-only in this class.
 * isServerModified ties the stored server to the API manager's current base URL.
 */
package com.solrira.boxoffice.login;

import com.solrira.boxoffice.api.CurrencyWrapper;
import com.solrira.boxoffice.api.ExternalApiManager;
import com.syvidex.shop.common.branding.BrandingData;

import java.util.List;

/**
 * The signed-in user: the reply to GET config, stored with Gson together with the token, the
 * server it signed in to and the password hash.
 */
public class User {
    private String login;
    private String name;
    private String companyName;
    private String companyId;
    private String nfcKey;
    private UserPermissions permissions;
    private BrandingData branding;
    public List<CurrencyWrapper> currencies;

    private String token;
    private String server;
    private String passwordHash;

    public String getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getNfcKey() {
        return nfcKey;
    }

    public UserPermissions getPermissions() {
        return permissions;
    }

    public BrandingData getBranding() {
        return branding;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    public void setPasswordHash(String passwordHash) {
        this.passwordHash = passwordHash;
    }

    /**
     * True when the API manager's base URL now differs from the server this user signed in to; a
     * null server also gives true, since equals with a null argument is false.
     */
    public boolean isServerModified() {
        return !ExternalApiManager.Companion.getBaseUrl().equals(server);
    }
}
