package com.quaritra.compliance.androidv17.jobs;

import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;

import org.junit.After;
import org.junit.Before;

import stubserver.StubServer;

/** The stand-in server that each home, dashboard and list job test runs against, and the log-in to it. */
abstract class HomeAndListsJobTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in with the seeded login of that name (its password is the name and "123"). */
    HomeActivity logIn(String login) {
        return HomeAndListsDriver.logIn(server, login, login + "123");
    }
}
