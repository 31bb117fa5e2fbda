package com.quaritra.compliance.androidv17.jobs;

import org.junit.After;
import org.junit.Before;

import stubserver.StubServer;

/** The stand-in server that each log-in, sync, settings and log-out job test runs against, with SyncScreenDriver's set-up. */
abstract class SyncScreenJobTest {
    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        SyncScreenDriver.setUp();
    }

    @After
    public void stopServer() {
        server.stop();
        SyncScreenDriver.tearDown();
    }
}
