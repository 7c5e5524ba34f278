/*
 * Debug form that collects logged text; the most recently built instance receives every log call,
 * so one must be constructed before log is used, and Back returns to the game.
 */
package arcadia.game.jetski;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class DebugScreen extends Form implements CommandListener{
	private JetSkiMIDlet midlet;
	private static DebugScreen instance;
	private static boolean errorLogged=false;
	public static final boolean debug=false;
	
	
	public DebugScreen(JetSkiMIDlet midlet){
		super("DEBUG");
		this.midlet=midlet;
		instance=this;
		errorLogged=false;
		addCommand(new Command("Back", Command.BACK,1));
		setCommandListener(this);
	}
	
	public static void log(String text){
		// Marks that something was logged, which wasError reports until a new screen is built.
		errorLogged=true;
		instance.append(text+'\n');
	}
	
	public static boolean wasError(){
		return errorLogged;
	}
	
	public void commandAction(Command com, Displayable disp){
		if (com.getCommandType()==Command.BACK){
			midlet.startGame();
		}
	}
}
