package com.syvonix.finochat.repository.login.interfaces;

import org.matrix.androidsdk.HomeServerConnectionConfig;

import java.util.List;

/**
 * The stored sign-ins: one connection config with its credentials per account.
 */
public interface ILoginStorage {
    List<HomeServerConnectionConfig> getCredentialsList();

    void addCredentials(HomeServerConnectionConfig config);

    void replaceCredentials(HomeServerConnectionConfig config);

    void clear();
}
