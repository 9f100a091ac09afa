// Stand-in for the app's effect server, which can't be had here: a small HTTP server on the JDK
// alone, on 127.0.0.1 at the port that keys.txt names. keys.txt holds the config values that runs
// and tests set into AdManager.fbPlacementIds (line n is index n), so that the app and this
// server speak the same keys. It serves the list (the names in data/images that hold a '$', with
// an ADS$600600 entry as third), every image by name, an effect's details (data/details/<name>.json
// with each {n} replaced by key n) and the form's answer: the sent photo made into the result, or
// an "error" object when a field of the effect comes empty or missing.
package com.garnobex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EffectServer {
	public static final File HOME = new File("stubs/server");
	private static final Pattern KEY = Pattern.compile("\\{(\\d+)\\}");
	// Each field of a details file starts with its type, then its id: {"{10}": "…", "{7}": "id"
	private static final Pattern FIELD_ID = Pattern.compile("\"\\{10\\}\": \"[^\"]*\", \"\\{7\\}\": \"([^\"]*)\"");

	private final String[] keys = keys();
	private final File images = new File(HOME, "data/images");
	private final Map<String, byte[]> results = new ConcurrentHashMap<>();
	private HttpServer server;
	/** The parts of the last form received, by field name. */
	public volatile Map<String, byte[]> lastForm;

	/** The config values, one a line of keys.txt. */
	public static String[] keys() {
		try {
			return Files.readAllLines(new File(HOME, "keys.txt").toPath()).toArray(new String[0]);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public EffectServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(keys[31]).getPort()), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.equals(pathOf(31))) {
				send(exchange, 200, list().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith(pathOf(30))) {
				String name = path.substring(pathOf(30).length());
				byte[] result = results.get(name);
				File file = new File(images, name);
				send(exchange, result != null || file.isFile() ? 200 : 404,
						result != null ? result : file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
			} else if (path.startsWith(pathOf(32))) {
				File file = details(path.substring(pathOf(32).length()));
				send(exchange, file.isFile() ? 200 : 404, file.isFile() ? fill(read(file)).getBytes(StandardCharsets.UTF_8) : new byte[0]);
			} else if (path.startsWith(pathOf(33))) {
				create(exchange, path.substring(pathOf(33).length()));
			} else {
				send(exchange, 404, new byte[0]);
			}
		} catch (RuntimeException e) {
			send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String pathOf(int key) {
		return URI.create(keys[key]).getPath();
	}

	private String list() {
		String[] names = images.list();
		Arrays.sort(names);
		List<String> entries = new ArrayList<>();
		for (String name : names)
			if (name.contains("$"))
				entries.add('"' + name + '"');
		entries.add(Math.min(2, entries.size()), "\"ADS$600600\"");
		return "[" + String.join(",", entries) + "]";
	}

	private File details(String name) {
		return new File(HOME, "data/details/" + URLDecoder.decode(name, StandardCharsets.UTF_8) + ".json");
	}

	private String fill(String template) {
		Matcher m = KEY.matcher(template);
		StringBuilder out = new StringBuilder();
		while (m.find())
			m.appendReplacement(out, Matcher.quoteReplacement(keys[Integer.parseInt(m.group(1))]));
		return m.appendTail(out).toString();
	}

	/** The effect's target is its name; the answer is the first photo sent, as the effect's kind. */
	private void create(HttpExchange exchange, String target) throws IOException {
		File file = details(target);
		if (!file.isFile()) {
			send(exchange, 404, new byte[0]);
			return;
		}
		Map<String, byte[]> form = parts(exchange);
		lastForm = form;
		byte[] photo = null;
		Matcher field = FIELD_ID.matcher(read(file));
		while (field.find()) {
			byte[] value = form.get(field.group(1));
			if (value == null || value.length == 0) {
				answer(exchange, "{\"error\":{\"description\":\"Please fill in " + field.group(1) + "\"}}");
				return;
			}
			if (photo == null && form.containsKey("\0file:" + field.group(1)))
				photo = value;
		}
		boolean gif = kind(URLDecoder.decode(target, StandardCharsets.UTF_8)).equals(keys[16]);
		if (photo == null || (gif && (photo = toGif(photo)) == null)) {
			answer(exchange, "{\"error\":{\"description\":\"Please choose a photo\"}}");
			return;
		}
		String name = "result-" + (results.size() + 1) + (gif ? keys[16] : ".jpg");
		results.put(name, photo);
		answer(exchange, fill("{\"{25}\": {\"{26}\": {\"" + (gif ? "{28}" : "{27}") + "\": {\"{23}\": \"{30}" + name + "\"}}}}"));
	}

	/** The extension of the effect's image in the list. */
	private String kind(String effect) {
		for (String name : images.list())
			if (name.length() > 4 && name.substring(4).startsWith(effect + "$"))
				return name.substring(name.lastIndexOf('.'));
		return ".jpg";
	}

	private static byte[] toGif(byte[] photo) throws IOException {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(photo));
		if (image == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "gif", out);
		return out.toByteArray();
	}

	/**
	 * The multipart/form-data body by part name; a file part is also marked under "\0file:" + name.
	 * Read as ISO-8859-1 so that every byte stays one char.
	 */
	private static Map<String, byte[]> parts(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, byte[]> form = new LinkedHashMap<>();
		if (type == null || !type.contains("boundary="))
			return form;
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		for (String part : body.split(Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (headerEnd < 0 || !name.find() || name.start() > headerEnd)
				continue;
			String value = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
			form.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
			if (part.substring(0, headerEnd).contains("filename="))
				form.put("\0file:" + name.group(1), new byte[0]);
		}
		return form;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
