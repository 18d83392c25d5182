/*
 * Wraps each remote SOAP operation in one blocking method. The method builds a SoapObject named
 * after the operation in targetNameSpace and adds the arguments as properties. It sends this in a
 * SOAP 1.1 envelope marked for a .NET service to WSDL, using the namespace plus the operation name
 * as the SOAP action, and returns the primitive reply as a string. Most methods catch I/O and XML
 * parse failures and map them to a fallback such as "0" or "Norequest", while other exceptions
 * reach the caller. Three registration calls also split a successful reply on "--" and write its
 * five fields to the check file named by myApplication.
 */
package xx.fjsoft.Webservice;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import xx.fjsoft.Tool.CryptoTools;
import xx.fjsoft.Tool.XmlImpl;
import xx.fjsoft.Tool.myApplication;

public class WebServiceHelper
{

	/**
	 * Namespace for every request object. Each call's SOAP action is this string followed by the
	 * operation name.
	 */
	public static String targetNameSpace="http://tempuri.org/";//WebService的命名空间
	/**
	 * Endpoint that every HttpTransportSE in this class posts to.
	 */
	public static String WSDL="http://service.example/Service1.asmx";//WebService的连接点
	/**
	 * The strings from here to CustomSoftSerial_Rapair hold remote operation names. Each is used
	 * as the request element name and appended to targetNameSpace for the SOAP action, so changing
	 * one changes which server operation is run.
	 */
	public static String is_not_registered="is_not_registered";//方法名称
	public static String checkUserName="checkUserName";//方法名称
	
	String WerserviceTest="WerserviceTest";//方法名称
	String insertInto_Register_updateReferes="insertInto_Register_updateReferes";
	String update_Register_updateReferes="update_Register_updateReferes";
	String shichanglianer_referes_select="shichanglianer_referes_select";
	String shichanglianer_price_select="shichanglianer_price_select";
	String insertInto_Register_updateReferes_zhifubao="insertInto_Register_updateReferes_zhifubao";
	String shichanglianer_register_repair="shichanglianer_register_repair";
	String CustomSoftSerialnumber_Insert="CustomSoftSerialnumber_Insert";
	String CustomSoftCkeck_Number="CustomSoftCkeck_Number";
	String CustomSoftSerial_Rapair="CustomSoftSerial_Rapair";

	
	
