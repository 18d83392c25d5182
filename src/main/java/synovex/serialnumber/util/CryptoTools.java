package synovex.serialnumber.util;

/** The app's DES codec (xx.fjsoft.Tool.CryptoTools), under this package's name. */
public class CryptoTools extends xx.fjsoft.Tool.CryptoTools {
	public CryptoTools() throws Exception { }
}
