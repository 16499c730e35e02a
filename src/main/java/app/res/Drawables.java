package app.res;

public abstract class Drawables {
    /**
     * Up indicator of the platform action bar, set by BaseActivity.onCreate.
     */
    public static int actionBarDrawable = 0x7f070500;
}
