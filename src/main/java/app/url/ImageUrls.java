/*
 * Builds an image URL by appending the key, unchanged, to a fixed base address.
 */
package app.url;

public abstract class ImageUrls {
	public static String buildImageUrl(String key) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://snsimg.example/").append(key);
		return sb.toString();
	}
}
