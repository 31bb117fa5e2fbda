package com.quaritra.compliance.androidv17.jobs;

import org.junit.After;
import org.junit.Before;

import stubserver.StubServer;

/** The stand-in server that each test of issue 11's jobs runs against. */
abstract class Issue11JobTest {
    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
