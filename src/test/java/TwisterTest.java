/*
 * Runs the Twister MIDlet headless in MicroEmulator and drives it as a player would, checking its
 * screens and the canvas's private state after each action. start launches the MIDlet and fills
 * the midlet and canvas fields, so every helper below needs it to have run first. The helpers
 * press commands, pick list entries and read fields by reflection. Screens and moves change on
 * other threads, so each step polls through waitFor until the expected state appears.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real Twister MIDlet headless in MicroEmulator, as a phone would, and plays it
 * through its screens, their commands and the canvas's keyPressed.
 */
public class TwisterTest {
    /**
     * The layout board() returns: the first nine entries put tile i at cell i, and the last nine
     * are each cell's orientation, all 0 (upright).
     */
    private static final int[] SOLVED = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * Exact menu shown after the board is solved; CONTINUE is the menu shown while a game is under
     * way.
     */
    private static final String[] RETRY = { "Retry", "New game", "Instructions", "Settings" };
    private static final String[] CONTINUE =
        { "Continue", "Restart", "Solve", "New game", "Instructions", "Settings" };

    /**
     * JUnit makes a new instance for each test, so these hold the MIDlet that the current test's
     * start launched.
     */
    private Twister midlet;
    private TwisterCanvas canvas;

    @BeforeClass
    public static void freshHome() throws Exception {
        // MicroEmulator keeps file record stores under user.home
        System.setProperty("user.home", Files.createTempDirectory("twister").toString());
    }

