/*
 * Creates a directory together with any missing parents; an existing directory is left as it is.
 */
package eb.io;

import java.io.File;

public class FileUtils {

	public static void makeDir(String dir) {
		new File(dir).mkdirs();
	}
}
