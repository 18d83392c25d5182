/*
 * Stand-in for the servers the app names (push.example, updates.example, update-server.example,
 * service.example), which cannot be had here. The app reaches it through the JVM's http proxy
 * setting (http.proxyHost/http.proxyPort) pointed at this machine, so its URLs stay as they are.
 * A GET is answered with the file stubs/www/<host>/<path>, or 404. A SOAP POST to service.example
 * (a billing and licence service) is answered by soap(): registration, serial-number and purchase
 * calls are refused unless a test sets accept.
 * Run: java stubs/server/standin/StandInServer.java [port]   (default 8089)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class StandInServer {
	private static final File ROOT = new File(new File(System.getProperty("standin.dir", "stubs")), "www");
	private static final File PRICES = new File(ROOT.getParentFile(), "price_list.txt");
	private static final String NS = "http://tempuri.org/";
	/** Set only by a test's own call: the refusing methods then accept. */
	public static volatile boolean accept;
	/** Uploaded files by "folder/name" (or name alone). */
	private static final Map<String, ByteArrayOutputStream> FILES = new HashMap<>();

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", StandInServer::handle);
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		if (exchange.getRequestMethod().equals("POST") && host.startsWith("service.example")) {
			soap(exchange);
			return;
		}
		File file = new File(new File(ROOT, host.replaceAll(":.*", "")), uri.getPath());
		if (!file.isFile() || !file.getCanonicalPath().startsWith(ROOT.getCanonicalPath())) {
			send(exchange, 404, "not found".getBytes("UTF-8"));
			return;
		}
		send(exchange, 200, Files.readAllBytes(file.toPath()));
	}

	private static void soap(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestHeaders().getFirst("SOAPAction").replaceAll(".*/|\"", "");
		List<String> values = new ArrayList<>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
			factory.setNamespaceAware(true);
			NodeList props = factory.newDocumentBuilder().parse(exchange.getRequestBody())
					.getElementsByTagNameNS(NS, method).item(0).getChildNodes();
			for (int i = 0; i < props.getLength(); i++)
				if (props.item(i) instanceof Element) values.add(props.item(i).getTextContent());
		} catch (Exception e) {
			throw new IOException(e);
		}
		Object answer = answer(method, values);
		if (answer == null) {
			send(exchange, 500, ("unknown method " + method).getBytes("UTF-8"));
			return;
		}
		String result = answer instanceof String ? escape((String) answer) : "";
		if (answer instanceof List)
			for (Object name : (List<?>) answer) result += "<string>" + escape((String) name) + "</string>";
		String tag = method + "Result";
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		send(exchange, 200, ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><"
				+ method + "Response xmlns=\"" + NS + "\">" + (result.isEmpty() && answer instanceof List ? "" : "<" + tag + ">" + result + "</" + tag + ">")
				+ "</" + method + "Response></soap:Body></soap:Envelope>").getBytes("UTF-8"));
	}

	/** The answer to a call with the given property values: text, a list of names, or null for an unknown method. */
	private static Object answer(String method, List<String> v) throws IOException {
		switch (method) {
		case "shichanglianer_price_select":
			String prices = String.join(":", Files.readAllLines(PRICES.toPath()));
			return prices.isEmpty() ? "NoValues" : prices;
		case "shichanglianer_referes_select": // the price list holds no discounts
			return "NoValues";
		case "WerserviceTest":
			return v.get(0);
		case "getSystemTime":
			return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now());
		case "checkUserName": // there are no user accounts here, so no name is taken
			return "0";
		case "checkFileExit":
			return FILES.containsKey(v.get(0)) ? "1" : "0";
		case "uploadResume": // filename, image, tag (chunk index)
		case "uploadFile": // filename, image, tag, dire
			String key = (v.size() > 3 ? v.get(3) + "/" : "") + v.get(0);
			if (v.get(2).equals("0")) FILES.remove(key);
			FILES.computeIfAbsent(key, k -> new ByteArrayOutputStream()).write(Base64.getMimeDecoder().decode(v.get(1)));
			return "1";
		case "getFileName": // folder, extension
			List<String> names = new ArrayList<>();
			for (String k : FILES.keySet())
				if (k.startsWith(v.get(0) + "/") && k.endsWith("." + v.get(1))) names.add(k.substring(v.get(0).length() + 1));
			return names;
		}
		String refusal = switch (method) {
			case "insertInto_Register_updateReferes", "update_Register_updateReferes" -> "noregister_UpdateError";
			case "insertInto_Register_updateReferes_zhifubao" -> "NoService";
			case "shichanglianer_register_repair", "is_not_registered", "Service_DeleteFile", "CustomSoftSerialnumber_Insert",
					"CustomSoftSerialnumber_Insert_V10", "CustomSoftCkeck_Number", "CustomSoftSerial_Rapair",
					"CustomSoftSerial_Rapair_V10" -> "NoRegister";
			default -> null;
		};
		return refusal == null || !accept ? refusal : String.join("--", v) + "--" + LocalDate.now();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;");
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("stand-in server on 127.0.0.1");
	}
}
