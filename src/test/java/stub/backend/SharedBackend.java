package stub.backend;

/** One backend replacement for the whole test run (this package is shared by all Robolectric sandboxes). */
public final class SharedBackend {

    private static BackendServer server;

    private SharedBackend() {
    }

    public static synchronized BackendServer get() {
        if (server == null) {
            server = BackendServer.start(Integer.getInteger("backend.port", 8360));
        }
        return server;
    }
}
