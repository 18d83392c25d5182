/*
 * Writes the fields as f1, f2 and onward inside a check root, in argument order, replacing any
 * file already at the path.
 */
package xx.fjsoft.Tool;

import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes the registration record: the fields of the server's answer as <check><f1/>..<f5/></check>. */
public class XmlImpl {
	public void createXml(String path, String... fields) throws IOException {
		File file = new File(path);
		// Creates missing parent folders, without which opening the stream would fail.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(out, "UTF-8");
			xml.startDocument("UTF-8", true);
			xml.startTag(null, "check");
			for (int i = 0; i < fields.length; i++)
				xml.startTag(null, "f" + (i + 1)).text(fields[i]).endTag(null, "f" + (i + 1));
			xml.endTag(null, "check");
			xml.endDocument();
		} finally {
			// Runs even when serializing throws, so the file handle is released.
			out.close();
		}
	}
}
