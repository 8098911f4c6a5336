package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Stand-in for the publisher's feed, image and page servers (stubs/), which can't be had here.
 * stubs/hosts points their names at this machine, and this server answers them on 127.0.0.1:80,
 * GET and POST alike, from the files under stubs/feeds/&lt;host&gt;/&lt;path&gt; (404 for what it
 * lacks). Its converters do the publisher's work on the XML feeds it holds:
 * crypt2.php?url=X answers X as an element tree, crypt.php and decrypt.php as JSON keyed by
 * element names.
 */
public class FeedServer implements HttpHandler {

	private static final File FEEDS = new File("stubs/feeds");
	private static HttpServer server;
	/** Each request's host, path and query, in the order they came. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** Requests (host, path and query) answered 404 for as long as they are listed, as a failing server would. */
	public static final Set<String> failing = Collections.synchronizedSet(new HashSet<String>());
	/** Requests (host, path and query) kept waiting for their answer for as long as they are listed, as a slow network would. */
	public static final Set<String> held = Collections.synchronizedSet(new HashSet<String>());

	/** Starts the server once; where another copy of this class in the JVM serves, leaves it. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			return;
		}
		server.createContext("/", new FeedServer());
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "feed-server");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		URI uri = exchange.getRequestURI();
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		String path = uri.getPath();
		String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
		requests.add(host + uri);
		while (held.contains(host + uri))
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		byte[] body;
		try {
			if (failing.contains(host + uri))
				throw new IOException("failing");
			if (path.endsWith("/crypt2.php"))
				body = convert(query, true);
			else if (path.endsWith("/crypt.php") || path.endsWith("/decrypt.php"))
				body = convert(query, false);
			else
				body = read(new File(new File(FEEDS, host), path));
		} catch (Exception e) {
			body = null;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private static byte[] read(File file) throws IOException {
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	/** The feed named by the url parameter (up to the next parameter), converted; null when none. */
	private static byte[] convert(String query, boolean tree) throws Exception {
		if (!query.startsWith("url="))
			return null;
		URI feed = new URI(query.substring(4).split("&")[0]);
		File file = new File(new File(FEEDS, feed.getHost()), feed.getPath());
		if (!file.isFile())
			return null;
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		JSONObject json = tree ? new JSONObject().put("children", new JSONArray().put(tree(root)))
				: new JSONObject().put(root.getTagName(), keyed(root));
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** {"name", "data": its text, "@attributes", "children"} for each element. */
	static JSONObject tree(Element element) throws JSONException {
		JSONArray children = new JSONArray();
		for (Element child : children(element))
			children.put(tree(child));
		return new JSONObject().put("name", element.getTagName()).put("data", text(element))
				.put("@attributes", attributes(element)).put("children", children);
	}

	/**
	 * An element with only text is its text; otherwise an object of its attributes (under
	 * "@attributes") and its children by name, repeated names making an array.
	 */
	static Object keyed(Element element) throws JSONException {
		List<Element> children = children(element);
		if (children.isEmpty() && !element.hasAttributes())
			return text(element);
		JSONObject json = new JSONObject();
		if (element.hasAttributes())
			json.put("@attributes", attributes(element));
		for (Element child : children) {
			String name = child.getTagName();
			Object value = keyed(child);
			Object before = json.opt(name);
			if (before == null)
				json.put(name, value);
			else if (before instanceof JSONArray)
				((JSONArray) before).put(value);
			else
				json.put(name, new JSONArray().put(before).put(value));
		}
		return json;
	}

	private static List<Element> children(Element element) {
		List<Element> children = new ArrayList<Element>();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element)
				children.add((Element) node);
		return children;
	}

	private static String text(Element element) {
		StringBuilder text = new StringBuilder();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
			if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
				text.append(node.getNodeValue());
		return text.toString().trim();
	}

	private static JSONObject attributes(Element element) throws JSONException {
		JSONObject json = new JSONObject();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
			json.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		return json;
	}
}
