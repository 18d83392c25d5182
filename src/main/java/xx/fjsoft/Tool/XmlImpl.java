package xx.fjsoft.Tool;

import java.io.IOException;

public class XmlImpl {
	public void createXml(String path, String a, String b, String c, String d, String e) throws IOException { }
}
