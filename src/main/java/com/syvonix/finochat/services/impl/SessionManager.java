/*
 * Keeps the sessions in a list whose first entry is the current session, mirrored in LoginStorage.
 * The constructor rebuilds one MXSession per stored credentials entry. addSession stores the
 * credentials, lists the session and hands it to the calls service; removeSessions undoes all
 * three for every session. The media cache is created on first request and shared from then on.
 */
package com.syvonix.finochat.services.impl;

import android.content.Context;
import android.text.TextUtils;

import com.syvonix.finochat.repository.login.LoginStorage;
import com.syvonix.finochat.repository.login.interfaces.ILoginStorage;
import com.syvonix.finochat.services.ICallsManager;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import org.matrix.androidsdk.HomeServerConnectionConfig;
import org.matrix.androidsdk.MXSession;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sessions live as long as their credentials are stored: the stored ones come back at start.
 */
public class SessionManager implements ISessionManager {
    private final Context context;
    private final LoginStorage loginStorage;
    /**
     * Copy-on-write, so getSessions and the loops here iterate a snapshot while another thread
     * adds or clears sessions.
     */
    private final List<MXSession> sessions = new CopyOnWriteArrayList<>();

    public SessionManager(Context context) {
        // Keeps the application context, so a manager that lives for the whole process does not
        // hold an Activity.
        this.context = context.getApplicationContext();
        this.loginStorage = new LoginStorage(this.context);
        for (HomeServerConnectionConfig config : loginStorage.getCredentialsList()) {
            // Restored sessions are only listed; their credentials are already in storage.
            sessions.add(createSession(config));
        }
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public MXSession getCurrentSession() {
        // The earliest listed session is current. With none, the result is null, which
        // FinoChatClient.isSessionInitSuccess reads as signed out.
        return sessions.isEmpty() ? null : sessions.get(0);
    }

    @Override
    public MXSession getSession(String userId) {
        for (MXSession session : sessions) {
            // TextUtils.equals treats two nulls as equal, so a null userId matches a session whose
            // user id is also null.
            if (TextUtils.equals(userId, session.getMyUserId())) {
                return session;
            }
        }
        return null;
    }

    @Override
    public List<MXSession> getSessions() {
        return new ArrayList<>(sessions);
    }

    @Override
    public MXSession createSession(HomeServerConnectionConfig config) {
        // Only builds the session; it is neither stored nor listed until addSession.
        return new MXSession(config, context);
    }

    @Override
    public void addSession(MXSession session) {
        // Storing the credentials first is what brings the session back at the next start.
        loginStorage.addCredentials(session.getHomeServerConfig());
        sessions.add(session);
        ICallsManager calls = ServiceFactory.getInstance().getCallsManager(); // the session's calls ring here
        if (calls != null) {
            calls.addSession(session);
        }
    }

    @Override
    public void removeSessions() {
        ICallsManager calls = ServiceFactory.getInstance().getCallsManager();
        for (MXSession session : sessions) {
            if (calls != null) {
                calls.removeSession(session);
            }
            session.clear(context);
        }
        sessions.clear();
        // Clearing storage as well means no session is rebuilt at the next start.
        loginStorage.clear();
    }

    @Override
    public ILoginStorage getLoginStorage() {
        return loginStorage;
    }

    private org.matrix.androidsdk.db.MXMediasCache mediaCache;

    /**
     * synchronized so two first callers cannot each build their own cache.
     */
    @Override
    public synchronized org.matrix.androidsdk.db.MXMediasCache getMediaCache() {
        if (mediaCache == null) {
            mediaCache = new org.matrix.androidsdk.db.MXMediasCache(context);
        }
        return mediaCache;
    }
}
