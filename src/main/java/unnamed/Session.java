/*
 * Singleton socket link to the server. connect opens both streams and starts a reader thread that
 * hands every incoming frame to the listener; send writes frames in the same form. setListener
 * must come before connect, since the thread uses the listener from its first frame.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

// The connection to the game server: frames of a short length and that many bytes.
public final class Session implements Runnable {

	private static Session instance;

	private ResponseListener listener;
	private DataInputStream input;
	private DataOutputStream output;

	public static Session getInstance() {
		if (instance == null) {
			instance = new Session();
		}
		return instance;
	}

	public void setListener(ResponseListener listener) {
		this.listener = listener;
	}

	public void connect(String host, int port) throws IOException {
		StreamConnection connection = (StreamConnection) Connector.open("socket://" + host + ":" + port);
		input = connection.openDataInputStream();
		output = connection.openDataOutputStream();
		new Thread(this).start();
	}

	public synchronized void send(byte[] message) throws IOException {
		// A 2-byte length, then the bytes; the method is synchronized so frames from two threads
		// never interleave.
		output.writeShort(message.length);
		output.write(message);
		output.flush();
	}

	public void run() {
		DataInputStream in = input;
		try {
			while (true) {
				// A closed stream makes readShort throw EOFException, an IOException, which ends
				// the loop.
				byte[] frame = new byte[in.readShort()];
				in.readFully(frame);
				listener.onResponse(frame);
			}
		} catch (IOException ex) {
			// Null tells the listener the link is gone; the reader thread ends after this call.
			listener.onResponse(null);
		}
	}
}
