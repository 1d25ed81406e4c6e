/*
 * Lazily created singleton that encodes a shot as a binary message and sends it over the session
 * held by the message handler. The handler must be set before shoot is called.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Sends the player's actions to the server.
public final class GameService {

	private static GameService instance;

	private MessageHandler messageHandler;

	public static GameService getInstance() {
		if (instance == null) {
			instance = new GameService();
		}
		return instance;
	}

	public void setMessageHandler(MessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	public void shoot(int owner, int weapon, int angle, int force) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		// Layout: type byte 1, owner, weapon, angle as a short, force as a byte, in the order
		// MessageHandler reads them back. writeByte keeps the low 8 bits.
		dos.writeByte(1);
		dos.writeByte(owner);
		dos.writeByte(weapon);
		dos.writeShort(angle);
		dos.writeByte(force);
		messageHandler.session.send(baos.toByteArray());
	}
}
