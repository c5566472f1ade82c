/*
 * Settings screen with three interactive gauges: animation frames from 0 to 20, and solving and
 * shuffling speeds from 0 to 10. Twister fills them through setValues before showing the form and
 * reads them back through the getters after Exit calls settingsFormExit.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public class SettingsForm extends Form implements CommandListener
{
    private final Gauge AnimFramesItem;
    private final Gauge solvingSpeedItem;
    private final Gauge shufflingSpeedItem;
    private final Command exitCommand;
    private final Twister parent;

    public SettingsForm(Twister parent) {
        super("Settings");
        this.parent = parent;
        AnimFramesItem = new Gauge( "Animation Frames", true, 20, 10 );
		solvingSpeedItem = new Gauge( "Solving speed", true, 10, 3 );
		shufflingSpeedItem = new Gauge( "Shuffling speed", true, 10, 2 );
		append(AnimFramesItem);
		append(solvingSpeedItem);
		append(shufflingSpeedItem);
        exitCommand = new Command("Exit", Command.EXIT, 1);
        addCommand(exitCommand);
        setCommandListener(this);
    }

    /**
     * Arguments come in the order animFrames, shufflingSpeed, solvingSpeed, unlike the field
     * order, and Twister.menuListSettings passes them that way.
     */
    public void setValues(int animFrames,
			  int shufflingSpeed, int solvingSpeed) {
    	AnimFramesItem.setValue(animFrames);
        solvingSpeedItem.setValue(solvingSpeed);
    	shufflingSpeedItem.setValue(shufflingSpeed);
    }

    public void commandAction(Command command, Displayable s) {
        if (command == exitCommand)
            parent.settingsFormExit();
    }

    public int getAnimFrames() {    	
    	// Returns the gauge's current position, which includes any user edits made since
    	// setValues.
    	return (AnimFramesItem.getValue() );
    }

    public int getShufflingSpeed() {
    	return (shufflingSpeedItem.getValue() );
    }
    
    public int getSolvingSpeed() {
    	return (solvingSpeedItem.getValue() );
    }
    
}
