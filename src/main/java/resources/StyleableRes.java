/*
 * Copies the generated R.styleable arrays and indices into static fields when the class loads. The
 * fields are not final, so a later assignment could make them differ from R.
 */
package resources;

/**
 * Styleable attribute arrays and their indices, taken from the linked resources.
 */
public abstract class StyleableRes {
    public static int[] AutoTextView = R.styleable.AutoTextView;

    /**
     * Each index field gives a position in the array named before it. For example,
     * CodeEditText_dotRadius selects that attribute from a TypedArray obtained with the
     * CodeEditText array.
     */
    public static int AutoTextView_maxWidth = R.styleable.AutoTextView_maxWidth;

    public static int AutoTextView_minTextSize = R.styleable.AutoTextView_minTextSize;

    public static int[] CodeEditText = R.styleable.CodeEditText;

    public static int CodeEditText_cellSpacing = R.styleable.CodeEditText_cellSpacing;

    public static int CodeEditText_dotRadius = R.styleable.CodeEditText_dotRadius;

    public static int CodeEditText_backgroundColor = R.styleable.CodeEditText_backgroundColor;

    public static int CodeEditText_borderColor = R.styleable.CodeEditText_borderColor;

    public static int CodeEditText_highlightColor = R.styleable.CodeEditText_highlightColor;

    public static int CodeEditText_underlineHeight = R.styleable.CodeEditText_underlineHeight;

}