    /** Starts the MIDlet with its record stores in memory (empty) or in files. */
    private void start(String rms) throws Exception {
        // The casts below only work if Twister and TwisterCanvas come from the test's own class
        // loader.
        Headless.main(new String[] { "--usesystemclassloader", "--rms", rms, "Twister" });
        midlet = (Twister) MIDletBridge.getCurrentMIDlet();
        canvas = (TwisterCanvas) field(midlet, "twisterCanvas");
        // start returns only once the main menu is current, so tests can select from it at once.
        waitFor(() -> screen() instanceof MenuList);
    }

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses; primitive
     * fields come back boxed, hence the Integer and Boolean casts at the call sites.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Polls at most 1500 times, 10 ms apart (about 15 s). The final call decides pass or fail, and
     * exceptions from the condition propagate.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1500 && !done.call(); i++)
            Thread.sleep(10);
        assertTrue("timed out", done.call());
    }

    private Displayable screen() {
        return Display.getDisplay(midlet).getCurrent();
    }

    private DisplayAccess host() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /**
     * Reads the current screen's command list by reflection and returns the first command with
     * that label, or null if none matches.
     */
    private Command find(String label) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(screen()))
            if (((Command) c).getLabel().equals(label))
                return (Command) c;
        return null;
    }

    /** Presses the soft key that carries the command. */
    private void command(String label) throws Exception {
        // The screen can still be switching, so this waits for the command to appear, then looks
        // it up again on whatever screen is current.
        waitFor(() -> find(label) != null);
        host().commandAction(find(label), screen());
    }

    /**
     * Gives an empty array when no menu is showing, so menu and select keep waiting instead of
     * failing on a cast.
     */
    private String[] items() {
        if (!(screen() instanceof MenuList))
            return new String[0];
        List list = (List) screen();
        String[] items = new String[list.size()];
        for (int i = 0; i < items.length; i++)
            items[i] = list.getString(i);
        return items;
    }

    private void menu(String[] expected) throws Exception {
        waitFor(() -> Arrays.equals(expected, items()));
    }

    private void select(String item) throws Exception {
        waitFor(() -> Arrays.asList(items()).contains(item));
        List list = (List) screen();
        // The entry is selected before SELECT_COMMAND is sent, so the list's listener acts on the
        // chosen item.
        list.setSelectedIndex(Arrays.asList(items()).indexOf(item), true);
        host().commandAction(List.SELECT_COMMAND, list);
    }

    private int mode() throws Exception {
        return (Integer) field(canvas, "mode");
    }

    private int moveCount() throws Exception {
        return (Integer) field(canvas, "moveCount");
    }

    /** The tile at each cell, then each cell's orientation. */
    private int[] board() throws Exception {
        // 18 = nine tile numbers, then nine orientations, compared against SOLVED.
        int[] board = new int[18];
        System.arraycopy(field(canvas, "pos"), 0, board, 0, 9);
        System.arraycopy(field(canvas, "ori"), 0, board, 9, 9);
        return board;
    }

    /** Waits until queued moves have played out and no tile is turning. */
    private void settle() throws Exception {
        Queue queue = (Queue) field(canvas, "movestodo");
        waitFor(() -> queue.isEmpty() && !(Boolean) field(canvas, "animating"));
    }

    private int[] speeds() {
        // Same order as the settings form's gauges, 0 to 2; settingsAreAppliedStoredAndReadAtStart
        // checks that they match.
        return new int[] { canvas.getAnimFrames(), canvas.getSolvingSpeed(), canvas.getShufflingSpeed() };
    }

    /** Sets the gauges of the settings form as a player would, then leaves it. */
    private void settings(int frames, int solving, int shuffling) throws Exception {
        select("Settings");
        waitFor(() -> screen() instanceof SettingsForm);
        Form form = (Form) screen();
        ((Gauge) form.get(0)).setValue(frames);
        ((Gauge) form.get(1)).setValue(solving);
        ((Gauge) form.get(2)).setValue(shuffling);
        // Leaving with Exit applies the gauge values; see the stored record checked in
        // settingsAreAppliedStoredAndReadAtStart.
        command("Exit");
    }

    /** A fresh start, then New game at once on a board with one animation frame. */
    private void newGame() throws Exception {
        start("memory");
        // Shuffling speed 10 shuffles at once, so the board is ready and no shuffle turns are
        // queued.
        settings(1, 3, 10);
        select("New game");
    }

    @Test
    public void startShowsTheMenu() throws Exception {
        start("memory");
        assertArrayEquals(new String[] { "New game", "Instructions", "Settings" }, items());
        assertNotNull(find("Exit"));
    }

    /**
     * Each tile's pixels are compared with every earlier tile's, 36 pairs in all; tile 0's width
     * is used as the size of every tile.
     */
    @Test
    public void tilesShowNineDifferentPictures() throws Exception {
        start("memory");
        Image[] tiles = (Image[]) field(canvas, "tiles");
        int size = tiles[0].getWidth();
        int[][] pixels = new int[9][size * size];
        for (int i = 0; i < 9; i++) {
            tiles[i].getRGB(pixels[i], 0, size, 0, 0, size, size);
            for (int j = 0; j < i; j++)
                assertFalse("tiles " + j + " and " + i, Arrays.equals(pixels[i], pixels[j]));
        }
    }

    @Test
    public void newGameShufflesThenPlayBegins() throws Exception {
        start("memory");
        settings(1, 3, 9);
        Queue queue = (Queue) field(canvas, "movestodo");
        // While the queue's lock is held, New game is expected to have queued 30 shuffle turns and
        // set mode 1; mode 0 (play) follows once they have played.
        synchronized (queue) {
            select("New game");
            assertEquals(30, queue.size());
            assertEquals(1, mode());
        }
        waitFor(() -> mode() == 0);
        assertTrue(queue.isEmpty());
        // Shuffle turns do not count as moves.
        assertEquals(0, moveCount());
        int[] shuffled = board();
        assertFalse(Arrays.equals(SOLVED, shuffled));

        // at shuffling speed 10 the turns are made at once
        command("Menu");
        settings(1, 3, 10);
        select("New game");
        // At speed 10, play mode and an empty queue are checked right after select, with no wait.
        assertEquals(0, mode());
        assertTrue(queue.isEmpty());
        assertFalse(Arrays.equals(SOLVED, board()));
        assertFalse(Arrays.equals(shuffled, board()));
    }

    @Test
    public void keysTwistTheirBlockClockwise() throws Exception {
        newGame();
        // Each block lists its four cells of the row-major 3x3 grid in clockwise order; block 0 is
        // the top-left 2x2, blocks 1 to 3 go clockwise round the centre.
        int[][] blocks = { { 0, 1, 4, 3 }, { 1, 2, 5, 4 }, { 4, 5, 8, 7 }, { 3, 4, 7, 6 } };
        int[] keys = { Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM5,
                       Canvas.KEY_NUM9, Canvas.KEY_NUM4, Canvas.KEY_NUM7 };
        // Block turned by each key: 1 turns block 0, 2 and 3 turn block 1, 5 and 9 turn block 2, 4
        // and 7 turn block 3.
        int[] block = { 0, 1, 1, 2, 2, 3, 3 };
        for (int k = 0; k < keys.length; k++) {
            int[] before = board(), expected = board();
            int[] cells = blocks[block[k]];
            for (int i = 0; i < 4; i++) {
                // A clockwise quarter turn moves the tile at cells[i] to cells[i+1] and adds one
                // to its orientation, modulo 4. For key 1, cell 0's tile moves to cell 1 and cell
                // 3's tile to cell 0; orientation 3 wraps to 0.
                expected[cells[(i + 1) % 4]] = before[cells[i]];
                expected[9 + cells[(i + 1) % 4]] = (before[9 + cells[i]] + 1) % 4;
            }
            canvas.keyPressed(keys[k]);
            settle();
            assertArrayEquals("key " + (char) keys[k], expected, board());
            // the same block turned again is not another move
            assertEquals(block[k] + 1, moveCount());
        }
        int[] before = board();
        // These keys turn no block and add no move.
        for (int key : new int[] { Canvas.KEY_NUM0, Canvas.KEY_NUM6, Canvas.KEY_NUM8, Canvas.KEY_STAR })
            canvas.keyPressed(key);
        settle();
        assertArrayEquals(before, board());
        assertEquals(4, moveCount());
    }

    @Test
    public void solvingByHandStartsTheFinale() throws Exception {
        start("memory");
        // the board starts solved: four quarter turns of one block bring every tile home upright
        for (int i = 0; i < 4; i++) {
            assertEquals(0, mode());
            canvas.keyPressed(Canvas.KEY_NUM1);
            settle();
        }
        assertEquals(3, mode()); // "Congratulations!"
        menu(RETRY);
    }

    @Test
    public void menuPausesAndContinueReturnsToTheBoard() throws Exception {
        newGame();
        canvas.keyPressed(Canvas.KEY_NUM1);
        settle();
        int[] board = board();
        command("Menu");
        assertTrue((Boolean) field(canvas, "paused"));
        menu(CONTINUE);
        select("Continue");
        waitFor(() -> screen() == canvas);
        assertFalse((Boolean) field(canvas, "paused"));
        assertArrayEquals(board, board());
        assertEquals(1, moveCount());
    }

    @Test
    public void restartBringsBackTheShuffledBoard() throws Exception {
        newGame();
        int[] shuffled = board();
        canvas.keyPressed(Canvas.KEY_NUM1);
        canvas.keyPressed(Canvas.KEY_NUM5);
        settle();
        command("Menu");
        select("Restart");
        // Restart is checked right after select, with no settle.
        assertArrayEquals(shuffled, board());
        assertEquals(0, moveCount());
    }

    @Test
    public void solveSolvesShuffledBoardsThenRetryRestores() throws Exception {
        start("memory");
        // Solving and shuffling at speed 10, so each round shuffles at once and Solve ends on the
        // Retry menu.
        settings(1, 10, 10);
        int[] shuffled = null;
        for (int round = 0; round < 3; round++) {
            select("New game");
            shuffled = board();
            command("Menu");
            select("Solve");
            menu(RETRY);
            assertArrayEquals(SOLVED, board());
        }
        select("Retry");
        // Retry brings back the last round's shuffle with the move count reset.
        assertArrayEquals(shuffled, board());
        assertEquals(0, moveCount());
    }

    @Test
    public void menuWhileSearchingStopsTheSearchAndSolveWorksAgain() throws Exception {
        newGame();
        Object solver = field(canvas, "solver");
        waitFor(() -> (Integer) field(solver, "mode") == 0); // its table is built
        command("Menu");
        select("Solve");
        // pressed at once, while "Searching..." shows; waiting for the screen could let the search end
        canvas.commandAction((Command) field(canvas, "backCommand"), canvas);
        menu(CONTINUE);
        // The solver must be idle again before the second Solve.
        waitFor(() -> (Integer) field(solver, "mode") == 0);
        select("Solve");
        menu(RETRY);
        assertArrayEquals(SOLVED, board());
    }

    @Test
    public void instructionsShowTheTextAndGoBack() throws Exception {
        start("memory");
        select("Instructions");
        waitFor(() -> screen() instanceof InstructionsScreen);
        assertTrue(((StringItem) ((Form) screen()).get(0)).getText().contains("Untwist"));
        command("Back");
        waitFor(() -> screen() instanceof MenuList);
    }

    @Test
    public void settingsAreAppliedStoredAndReadAtStart() throws Exception {
        // File record stores persist under the temporary user.home across the two starts in this
        // test.
        start("file");
        assertArrayEquals(new int[] { 10, 3, 5 }, speeds());
        select("Settings");
        waitFor(() -> screen() instanceof SettingsForm);
        Form form = (Form) screen();
        for (int i = 0; i < 3; i++)
            assertEquals(speeds()[i], ((Gauge) form.get(i)).getValue());
        command("Exit");
        // MIDP's listRecordStores gives null when no store exists, so leaving the form unchanged
        // writes nothing.
        assertNull("nothing changed, nothing stored", RecordStore.listRecordStores());

        settings(4, 6, 8);
        assertArrayEquals(new int[] { 4, 6, 8 }, speeds());
        RecordStore store = RecordStore.openRecordStore("Twister", false);
        // Record 1 holds one byte each for frames, solving speed and shuffling speed.
        assertArrayEquals(new byte[] { 4, 6, 8 }, store.getRecord(1));
        store.closeRecordStore();

        // Exit on the menu ends the MIDlet, so the next start must read the stored settings back.
        command("Exit");
        start("file");
        assertArrayEquals(new int[] { 4, 6, 8 }, speeds());
    }

    @Test
    public void exitStopsTheBoardAndDestroysTheMidlet() throws Exception {
        start("memory");
        command("Exit");
        assertTrue((Boolean) field(canvas, "stopped"));
        assertTrue((Boolean) field(field(canvas, "solver"), "abort"));
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void hostPauseAndResumeKeepTheScreens() throws Exception {
        start("memory");
        Displayable menu = screen();
        select("New game");
        waitFor(() -> screen() == canvas);
        // Simulates the host pausing the MIDlet, which pauses the board; on resume the menu, not
        // the canvas, is shown, and the same canvas is kept.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        assertTrue((Boolean) field(canvas, "paused"));
        MIDletBridge.getMIDletAccess(midlet).startApp();
        waitFor(() -> screen() == menu);
        assertSame(canvas, field(midlet, "twisterCanvas"));
    }

    @Test
    public void menuSwitchesLayoutsAndMapsIndices() throws Exception {
        start("memory");
        // Calling it twice with the same flag must still give exactly one copy of each entry.
        // Settings sits at index 5 in CONTINUE but 3 in RETRY, so picking by label checks that
        // each layout reaches the right screen.
        midlet.twisterCanvasMenu(false);
        midlet.twisterCanvasMenu(false);
        menu(CONTINUE);
        select("Settings");
        waitFor(() -> screen() instanceof SettingsForm);
        command("Exit");
        midlet.twisterCanvasMenu(true);
        midlet.twisterCanvasMenu(true);
        menu(RETRY);
        select("Instructions");
        waitFor(() -> screen() instanceof InstructionsScreen);
        command("Back");
        midlet.twisterCanvasMenu(false);
        menu(CONTINUE);
    }

    @Test
    public void queueKeepsOrderAcrossWrapAndGrowth() {
        Queue queue = new Queue();
        // An empty queue pops -1.
        assertEquals(-1, queue.pop());
        for (int i = 0; i < 20; i++)
            queue.add(i);
        for (int i = 0; i < 15; i++)
            assertEquals(i, queue.pop());
        for (int i = 20; i < 80; i++)
            queue.add(i); // wraps past the last of 30 slots, then grows
        // Five left after the pops, plus sixty added, gives 65.
        assertEquals(65, queue.size());
        for (int i = 15; i < 80; i++)
            assertEquals(i, queue.pop());
        assertTrue(queue.isEmpty());
    }
}
