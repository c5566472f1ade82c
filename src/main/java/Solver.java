/**
 * Searches for a short twist sequence for a board given as nine pos and ori entries, doing all
 * work on background threads. The constructor starts one thread that fills prun breadth-first with
 * the twist distance of every index. solve starts another thread that encodes the board as four
 * indexes, runs an iterative-deepening search pruned by prun, and passes the result or null to
 * parent.solverFinished. mode allows only one job at a time, and stop sets abort to end either job
 * early.
 */
public class Solver implements Runnable {
    private final TwisterCanvas parent;
    private volatile boolean abort = false;

    /**
     * Each row is one twist as a permutation of the 18 piece indexes, and applying a row four
     * times returns every index to its start.
     */
    private final int[][] tran = {
            {1, 4, 2, 0, 3, 5, 
                6, 7, 8, 
                10, 13, 11, 9, 12, 14, 
                15, 16, 17},
            {0, 11, 14, 3, 10, 13, 
                6, 7, 8, 
                9, 2, 5, 12, 1, 4, 
                15, 16, 17},
            {0, 1, 2, 3, 5, 8, 6, 4, 7,
                9, 10, 11, 
                12, 14, 17, 15, 13, 16},
            {0, 1, 2, 13, 16, 5, 12, 15, 8,
                9, 10, 11, 4, 7, 14, 3, 6, 17}};

    private final int PRUNLEN = 18*18*18; /* 5832 */
    private final int[] prun = new int[PRUNLEN];

    private final int[] oricalc = 
    		{ 0, 3, 0, 1, 2, 1, 0, 3, 0 };
    private final int[] sym1 = 
    		{ 0, 3, 6, 1, 4, 7, 2, 5, 8, 9, 12, 15, 10, 13, 16, 11, 14, 17 };
    /**
     * sym2 maps i to 8 - i and i + 9 to 17 - i; like sym1 and sym3, it relabels pieces so that
     * w[1] to w[3] can be looked up in the same prun table as w[0].
     */
    private final int[] sym2 = 
    		{ 8, 7, 6, 5, 4, 3, 2, 1, 0, 17, 16, 15, 14, 13, 12, 11, 10, 9 };
    private final int[] sym3 = 
    		{ 8, 5, 2, 7, 4, 1, 6, 3, 0, 17, 14, 11, 16, 13, 10, 15, 12, 9 };

    private final int IDLE_MODE = 0;
    private final int INIT_MODE = 1;
    private final int SOLVE_MODE = 2;

    private int mode = IDLE_MODE;
    private int[] savedPos;
    private int[] savedOri;

    public Solver(TwisterCanvas parent) {
        this.parent = parent;
        init();
    }
    
    public void stop() {
        abort = true;
    }

    private void calcPrun() {
        for (int i = 0; i < PRUNLEN; i++)
            prun[i] = -1;
        // The start entry is t = 0, d = 1, f = 2, index (0 * 18 + 1) * 18 + 2 = 20, at depth 0.
        prun[1 * 18 + 2] = 0;
        int depth = 0, done = 1;
        while (done > 0 && !abort )
        {
            done = 0;
            /* expand every position found at the current depth */
            for (int rdi = 0; rdi < PRUNLEN && !abort; rdi++) {
                if (prun[rdi] == depth) {
                    int f, r = rdi;
                    f = r % 18; r /= 18;
                    int d = r % 18; r /= 18;
                    int t = r;

                    for (int i = 0; i < 4; i++) {
                        for (int j = 0; j < 4; j++){
                        	d = tran[i][d];
                        	t = tran[i][t];
                        	f = tran[i][f];
                        	int val = (t * 18 + d) * 18 + f;
                            if (prun[val] < 0) {
                                prun[val] = depth+1;
                                done++;
                            }
                        }
                    }
                }
            }
            depth++;
        }
    }

