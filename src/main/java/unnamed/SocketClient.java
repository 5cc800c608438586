package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import ir.midanix.app.netcsetra.G;

/**
 * A line-based TCP client: reads the server's lines on a background thread and hands each to the
 * listener; sends lines from its own thread, after the connection is open.
 */
public class SocketClient {

	public interface MessageListener {
		void onMessage(String message);
	}

	private final String host = G.host("203.0.113.10");
	private final int port = 9995;
	private final MessageListener listener;
	/** Opens the connection and then writes, in order, so a line sent early waits for it. */
	private final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "SocketClient");
			thread.setDaemon(true);
			return thread;
		}
	});
	private volatile Socket socket;
	private volatile PrintWriter out;

	public SocketClient(MessageListener listener) {
		this.listener = listener;
	}

	/** Opens the connection and starts reading lines until the server closes it. */
	public void connect() {
		writer.execute(new Runnable() {
			@Override
			public void run() {
				try {
					socket = new Socket(host, port);
					out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
					final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
					Thread reader = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String line;
								while ((line = in.readLine()) != null) {
									listener.onMessage(line);
								}
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								close();
							}
						}
					}, "SocketClient reader");
					reader.setDaemon(true);
					reader.start();
				} catch (IOException e) {
					e.printStackTrace();
					close();
				}
			}
		});
	}

	public void start() {
		connect();
	}

	/** Writes one line; dropped when the connection is not open. */
	public void send(final String message) {
		writer.execute(new Runnable() {
			@Override
			public void run() {
				if (out != null) {
					out.println(message);
				}
			}
		});
	}

	private synchronized void close() {
		out = null;
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
