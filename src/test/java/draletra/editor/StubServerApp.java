/*
 * Application subclass for the tests: after the platform's own onCreate it starts the stub server
 * if it is not already running.
 */
package draletra.editor;

import android.app.Application;

import server.StubServer;

/**
 * The tests' application (robolectric.properties): starts the stub server before any app code loads data.C, so
 * every server address of every test points at 127.0.0.1.
 */
public class StubServerApp extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		StubServer.ensureStarted();
	}
}
