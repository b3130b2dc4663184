package com.velbevik;

import com.sun.net.httpserver.HttpServer;
import com.velbevik.net.HttpClientHolder;

import java.io.File;

import org.junit.rules.ExternalResource;

/**
 * Starts the backend stand-in (stubs/backend) in-process on a free port with its seed data, points
 * the app at it through the system property backend.url, and stops it after the test:
 * {@code @Rule public BackendRule backend = new BackendRule();}
 */
public class BackendRule extends ExternalResource {

    private HttpServer server;

    @Override
    protected void before() throws Exception {
        server = backend.Backend.start(0, new File("stubs/backend/data"), new File("src/main/res/values"));
        System.setProperty("backend.url", url());
        HttpClientHolder.reset();
    }

    @Override
    protected void after() {
        HttpClientHolder.reset();
        System.clearProperty("backend.url");
        server.stop(0);
    }

    /** http://127.0.0.1:port of the running backend. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
