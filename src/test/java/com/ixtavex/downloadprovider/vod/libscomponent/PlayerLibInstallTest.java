package com.ixtavex.downloadprovider.vod.libscomponent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The video player library installer, the service the library download's receiver starts with the
 * downloaded package.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerLibInstallTest {

	@Test
	public void aRestartAfterTheProcessWasKilledStopsTheInstaller() {
		VodPlayerInstallLibService service = Robolectric.buildService(VodPlayerInstallLibService.class)
				.create().get();
		// The system restarts a killed sticky service without its intent.
		service.onStartCommand(null, 0, 2);
		// After a restart with a null intent (startId 2), the installer must stop itself rather
		// than wait with nothing to install.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
