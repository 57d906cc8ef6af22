/*
 * GlobalAgent.init must start AService. The test reads that start intent from the shadow
 * application, runs the service with it and expects at least one alarm to be scheduled.
 */
package com.lanvarix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ccc71.pmw.lib.AppState;

@RunWith(RobolectricTestRunner.class)
public class AServiceTest {
	@Rule
	public final AppState fresh = new AppState();

	@Test
	public void globalAgentStartsServiceWhichSetsItsAlarms() {
		Application app = RuntimeEnvironment.getApplication();
		GlobalAgent.init(app);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AService.class.getName(), started.getComponent().getClassName());

		// Built with the very intent init sent, so the service gets the extras init put on it.
		Robolectric.buildService(AService.class, started).create().startCommand(0, 1);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}
}
