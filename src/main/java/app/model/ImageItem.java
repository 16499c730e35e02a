/*
 * Carries an image path between Android components as a Parcelable. writeToParcel writes only the
 * path and the Parcel constructor reads it back, so the two must change together when fields are
 * added.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageItem implements Parcelable {
    private String path;

    public ImageItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
    }

    /**
     * Required by Parcelable; it rebuilds items through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<ImageItem> CREATOR = new Parcelable.Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel source) {
            return new ImageItem(source);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    protected ImageItem(Parcel in) {
        this.path = in.readString();
    }
}
