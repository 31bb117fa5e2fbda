package com.quaritra.compliance.androidv17.jobs;

import org.junit.After;
import org.junit.Before;

import stubserver.StubServer;

/** The stand-in server that each finding, action, control, obligation, attachment and comment job test runs against. */
abstract class FindingsAndActionsJobTest {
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
