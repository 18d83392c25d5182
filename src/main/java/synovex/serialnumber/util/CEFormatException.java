package synovex.serialnumber.util;

import java.io.IOException;

public class CEFormatException extends IOException {
	public CEFormatException(String paramString) {
		super(paramString);
	}
}
