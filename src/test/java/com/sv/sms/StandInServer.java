package com.sv.sms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the stand-in server, stubs/SmsServer.java, as the README starts it, on a free port, and
 * keeps what it logs.
 */
class StandInServer {

	final List<String> log = new CopyOnWriteArrayList<String>();
	final File config;
	Process process;
	int port;

	/** the shipped config, with "key=value" overrides */
	StandInServer(String... overrides) throws Exception {
		Properties properties = new Properties();
		try (FileReader reader = new FileReader("stubs/sms-server.properties")) {
			properties.load(reader);
		}
		for (String override : overrides)
			properties.setProperty(override.substring(0, override.indexOf('=')), override.substring(override.indexOf('=') + 1));
		config = File.createTempFile("sms-server", ".properties");
		config.deleteOnExit();
		try (Writer writer = new FileWriter(config)) {
			properties.store(writer, null);
		}
		start(0);
	}

	void start(int onPort) throws Exception {
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SmsServer.java",
				config.getPath(), String.valueOf(onPort)).redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		new Thread() {
			public void run() {
				try {
					for (String line; (line = out.readLine()) != null;)
						log.add(line);
				} catch (Exception e) {
					// the server ended
				}
			}
		}.start();
		String listening = waitFor("listening on ");
		port = Integer.parseInt(listening.substring(listening.lastIndexOf(':') + 1));
	}

	/** stops the server and starts it again on the same port */
	void restart() throws Exception {
		stop();
		start(port);
	}

	void stop() throws Exception {
		process.destroy();
		process.waitFor();
	}

	/** types an alarm line on the server's console */
	void alarm(String channelID, String alarmName) throws Exception {
		process.getOutputStream().write(("alarm " + channelID + " " + alarmName + "\n").getBytes());
		process.getOutputStream().flush();
		waitFor("alarm " + channelID + " " + alarmName + " ");
	}

	/** the first log line that starts with the prefix, waiting up to 20 s for it */
	String waitFor(String prefix) throws Exception {
		for (int i = 0; i < 2000; i++) {
			for (String line : log)
				if (line.startsWith(prefix))
					return line;
			Thread.sleep(10);
		}
		throw new AssertionError("server never logged '" + prefix + "': " + log);
	}

	int count(String prefix) {
		int n = 0;
		for (String line : log)
			if (line.startsWith(prefix))
				n++;
		return n;
	}
}
