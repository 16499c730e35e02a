/*
 * Static helpers that read styled attributes from a TypedArray. Referenced colour lists and
 * drawables are loaded through AppCompatResources first. Dimensions follow one theme-attribute
 * indirection. Font scale is checked against fixed thresholds. No method here recycles the passed
 * array, so it stays with the caller.
 */
package theme.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;

public abstract class ThemeAttributes {

  /**
   * Prefers the result of AppCompatResources.getColorStateList for a referenced resource. Falls back to the TypedArray's own
   * list when the attribute is absent, is not a reference (id 0), or that lookup returns null.
   */
  public static ColorStateList getColorStateList(Context context, TypedArray a, int index) {
    if (a.hasValue(index)) {
      int resourceId = a.getResourceId(index, 0);
      if (resourceId != 0) {
        ColorStateList value = AppCompatResources.getColorStateList(context, resourceId);
        if (value != null) {
          return value;
        }
      }
    }
    return a.getColorStateList(index);
  }

  /**
   * Same lookup order as getColorStateList, but reading from a TintTypedArray.
   */
  public static ColorStateList getColorStateListCompat(Context context, TintTypedArray a, int index) {
    if (a.hasValue(index)) {
      int resourceId = a.getResourceId(index, 0);
      if (resourceId != 0) {
        ColorStateList value = AppCompatResources.getColorStateList(context, resourceId);
        if (value != null) {
          return value;
        }
      }
    }
    return a.getColorStateList(index);
  }

  public static int getDimensionPixelSize(Context context,
                                          TypedArray a,
                                          int index,
                                          int defaultValue) {
    final TypedValue tv = new TypedValue();
    boolean value = a.getValue(index, tv);
    // For TYPE_ATTRIBUTE, data holds the id of another theme attribute. That attribute is resolved
    // against the context's theme and read in pixels. Example: a theme value of 16dp at density 2
    // yields 32.
    if (value && tv.type == TypedValue.TYPE_ATTRIBUTE) {
      final TypedArray secondary = context.getTheme().obtainStyledAttributes(new int[] {tv.data});
      final int result = secondary.getDimensionPixelSize(0, defaultValue);
      // Recycled here because this method obtained it. The passed array is left open.
      secondary.recycle();
      return result;
    }
    // Used when the value is absent or is not an attribute reference. The default applies only
    // when the array has no usable dimension.
    return a.getDimensionPixelSize(index, defaultValue);
  }

  public static Drawable getDrawable(Context context,
                                     TypedArray a,
                                     int index) {
    if (a.hasValue(index)) {
      int resourceId = a.getResourceId(index, 0);
      if (resourceId != 0) {
        // Same fallback order as the colour lookup, using AppCompatResources.getDrawable.
        final Drawable value = AppCompatResources.getDrawable(context, resourceId);
        if (value != null) {
          return value;
        }
      }
    }
    return a.getDrawable(index);
  }

  /*package*/ static int resolveIndex(TypedArray a, int defaultIndex, int fallbackIndex) {
    // fallbackIndex is returned without checking whether it has a value.
    if (a.hasValue(defaultIndex)) {
      return defaultIndex;
    } else {
      return fallbackIndex;
    }
  }

  public static TextAppearance getTextAppearance(Context context,
                                          TypedArray a,
                                          int index) {
    // Returns null unless the attribute is a resource reference; an inline value yields no
    // TextAppearance.
    if (a.hasValue(index)) {
      int resourceId = a.getResourceId(index, 0);
      if (resourceId != 0) {
        return new TextAppearance(context, resourceId);
      }
    }
    return null;
  }

  public static boolean isLargeFontScale(Context context) {
    // A scale of 1.3 or more counts as large. At 2.0 or more, this and isExtraLargeFontScale are
    // both true.
    return context.getResources().getConfiguration().fontScale >= 1.3f;
  }

  public static boolean isExtraLargeFontScale(Context context) {
    return context.getResources().getConfiguration().fontScale >= 2f;
  }

}