    /**
     * Between views, c is flipped with XOR 2 and r is negated mod 4, so c = 1, r = 1 becomes
     * (1,1), (3,3), (3,1), (1,3) on w[0] to w[3].
     */
    private void applyTran(int[] w, int c, int r) {
        w[0] = applyTran(w[0], c, r);
        if( c==1 || c==3 )
        	c^=2;
        r=(-r)&3;
        w[1] = applyTran(w[1], c, r);
        if( c==0 || c==2 )
        	c^=2;
        r=(-r)&3;
        w[2] = applyTran(w[2], c, r);
        if( c==1 || c==3 )
        	c^=2;
        r=(-r)&3;
        w[3] = applyTran(w[3], c, r);
    }

    /* apply r number of rol c to index rdi */
    private int applyTran(int rdi, int c, int r) {
    	int f = rdi % 18; rdi /= 18;
    	int d = rdi % 18; rdi /= 18;
    	int t = rdi;
		while( r>0 ) {
        	d = tran[c][d];
        	t = tran[c][t];
        	f = tran[c][f];
			r--;
		}
        return (t * 18 + d) * 18 + f;
    };

    private int[] dosolve(int[] pos, int[] ori) {
        int[] tmp = new int[9];
        for (int i = 0; i < 9; i++) {
        	int p = pos[i];
            // tmp is indexed by piece and holds the cell i, plus 9 when ori and the oricalc
            // difference do not sum to a multiple of 4, so each entry lies in 0 to 17.
            tmp[p] = ((ori[i] + oricalc[i] - oricalc[p]) & 3) != 0 ? (i + 9) : (i);
        }
        
        int[] w = new int[4];
        w[0] = (tmp[0] * 18 + tmp[1]) * 18 + tmp[2];
        w[1] = (sym1[tmp[0]] * 18 + sym1[tmp[3]]) * 18 + sym1[tmp[6]];
        w[2] = (sym2[tmp[8]] * 18 + sym2[tmp[7]]) * 18 + sym2[tmp[6]];
        w[3] = (sym3[tmp[8]] * 18 + sym3[tmp[5]]) * 18 + sym3[tmp[2]];
        int soll;
        int[] sol = new int[10];
        // Iterative deepening up to sol.length moves; going past that limit or an abort yields null.
        for (soll = 0; !findsol(w, -1, 0, soll, sol) && soll <= sol.length && !abort; soll++)
        {
        }
        if( soll > sol.length || abort )
            return null;
        int[] res = new int[soll];
        for (int i = 0; i < soll; i++)
            res[i] = sol[i];
        return res;
    }

    private boolean findsol(int[] w, int lt, int ls, int soll, int[] sol) {
        if( abort )
        	return false;
        /* check for goal position */
        for ( int i =0; i<4; i++)
            if (prun[w[i]] > soll)
                return false;
        if (soll == 0)
            return true;
        if (ls == sol.length)
            return true;

        for (int c = 0; c < 4; c++) {
            // The same square is never twisted twice in a row, because all three of its turn
            // counts are tried at one level.
            if (c == lt)
                continue;
            applyTran(w, c, 1);
            // w gets one turn before this loop and one after each failed try, so the fourth turn
            // after r = 3 fails restores w for the next square. A move is stored as c * 4 + r,
            // e.g. square 2 turned 3 times gives 11.
            for (int r = 1; r < 4; r++)
            {
                sol[ls] = c * 4 + r;
                if (findsol(w, c, ls + 1, soll - 1, sol))
                {
                    return true;
                }
                applyTran(w, c, 1);
            }
        }
        return false;
    }

    public void run() {
        if( mode==INIT_MODE )
            calcPrun();
        else if ( mode==SOLVE_MODE ) {
            int [] res = dosolve(savedPos,savedOri);
            // res is null when no sequence of up to ten twists was found or abort was set.
            parent.solverFinished(res);
        }
        mode = IDLE_MODE;
    }
    
    private void init() {
        if( mode==IDLE_MODE ) {
            mode = INIT_MODE;
            new Thread(this).start();
        }
    }
    
    public void solve(int[] savedPos, int[] savedOri) {
        // Calls made while the table is still being built or another solve is running are ignored,
        // and no result is reported for them.
        if( mode==IDLE_MODE ) {
            mode = SOLVE_MODE;
            abort = false;
            this.savedPos=savedPos;
            this.savedOri=savedOri;
            new Thread(this).start();
        }
    }
}
