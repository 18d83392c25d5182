package synovex.serialnumber.util;

import java.io.IOException;

// CEStreamExhausted extends IOException
public class CEStreamExhausted extends IOException
{

}
