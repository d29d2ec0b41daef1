package com.syvonix.finochat.services;

import android.content.Context;

import com.syvonix.finochat.repository.login.interfaces.ILoginStorage;

import org.matrix.androidsdk.HomeServerConnectionConfig;
import org.matrix.androidsdk.MXSession;

import java.util.List;

/**
 * Keeps the signed-in chat sessions; the current one is the account the app shows.
 */
public interface ISessionManager {
    Context getApplicationContext();

    Context getContext();

    MXSession getCurrentSession();

    MXSession getSession(String userId);

    List<MXSession> getSessions();

    MXSession createSession(HomeServerConnectionConfig config);

    void addSession(MXSession session);

    void removeSessions();

    ILoginStorage getLoginStorage();

    /** The media files of the sessions. */
    org.matrix.androidsdk.db.MXMediasCache getMediaCache();
}
