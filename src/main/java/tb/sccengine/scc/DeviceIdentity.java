/*
 * Gives an app install a stable identifier. On first use a random UUID is written to a file in the
 * app's files directory; later calls read it back and cache it in a static field. The getter is
 * synchronized so concurrent first calls do not race on the file.
 */
package tb.sccengine.scc;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public final class DeviceIdentity {
	private static final String INSTALLATION_FILE_NAME = "INSTALLATION";

	private static String deviceId = null;

	public synchronized static String getDeviceID(Context context) {

		if (deviceId == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION_FILE_NAME);
			try {
				if (!installation.exists())
					writeInstallationFile(installation);
				deviceId = readInstallationFile(installation);
			} catch (Exception e) {
				// Any I/O failure is rethrown as an unchecked exception, and deviceId stays null,
				// so the next call tries again.
				throw new RuntimeException(e);
			}
		}
		return deviceId;
	}

	private static String readInstallationFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		// Decoded with the platform default charset, the same one getBytes used when the file was
		// written.
		return new String(bytes);
	}

	private static void writeInstallationFile(File installation) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		String id = UUID.randomUUID().toString();

		try {
			out.write(id.getBytes());
		} catch (IOException e) {
			// An empty file would be read as the id later.
			installation.delete();
			throw e;
		} finally {
			out.close();
		}
	}
}
