package cosmos.android;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app in Robolectric, its host here (the README's start command):
 *   mvn -q test -Dtest=Launcher [-Dlaunch.db=path/to/data.db]
 * With launch.db, that file is put in place as the app's data.db before the launch. Prints what
 * the screen in front shows and saves it as target/screen.png.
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
		}
		Activity screen = AppRunner.launch();
		for (String line : AppRunner.describe(screen)) {
			System.out.println(line);
		}
		File png = new File("target/screen.png");
		AppRunner.screenshot(screen, png);
		System.out.println("Saved " + png.getAbsolutePath());
	}
}
