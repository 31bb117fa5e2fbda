package com.quaritra.compliance.androidv17.jobs;

import org.junit.After;
import org.junit.Before;

import stubserver.StubServer;

/** The stand-in server that each test of issue 8's jobs runs against, with Issue8Driver's set-up. */
abstract class Issue8JobTest {
    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        Issue8Driver.setUp();
    }

    @After
    public void stopServer() {
        server.stop();
        Issue8Driver.tearDown();
    }
}
