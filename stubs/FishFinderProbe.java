/*
 * Stand-in for the fish-finder probe, a device on the phone's Wi-Fi that is not part of this
 * project. It is not the probe's firmware: it serves FishFinderClient's packets on 127.0.0.1, port
 * 8899, so that the app can be tried and tested here.
 *
 * Start: java stubs/FishFinderProbe.java <its MAC, 12 hex digits>
 * Then type "<slot> <level>" lines: the fish slot (0 none, 1..6) and battery level (0..4) that it
 * reports.
 *
 * A request is 0x68, command, length, payload, checksum, 0xED; the reply is 0x68, command|0x80,
 * length, payload, checksum, 0xED, the checksum being the low 8 bits of the sum of the bytes between
 * the first and the checksum.
 */
package stubs;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FishFinderProbe implements Runnable {
	public static final int PORT = 8899;
	private final byte[] mac = new byte[6];
	private final ServerSocket server = new ServerSocket();
	private final List<Socket> phones = new CopyOnWriteArrayList<Socket>();
	private final Thread acceptor = new Thread(this, "probe");
	private volatile int slot = 0;
	private volatile int level = 4;

	public FishFinderProbe(String mac) throws IOException {
		for (int i = 0; i < 6; i++) {
			this.mac[i] = (byte) Integer.parseInt(mac.substring(i * 2, i * 2 + 2), 16);
		}
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
		acceptor.start();
	}

	/** What the probe reports from now on: the fish slot (0 none, 1..6) and battery level (0..4). */
	public void report(int slot, int level) {
		this.slot = slot;
		this.level = level;
	}

	/**
	 * Switches the probe off: no more connections, and those open are dropped. It waits for the
	 * accepting thread, which may still take one last connection after the server socket closes.
	 */
	public void close() throws IOException, InterruptedException {
		server.close();
		acceptor.join();
		for (Socket phone : phones) {
			phone.close();
		}
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket phone = server.accept();
				phones.add(phone);
				new Thread("probe-phone") {
					public void run() {
						serve(phone);
					}
				}.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket phone) {
		try {
			DataInputStream in = new DataInputStream(phone.getInputStream());
			OutputStream out = phone.getOutputStream();
			while (true) {
				if (in.readUnsignedByte() != 0x68) {
					continue;
				}
				int command = in.readUnsignedByte();
				int length = in.readUnsignedByte();
				byte[] payload = new byte[length];
				in.readFully(payload);
				int checksum = in.readUnsignedByte();
				if (in.readUnsignedByte() != 0xED || checksum != sum(command, payload)) {
					continue;
				}
				byte[] answer;
				switch (command) {
				case 0x01: // handshake: accepted
					answer = new byte[] { 1 };
					break;
				case 0x03: // heartbeat: the probe's own MAC
					answer = mac;
					break;
				case 0x02: // fish data
					answer = new byte[] { (byte) slot, (byte) level };
					break;
				case 0x04: // a match step or a sensitivity level, confirmed
					answer = payload;
					break;
				case 0x05: // battery
					answer = new byte[] { (byte) level };
					break;
				default:
					continue;
				}
				byte[] reply = new byte[answer.length + 5];
				reply[0] = 0x68;
				reply[1] = (byte) (command | 0x80);
				reply[2] = (byte) answer.length;
				System.arraycopy(answer, 0, reply, 3, answer.length);
				reply[reply.length - 2] = (byte) sum(command | 0x80, answer);
				reply[reply.length - 1] = (byte) 0xED;
				out.write(reply);
				out.flush();
			}
		} catch (IOException e) {
			// the phone went away
		} finally {
			phones.remove(phone);
		}
	}

	private static int sum(int command, byte[] payload) {
		int sum = command + payload.length;
		for (byte b : payload) {
			sum += b & 0xFF;
		}
		return sum & 0xFF;
	}

	public static void main(String[] args) throws IOException {
		FishFinderProbe probe = new FishFinderProbe(args[0]);
		System.out.println("Probe " + args[0] + " on 127.0.0.1:" + PORT + "; type \"<slot> <level>\"");
		BufferedReader lines = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = lines.readLine()) != null;) {
			String[] values = line.trim().split("\\s+");
			if (values.length == 2) {
				probe.report(Integer.parseInt(values[0]), Integer.parseInt(values[1]));
			}
		}
	}
}
