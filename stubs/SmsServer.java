/*
 * STAND-IN, not the product: a small surveillance server for the SMS Android client to log in
 * to, stream from and get alarms from, since the real server, which commands cameras, can't be
 * had here. It does the work from its config file (users, channels, branding, version); its
 * cameras are drawn frames.
 *
 *   java stubs/SmsServer.java [config] [port]
 *
 * config defaults to stubs/sms-server.properties; port, when given, overrides the config's (0
 * picks a free one). The bound address is printed as "listening on HOST:PORT". Each request is
 * logged on standard output. A line typed on standard input, "alarm <channelID> <alarmName>",
 * raises an alarm: it is stamped now and pushed to every alarm subscriber.
 *
 * Packets both ways: "SVCS", three request bytes, the payload length in three big-endian bytes,
 * then the payload. XML replies end with one 0 byte that the length counts.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class SmsServer {

	static final Color[] PALETTE = { new Color(200, 40, 40), new Color(40, 160, 60), new Color(40, 80, 200),
			new Color(220, 160, 20), new Color(150, 50, 170), new Color(20, 160, 170) };
	static final int FRAME_MILLIS = 200;
	/** pan and tilt move 20 degrees a second while a move is held; zoom 1x a second */
	static final double DEGREES_PER_SECOND = 20, ZOOM_PER_SECOND = 1;

	static class User {
		String password, privilege;
		List<String> channels = new ArrayList<>();
	}

	static class Channel {
		String id, name, description, type;
		int width, height, index;
		boolean ptz;
		// pan/tilt/zoom at the last command, the motion held since then and when it began
		double pan, tilt, zoom = 1, dPan, dTilt, dZoom;
		long since = System.currentTimeMillis();

		synchronized double[] position() {
			double s = (System.currentTimeMillis() - since) / 1000.0;
			return new double[] { pan + dPan * s, tilt + dTilt * s, Math.max(1, zoom + dZoom * s) };
		}

		synchronized void move(double panRate, double tiltRate, double zoomRate) {
			double[] p = position();
			pan = p[0];
			tilt = p[1];
			zoom = p[2];
			since = System.currentTimeMillis();
			dPan = panRate;
			dTilt = tiltRate;
			dZoom = zoomRate;
		}
	}

	final Properties config = new Properties();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Channel> channels = new LinkedHashMap<>();
	final Map<String, byte[]> alarmImages = new LinkedHashMap<>();
	final List<OutputStream> subscribers = new CopyOnWriteArrayList<>();
	ServerSocket serverSocket;

	SmsServer(String configPath) throws IOException {
		try (FileReader reader = new FileReader(configPath)) {
			config.load(reader);
		}
		for (String id : list("channels")) {
			Channel c = new Channel();
			c.id = id;
			c.index = channels.size();
			c.name = config.getProperty("channel." + id + ".name", "Camera " + id);
			c.description = config.getProperty("channel." + id + ".description", "");
			c.type = config.getProperty("channel." + id + ".type", "IP");
			c.width = Integer.parseInt(config.getProperty("channel." + id + ".width", "320"));
			c.height = Integer.parseInt(config.getProperty("channel." + id + ".height", "240"));
			c.ptz = "1".equals(config.getProperty("channel." + id + ".ptz", "0"));
			channels.put(id, c);
		}
		for (String name : list("users")) {
			User u = new User();
			u.password = config.getProperty("user." + name + ".password", "");
			u.privilege = config.getProperty("user." + name + ".privilege", "");
			u.channels = list("user." + name + ".channels");
			users.put(name, u);
		}
	}

	List<String> list(String key) {
		List<String> items = new ArrayList<>();
		for (String item : config.getProperty(key, "").split(","))
			if (!item.trim().isEmpty())
				items.add(item.trim());
		return items;
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		SmsServer server = new SmsServer(args.length > 0 ? args[0] : "stubs/sms-server.properties");
		server.start(args.length > 1 ? Integer.parseInt(args[1]) : -1);
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null;) {
			String[] words = line.trim().split("\\s+", 3);
			if (words.length == 3 && words[0].equals("alarm"))
				server.raiseAlarm(words[1], words[2]);
			else if (!line.trim().isEmpty())
				System.out.println("usage: alarm <channelID> <alarmName>");
		}
		// no console: keep serving
		Thread.currentThread().join();
	}

	void start(int port) throws IOException {
		String host = config.getProperty("host", "127.0.0.1");
		serverSocket = new ServerSocket(port >= 0 ? port : Integer.parseInt(config.getProperty("port", "5500")), 50,
				InetAddress.getByName(host));
		System.out.println("listening on " + host + ":" + serverSocket.getLocalPort());
		Thread acceptor = new Thread(() -> {
			while (true) {
				try {
					Socket socket = serverSocket.accept();
					new Thread(() -> serve(socket)).start();
				} catch (IOException e) {
					return;
				}
			}
		});
		acceptor.start();
	}

	void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			byte[] header = new byte[10];
			while (true) {
				try {
					in.readFully(header);
				} catch (EOFException e) {
					return;
				}
				if (header[0] != 'S' || header[1] != 'V' || header[2] != 'C' || header[3] != 'S')
					return;
				byte[] payload = new byte[((header[7] & 0xff) << 16) | ((header[8] & 0xff) << 8) | (header[9] & 0xff)];
				in.readFully(payload);
				handle(payload, out);
			}
		} catch (Exception e) {
			// the client went away
		}
	}

	void handle(byte[] payload, OutputStream out) throws Exception {
		Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(payload));
		String id = text(request, "svRequestID");
		String user = text(request, "UserName");
		String channelId = text(request, "svChannelID");
		System.out.println("request " + id + (user.isEmpty() ? "" : " user " + user)
				+ (channelId.isEmpty() ? "" : " channel " + channelId));
		switch (id) {
		case "validateuser": {
			User u = users.get(user);
			if (u == null || !u.password.equals(text(request, "Password")))
				reply(out, "<svReturnCode>0</svReturnCode><svDescription>Invalid user name or password</svDescription>");
			else
				reply(out, "<svResponseData><svReturnCode>1</svReturnCode><svNumberOfSupportedCameras>" + channels.size()
						+ "</svNumberOfSupportedCameras><svDescription>" + escape(u.privilege)
						+ "</svDescription></svResponseData>");
			break;
		}
		case "getMobileClientCommunicationVersion":
			reply(out, "<svReturnCode>1</svReturnCode><svDescription>" + escape(config.getProperty("version", ""))
					+ "</svDescription>");
			break;
		case "getAuthorizedChannelsIDList": {
			StringBuilder ids = new StringBuilder("<VideoChannels>");
			User u = users.get(user);
			if (u != null)
				for (String c : u.channels)
					ids.append("<ChannelID>").append(escape(c)).append("</ChannelID>");
			reply(out, ids.append("</VideoChannels>").toString());
			break;
		}
		case "getVideoChannelDetails": {
			Channel c = channels.get(channelId);
			if (c == null)
				reply(out, "<svReturnCode>0</svReturnCode><svDescription>No such channel</svDescription>");
			else
				reply(out, "<VideoChannels><VideoChannel><ChannelID>" + escape(c.id) + "</ChannelID><ChannelType>"
						+ escape(c.type) + "</ChannelType><ChannelDescription>" + escape(c.description)
						+ "</ChannelDescription><UniqueChannelName>" + escape(c.name) + "</UniqueChannelName><Width>"
						+ c.width + "</Width><Height>" + c.height + "</Height><RecWidth>" + c.width
						+ "</RecWidth><RecHeight>" + c.height + "</RecHeight></VideoChannel></VideoChannels>");
			break;
		}
		case "getCameraPTZStatus": {
			Channel c = channels.get(channelId);
			reply(out, "<svReturnCode>1</svReturnCode><svDescription>" + (c != null && c.ptz ? 1 : 0) + "</svDescription>");
			break;
		}
		case "getOEMBrandingInfo":
			reply(out, "<svReturnCode>1</svReturnCode><svResponseData><svOEMBrandingInfoCompanyName>"
					+ escape(config.getProperty("company", "")) + "</svOEMBrandingInfoCompanyName><svOEMBrandingInfoWebSite>"
					+ escape(config.getProperty("website", "")) + "</svOEMBrandingInfoWebSite><svOEMBrandingInfoDoNotShowPoweredBy>"
					+ config.getProperty("hidePoweredBy", "0") + "</svOEMBrandingInfoDoNotShowPoweredBy></svResponseData>");
			break;
		case "setalarmnotifications":
			reply(out, "<svReturnCode>1</svReturnCode><svDescription>Alarm notifications on</svDescription>");
			subscribers.add(out);
			break;
		case "getAlarmImage": {
			byte[] image = alarmImages.get(text(request, "svAlarmChannelID") + "|" + text(request, "svAlarmName") + "|"
					+ text(request, "svAlarmTimestamp"));
			if (image == null)
				reply(out, "<svReturnCode>0</svReturnCode><svDescription>No such alarm</svDescription>");
			else
				send(out, image);
			break;
		}
		case "getLowResolutionLiveVideo":
		case "getMediumResolutionLiveVideo": {
			Channel c = channels.get(text(request, "svRequestParam"));
			if (c == null)
				return;
			System.out.println("stream " + c.id + (id.startsWith("getLow") ? " low" : " medium"));
			int divisor = id.startsWith("getLow") ? 2 : 1;
			while (true) {
				send(out, frame(c, c.width / divisor, c.height / divisor, true));
				Thread.sleep(FRAME_MILLIS);
			}
		}
		case "PTZCommand2": {
			Channel c = channels.get(channelId);
			int command = Integer.parseInt(text(request, "svPTZCommand"));
			System.out.println("ptz channel " + channelId + " command " + command + " " + ptz(c, command));
			break;
		}
		default:
			reply(out, "<svReturnCode>0</svReturnCode><svDescription>Unknown request " + escape(id) + "</svDescription>");
		}
	}

	/** applies a PTZ command, by its ordinal in the client's eVSCCameraControl, and names it */
	static String ptz(Channel c, int command) {
		double d = DEGREES_PER_SECOND, z = ZOOM_PER_SECOND;
		double[][] rates = { { -d, 0, 0 }, { d, 0, 0 }, { 0, d, 0 }, { 0, -d, 0 } };
		String[] moves = { "MoveL", "MoveR", "MoveU", "MoveD" };
		String name;
		if (command >= 2 && command <= 5) {
			name = moves[command - 2];
			if (c != null && c.ptz)
				c.move(rates[command - 2][0], rates[command - 2][1], 0);
		} else if (command == 11 || command == 12) {
			name = command == 11 ? "ZoomIn" : "ZoomOut";
			if (c != null && c.ptz)
				c.move(0, 0, command == 11 ? z : -z);
		} else if (command == 26) {
			name = "Stop";
			if (c != null)
				c.move(0, 0, 0);
		} else
			name = "unsupported";
		return c == null ? name + " (no such channel)" : c.ptz ? name : name + " (no PTZ)";
	}

	void raiseAlarm(String channelId, String alarmName) {
		Channel c = channels.get(channelId);
		if (c == null) {
			System.out.println("no channel " + channelId);
			return;
		}
		String stamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		try {
			alarmImages.put(channelId + "|" + alarmName + "|" + stamp, frame(c, c.width / 2, c.height / 2, false));
		} catch (IOException e) {
			System.out.println("no snapshot: " + e);
		}
		String xml = "<svAlarmTimestamp>" + stamp + "</svAlarmTimestamp><svAlarmName>" + escape(alarmName)
				+ "</svAlarmName><svAlarmChannelID>" + escape(channelId) + "</svAlarmChannelID>";
		int sent = 0;
		for (OutputStream out : subscribers) {
			try {
				reply(out, xml);
				sent++;
			} catch (IOException e) {
				subscribers.remove(out);
			}
		}
		System.out.println("alarm " + channelId + " " + alarmName + " " + stamp + " sent to " + sent);
	}

	/**
	 * Draws one JPEG frame: the channel's colour, its name, the time and its pan/tilt/zoom, with a
	 * white box that moves with pan and tilt and grows with zoom. Live frames go bottom-up, since
	 * the client flips each frame when it draws it.
	 */
	static byte[] frame(Channel c, int width, int height, boolean bottomUp) throws IOException {
		double[] p = c.position();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		if (bottomUp) {
			g.translate(0, height);
			g.scale(1, -1);
		}
		g.setColor(PALETTE[c.index % PALETTE.length]);
		g.fillRect(0, 0, width, height);
		int box = (int) (height / 6 * p[2]);
		g.setColor(Color.WHITE);
		g.fillRect(Math.floorMod((int) (width / 2 + p[0]) - box / 2, width), Math.floorMod((int) (height / 2 - p[1]) - box / 2, height), box, box);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(9, height / 12)));
		g.drawString(c.name, 4, height / 8 + 2);
		g.drawString(new SimpleDateFormat("HH:mm:ss").format(new Date()), 4, height / 4 + 2);
		g.drawString(String.format("P %.0f T %.0f Z %.1fx", p[0], p[1], p[2]), 4, height - 6);
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		return jpeg.toByteArray();
	}

	static void reply(OutputStream out, String body) throws IOException {
		byte[] xml = ("<svResponse>" + body + "</svResponse>").getBytes(StandardCharsets.UTF_8);
		byte[] payload = new byte[xml.length + 1];
		System.arraycopy(xml, 0, payload, 0, xml.length);
		send(out, payload);
	}

	static void send(OutputStream out, byte[] payload) throws IOException {
		byte[] header = { 'S', 'V', 'C', 'S', 0, 0, 0, (byte) (payload.length >>> 16), (byte) (payload.length >>> 8),
				(byte) payload.length };
		synchronized (out) {
			out.write(header);
			out.write(payload);
			out.flush();
		}
	}

	static String text(Document d, String tag) {
		NodeList nodes = d.getElementsByTagName(tag);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
