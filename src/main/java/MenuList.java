/*
 * Main menu whose items change with game state: three entries before any game, four after a game
 * is over, and six while a game can be continued. setGameRetry and setGameContinue rebuild the
 * list in place and set the two flags. commandAction reads those flags to map the selected index
 * to a Twister callback, so item order in the setters must match the switch cases.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class MenuList extends List implements CommandListener {
    private final Twister midlet;
    private final Command exitCommand;
    
    /**
     * At most one of these flags is true; both false means the list still holds only the three
     * initial items.
     */
    private boolean hasRetry = false;
    private boolean hasContinue = false;

    
    public MenuList(Twister midlet) {
        super("Twister", List.IMPLICIT);
        this.midlet = midlet;
        append("New game", null);
        append("Instructions", null);
        append("Settings", null);
       
        exitCommand = new Command("Exit", Command.EXIT, 1);
        addCommand(exitCommand);
        setCommandListener(this);
    }

    public void setGameRetry() {
        String s="Retry";
        if( hasContinue ) {
            set(0,s,null);
            // Deleting index 2 before index 1 removes Solve and then Restart without shifting the
            // index of the item still to be deleted.
            delete(2);
            delete(1);
        } else if(!hasRetry) {
            // From the initial three items this gives Retry, New game, Instructions, Settings,
            // matching the hasRetry switch below.
            insert(0,s,null);
        }
        hasRetry=true; hasContinue=false;
    }
       
    public void setGameContinue() {
        String str="Continue";
        if(hasRetry)
            set(0,str,null);
        else if(!hasContinue)
            insert(0,str,null);
        // Restart and Solve are inserted only when coming from the three- or four-item layout, so
        // a second call does not add them again.
        if( !hasContinue ) {
            insert(1,"Restart",null);
            insert(2,"Solve",null);
        }
        hasRetry=false; hasContinue=true;
    }
      
    public void commandAction(Command c, Displayable s) {
        if (c == List.SELECT_COMMAND) {
            int index = getSelectedIndex();
            if (index != -1) {
                if( hasRetry ) {
                    switch (index) {
                        case 0: midlet.menuListRetry();         break;
                        case 1: midlet.menuListNewGame();       break;
                        case 2: midlet.menuListInstructions();  break;
                        case 3: midlet.menuListSettings();      break;
                    }                    
                } else if( hasContinue ) {
                    switch (index) {
                        case 0: midlet.menuListContinue();      break;
                        // Restart at index 1 reuses the retry callback.
                        case 1: midlet.menuListRetry();         break;
                        case 2: midlet.menuListSolve();         break;
                        case 3: midlet.menuListNewGame();       break;
                        case 4: midlet.menuListInstructions();  break;
                        case 5: midlet.menuListSettings();      break;
                    }                    
                } else {
                    switch (index) {
                        case 0: midlet.menuListNewGame();       break;
                        case 1: midlet.menuListInstructions();  break;
                        case 2: midlet.menuListSettings();      break;
                    }                    
                }
            }
        } else if (c == exitCommand) {
            midlet.menuListQuit();
        }
    }
}
