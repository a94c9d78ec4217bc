package com.crashlytics.android.answers;

/**
 * Stand-in for the crash reporter SDK's session event (the SDK is not served here): only the type, the metadata
 * fields and the builder type that the app's copies of the SDK's Answers classes read.
 */
public final class SessionEvent {
    public enum Type { START, RESUME, PAUSE, STOP }

    /** The event's metadata: c is the installation id, g the value that marks an event as not sampled. */
    public static final class Metadata {
        public String c;
        public String g;
    }

    /** The builder of an event, as handed to a session listener. */
    public static final class a {
    }

    public final Metadata a;
    public final Type c;

    public SessionEvent(Metadata metadata, Type type) {
        this.a = metadata;
        this.c = type;
    }
}
