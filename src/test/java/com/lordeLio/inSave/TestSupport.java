package com.lordeLio.inSave;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.lordeLio.inSave.Util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** What the tests and the start share: the Instagram stand-in, waiting on the UI, a restart. */
public final class TestSupport {

	/** Starts the stand-in (stubs/) on a free port with its sample posts, unless instagram.api is set. */
	public static synchronized void startStub() throws Exception {
		// Once the property is set, later calls start nothing more, so one server serves the whole
		// JVM.
		if (System.getProperty("instagram.api") == null) {
			final Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"stubs/InstagramStub.java", "0", "stubs/posts").redirectErrorStream(true).start();
			// The child process would outlive the test JVM without this hook.
			Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
			// Blocks until the server prints its first line, the base url.
			System.setProperty("instagram.api", new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine());
		}
	}

	/** Runs the UI thread, while the app's background work goes on, until done holds (10 s at most). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 50 ms give the 10 s limit. The last idle and the assert fail the test if
		// done never holds.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	/** Installs an app with that package on the device. */
	public static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Drops the story list held in memory, as a restart of the app does; it is read again from its file. */
	public static void restart() throws Exception {
		// mStories is static, so it is cleared through reflection with a null target.
		Field stories = Util.class.getDeclaredField("mStories");
		stories.setAccessible(true);
		stories.set(null, null);
	}
}
