/*
 * Declares an empty abstract base type with no members.
 */
package cn.velverio.component.media.image;

public abstract class ImageLoaderBase {
}