	public String WerserviceTest(String values)throws Exception
	{ 
			// Stays "0" if the call fails with an I/O or XML parse error. Otherwise it becomes the
			// reply text, which is also printed to standard output.
			String result="0";
			SoapObject rpc=new SoapObject(targetNameSpace,WerserviceTest);
			rpc.addProperty("values",values);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
			// Marks the envelope for a .NET service, which changes how ksoap2 encodes the added
			// properties. Every call in this class sets it.
			envelope.dotNet=true;
			envelope.setOutputSoapObject(rpc);// 生成调用Service接口实例
			HttpTransportSE httpTransport=new HttpTransportSE(WSDL);
			httpTransport.debug=true;// 使用Android底层的HttpTransportSE进行调用WebService接口方法。
			try
			{
				httpTransport.call(targetNameSpace+WerserviceTest,envelope); // WebService处理用户请求
				// The cast assumes a single primitive reply. A complex reply would throw
				// ClassCastException, which none of the catch blocks here handle.
				SoapPrimitive   response=(SoapPrimitive)envelope.getResponse(); // 获得WebService接口返回的数据
				result=response.toString(); // 返回调用WebService方法后的返回值
				System.out.println("返回值："+result);
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
			}
			
		
	        return result;	
	}
	
	
	public String insertInto_Register_updateReferes(String registerNumber,Boolean isRegister, String moblieMac,String version)
	{	    
		// isRegister is unboxed by the later if, so it must not be null. On an I/O or XML parse
		// failure the result is "Norequest". When isRegister is false, the raw reply is returned
		// unchanged.
		SoapObject rpc=new SoapObject(targetNameSpace,insertInto_Register_updateReferes);
		rpc.addProperty("isRegister", isRegister);
		rpc.addProperty("registerNumber",registerNumber);
		rpc.addProperty("moblieMac",moblieMac);
		rpc.addProperty("version",version);	
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
		envelope.dotNet=true;
		envelope.setOutputSoapObject(rpc);// 生成调用Service接口实例
		    String result="succeed";
	        try
              {
			HttpTransportSE httpTransport=new HttpTransportSE(WSDL);
			httpTransport.debug=true;// 使用Android底层的HttpTransportSE进行调用WebService接口方法。
				httpTransport.call(targetNameSpace+insertInto_Register_updateReferes,envelope);
				SoapPrimitive response=(SoapPrimitive)envelope.getResponse(); // 获得WebService接口返回的数据
		        result=response.toString(); // 返回调用WebService方法后的返回值
		        System.out.println("count:"+result);
			
		     if(isRegister)
		     {
		    	// Any reply outside these five values is treated as success data. For example,
		    	// a--b--c--d--e leads to createXml(path, a, b, c, d, e) and a return of "succeed".
		    	// A reply with fewer than five "--" fields makes node[4] throw
		    	// ArrayIndexOutOfBoundsException, which leaves the method.
		    	if(!result.equals("noregister_UpdateError")&&!result.equals("registered")&&!result.equals("Norequest")&&!result.equals("1001")&&!result.equals("QrError"))
		    	{
		    		String[] node=result.split("--");
					XmlImpl xml=new XmlImpl();	
				    // The path is checkFileDirPath joined directly to checkFilePath, so the
				    // directory string must end with a separator.
				    xml.createXml(myApplication.checkFileDirPath+myApplication.checkFilePath,node[0],node[1],node[2],node[3],node[4]);
					result="succeed";
		    	}
		        
		       
		     }
			} 
			catch (IOException e)
			{
				result="Norequest";
				e.printStackTrace();
			}
			catch (XmlPullParserException e)
			{
				result="Norequest";
				e.printStackTrace();
			}

	      
    
        return result;	
	}
	
	public String update_Register_updateReferes(String registerNumber, String moblieMac,String deleteReason)throws Exception
	{
		// Sends the three arguments under their own names. Returns the reply, or "0" after an I/O
		// or XML parse error.
		String result="0";	
		SoapObject rpc=new SoapObject(targetNameSpace,update_Register_updateReferes);
		rpc.addProperty("registerNumber",registerNumber);
		rpc.addProperty("moblieMac",moblieMac);
		rpc.addProperty("deleteReason",deleteReason);
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
		envelope.dotNet=true;
		envelope.setOutputSoapObject(rpc);// 生成调用Service接口实例
		HttpTransportSE httpTransport=new HttpTransportSE(WSDL);
		httpTransport.debug=true;// 使用Android底层的HttpTransportSE进行调用WebService接口方法。
			try
			{
				httpTransport.call(targetNameSpace+update_Register_updateReferes,envelope);
				SoapPrimitive response=(SoapPrimitive)envelope.getResponse(); // 获得WebService接口返回的数据
		        result=response.toString(); // 返回调用WebService方法后的返回值
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
			}
	
        return result;	
	}
	
