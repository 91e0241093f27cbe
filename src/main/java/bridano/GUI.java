/*
 * Builds one form with an Exit command and acts as its listener. Any command on that form asks
 * SystemUtils to end the app, and getCurrentScreen always returns the form.
 */
package bridano;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * The application's screens over its Display. The main screen is a form whose Exit command ends
 * the MIDlet.
 */
final class GUI implements CommandListener {

	Display display;
	private Form mainScreen;

	GUI(Display display) {
		this.display = display;
		mainScreen = new Form("bridano");
		mainScreen.addCommand(new Command("Exit", Command.EXIT, 1));
		mainScreen.setCommandListener(this);
	}

	Displayable getCurrentScreen() {
		return mainScreen;
	}

	/**
	 * Ignores which command fired, since Exit is the only one added.
	 */
	public void commandAction(Command c, Displayable d) {
		SystemUtils.exitApp();
	}
}
