/*
 * IOException subtype whose only constructor passes the caller's message straight to IOException.
 */
package synovex.serialnumber.util;

import java.io.IOException;

public class CEFormatException extends IOException {
	public CEFormatException(String message) {
		super(message);
	}
}
