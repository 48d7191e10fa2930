package cosmos.android;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app in Robolectric, its host here (the README's start command):
 *   mvn -q test -Dtest=Launcher [-Dlaunch.db=path/to/data.db]
 * With launch.db, that file is put in place as the app's data.db before the launch, as on a device
 * where this version of the app has already run, so that it is used as given. Prints what the
 * screen in front shows, and the dialog in front of it if there is one, and saves the screen as
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void start() throws Exception {
		AppRunner.reset();
		String db = System.getProperty("launch.db", "");
		if (!db.equals("")) {
			File target = new File(CosmosUtils.getCosmosDataDBPath());
			target.getParentFile().mkdirs();
			Files.copy(Paths.get(db), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			AppRunner.markVersionRun();
		}
		Activity screen = AppRunner.launch();
		for (String line : AppRunner.describe(screen)) {
			System.out.println(line);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			for (String line : AppRunner.describe(dialog)) {
				System.out.println(line);
			}
		}
		File png = new File("target/screen.png");
		AppRunner.screenshot(screen, png);
		System.out.println("Saved " + png.getAbsolutePath());
	}
}
