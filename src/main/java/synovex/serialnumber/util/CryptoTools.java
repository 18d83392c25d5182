package synovex.serialnumber.util;

public class CryptoTools {
	public CryptoTools() throws Exception { }
	public String encode(String s) throws Exception { return s; }
}
