package com.velbevik.tools;

import android.content.Context;

/** Map and list settings of the running session. */
public final class SessionCache {

    private static SessionCache instance;

    /** Radius in metres of the "around me" searches. */
    public int mapRadius = 5000;
    /** The "near my accommodation" filter may be offered. */
    public boolean accommodationEnabled = true;

    /** Subject list options already read this session, by subject id. */
    public final java.util.HashMap<Integer, com.velbevik.database.SubjectInfo> subjectInfos = new java.util.HashMap<>();

    private SessionCache() {
    }

    public static synchronized SessionCache getInstance(final Context context) {
        if (instance == null) {
            instance = new SessionCache();
        }
        return instance;
    }

    /** Keeps the subject's info for the session and returns it. */
    public com.velbevik.database.SubjectInfo putSubjectInfo(final com.velbevik.database.SubjectInfo info) {
        subjectInfos.put(info.id, info);
        return info;
    }
}
