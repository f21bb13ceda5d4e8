package com.zalnolix.im;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stubs.backend.BackendServer;

/** Makes the backend stand-in's TLS key before the first sandbox, so the default trust that Conscrypt takes once holds it. */
public class BackendTls extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        BackendServer.tlsStore();
    }
}
