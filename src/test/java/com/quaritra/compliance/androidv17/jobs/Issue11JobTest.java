package com.quaritra.compliance.androidv17.jobs;

import org.junit.After;
import org.junit.Before;

import stubserver.StubServer;

/** The stand-in server that each test of issue 11's jobs runs against, with Robolectric's real spinner selection. */
abstract class Issue11JobTest {
    StubServer server;

    @Before
    public void startServer() throws Exception {
        // A spinner reports a selection after layout, as on a device, not within setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        server.stop();
    }
}
