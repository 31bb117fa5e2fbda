package com.quaritra.compliance.androidv17.jobs;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The stand-in server that each audit job test runs against, on a screen tall enough for a whole section. */
@Config(qualifiers = "w400dp-h8000dp")
abstract class AuditJobTest {
    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        AuditJobsDriver.finish();
        server.stop();
    }
}