	public String shichanglianer_referes_select(String discountNumber )throws Exception
	{ 
		// result is only assigned in the return statements. The caller gets the reply for
		// discountNumber, or "Norequest" on an I/O or XML parse failure.
		String result=null;	
		SoapObject rpc=new SoapObject(targetNameSpace,shichanglianer_referes_select);
		rpc.addProperty("discountNumber", discountNumber);
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
		envelope.dotNet=true;
		envelope.setOutputSoapObject(rpc);// 生成调用Service接口实例
		HttpTransportSE httpTransport=new HttpTransportSE(WSDL);
		httpTransport.debug=true;// 使用Android底层的HttpTransportSE进行调用WebService接口方法。
		try
			{
				httpTransport.call(targetNameSpace+shichanglianer_referes_select,envelope);
				SoapPrimitive response=(SoapPrimitive)envelope.getResponse(); // 获得WebService接口返回的数据
		return result=response.toString(); // 返回调用WebService方法后的返回值
			} 
			catch (IOException e)
			{
				e.printStackTrace();
				return result="Norequest";
			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
				return result="Norequest";
			}
	 	
	          
	}
	public String shichanglianer_price_select( )throws Exception
	{ 
		// Takes no arguments and returns the raw price list that the payment fragment parses.
		// Unlike the other calls, its transport gets a 5000 ms timeout. Only IOException becomes
		// "Norequest"; an XmlPullParserException propagates, and the payment fragment's catch
		// turns it into the network-error toast.
		String result=null;	
		SoapObject rpc=new SoapObject(targetNameSpace,shichanglianer_price_select);
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
		envelope.dotNet=true;
		envelope.setOutputSoapObject(rpc);// 生成调用Service接口实例
		HttpTransportSE httpTransport=new HttpTransportSE(WSDL,5000);
		httpTransport.debug=true;// 使用Android底层的HttpTransportSE进行调用WebService接口方法。
		try
			{
				httpTransport.call(targetNameSpace+shichanglianer_price_select,envelope);
				SoapPrimitive response=(SoapPrimitive)envelope.getResponse(); // 获得WebService接口返回的数据
		return result=response.toString(); // 返回调用WebService方法后的返回值
			} 
			catch (IOException e)
			{
				e.printStackTrace();
				return result="Norequest";
			}

	 	
	          
	}
	
	
	//支付宝支付
	public String insertInto_Register_updateReferes_zhifubao(String mobileMac,String month,String discountNumber,String purchasePrice,String discount,String out_trade_no )throws Exception
	{ 
		// Sends mobileMac, month, discountNumber, the encoded kouling and out_trade_no. A reply
		// other than the three error values checked below is handled like a registration reply:
		// its five "--" fields are written to the check file and "succeed" is returned. The error
		// values are returned as they are, and I/O or XML parse failures give "Norequest".
		CryptoTools cryprotools=new CryptoTools();
		SoapObject rpc=new SoapObject(targetNameSpace,insertInto_Register_updateReferes_zhifubao);
		rpc.addProperty("mobileMac", mobileMac);
		rpc.addProperty("month", month);
		rpc.addProperty("discountNumber", discountNumber);
		// kouling goes through CryptoTools.encode rather than being sent as stored in
		// myApplication.
		rpc.addProperty("kouling",cryprotools.encode(myApplication.kouling));
		rpc.addProperty("out_trade_no", out_trade_no);//网上交易的唯一标识
		rpc.addProperty("trade_no", "");
		System.out.println("mobileMac:"+mobileMac+"  month:"+month+" discountNumber:"+discountNumber);
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
		            envelope.dotNet=true;
		            envelope.setOutputSoapObject(rpc);// 生成调用Service接口实例
		String result="succeed";
	    HttpTransportSE httpTransport=new HttpTransportSE(WSDL);
		httpTransport.debug=true;// 使用Android底层的HttpTransportSE进行调用WebService接口方法。
		try
			{
				httpTransport.call(targetNameSpace+insertInto_Register_updateReferes_zhifubao,envelope);
				SoapPrimitive response=(SoapPrimitive)envelope.getResponse(); // 获得WebService接口返回的数据
				result=response.toString();
				if(!result.equals("NoService")&&!result.equals("Norequest")&&!result.equals("fuck"))
				{
					String [] node=result.split("--");
					XmlImpl xml=new XmlImpl();
					 xml.createXml(myApplication.checkFileDirPath+myApplication.checkFilePath,node[0],node[1],node[2],node[3],node[4]);
					result="succeed";
				}
			
			} 
			catch (IOException e)
			{
				result="Norequest";
				e.printStackTrace();
			}
			catch (XmlPullParserException e)
			{
				result="Norequest";
				e.printStackTrace();
			}

	 		return result;  
	}
	//注册验证的数据
		public String shichanglianer_register_repair(String Mobilemac )throws Exception
		{ 
			// A reply other than NoService, Norequest or NoRegister is written to the check file
			// as five "--" fields and replaced by "succeed". A caller therefore sees only
			// "succeed" or one of those three values, since failures also map to "Norequest".
			SoapObject rpc=new SoapObject(targetNameSpace,shichanglianer_register_repair);
			rpc.addProperty("Mobilemac", Mobilemac);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
			            envelope.dotNet=true;
			            envelope.setOutputSoapObject(rpc);// 生成调用Service接口实例
			String result="succeed";
		    HttpTransportSE httpTransport=new HttpTransportSE(WSDL);
			httpTransport.debug=true;// 使用Android底层的HttpTransportSE进行调用WebService接口方法。
			try
				{
					httpTransport.call(targetNameSpace+shichanglianer_register_repair,envelope);
					SoapPrimitive response=(SoapPrimitive)envelope.getResponse(); // 获得WebService接口返回的数据
					result=response.toString();
					if(!result.equals("NoService")&&!result.equals("Norequest")&&!result.equals("NoRegister"))
					{
						String [] node=result.split("--");
						XmlImpl xml=new XmlImpl();
						 xml.createXml(myApplication.checkFileDirPath+myApplication.checkFilePath,node[0],node[1],node[2],node[3],node[4]);
						result="succeed";
					}
				
				} 
				catch (IOException e)
				{
					result="Norequest";
					e.printStackTrace();
				}
				catch (XmlPullParserException e)
				{
					result="Norequest";
					e.printStackTrace();
				}

		 		return result;  
		}
		//自定义库
		public String CustomSoftSerialnumber_Insert(String computerInfo,String serialnumber,String company)throws Exception
		{
		
			// Returns the reply straight from inside the try. The trailing "0" is reached only
			// after an I/O or XML parse failure.
			CryptoTools cryptrols=new CryptoTools();
			SoapObject rpc=new SoapObject(targetNameSpace,CustomSoftSerialnumber_Insert);
			rpc.addProperty("computerInfo", computerInfo);
			rpc.addProperty("serialnumber",serialnumber );
			rpc.addProperty("company", company);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
			envelope.dotNet=true;
			envelope.setOutputSoapObject(rpc);// 生成调用Service接口实例
			
			System.out.println("computerInfo:"+computerInfo);
			System.out.println("serialnumber:"+serialnumber);
			System.out.println("company:"+company);
			HttpTransportSE httpTransport=new HttpTransportSE(WSDL);
			httpTransport.debug=true;// 使用Android底层的HttpTransportSE进行调用WebService接口方法。
				try
				{
					httpTransport.call(targetNameSpace+CustomSoftSerialnumber_Insert,envelope);
					SoapPrimitive response=(SoapPrimitive)envelope.getResponse(); // 获得WebService接口返回的数据
			        return response.toString();// 返回调用WebService方法后的返回值
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (XmlPullParserException e)
				{
					e.printStackTrace();
				}	
			
				return "0";
		}
		
		public String CustomSoftCkeck_Number(String number,String computerInfo,String company)throws Exception
		{
		  // Unlike the sibling calls, result starts as "123", so that is the value a caller gets
		  // back after an I/O or XML parse failure.
		  String result="123";
		  CryptoTools cryptrols=new CryptoTools();
			SoapObject rpc=new SoapObject(targetNameSpace,CustomSoftCkeck_Number);
			rpc.addProperty("number",number);
			rpc.addProperty("company", company);
			rpc.addProperty("computerInfo", computerInfo);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
			envelope.dotNet=true;
			envelope.setOutputSoapObject(rpc);// 生成调用Service接口实例
			HttpTransportSE httpTransport=new HttpTransportSE(WSDL);
			httpTransport.debug=true;// 使用Android底层的HttpTransportSE进行调用WebService接口方法。
			httpTransport.debug=true;// 使用Android底层的HttpTransportSE进行调用WebService接口方法。
				try
				{
					httpTransport.call(targetNameSpace+CustomSoftCkeck_Number,envelope);
					SoapPrimitive response=(SoapPrimitive)envelope.getResponse(); // 获得WebService接口返回的数据
		              result=response.toString(); // 返回调用WebService方法后的返回值
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (XmlPullParserException e)
				{
					e.printStackTrace();
				}
		
		
		        return result;	
		}
		
		public String CustomSoftSerial_Rapair(String computerInfo,String company)throws Exception
		{
			
			  // Same request shape as CustomSoftCkeck_Number without the number. Returns the
			  // reply, or "0" after an I/O or XML parse failure.
			  String result="0";
			  CryptoTools cryptrols=new CryptoTools();
				SoapObject rpc=new SoapObject(targetNameSpace,CustomSoftSerial_Rapair);
				rpc.addProperty("computerInfo", computerInfo);
				rpc.addProperty("company", company);
				SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
				envelope.dotNet=true;
				envelope.setOutputSoapObject(rpc);// 生成调用Service接口实例
				HttpTransportSE httpTransport=new HttpTransportSE(WSDL);
				httpTransport.debug=true;// 使用Android底层的HttpTransportSE进行调用WebService接口方法。
					try
					{
						httpTransport.call(targetNameSpace+CustomSoftSerial_Rapair,envelope);
						SoapPrimitive response=(SoapPrimitive)envelope.getResponse(); // 获得WebService接口返回的数据
			              result=response.toString(); // 返回调用WebService方法后的返回值
					} 
					catch (IOException e)
					{
						e.printStackTrace();
					}
					catch (XmlPullParserException e)
					{
						e.printStackTrace();
					}

			
  
	        return result;	
		}
		
	public String is_not_registered(String mac)throws Exception
	{
		
		  String result="0";
			SoapObject rpc=new SoapObject(targetNameSpace,is_not_registered);
			// The property name sent is "macdress", not the Java parameter name, and it must match
			// the server's parameter name.
			rpc.addProperty("macdress", mac);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
			envelope.dotNet=true;
			envelope.setOutputSoapObject(rpc);// 生成调用Service接口实例
			HttpTransportSE httpTransport=new HttpTransportSE(WSDL);
				try
				{
					httpTransport.call(targetNameSpace+is_not_registered,envelope);
					SoapPrimitive response=(SoapPrimitive)envelope.getResponse(); // 获得WebService接口返回的数据
		              result=response.toString(); // 返回调用WebService方法后的返回值
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (XmlPullParserException e)
				{
					e.printStackTrace();
				}

		
       
        return result;	
	}
	/**
	 * 检查用户名是否可用
	 * @param username
	 */
	public String checkUserName(String username)throws Exception
	{
		  // Returns the reply for username, or "0" after an I/O or XML parse failure. Like
		  // is_not_registered, this transport leaves debug off.
		  String result="0";
			SoapObject rpc=new SoapObject(targetNameSpace,checkUserName);
			rpc.addProperty("username", username);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
			envelope.dotNet=true;
			envelope.setOutputSoapObject(rpc);// 生成调用Service接口实例
			HttpTransportSE httpTransport=new HttpTransportSE(WSDL);
				try
				{
					httpTransport.call(targetNameSpace+checkUserName,envelope);
					SoapPrimitive response=(SoapPrimitive)envelope.getResponse(); // 获得WebService接口返回的数据
		              result=response.toString(); // 返回调用WebService方法后的返回值
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (XmlPullParserException e)
				{
					e.printStackTrace();
				}

		
    
        return result;	
	}

	/**
	 * 解析用户选择的省份或城市
	 * @param detail
	 * @return
	 */
	private static ArrayList<String> parseProvinceOrCity(SoapObject detail)
	{
		// Keeps the text before the first comma of each property, in property order. For example,
		// properties "A,1" and "B,2" give [A, B]. A property with no comma is kept whole, and a
		// detail with no properties gives an empty list.
		ArrayList<String> result= new ArrayList<String>();
		for (int i = 0; i < detail.getPropertyCount(); i++)
		{
			result.add(detail.getProperty(i).toString().split(",")[0]);
		}
		return result;
	}

}
