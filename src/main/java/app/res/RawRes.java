package app.res;

/**
 * Raw resource ids, held in a mutable static. scanSound is the beep played after a scan.
 */
public abstract class RawRes {
    public static int scanSound = 0x7f0d0600;
}
