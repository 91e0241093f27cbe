/*
 * Starts the MIDlet and builds the GUI once over its Display, then shows the main screen. The
 * static fields let other classes reach both.
 */
package bridano;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the host starts. SystemUtils reaches the running MIDlet and its screens through
 * the two static fields.
 */
public final class App extends MIDlet {

	static App midlet;
	static GUI gui;

	protected void startApp() {
		midlet = this;
		if (gui == null)
			gui = new GUI(Display.getDisplay(this));
		SystemUtils.showMainScreen();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
