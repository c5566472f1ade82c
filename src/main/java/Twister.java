import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * This class is the entry point of my MIDlet application.
 * It shows a list of choices to the user. The actual work happens in other classes. 
 */
public class Twister extends MIDlet {
    private MenuList menuListScreen;
    private SettingsForm settingsFormScreen;
    private boolean initDone = false;
    private TwisterCanvas twisterCanvas;
    private final String rsname = "Twister";

    protected void destroyApp(boolean arg0)
    {
    	twisterCanvas.stop();
    }

    protected void pauseApp()
    {
    	twisterCanvas.pause();
    }

    protected void startApp() throws MIDletStateChangeException
    {
        // startApp also runs on resume from pause; init builds the screens and loads settings only
        // once.
        init();
        Display.getDisplay(this).setCurrent(menuListScreen);
    }

    /**
     * Constructs all Screens and loads the settings
     */
    private synchronized void init()
    {
    	if(!initDone) {
    		menuListScreen = new MenuList(this);
    	    twisterCanvas = new TwisterCanvas(this);
    	    settingsFormScreen = new SettingsForm(this);
    	    readStoreValues();
    	    initDone = true;
    	}
    }

    /**
     * Called by the TwisterCanvas class to move to the menu screen.
     * @param gameOver  true when the game is over and can only be retried
     */
    public void twisterCanvasMenu( boolean gameOver ) {
        // The canvas is paused first. gameOver selects the Retry menu; otherwise Continue, with
        // Restart and Solve.
        twisterCanvas.pause();
        if( gameOver )
        	menuListScreen.setGameRetry();
        else
        	menuListScreen.setGameContinue();
        Display.getDisplay(this).setCurrent(menuListScreen);
    }

    /**
     * Called by the SettingsForm class when it's exited.
     * Get the new settings from the form and write them to the record store if they changed.
     */
    public void settingsFormExit() {
        int AnimFrames = settingsFormScreen.getAnimFrames();
        int solvingSpeed = settingsFormScreen.getSolvingSpeed();
        int shufflingSpeed = settingsFormScreen.getShufflingSpeed();
        
	    // Only changed settings are written. writeStoreValues also applies them to the canvas,
	    // which otherwise already holds the unchanged values.
	    if(AnimFrames != twisterCanvas.getAnimFrames()  
	         || solvingSpeed != twisterCanvas.getSolvingSpeed()
	         || shufflingSpeed != twisterCanvas.getShufflingSpeed() )
	    	writeStoreValues(AnimFrames, solvingSpeed, shufflingSpeed);

        Display.getDisplay(this).setCurrent(menuListScreen);
    }

    /**
     * Called by the MenuList class when "Continue" with the game is selected.
     */
    public void menuListContinue() {
    	Display.getDisplay(this).setCurrent(twisterCanvas);
    	twisterCanvas.cont();
    }

    /**
     * Called by the MenuList class when "Retry" the same game is selected.
     */
    public void menuListRetry() {
    	twisterCanvas.restartGame();
    	Display.getDisplay(this).setCurrent(twisterCanvas);
    	twisterCanvas.cont();
    }

    public void menuListSolve() {
    	Display.getDisplay(this).setCurrent(twisterCanvas);
    	twisterCanvas.cont();
       	twisterCanvas.solve();
    }

    /**
     * called by the MenuList class when "New Game" is selected.
     */
    public void menuListNewGame() {
    	twisterCanvas.newGame();
    	Display.getDisplay(this).setCurrent(twisterCanvas);
    	twisterCanvas.cont();
    }

    /**
     * The user selected Instructions from the main menu.
     */
    public void menuListInstructions() {
        Display.getDisplay(this).setCurrent(new InstructionsScreen(this));
    }

    /**
     * The user selected Settings from the main menu.
     */
    public void menuListSettings() {
    	int AnimFrames = twisterCanvas.getAnimFrames();
    	int shufflingSpeed = twisterCanvas.getShufflingSpeed();
    	int solvingSpeed = twisterCanvas.getSolvingSpeed();
        settingsFormScreen.setValues( AnimFrames, shufflingSpeed, solvingSpeed );
        Display.getDisplay(this).setCurrent(settingsFormScreen);
    }

    /**
     * User selected Exit from the main menu.
     */
    public void menuListQuit() {
        quit();
    }

    /**
     * User selected Back from the instructions screen.
     */
    public void instructionsBack() {
        Display.getDisplay(this).setCurrent(menuListScreen);
    }
    
    private void quit() {
        destroyApp(false);
        notifyDestroyed();
    }

    /**
     * Read the saved settings from the record store
     */
    private void readStoreValues() {
        // These defaults are kept when the store or record is missing or unreadable. Opening with
        // false throws when the store does not exist, and the catch absorbs it.
        int AnimFrames = 10;
        int solvingSpeed = 3;
        int shufflingSpeed = 5;
        RecordStore rs = null; 
        try { 
            rs = RecordStore.openRecordStore(rsname, false); 
            if( rs != null ) {
                // Record 1 holds three bytes in the order frames, solving, shuffling. Record IDs
                // start at 1, so it is the first record added.
                byte []data = rs.getRecord(1);
                if(data!=null) {
                    AnimFrames = data[0];
                    solvingSpeed = data[1];
                    shufflingSpeed = data[2];
                }
            }
        } catch(Exception e) {
        }
        finally {
            if(rs != null) {
                // Closing errors are ignored so the settings below are always applied.
                try { rs.closeRecordStore(); } catch (Exception e) { }
            }            
        }

        twisterCanvas.setAnimFrames( AnimFrames );
        twisterCanvas.setShufflingSpeed(shufflingSpeed);
        twisterCanvas.setSolvingSpeed(solvingSpeed);
    }

    /**
     * Write the current settings values to the record store
     */
    private void writeStoreValues(int AnimFrames, int solvingSpeed, int shufflingSpeed) {

        RecordStore rs = null; 
        try { 
            rs = RecordStore.openRecordStore(rsname, true); 
            byte []data = { (byte)AnimFrames, (byte)solvingSpeed, (byte)shufflingSpeed };
            // An empty store gets its first record, ID 1; otherwise record 1 is overwritten. The
            // byte casts hold the full gauge ranges.
            if( rs.getNumRecords() == 0 ) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch(Exception e) {
        } finally {
            if(rs != null) {
                try { rs.closeRecordStore(); } catch (Exception e) { }
            }            
        }
        // Applied even when storing failed, so new settings last at least for this session.
        twisterCanvas.setAnimFrames( AnimFrames );
        twisterCanvas.setShufflingSpeed(shufflingSpeed);
        twisterCanvas.setSolvingSpeed(solvingSpeed);
    }
}
