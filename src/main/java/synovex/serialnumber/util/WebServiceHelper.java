/*
 * Calls SOAP operations of one web service through ksoap2, one method per operation, and uploads
 * local files to it in Base64 chunks. Each call builds a request named by a string field, wraps it
 * in a SOAP 1.1 envelope flagged for .NET, posts it to WSDL with the SOAPAction set to
 * targetNameSpace plus the operation name, and reads the reply. String-returning calls give the
 * reply text, or "" after a caught transport or XML parse error. uploadTest and uploadFile read a
 * file, Base64-encode each read and hand each chunk with a running index to an overload of
 * showServerice. WSDL and targetNameSpace are static and read at every call, so reassigning them
 * redirects every later request from any instance.
 */
package synovex.serialnumber.util;

import android.util.Base64;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

// 网络控制类
public class WebServiceHelper
{
	/**
	 * Replaced with a new CryptoTools by the insert, check, repair and delete calls; only
	 * DeleteFile reads it, to encode its argument.
	 */
	CryptoTools cryprotools;
	/**
	 * Each operation name serves as both the request element name and the SOAPAction suffix.
	 */
	String CustomSoftSerialnumber_Insert_V10 = "CustomSoftSerialnumber_Insert_V10";
	String CustomSoftCkeck_Number = "CustomSoftCkeck_Number";
	String CustomSoftSerial_Rapair_V10 = "CustomSoftSerial_Rapair_V10";
	/**
	 * Namespace of every request and prefix of every SOAPAction built in this class.
	 */
	public static String targetNameSpace = "http://tempuri.org/";
	static String Serialnumber_Insert = "Serialnumber_Insert";
	static String Ckeck_Number = "Ckeck_Number_4";
	static String getSystemTime = "getSystemTime";
	static String Service_DeleteFile = "Service_DeleteFile";
	static String Service_Serial_Rapair = "Serial_Rapair_laster";
	/**
	 * Endpoint that every HttpTransportSE here is built with; a new value applies from the next
	 * request on.
	 */
	public static String WSDL = "http://service.example/Service1.asmx";
	static String getFilePDFName = "getFilePDFName";
	public static String xuliehaoString = "";
	static String getFileName = "getFileName";
	public static String dianziqin = "";
	public static String is_not_registered = "is_not_registered";
	public static String checkUserName = "checkUserName";
	public static String uploadResume = "uploadResume";
	public static String uploadUserData  = "uploadUserData";
	public static String uploadFile ="uploadFile";
	public static String readTXT ="readTXT";
	public static String checkFileExit ="checkFileExit";

	private final String UPLOAD_GAMECOMPETITION_DTAT_METHOD = "add_school_ranking";
	private final String SEARCH_GAMECOMPETITION_DATA_METHOD = "select_school_ranking_socre";
	private final String CHECK_SCHOOL_CODE_METHOD = "check_school_number";
	private final String CHECK_SCHOOL_NAME_METHOD = "check_school_name";
	private final String readUserData_CreatePositionXml = "readUserData_CreatePositionXml";

	int timeout = 3000;

