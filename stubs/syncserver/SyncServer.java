/*
 * Stand-in for the MobileSync server that the app syncs with (not available here): a small
 * working server written from the app's client code (cosmos.android.msync). It serves a folder of
 * this machine over TCP, one session per connection: requests are "VERB\nKEY=value\n...\0",
 * replies are NUL-terminated. Paths (PTH) are folders under the root, such as PCtoHH (what the app
 * receives), HHtoPC (what it sends) and mail; the last part of a path may be a mask (*, ?).
 * A file named "passwd" in the root, with "user:password" lines, restricts the logins; without it
 * every login is accepted. The custom command ECHO answers its TXT and NUM values as a string, a
 * line, an int and a double; other custom commands get no reply.
 *
 *   java -cp target/classes syncserver.SyncServer <folder> <port>
 */
package syncserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.CRC32;

public class SyncServer implements Runnable {
	private final File root;
	private final ServerSocket server;

	public SyncServer(File root, int port) throws IOException {
		this.root = root;
		this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws IOException {
		SyncServer s = new SyncServer(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Sync server on 127.0.0.1:" + s.getPort() + ", serving " + s.root.getAbsolutePath());
		s.run();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Starts serving on a thread of its own. */
	public SyncServer start() {
		Thread t = new Thread(this, "SyncServer");
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void close() throws IOException {
		server.close();
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket client = server.accept();
				new Thread(() -> session(client), "SyncSession").start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void session(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			String request;
			while ((request = readCString(in)) != null) {
				String[] lines = request.split("\n");
				Map<String, String> keys = new LinkedHashMap<>();
				for (int i = 1; i < lines.length; i++) {
					int eq = lines[i].indexOf('=');
					if (eq > 0) {
						keys.put(lines[i].substring(0, eq), lines[i].substring(eq + 1));
					}
				}
				if (!answer(lines[0].trim(), keys, in, out)) {
					return;
				}
				out.flush();
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	/** Answers one request; false ends the session. */
	private boolean answer(String verb, Map<String, String> keys, DataInputStream in, DataOutputStream out) throws IOException {
		switch (verb) {
			case "ID":
				String pwd = passwords().get(keys.get("USR"));
				send(out, pwd == null && !passwords().isEmpty() || pwd != null && !pwd.equals(keys.get("PWD"))
						? "ERR Usuario ou senha invalidos" : "OK");
				return true;
			case "TIM":
				send(out, time(new Date()));
				return true;
			case "LST":
				StringBuilder list = new StringBuilder("LST\n");
				for (File f : files(keys.get("PTH"))) {
					list.append(f.getName()).append('\n');
				}
				send(out, list.toString());
				return true;
			case "GET":
				return get(keys, in, out);
			case "DEL":
				File del = file(keys);
				if (!del.isFile()) {
					send(out, "ERR File not found: " + keys.get("FIL"));
				} else {
					keep(del, keys.get("BKP"));
					send(out, "OK");
				}
				return true;
			case "PUT":
				return put(keys, in, out);
			case "BYE":
				send(out, "OK");
				return false;
			case "ECHO":
				String txt = keys.getOrDefault("TXT", "");
				int num = Integer.parseInt(keys.getOrDefault("NUM", "0"));
				send(out, txt);
				out.write((txt + "\n").getBytes(StandardCharsets.UTF_8));
				out.writeInt(num);
				out.writeDouble(num);
				return true;
			default:
				return true;
		}
	}

	private boolean get(Map<String, String> keys, DataInputStream in, DataOutputStream out) throws IOException {
		File f = file(keys);
		if (!f.isFile()) {
			send(out, "ERR File not found: " + keys.get("FIL"));
			return true;
		}
		byte[] data = Files.readAllBytes(f.toPath());
		send(out, "SIZ=" + data.length);
		out.write(data);
		String ack = keys.getOrDefault("ACK", "N");
		if (!ack.equals("N")) {
			send(out, "OK");
			if (ack.equals("F")) {
				out.flush();
				return "OK".equals(readCString(in));
			}
		}
		return true;
	}

	private boolean put(Map<String, String> keys, DataInputStream in, DataOutputStream out) throws IOException {
		int size = Integer.parseInt(keys.get("SIZ"));
		send(out, "OK");
		out.flush();
		byte[] data = new byte[size];
		in.readFully(data);
		CRC32 crc = new CRC32();
		crc.update(data);
		boolean ok = String.valueOf(crc.getValue()).equals(keys.get("CRC"));
		if (ok) {
			File f = file(keys);
			f.getParentFile().mkdirs();
			if (f.exists()) {
				keep(f, keys.get("BKP"));
			}
			Files.write(f.toPath(), data);
		}
		if ("Y".equals(keys.get("ACK"))) {
			send(out, ok ? "OK" : "ERR CRC invalido");
		}
		return true;
	}

	/** Moves a file out of the way: BAK_SUFIX renames it to .bak, ADD_SUFIX to the next free .N, OVERWRITE deletes it. */
	private static void keep(File f, String mode) throws IOException {
		File target;
		if ("BAK_SUFIX".equals(mode)) {
			target = new File(f.getPath() + ".bak");
		} else if ("OVERWRITE".equals(mode)) {
			Files.delete(f.toPath());
			return;
		} else {
			int n = 1;
			while ((target = new File(f.getPath() + "." + n)).exists()) {
				n++;
			}
		}
		Files.move(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** "dd/MM/yyyy HH:mm:ss", then TMZ (minutes from UTC), DAT (days since 1904-01-01) and HOR (seconds since midnight). */
	static String time(Date now) {
		Calendar c = Calendar.getInstance();
		c.setTime(now);
		Calendar base = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		base.clear();
		base.set(1904, Calendar.JANUARY, 1);
		int tmz = TimeZone.getDefault().getOffset(now.getTime()) / 60000;
		long days = Math.floorDiv(now.getTime() + tmz * 60000L - base.getTimeInMillis(), 86400000L);
		int secs = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(now) + "\nTMZ=" + tmz + "\nDAT=" + days + "\nHOR=" + secs;
	}

	private Map<String, String> passwords() throws IOException {
		Map<String, String> users = new LinkedHashMap<>();
		File f = new File(root, "passwd");
		if (f.isFile()) {
			for (String line : Files.readAllLines(f.toPath())) {
				int sep = line.indexOf(':');
				if (sep > 0) {
					users.put(line.substring(0, sep), line.substring(sep + 1));
				}
			}
		}
		return users;
	}

	/** The folder that a PTH names, without its mask. */
	private File folder(String path) {
		String p = path == null ? "" : path.replace('\\', '/');
		int slash = p.lastIndexOf('/');
		if (p.indexOf('*') >= 0 || p.indexOf('?') >= 0) {
			p = slash >= 0 ? p.substring(0, slash) : "";
		}
		return new File(root, p);
	}

	private File file(Map<String, String> keys) {
		return new File(folder(keys.get("PTH")), new File(keys.get("FIL")).getName());
	}

	private List<File> files(String path) {
		String p = path == null ? "" : path.replace('\\', '/');
		String mask = p.indexOf('*') >= 0 || p.indexOf('?') >= 0 ? p.substring(p.lastIndexOf('/') + 1) : "*";
		String regex = mask.replace(".", "\\.").replace("*", ".*").replace("?", ".");
		List<File> found = new ArrayList<>();
		File[] all = folder(path).listFiles();
		if (all != null) {
			Arrays.sort(all);
			for (File f : all) {
				// the copies that keep() made (.bak, .N) are the server's own and are not listed
				if (f.isFile() && f.getName().matches("(?i)" + regex) && !f.getName().matches(".*\\.(bak|\\d+)")) {
					found.add(f);
				}
			}
		}
		return found;
	}

	private static void send(DataOutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.write(0);
	}

	/** The next NUL-terminated string, read as the client writes it (one byte a character); null at the end. */
	private static String readCString(DataInputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) > 0) {
			buf.write(b);
		}
		if (b < 0 && buf.size() == 0) {
			return null;
		}
		return new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
	}
}
