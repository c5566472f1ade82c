/*
 * Runs a 3×3 rotation puzzle on a MIDP game canvas. Nine numbered tiles, each with a cell position
 * (pos) and a quarter-turn orientation (ori), are turned in 2×2 blocks by keypad input, by a
 * random shuffle or by moves handed back from Solver. Moves are encoded as axis*4+quarterTurns and
 * queued in movestodo, except a shuffle at speed 10, which is applied directly. A background
 * thread started by the constructor pops one move per tick, applies it to pos/ori at once and then
 * animates the block back from a pre-rotated angle. The mode field sets the loop's pacing and
 * paint's status text, and reaching the solved state launches a falling-tiles finale that ends by
 * calling the midlet's menu.
 */
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public class TwisterCanvas extends GameCanvas implements Runnable, CommandListener
{

    /**
     * Higher settings are faster, since run sleeps longer for low values; a shuffling speed of 10
     * or more also makes shuffle apply its moves without animation.
     */
    private int shufflingSpeed = 7;     // speed setting while shuffling
    private int solvingSpeed = 3;       // speed setting while solving
    private int finaleSpeed = 9;        // speed setting for finale
    private int animatingSpeed = 9;     // speed setting for animating moves
    private int pollingSpeed = 7;       // default polling speed setting
    /**
     * Number of ticks one move animation lasts; 0 makes each move finish on the next tick with no
     * rotation shown, and also stops the finale tiles spinning.
     */
    private int animNumStep = 5;        // speed for animation (number of steps)
    
    /**
     * Sets run's pacing and paint's status text; performMove, solve and restartGame act only in
     * NORMAL_MODE, and shuffle only starts from it.
     */
    private int mode = 0;                      // game mode
    private final int NORMAL_MODE = 0;         // normal manual play mode
    private final int SHUFFLE_MODE = 1;        // shuffling tiles in progress
    private final int FINALE_MODE = 2;         // finale in progress
    private final int USERFINALE_MODE = 3;     // user controlled finale
    private final int SEARCHING_MODE = 4;      // searching for solution
    private final int SOLVING_MODE = 5;        // solving in progress
    
    private boolean animating = false;         // tile animation in progress
    /**
     * Current rotation of the turning tiles in Vector2D fixed-point degrees, stepping from
     * animAngleStart toward 0.
     */
    private int animAngle;                     // angle of the moving tile
    private int animAngleStart;                // angle at start of animation
    private int animStep;                      // animation steps done
    private int animx;                         // x of animation center
    private int animy;                         // y of animation center
    /**
     * Bit k set means row-major grid cell k (0 at top left) belongs to the turning block and is
     * drawn by drawTile instead of from its cached image.
     */
    private int animMask;                      // mask for the animating tiles
    /**
     * Block last turned by the player; moveCount only rises when a different block is turned, so
     * repeated turns of one block count as one move.
     */
    private int lastMove = -1;                 // last move
    private int moveCount = 0;
    
    private final Command backCommand;
    
    private final Twister midlet;
    
    private final Random random = new Random();
    /**
     * Pending moves, each axis*4 + quarter turns; its monitor is the lock held while filling or
     * draining the queue.
     */
    private final Queue movestodo = new Queue();
    /**
     * Upright image of each tile, indexed by tile number; paint rotates it with a Sprite transform
     * for the cell's orientation.
     */
    private final Image tiles[] = new Image[9];
    
    private final Solver solver;
    
    /**
     * Board geometry in pixels, fixed in the constructor; the message bar occupies the strip from
     * messagey down, one font height tall.
     */
    private int tileSize;
    private int offsetx, offsety;
    private int width, height;
    private int messagey, messageh;
    
    // character drawing data
    private final int numbers[] = { 10, 118, 122, 43, 121, 125, 26, 127, 123 };
    /**
     * Sprite transform per orientation 0..3, so ori counts clockwise quarter turns.
     */
    private final int rotate[] = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180,
            Sprite.TRANS_ROT270};
    
    // tile indices rotated by each move
    private final int moves[][] = { {0, 1, 4, 3}, {1, 2, 5, 4}, {4, 5, 8, 7}, {3, 4, 7, 6} };
    
    /**
     * pos[cell] is the tile number in each row-major cell and ori[cell] its clockwise quarter
     * turns 0..3; isSolved needs every cell to hold its own number at orientation 0.
     */
    private final int pos[] = new int[9];
    private final int ori[] = new int[9];
    /**
     * Snapshot of pos/ori taken by startGame after a shuffle and restored by restartGame.
     */
    private final int initpos[] = new int[9];
    private final int initori[] = new int[9];
    
    private boolean paused = false;
    private boolean stopped = false;

    /**
     * Per tile during the finale: x and y in 1/256 pixel, spin angle in fixed-point degrees, then
     * x velocity, y velocity and spin rate added on each tick.
     */
    private int[][] finaleCoords = new int[9][6];
    
    /**
     * Four values per stroke index, read by drawStroke as x, y, extra width and extra height in
     * stroke-width units; a stroke spans extra + 1 units.
     */
    private final int strokes[] = { 0, 0, 0, 4, 4, 0, 0, 4, 0, 4, 0, 4, 4, 4, 0, 4, 0,
            0, 4, 0, 0, 4, 4, 0, 0, 8, 4, 0, 6, 8, 0, 0 };
    
    /** Creates a new instance of TwisterCanvas */
    protected TwisterCanvas(Twister midlet)
    {
        // Passing false keeps key events delivered to keyPressed.
        super(false);
        
        this.midlet = midlet;
        
        // The bottom font-height strip is reserved for the message bar, so the board is laid out
        // only in the remaining height.
        messageh = getGraphics().getFont().getHeight();
        width = getWidth();
        height = getHeight() - messageh;
        messagey = height;
        
        // The board is square, sized by the smaller side less a 10 px margin and centred; e.g. a
        // 176×192 board area gives tileSize (176-10)/3 = 55, offsetx 5 and offsety 13.
        tileSize = ((width > height ? height : width) - 10) / 3;
        offsetx = (width - 3 * tileSize) / 2;
        offsety = (height - 3 * tileSize) / 2;

        // initialize tiles
        for (int i = 0; i < 9; i++)
        {
            // Each tile is drawn upright into a scratch image of its own and copied, so tiles[i]
            // always shows tile i at orientation 0, even where the copy reads its pixels late.
            Image tile2 = Image.createImage(tileSize, tileSize);
            Graphics g2 = tile2.getGraphics();
            drawTile(g2, i, 0, 0, 0, 0, 0, 0);
            tiles[i] = Image.createImage(tile2);
        }
        
        backCommand = new Command("Menu", Command.BACK, 2);
        addCommand(backCommand);
        setCommandListener(this);
        
        // initialize tiles
        for (int i = 0; i < 9; i++)
        {
            pos[i] = i;
            ori[i] = 0;
        }

        // Starts the game loop thread, which keeps running until stop sets stopped.
        new Thread(this).start();
        
        solver = new Solver(this);
    }
    
    /**
     * Abandons any shuffle in progress, resets to the solved arrangement and starts a fresh
     * shuffle; mode must be NORMAL_MODE first, because shuffle does nothing in any other mode.
     */
    public void newGame()
    {
        if (mode == SHUFFLE_MODE)
        {
            synchronized (movestodo)
            {
                movestodo.clear();
            }
            mode = NORMAL_MODE;
        }
                
        mode = NORMAL_MODE;
        for (int i = 0; i < 9; i++)
        {
            pos[i] = i;
            ori[i] = 0;
        }
        lastMove = -1;
        moveCount = 0;
        shuffle();
    }
    
    /**
     * Each key gives one clockwise quarter turn of a block: 1 the top-left block, 2 or 3
     * top-right, 4 or 7 bottom-left, 5 or 9 bottom-right; other keys are ignored.
     */
    public void keyPressed(int keyCode)
    {
        if (keyCode == KEY_NUM1)
        {
            performMove(0);
        }
        else if (keyCode == KEY_NUM2 || keyCode == KEY_NUM3)
        {
            performMove(1);
        }
        else if (keyCode == KEY_NUM4 || keyCode == KEY_NUM7)
        {
            performMove(3);
        }
        else if (keyCode == KEY_NUM5 || keyCode == KEY_NUM9)
        {
            performMove(2);
        }
    }

    /**
     * Going to the menu while the solver searches stops it and returns to normal play; the flag
     * tells the midlet whether a solution is being played back.
     */
    public void commandAction(Command cmd, Displayable d)
    {
        if (cmd == backCommand)
        {
            if (mode == SEARCHING_MODE)
            {
                solver.stop();
                mode = NORMAL_MODE;
            }
            
            midlet.twisterCanvasMenu(mode == SOLVING_MODE);
        }
    }

    /**
     * Player input is ignored outside NORMAL_MODE; accepted moves are queued, not applied, so run
     * animates them one after another.
     */
    private void performMove(int move)
    {
        if (mode == NORMAL_MODE)
        {
            if (move != lastMove)
            {
                moveCount++;
                lastMove = move;
            }

            pushmove(move, 1);
        }
    }
    
    private boolean isSolved()
    {
        for (int i = 0; i < 9; i++)
        {
            if (pos[i] != i || ori[i] != 0)
            {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * SEARCHING_MODE blocks player moves while the solver works on the current pos/ori; the result
     * comes back through solverFinished.
     */
    public void solve()
    {
        if (mode == NORMAL_MODE)
        {
            mode = SEARCHING_MODE;
            solver.solve(pos, ori);
            repaint();
        }
    }
    
    /**
     * Each solution entry uses the queue's axis*4+turns encoding and is split and repacked by
     * pushmove; a null or empty result drops back to normal play. Once SOLVING_MODE drains the
     * queue, doAnimationStep starts the automatic finale.
     */
    public void solverFinished(int solution[])
    {
        if (solution == null || solution.length <= 0)
        {
            mode = NORMAL_MODE;
        }
        else
        {
            mode = SOLVING_MODE;
            synchronized (movestodo)
            {
                for (int i = 0; i < solution.length; i++)
                {
                    pushmove(solution[i]>>2, solution[i] & 3);
                }
            }
        }
    }

    /**
     * Draws the message bar (move count at the left, status text centred), then the board in one
     * of three ways: finale tiles at their free positions, the whole grid from cached images, or
     * during an animation the still cells from images and the turning block through drawTile.
     */
    public void paint(Graphics g)
    {
        g.setColor(0x80FF80);
        g.fillRect(0, messagey, width, messageh);
        
        g.setColor(0x0000ff);
        g.drawString("" + moveCount, 0, messagey, Graphics.LEFT | Graphics.TOP);
        
        if (mode == SHUFFLE_MODE)
        {
			g.drawString("Shuffling... (" + movestodo.size() + ")", width / 2, messagey,
						 Graphics.HCENTER | Graphics.TOP);
        }
		else if (mode == USERFINALE_MODE)
		{
			g.drawString("Congratulations!", width / 2, messagey,
						 Graphics.HCENTER | Graphics.TOP);
        }
        else if (mode == SEARCHING_MODE)
        {
			g.drawString("Searching...", width / 2, messagey,
						 Graphics.HCENTER | Graphics.TOP);
        }
        else if (mode == SOLVING_MODE)
        {
			g.drawString("Solving... (" + movestodo.size() + ")", width / 2, messagey,
						 Graphics.HCENTER | Graphics.TOP);
        }
        
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);

        if (mode == FINALE_MODE || mode == USERFINALE_MODE)
		{
			// Finale tile i is drawn as tile number i at its fixed-point position shifted down 8
			// bits; a nonzero spin rotates it about its own centre through drawTile.
			for (int i = 0; i < 9; i++)
			{
				int x = finaleCoords[i][0] >> 8;
				int y = finaleCoords[i][1] >> 8;
				
				if (finaleCoords[i][2] != 0)
				{
					drawTile(g, i, x, y, 0, x + tileSize / 2,
							  y + tileSize / 2, finaleCoords[i][2]);
				}
				else
				{
					g.drawRegion(tiles[i], 0, 0, tileSize, tileSize, rotate[0], x, y, 0);
				}
			}
		}
        else if (!animating)
        {
            // Holding the canvas lock keeps the thread from changing pos/ori in the middle of the
            // frame.
            synchronized (this)
            {
                int index = 0;

                for (int y = 0; y < 3; y++)
                {
                    for (int x = 0; x < 3; x++)
                    {
                        g.drawRegion(tiles[pos[index]], 0, 0, tileSize, tileSize, rotate[ori[index]],
                                     offsetx + x * tileSize, offsety + y * tileSize, 0);
                        index++;
                    }
                }
            }
        }
        else
		{
			synchronized (this)
			{
                // The local copy is shifted one bit per cell, so bit 0 always tests the current
                // cell and the field stays intact for the second pass.
                int animMask = this.animMask; // mask indicating which tiles are animating
                int index = 0;

                for (int y = 0; y < 3; y++)
                {
                    for (int x = 0; x < 3; x++)
                    {
                        if ((animMask & 1) == 0)
                        {
                            g.drawRegion(tiles[pos[index]], 0, 0, tileSize, tileSize, rotate[ori[index]],
                                         offsetx + x * tileSize, offsety + y * tileSize, 0);
                        }

                        animMask >>= 1;
                        index++;
                    }
                }

                // draw animating part
                animMask = this.animMask;
                // Turning tiles are drawn after the still ones so they overlap them while rotating
                // about the block's shared corner.
                index = 0;

                for (int y = 0; y < 3; y++)
                {
                    for (int x = 0; x < 3; x++)
                    {
                        if ((animMask & 1) != 0)
                        {
                            // drawTile draws the cell's final orientation and then turns it by
                            // animAngle about (animx, animy), so the tile leans back toward its
                            // old place.
                            drawTile(g, pos[index], offsetx + x * tileSize, offsety + y * tileSize,
                                      ori[index], animx, animy, animAngle);
                        }

                        animMask >>= 1;
                        index++;
                    }
                }
            }
        }
    }
    
    /**
     * Applies the move to pos/ori at once and animates backwards: the tiles start turned by
     * animAngleStart and come to rest at 0, so the drawing matches the stored state when the
     * animation ends.
     */
    private void animMove(int axis, int moves)
    {
        synchronized (this)
        {
            // move immediately
            domove(axis, moves);

            // set up the animation variables
            animStep = 0;

            // With no animation steps nothing is masked or turned; the animating flag still lasts
            // one tick so doAnimationStep runs its end-of-move checks.
            if (animNumStep == 0)
            {
                animAngleStart = 0;
                animMask = 0;
            }
            else
            {
                // Turns of 2 or 3 become -2 and -1: one turn starts at -90°, two at +180°, three
                // at +90°, so three clockwise quarter turns show as one anticlockwise turn.
                if (moves >= 2)
                {
                    moves -= 4;
                }

                animAngleStart = -moves * 90;
                // Converts degrees to Vector2D fixed point, e.g. -90 becomes -23040.
                animAngleStart <<= Vector2D.FIXED_POINT;

                // Each block rotates about the grid corner its four cells share; bit k of the mask
                // marks cell k.
                if (axis == 0)
                {
                    animx = offsetx + tileSize;
                    animy = offsety + tileSize;

                    // select upper left part
                    animMask = 1 + 2 + 8 + 16;
                }
                else if (axis == 1)
                {
                    animx = offsetx + tileSize * 2;
                    animy = offsety + tileSize;

                    // select upper right part
                    animMask = 2 + 4 + 16 + 32;
                }
                else if (axis == 2)
                {
                    animx = offsetx + tileSize * 2;
                    animy = offsety + tileSize * 2;

                    // select lower right part
                    animMask = 16 + 32 + 128 + 256;
                }
                else if (axis == 3)
                {
                    animx = offsetx + tileSize;
                    animy = offsety + tileSize * 2;

                    // select lower left part
                    animMask = 8 + 16 + 64 + 128;
                }
            }

            animAngle = animAngleStart;

            // start the animation
            animating = true;
        }
    }
        
    /**
     * Turns the block clockwise once per count: each step shifts the tile at move[i-1] into
     * move[i], wraps move[3] into move[0] and adds a quarter turn to every moved tile. For axis 0
     * the cycle 0→1→4→3 takes the top-left tile right, down, left and up; a count of 0 or less
     * changes nothing.
     */
    private void domove(int axis, int moves)
    {
        synchronized (this)
        {
            int move[] = this.moves[axis];
            int tmp, tmpori;

            while (moves > 0)
            {
                tmp = pos[move[3]];
                tmpori = ori[move[3]];

                for (int i = 3; i > 0; i--)
                {
                    pos[move[i]] = pos[move[i - 1]];
                    // & 3 keeps orientation in 0..3, e.g. 3 + 1 wraps to 0.
                    ori[move[i]] = (ori[move[i - 1]] + 1) & 3;
                }

                pos[move[0]] = tmp;
                ori[move[0]] = (tmpori + 1) & 3;
                moves--;
            }
        }
    }

    /**
     * Builds 30 turns of random blocks, each of 1 to 3 quarter turns. Below speed 10 they are
     * queued and animated in SHUFFLE_MODE, and doAnimationStep calls startGame when the queue
     * drains; at 10 or more they are applied at once and the game starts here.
     */
    private void shuffle()
    {
        if (mode != NORMAL_MODE)
        {
            return;
        }

        synchronized (movestodo)
        {
            movestodo.clear();
            lastMove = -1;
            moveCount = 0;

            int lastAxis = -1;

            for (int i = 0; i < 30; i++)
            {
                int axis = random.nextInt(4);

                // Drawing again until the block differs keeps two turns of one block from
                // following each other.
                while (axis == lastAxis)
                {
                    axis = random.nextInt(4);
                }

                lastAxis = axis;
                int moves = 1 + random.nextInt(3);
                
                // cache moves or shuffle immediately
                if (shufflingSpeed < 10)
                {
                    pushmove(axis, moves);
                }
                else
                {
                    domove(axis, moves);
                }
            }

            if (shufflingSpeed < 10)
            {
                mode = SHUFFLE_MODE;
            }
            else
            {
                startGame();
            }
        }
        
        repaint();
    }
    
    public void pause()
    {
        paused = true;
    }
    
    public void cont()
    {
        paused = false;
    }

    public void stop()
    {
        stopped = true;
        solver.stop();
    }
    
    /**
     * Each loop is one tick: sleep for a time set by the current activity's speed, then advance
     * the animation, else start the next queued move, else move the finale tiles. A paused canvas
     * still sleeps at pollingSpeed and does nothing else.
     */
    public void run()
    {
        while (!stopped)
        {
            int effectivePollingSpeed = pollingSpeed;
            
            if (!paused)
            {
                // set effective polling speed
                if (animating)
                {
                    effectivePollingSpeed = animatingSpeed;
                }
                else if (mode == SHUFFLE_MODE)
                {
                    effectivePollingSpeed = shufflingSpeed;
                }
                else if (mode == SOLVING_MODE)
                {
                    effectivePollingSpeed = solvingSpeed;
                }
                else if (mode == FINALE_MODE || mode == USERFINALE_MODE)
                {
                    effectivePollingSpeed = finaleSpeed;
                }
                else if (mode == NORMAL_MODE)
                {
                    // Queued player moves in normal play use speed 10, which means no sleep, so
                    // key presses are not held back by the polling delay.
                    effectivePollingSpeed = (movestodo.isEmpty() ? pollingSpeed : 10);
                }
            }

            try
            {
                // The sleep shrinks quadratically as speed rises, e.g. speed 9 sleeps 10 ms, 7
                // sleeps 90 ms and 3 sleeps 490 ms.
                Thread.sleep((10 - effectivePollingSpeed) * (10 - effectivePollingSpeed) * 10);
            }
            catch (Exception e)
            {
                // An interrupted or failing sleep ends the loop and the thread.
                break;
            }

            if (paused)
            {
                continue;
            }

            if (animating)
            {
                // do animation
                doAnimationStep();
            }
            else if (!movestodo.isEmpty())
            {
                // do next move
                synchronized (movestodo)
                {
                    popmove();
                }
            }
            else if (mode == FINALE_MODE || mode == USERFINALE_MODE)
            {
                finaleMove();
            }
        }
    }

    /**
     * The caller holds the movestodo lock; a popped move splits into block (upper bits) and
     * quarter turns (low two bits), e.g. 7 gives block 1 with three turns.
     */
    private void popmove()
    {
        if (!movestodo.isEmpty())
        {
            int move = movestodo.pop();
            animMove(move >> 2, move & 3);
            repaint();
        }
    }
    
    /**
     * E.g. block 2 with 3 turns packs to 11; the turn count must stay within 0..3 to decode
     * unchanged.
     */
    private void pushmove(int axis, int moves)
    {
        movestodo.add(axis * 4 + moves);
    }
    
    /**
     * Records the shuffled position as the restart point and begins counted play.
     */
    private void startGame()
    {
        for (int i = 0; i < 9; i++)
        {
            initpos[i] = pos[i];
            initori[i] = ori[i];
        }

        lastMove = -1;
        moveCount = 0;
        mode = NORMAL_MODE;
    }

    /**
     * Only in normal play; restores the last shuffle's result, not the solved state.
     */
    public void restartGame()
    {
        if (mode == NORMAL_MODE)
        {
            synchronized (this)
            {
                for (int i = 0; i < 9; i++)
                {
                    pos[i] = initpos[i];
                    ori[i] = initori[i];
                }

                lastMove = -1;
                moveCount = 0;
            }

            repaint();
        }
    }
    
    /**
     * Gives each tile its grid position in 1/256 pixel and random velocities: sideways outward by
     * column (about -150 to 149 per tick), upward by row with the top row fastest (-300 to -349),
     * and a spin rate drawn like the sideways speed unless animation is off.
     */
    private void finaleStart(boolean userinitiated)
    {
        int index = 0;

        for (int y = 0; y < 3; y++)
        {
            for (int x = 0; x < 3; x++)
            {
                finaleCoords[index][0] = (offsetx + x * tileSize) << 8;
                finaleCoords[index][1] = (offsety + y * tileSize) << 8;
                finaleCoords[index][2] = 0;
                finaleCoords[index][3] = (x - 1) * 100 + random.nextInt(100) - 50;
                finaleCoords[index][4] = (y - 3) * 100 - random.nextInt(50);
                finaleCoords[index][5] = (animNumStep == 0 ? 0 : (x - 1) * 100 + random.nextInt(100) - 50);
                index++;
            }
        }

        mode = userinitiated ? USERFINALE_MODE : FINALE_MODE;
    }
    
    /**
     * Adds 30 to each tile's downward speed per tick as gravity; the finale ends only when every
     * tile's y has passed twice the board height, then the menu is shown.
     */
    private void finaleMove()
    {
        boolean finished = true;

        for (int i = 0; i < 9; i++)
        {
            finaleCoords[i][0] += finaleCoords[i][3];
            finaleCoords[i][1] += finaleCoords[i][4];
            finaleCoords[i][2] += finaleCoords[i][5];
            finaleCoords[i][4] += 30;

            if ((finaleCoords[i][1] >> 8) < 2 * height)
            {
                finished = false;
            }
        }

        if (finished)
        {
            mode = NORMAL_MODE;
            midlet.twisterCanvasMenu(true);
        }

        repaint();
    }
    
    /**
     * On the last tick it clears animating and checks what the finished move led to: a player
     * reaching the solved state gets the user finale, a drained shuffle starts the game, a drained
     * solution starts the automatic finale.
     */
    private void doAnimationStep()
    {
        synchronized (this)
        {
            animStep++;

            if (animStep >= animNumStep)
            {
                // animation is finished
                animating = false;

                if (mode == NORMAL_MODE && isSolved())
                {
                    // finale
                    finaleStart(true);
                }
                else if (mode == SHUFFLE_MODE && movestodo.isEmpty())
                {
                    startGame();
                }
                else if (mode == SOLVING_MODE && movestodo.isEmpty())
                {
                    finaleStart(false);
                }
            }
            else
            {
                // Linear steps toward 0, e.g. start -90° with 5 steps gives -72°, -54°, -36° and
                // -18°, and on the fifth tick the tile rests.
                animAngle = animAngleStart * (animNumStep - animStep) / animNumStep;
            }
        }

        repaint();
    }

    public void setShufflingSpeed(int shufflingSpeed)
    {
        this.shufflingSpeed = shufflingSpeed;
    }

    public void setSolvingSpeed(int solvingSpeed)
    {
        this.solvingSpeed = solvingSpeed;
    }

    public int getShufflingSpeed()
    {
        return shufflingSpeed;
    }

    public int getSolvingSpeed()
    {
        return solvingSpeed;
    }
    
    /**
     * Read by the next animMove and finaleStart; 0 turns animation and finale spin off.
     */
    public void setAnimFrames(int animNumStep)
    {
        this.animNumStep = animNumStep;
    }
    
    public int getAnimFrames()
    {
        return animNumStep;
    }

    /**
     * Draws a tile as a light square with an outline, then all seven strokes in light grey, then
     * the strokes whose bits are set in numbers[number] in black, then stroke 7 always in black.
     * rotation sets the tile's quarter-turn orientation, and (cx, cy, angle) adds a free rotation
     * done by Vector2D.
     */
    private void drawTile(Graphics g2, int number, int x, int y, int rotation, int cx, int cy,
                         int angle)
    {
        g2.setColor(0xE0E0E0);

        Vector2D.fillRect(g2, x, y, tileSize - 1, tileSize - 1, cx, cy, angle);
        g2.setColor(0);
        Vector2D.drawRect(g2, x, y, tileSize - 1, tileSize - 1, cx, cy, angle);

        // draw strokes
        int strokew = tileSize / 11;
        // These local offsets centre a 5-by-9 grid of stroke units inside the tile, e.g. tileSize
        // 55 gives strokew 5, offsetx 15 and offsety 5; they are not the board offsets.
        int offsety = (tileSize - 9 * strokew) / 2;
        int offsetx = (tileSize - 5 * strokew) / 2;

        g2.setColor(0xD0D0D0);
        for (int stroke = 0; stroke < 7; stroke++)
        {
            drawStroke(g2, stroke, strokew, x, y, offsetx, offsety, rotation, cx, cy, angle);
        }

        // strokes for this number
        g2.setColor(0);

        for (int stroke = 0; stroke < 7; stroke++)
        {
            // Bit k of the pattern selects stroke k.
            if ((numbers[number] & (1 << stroke)) != 0)
            {
                drawStroke(g2, stroke, strokew, x, y, offsetx, offsety, rotation, cx, cy, angle);
            }
        }

        drawStroke(g2, 7, strokew, x, y, offsetx, offsety, rotation, cx, cy, angle);
    }

    /**
     * Maps a stroke rectangle into the tile at its quarter-turn orientation by hand; turns 1 and 3
     * swap width and height. For turn 1 a stroke at (px, py) lands at x = tileSize - py - height +
     * 1, y = px, a clockwise quarter turn. The result goes through Vector2D.fillRect so the
     * animation angle applies too.
     */
    private void drawStroke(Graphics g2, int stroke, int strokew, int x, int y, int offsetx,
                            int offsety, int rotation, int cx, int cy, int angle)
    {
        int sx = strokes[stroke * 4];
        int sy = strokes[stroke * 4 + 1];
        int sw = (strokes[stroke * 4 + 2] + 1) * strokew;
        int sh = (strokes[stroke * 4 + 3] + 1) * strokew;
        int w = 0, h = 0;

        if (rotation == 0)
        {
            x += offsetx + strokew * sx;
            y += offsety + strokew * sy;
            w = sw;
            h = sh;
        }
        else if (rotation == 1)
        {
            x += tileSize - offsety - strokew * sy - sh + 1;
            y += offsetx + strokew * sx;
            w = sh;
            h = sw;
        }
        else if (rotation == 2)
        {
            x += tileSize - offsetx - strokew * sx - sw + 1;
            y += tileSize - offsety - strokew * sy - sh + 1;
            w = sw;
            h = sh;
        }
        else if (rotation == 3)
        {
            x += offsety + strokew * sy;
            y += tileSize - offsetx - strokew * sx - sw + 1;
            w = sh;
            h = sw;
        }

        Vector2D.fillRect(g2, x, y, w, h, cx, cy, angle);
    }
}
