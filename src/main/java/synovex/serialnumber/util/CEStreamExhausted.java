/*
 * IOException subtype with no members of its own; it has only the implicit no-argument
 * constructor.
 */
package synovex.serialnumber.util;

import java.io.IOException;

public class CEStreamExhausted extends IOException
{

}
