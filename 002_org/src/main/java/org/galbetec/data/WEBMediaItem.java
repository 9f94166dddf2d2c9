/*
 * Common abstract parent of the web clip, radio and TV items; it declares nothing itself.
 */
package org.galbetec.data;

public abstract class WEBMediaItem extends MediaItem
{

}
