package com.selvitec.toktoktok;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A job run through the app under Robolectric, with the host and the stand-in server around it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRegisteredReceiver.class)
public abstract class AppTest {
	/**
	 * A new Host is built before each test and closed after it.
	 */
	protected Host host;

	@Before
	public void startHost() {
		host = new Host();
	}

	@After
	public void stopHost() {
		host.close();
	}
}
