package ralsatix;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The background music, which the settings page calls 音乐. enable and disable run on every paint,
 * so each does nothing when the music is already in that state.
 */
public class Renderer {
	Player music = null;

	public void enable() {
		if (music != null) {
			return;
		}
		try {
			music = Manager.createPlayer(getClass().getResourceAsStream("/res/music.mid"), "audio/midi");
			music.setLoopCount(-1);
			music.start();
		} catch (Exception e) {
			System.out.println("error starting the music");
			music = null;
		}
	}

	public void disable() {
		if (music == null) {
			return;
		}
		music.close();
		music = null;
	}
}
