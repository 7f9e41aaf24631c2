/*
 * Stand-in for the support library's AtomicFile, which the served support-v4 r7 lacks; it hands on
 * to the platform's android.util.AtomicFile.
 */
package android.support.v4.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AtomicFile {

	private final android.util.AtomicFile file;

	public AtomicFile(File baseName) {
		file = new android.util.AtomicFile(baseName);
	}

	public FileOutputStream startWrite() throws IOException {
		return file.startWrite();
	}

	public void finishWrite(FileOutputStream str) {
		file.finishWrite(str);
	}

	public void failWrite(FileOutputStream str) {
		file.failWrite(str);
	}
}
