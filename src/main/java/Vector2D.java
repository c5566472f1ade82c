/*
 * Gives fixed-point trigonometry and rotated rectangle drawing on MIDP Graphics. Angles are
 * degrees times 256 (90° = 23040) and cos/sin results are scaled by 256. cos folds any angle into
 * 0..90° and interpolates a table, sin is derived from cos, and the two draw methods rotate a
 * rectangle's corners about a centre with them.
 */
import javax.microedition.lcdui.Graphics;

public class Vector2D
{

    static final int TABLESIZE = 90;
    static final int FIXED_POINT = 8;
    static final int RIGHT_ANGLE = TABLESIZE << FIXED_POINT;
    static final int FRAC_MASK = (1 << FIXED_POINT) - 1;
    /**
     * cos[i] = (90−i)(90+i)·256/8100, the parabola 1−(i/90)² used in place of cosine: 256 at 0°,
     * 192 at 45°, 0 at 90°.
     */
    static int cos[] = new int[TABLESIZE + 1];

    static
    {
        for (int i = 0; i <= TABLESIZE; i++)
        {
            cos[i] = (((TABLESIZE - i) * (TABLESIZE + i)) << FIXED_POINT) / (TABLESIZE * TABLESIZE);
        }
    }

    /**
     * Uses the absolute angle, then removes 90° at a time and mirrors by quadrant; e.g. 120° is
     * 30° past the right angle and returns −cosLookup(60°) = −142.
     */
    public static int cos(int angle)
    {
        if (angle < 0)
        {
            angle = -angle;
        }

        while (angle >= RIGHT_ANGLE)
        {
            angle -= RIGHT_ANGLE;

            if (angle < RIGHT_ANGLE)
            {
                return -cosLookup(RIGHT_ANGLE - angle);
            }

            angle -= RIGHT_ANGLE;

            if (angle < RIGHT_ANGLE)
            {
                return -cosLookup(angle);
            }

            angle -= RIGHT_ANGLE;

            if (angle < RIGHT_ANGLE)
            {
                return cosLookup(RIGHT_ANGLE - angle);
            }

            angle -= RIGHT_ANGLE;
        }

        return cosLookup(angle);
    }

    /**
     * Expects 0..90° in fixed point; between whole degrees it blends the two neighbouring entries
     * by the 8-bit fraction, e.g. 45.5° blends 192 and 189 into 190.
     */
    public static int cosLookup(int angle)
    {
        int frac = angle & FRAC_MASK;
        angle >>= FIXED_POINT;

        int left = cos[angle];

        if (frac == 0)
        {
            return left;
        }
        else
        {
            int right = cos[angle + 1];
            return (left * ((1 << FIXED_POINT) - frac) + right * frac) >> FIXED_POINT;
        }
    }

    public static int sin(int angle)
    {
        return cos(RIGHT_ANGLE - angle);
    }

    /**
     * Rotates each corner about (rotx, roty) by x' = x·cos − y·sin and y' = x·sin + y·cos; with y
     * growing downward a positive angle turns clockwise on screen.
     */
    public static void drawRect(Graphics g2, int x, int y, int sizex, int sizey, int rotx,
                                int roty, int angle)
    {
        if (angle == 0)
        {
            g2.drawRect(x, y, sizex, sizey);
            return;
        }

        x -= rotx;
        y -= roty;

        int cos = cos(angle);
        int sin = sin(angle);

        int x1 = (x * cos - y * sin) >> FIXED_POINT;
        int y1 = (x * sin + y * cos) >> FIXED_POINT;

        int x2 = (x * cos - (y + sizey) * sin) >> FIXED_POINT;
        int y2 = (x * sin + (y + sizey) * cos) >> FIXED_POINT;

        int x3 = ((x + sizex) * cos - (y + sizey) * sin) >> FIXED_POINT;
        int y3 = ((x + sizex) * sin + (y + sizey) * cos) >> FIXED_POINT;

        int x4 = ((x + sizex) * cos - y * sin) >> FIXED_POINT;
        int y4 = ((x + sizex) * sin + y * cos) >> FIXED_POINT;

        g2.drawLine(rotx + x1, roty + y1, rotx + x2, roty + y2);
        g2.drawLine(rotx + x2, roty + y2, rotx + x3, roty + y3);
        g2.drawLine(rotx + x3, roty + y3, rotx + x4, roty + y4);
        g2.drawLine(rotx + x4, roty + y4, rotx + x1, roty + y1);
    }

    public static void fillRect(Graphics g2, int x, int y, int sizex, int sizey,
                                int rotx, int roty, int angle)
    {
        if (angle == 0)
        {
            g2.fillRect(x, y, sizex, sizey);
            return;
        }

        x -= rotx;
        y -= roty;

        int cos = cos(angle);
        int sin = sin(angle);

        // Far edges are pulled in by half a pixel along the rotated axes, since native fillRect
        // covers sizex pixels where drawRect's outline spans sizex + 1; the quad is filled as two
        // triangles split along corners 1 and 3.
        int sin2 = sin >> 1;
        int cos2 = cos >> 1;

        int x1 = (x * cos - y * sin) >> FIXED_POINT;
        int y1 = (x * sin + y * cos) >> FIXED_POINT;

        int x2 = (x * cos - (y + sizey) * sin + sin2) >> FIXED_POINT;
        int y2 = (x * sin + (y + sizey) * cos - cos2) >> FIXED_POINT;

        int x3 = ((x + sizex) * cos - cos2 - (y + sizey) * sin + sin2)
                 >> FIXED_POINT;
        int y3 = ((x + sizex) * sin - sin2 + (y + sizey) * cos - cos2)
                 >> FIXED_POINT;

        int x4 = ((x + sizex) * cos - cos2 - y * sin) >> FIXED_POINT;
        int y4 = ((x + sizex) * sin - sin2 + y * cos) >> FIXED_POINT;

        g2.fillTriangle(rotx + x1, roty + y1, rotx + x2, roty + y2, rotx + x3, roty + y3);
        g2.fillTriangle(rotx + x3, roty + y3, rotx + x4, roty + y4, rotx + x1, roty + y1);
    }
}