	/**
	 * Sends the arguments as computerInfo, serialnumber, company and letter, and returns the reply
	 * text; after an IOException or XmlPullParserException the stack trace is printed and "" is
	 * returned.
	 */
	public String CustomSoftSerialnumber_Insert_V10(String mac, String num,
			String companyname, String letter) throws Exception 
			{
		cryprotools = new CryptoTools();
		SoapObject request = new SoapObject(targetNameSpace,
				CustomSoftSerialnumber_Insert_V10);
		request.addProperty("computerInfo", mac);
		request.addProperty("serialnumber", num);
		request.addProperty("company", companyname);
		request.addProperty("letter", letter);
		
		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// The dotNet flag makes ksoap2 format the request the way .NET web services expect.
		envelop.dotNet = true;
		envelop.setOutputSoapObject(request);

		// Prints three of the four arguments to standard output; letter is not printed.
		System.out.println("computerInfo:" + mac);
		System.out.println("serialnumber:" + num);
		System.out.println("company:" + companyname);

		HttpTransportSE httpTransport = new HttpTransportSE(WSDL);
		// With debug on, ksoap2 keeps the raw request and response dumps on the transport object.
		httpTransport.debug = true;

		String str = "";
		try {
			httpTransport.call(targetNameSpace + CustomSoftSerialnumber_Insert_V10, envelop);
			// The cast expects the reply to be a single primitive value, whose text becomes the
			// result.
			SoapPrimitive s = (SoapPrimitive) envelop.getResponse();
			str = s.toString();
			return str;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		// Reached only after a caught exception, so str is still "".
		return str;

	}

	// 获取系统时间
	public String getsystemtime() {

		// The request carries no properties; the reply text is returned unchanged, or "" after an
		// I/O or parse error.
		SoapObject request = new SoapObject(targetNameSpace, getSystemTime);
		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelop.dotNet = true;
		String str = "";
		envelop.setOutputSoapObject(request);
		try {
			HttpTransportSE httpTransport = new HttpTransportSE(WSDL);
			httpTransport.debug = true;

			httpTransport.call(targetNameSpace + getSystemTime, envelop);

			SoapPrimitive s = (SoapPrimitive) envelop.getResponse();
			str = s.toString();
			return str;
		} catch (IOException e) {
			e.printStackTrace();
			return str;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		return str;

	}

	/**
	 * The server matches values by property name, not by argument order, so mac travels as
	 * computerInfo; returns the reply text or "" after a caught error.
	 */
	public String CustomSoftCkeck_Number(String number, String mac,
			String company) throws Exception {
		String str = "";
		cryprotools = new CryptoTools();
		SoapObject request = new SoapObject(targetNameSpace, CustomSoftCkeck_Number);
		request.addProperty("number", number);
		request.addProperty("company", company);
		request.addProperty("computerInfo", mac);

		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		
		envelop.dotNet = true;
		envelop.setOutputSoapObject(request);
		HttpTransportSE httpTransport = new HttpTransportSE(WSDL);
		httpTransport.debug = true;
		httpTransport.debug = true;
		try {
			httpTransport.call(targetNameSpace + CustomSoftCkeck_Number, envelop);
			SoapPrimitive s = (SoapPrimitive) envelop.getResponse();
			str = s.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		return str;

	}

	/**
	 * Sends computerInfo, company and letter to the repair operation, with the same reply and
	 * error handling as the check call.
	 */
	public String CustomSoftSerial_Rapair_V10(String computerInfo, String company,
			String letter) throws Exception {
		String str = "";
		cryprotools = new CryptoTools();
		SoapObject request = new SoapObject(targetNameSpace, CustomSoftSerial_Rapair_V10);
		request.addProperty("computerInfo", computerInfo);
		request.addProperty("company", company);
		request.addProperty("letter", letter);

		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelop.dotNet = true;
		envelop.setOutputSoapObject(request);

		HttpTransportSE httpTransport = new HttpTransportSE(WSDL);
		httpTransport.debug = true;

		
		try {
			httpTransport.call(targetNameSpace + CustomSoftSerial_Rapair_V10, envelop);
			SoapPrimitive s = (SoapPrimitive) envelop.getResponse();
			str = s.toString();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}

		return str;

	}

	// DeleteFile
	public void DeleteFile(String cateInfo) throws Exception {
		// cateInfo is the only argument in this class that is transformed before sending: it goes
		// through CryptoTools.encode and travels as number. The reply is read and discarded, and
		// errors are only printed, so the caller learns nothing of the outcome.
		cryprotools = new CryptoTools();
		SoapObject request = new SoapObject(targetNameSpace, Service_DeleteFile);

		request.addProperty("number", cryprotools.encode(cateInfo));

		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelop.dotNet = true;

		envelop.setOutputSoapObject(request);

		HttpTransportSE httpTransport = new HttpTransportSE(WSDL);
		httpTransport.debug = true;

		try {
			httpTransport.call(targetNameSpace + Service_DeleteFile, envelop);
			SoapPrimitive s = (SoapPrimitive) envelop.getResponse();
			s.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

	}
	// 判断流水号是否已经注册
	public  String is_not_registered(String macdress)
	throws Exception {
		// Sends macdress and returns the reply text or ""; debug is left off here, so no dumps are
		// kept.
		String str = "";
		SoapObject request = new SoapObject(targetNameSpace, is_not_registered);
		request.addProperty("macdress", macdress);
		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelop.dotNet = true;
		envelop.setOutputSoapObject(request);
		HttpTransportSE httpTransport = new HttpTransportSE(WSDL);
		
		try {
			httpTransport.call(targetNameSpace + is_not_registered, envelop);
			SoapPrimitive s = (SoapPrimitive) envelop.getResponse();
			str = s.toString();
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		return str;

	}
	// 判断服务器文件是否存在
	public  String checkFileExit (String cateInfo)
	throws Exception {
		// Sends the name as filename and returns the server's reply text, or "" after a caught
		// error.
		String str = "";
		SoapObject request = new SoapObject(targetNameSpace, checkFileExit);
		request.addProperty("filename", cateInfo);
		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelop.dotNet = true;
		envelop.setOutputSoapObject(request);
		HttpTransportSE httpTransport = new HttpTransportSE(WSDL);
		
		try {
			httpTransport.call(targetNameSpace + checkFileExit, envelop);
			SoapPrimitive s = (SoapPrimitive) envelop.getResponse();
			str = s.toString();
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		return str;

	}
		
		// 判断用户名是否重复
		public  String checkUserName (String cateInfo)
		throws Exception {
			// Same request pattern, with the value sent as username.
			String str = "";
			SoapObject request = new SoapObject(targetNameSpace, checkUserName);
			request.addProperty("username", cateInfo);
			SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelop.dotNet = true;
			envelop.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(WSDL);
			
			try {
				httpTransport.call(targetNameSpace + checkUserName, envelop);
				SoapPrimitive s = (SoapPrimitive) envelop.getResponse();
				str = s.toString();
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}

			return str;

		}
				
				 
	/**
	 * Takes each child property of the result in index order, converts it to text and keeps the
	 * part before the first comma; for example "a,b" yields "a", and a child with no comma is kept
	 * whole.
	 */
	private static ArrayList<String> parseProvinceOrCity(SoapObject soapDetail) {
		ArrayList<String> List = new ArrayList<String>();
		
		for (int i = 0; i < soapDetail.getPropertyCount(); i++) {
			List.add((soapDetail.getProperty(i).toString()).split(",")[0]);
		}
		
		return List;
	}


	//获取乐曲类型乐曲名称
	public   ArrayList<String> getFileName(String lt, String fileType) throws Exception 
	{
		// Stays null when the response is null or an IOException occurs, so callers must check for
		// null; an XmlPullParserException is not caught here and reaches the caller.
		ArrayList<String> List = null;
		
		SoapObject request = new SoapObject(targetNameSpace, getFileName);
		request.addProperty("yueqileixing", lt);
		request.addProperty("geshi", fileType);
		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelop.dotNet = true;
		envelop.setOutputSoapObject(request);
		HttpTransportSE httpTransport = new HttpTransportSE(WSDL);
		httpTransport.debug = true;
		try {
			httpTransport.call(targetNameSpace + getFileName, envelop);
			if (envelop.getResponse() != null) {
				// Reads the whole body rather than the value from getResponse, then takes the
				// child named getFileNameResult, the .NET naming of operation name plus Result.
				SoapObject object = (SoapObject) envelop.bodyIn;
				SoapObject soapPCChild = (SoapObject) object
						.getProperty(getFileName + "Result");
				List = parseProvinceOrCity(soapPCChild);
				
			}
		} catch (IOException e) {
			e.printStackTrace();
			
		}
		System.out.println(""+List);
		return List;

	}
	
	
	// 分块上传文件，成功返回"1"，失败返回"0"
	public String uploadTest(String SDPATH){
		String suo="0";
		// Keeps the text after the last slash, so "/x/a.txt" gives "a.txt"; with no slash,
		// lastIndexOf gives -1 and the whole path is used.
		int currentPosition = SDPATH.lastIndexOf("/");
	    String fileName = SDPATH.substring(currentPosition+1, SDPATH.length());
	    
	    String fileString = null;
		try (FileInputStream fis = new FileInputStream(SDPATH)) {
			// available() gives the bytes readable without blocking, so a local file usually goes
			// in one read. An empty file gives a zero-length buffer, read returns 0, the loop
			// never runs and "1" is returned without any request.
			byte[] buffer = new byte[fis.available()];
			int count = 0;
			int index = 0;
			int lengthString = 0;
			while((count = fis.read(buffer)) > 0 ){
					// Encodes only the count bytes just read, not the whole buffer; Base64.DEFAULT
					// inserts line breaks into the output.
					fileString = new String(Base64.encode(buffer, 0, count,Base64.DEFAULT ));
					lengthString += fileString.length()*index;
					// Chunks are sent one at a time with tag 0, 1, 2 and so on; the first failing
					// chunk throws, which ends the loop before any later chunk is sent.
					showServerice(fileString, fileName, index);
				for(int i=0; i<1000; i++){
					
				}
				index++;
			}
			// Set only after every read has been sent without an exception.
			suo="1";
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			suo="0";
		} catch (IOException e) {
			e.printStackTrace();
			suo="0";
		}
		return suo;
	}
	
	/**
	 * Posts one chunk to uploadResume as filename, image (the Base64 text) and tag (the chunk
	 * index).
	 */
	public void showServerice(String chunk, String filename, int index) throws IOException {
		SoapObject request = new SoapObject(targetNameSpace, uploadResume);
		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		try {


			// 添加属性
			request.addProperty("filename", filename);
			request.addProperty("image", chunk);
			request.addProperty("tag", index);
			// bodyOut and setOutputSoapObject both set the same request as the outgoing body.
			envelop.bodyOut=request;  
			envelop.dotNet = true;
			envelop.setOutputSoapObject(request);  
 
		} catch (Exception e) {
		}
		HttpTransportSE ht = new HttpTransportSE(WSDL);
		ht.debug = true; 
		try {
			ht.call(targetNameSpace + uploadResume, envelop);

			// A reply body that is not a SoapObject fails this cast and lands in the catch below;
			// the property value itself is discarded.
			SoapObject ret = (SoapObject) envelop.bodyIn;
			ret.getProperty(0).toString();
		} catch (Exception e) {
			// String.valueOf turns a null message into the text "null", so Log.d never receives
			// null.
			Log.d("Error", String.valueOf(e.getMessage()));
			// uploadTest reports "0" for a chunk that did not arrive
			throw new IOException(e);
		}
	}
	/**********************上传任意文件*************************************************************************/
	public void uploadFile(String SDPATH, String Store){
		// Uses the same file-name and chunking scheme as uploadTest, but each chunk also carries
		// Store as dire. Nothing is returned, and the four-argument showServerice only logs its
		// errors, so a failed chunk does not stop later chunks from being sent.
		int currentPosition = SDPATH.lastIndexOf("/");
		String fileName = SDPATH.substring(currentPosition + 1,SDPATH.length());
		
		String fileString = "";
		try (FileInputStream fis = new FileInputStream(SDPATH)) {
			byte[] buffer = new byte[fis.available()];
			int count = 0;
			int index = 0;
			int lengthString = 0;
			while ((count = fis.read(buffer)) > 0) {
				fileString = new String(Base64.encode(buffer, 0, count,
						Base64.DEFAULT));
				lengthString += fileString.length() * index;
				showServerice(fileString, fileName, index, Store);

				for (int i = 0; i < 1000; i++) {

				}
				index++;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts one chunk to uploadFile as filename, image, tag and dire; any failure is logged and
	 * swallowed, so the caller never sees it.
	 */
	public void showServerice(String chunk, String filename, int index,String store) {
		SoapObject request = new SoapObject(targetNameSpace, uploadFile);
		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		try {


			// 添加属性
			request.addProperty("filename", filename);
			request.addProperty("image", chunk);
			request.addProperty("tag", index);
			request.addProperty("dire", store);
			envelop.bodyOut=request;  
			envelop.dotNet = true;
			envelop.setOutputSoapObject(request);  

		} catch (Exception e) {
		}
		HttpTransportSE ht = new HttpTransportSE(WSDL);
		ht.debug = true;
		try {
			ht.call(targetNameSpace + uploadFile, envelop);

			SoapObject ret = (SoapObject) envelop.bodyIn;
			ret.getProperty(0).toString();
		} catch (Exception e) {
			Log.d("Error", String.valueOf(e.getMessage()));
		}
	}
	
	
}
