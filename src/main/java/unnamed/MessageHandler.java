package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import selnoVo.GameScreen;
import selnoVo.TerrainMidlet;

// Turns the frames from the server into the game's actions.
public final class MessageHandler implements ResponseListener {

	private static MessageHandler instance;

	public Session session;

	public static MessageHandler getInstance() {
		if (instance == null) {
			instance = new MessageHandler();
		}
		return instance;
	}

	public void onResponse(byte[] data) {
		if (data == null) {
			GameScreen.showError(Texts.connectionLost());
			return;
		}
		try {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			if (dis.readByte() == 1) {
				byte owner = dis.readByte();
				byte weapon = dis.readByte();
				short angle = dis.readShort();
				byte force = dis.readByte();
				// The shot joins the battle between two ticks of the game loop.
				synchronized (TerrainMidlet.mainCanvas) {
					if (GameScene.battle != null) {
						GameScene.battle.fire(owner, weapon, angle, force);
					}
				}
			}
		} catch (IOException ex) {
		}
	}
}
