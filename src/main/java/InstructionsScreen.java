/*
 * Shows a fixed help text in a form with a single Back command, which hands control back to the
 * Twister midlet through instructionsBack.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

class InstructionsScreen extends Form implements CommandListener {
    private static final String instructions = "Twister 1.0\n" +
        "\n" +
        "Untwist all the numbers back in the right order.\n" + 
        "Any 2x2 square can be twisted clockwise - use the keys 1,2,4,5 to twist a square.\n" +
        "Written by Sam Rivers";

    private final Twister midlet;

    InstructionsScreen(Twister midlet) {
        super("Instructions");
        this.midlet = midlet;
        
        append(new StringItem( null, instructions ));
        addCommand(new Command("Back", Command.BACK, 1));
        setCommandListener(this);
    }

    /**
     * Handles user commands.
     */
    public void commandAction(Command command, Displayable displayable) {
        // Back is the only command added, so any command received is treated as Back without
        // checking which one it is.
        midlet.instructionsBack();
    }
}
