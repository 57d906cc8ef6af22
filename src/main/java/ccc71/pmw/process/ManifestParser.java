package ccc71.pmw.process;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * Opens an APK as a jar, reads AndroidManifest.xml in its compiled binary form and collects each
 * activity and receiver that declares at least one action, with its class name and action names.
 * readManifest resets the parser state and returns false on any failure; parseBinaryXml walks the
 * tag chunks in order, opening a component at a name attribute and closing it at the matching end
 * tag. readInt and readString decode little-endian integers and pool strings.
 */
public final class ManifestParser {
	public ArrayList<ManifestComponent> components;
	private ManifestComponent currentComponent;
	private String packageName;

	/**
	 * Chunk type codes, compared against little-endian ints read from the start of each chunk.
	 */
	public static int END_NAMESPACE = 0x00100101;
	public static int START_TAG = 0x00100102;
	public static int END_TAG = 0x00100103;

	public ManifestParser() {
		components = new ArrayList<ManifestComponent>();
		currentComponent = null;
	}

	public final boolean readManifest(String pkg, String sourceDir) {
		packageName = pkg;
		currentComponent = null;
		components.clear();
		InputStream is = null;
		JarFile jarFile = null;
		try {
			jarFile = new JarFile(sourceDir);
			ZipEntry entry = jarFile.getEntry("AndroidManifest.xml");
			is = jarFile.getInputStream(entry);
			// available() is taken as the whole entry size, and readFully fills exactly that many
			// bytes.
			byte[] rawData = new byte[is.available()];
			new DataInputStream(is).readFully(rawData);
			is.close();
			parseBinaryXml(rawData);
			return true;
		} catch (Exception ex) {
		} catch (Error er) {
			// An Error such as running out of memory on a large manifest requests garbage
			// collection and falls through to the false result.
			System.gc();
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
				}
			if (jarFile != null)
				try {
					jarFile.close();
				} catch (IOException e) {
				}
		}
		Log.e("process_monitor_widget", "Failed to open manifest.xml from APK " + pkg);
		return false;
	}

	private void parseBinaryXml(byte[] data) {
		// locate the string data and the first start tag
		int resIdSize = readInt(data, 16) * 4;
		// The int at byte 16 times 4 is taken as the size of an offset table starting at byte 36,
		// with string data right after it; 10 strings give 36 + 40 = 76.
		int strPoolOffset = 36 + resIdSize;

		// Starting from the int at byte 12, the scan steps 4 bytes at a time and stops at the
		// first START_TAG; if none is found the start stays at that value.
		int strOffset = readInt(data, 12);
		for (int offset = strOffset; offset < data.length - 4; offset += 4) {
			if (readInt(data, offset) == START_TAG) {
				strOffset = offset;
				break;
			}
		}

		int tagOffset = strOffset;
		int attrCount = 0;
		int tagNamespaceStr = 0;
		int tagType = 0;

		while (tagOffset < data.length) {
			// get next tag type and length
			tagType = readInt(data, tagOffset);
			// The int at chunk offset 20 is used as the tag's string index for both start and end
			// tags.
			tagNamespaceStr = readInt(data, tagOffset + 20);

			if (tagType == START_TAG) {
				// The attribute count sits at offset 28, and the 36-byte start-tag header is
				// skipped so tagOffset points at the first attribute.
				attrCount = readInt(data, tagOffset + 28);
				tagOffset += 36;
				final String tagStr = readString(data, strPoolOffset, tagNamespaceStr);
				if (tagStr.equals("activity") || tagStr.equals("receiver") || tagStr.equals("action")) {
					for (int i = 0; i < attrCount; i++) {
						int attrNameStr = readInt(data, tagOffset + 4);
						int attrValueStr = readInt(data, tagOffset + 8);
						// Each attribute record takes 20 bytes, with its name index at +4 and its
						// raw string value index at +8.
						tagOffset += 20;

						// get souce of associated attribute
						if (attrValueStr != -1) {
							// String type
							int attrResId = readInt(data, tagOffset + 16);
							final String attrStr = readString(data, strPoolOffset, attrNameStr);
							final String attrVal = (attrValueStr != -1) ? readString(data, strPoolOffset, attrValueStr) : "resourceID 0x" + Integer.toHexString(attrResId);
							if (attrStr.equals("name")) {
								// The first name attribute of an activity or receiver opens a
								// component: with package "com.x", ".Main" becomes "com.x.Main"
								// and "Main" becomes "com.x.Main", while "a.b.Main" is kept.
								if (currentComponent == null && (tagStr.equals("activity") || tagStr.equals("receiver"))) {
									currentComponent = new ManifestComponent(this);
									components.add(currentComponent);
									currentComponent.className = attrVal;
									if (currentComponent.className.startsWith("."))
										currentComponent.className = packageName + currentComponent.className;
									else if (currentComponent.className.contains(".") == false)
										currentComponent.className = packageName + "." + currentComponent.className;
								} else if (currentComponent != null && tagStr.equals("action")) {
									// An action name is attached to the component that is open,
									// and ignored when none is open.
									currentComponent.actions.add(attrVal);
								}
							}
						}
					}
				} else {
					// skip the attributes of tags we do not care about
					tagOffset += attrCount * 20;
				}
			} else if (tagType == END_TAG) {
				// End-tag chunks are 24 bytes; their name index was read at +20 before advancing.
				tagOffset += 24;
				final String endTag = readString(data, strPoolOffset, tagNamespaceStr);
				if (endTag.equals("activity") || endTag.equals("receiver")) {
					// A component that collected no actions is dropped, so the list holds only
					// components that declare at least one action.
					if (currentComponent != null && currentComponent.actions.size() == 0) {
						components.remove(currentComponent);
					}
					currentComponent = null;
				}
			} else {
				// END_NAMESPACE or any other chunk ends the parsing
				break;
			}
		}
	}

	/**
	 * Looks up the string's offset in the table at 36, reads a little-endian character count and
	 * keeps only the low byte of each UTF-16 unit; count bytes 04 00 read 4 units at +2, +4, +6
	 * and +8. A negative index yields null.
	 */
	private static String readString(byte[] data, int strPoolOffset, int index) {
		if (index >= 0) {
			int strOffset = strPoolOffset + readInt(data, 36 + index * 4);
			int length = (((data[strOffset + 1] << 8) & 0xFFFF) | (data[strOffset] & 0xFF));
			byte[] char16Data = new byte[length];
			for (int offset = 0; offset < length; offset++)
				char16Data[offset] = data[strOffset + 2 + offset * 2];
			return new String(char16Data);
		}
		return null;
	}

	/**
	 * Little-endian: bytes 02 01 10 00 give 0x00100102, which is START_TAG.
	 */
	private static int readInt(byte[] data, int offset) {
		int val1 = ((data[offset + 3] << 24) & 0xFF000000);
		int val2 = ((data[offset + 2] << 16) & 0x00FF0000);
		int val3 = ((data[offset + 1] << 8) & 0x0000FF00);
		int val4 = (data[offset] & 0x000000FF);
		return val1 | val2 | val3 | val4;
	}

}
