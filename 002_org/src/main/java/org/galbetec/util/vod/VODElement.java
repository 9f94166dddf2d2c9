/*
 * Declares title, icon and description getters that VOD items expose.
 */
package org.galbetec.util.vod;

public interface VODElement {

	public abstract String getTitle();

	public abstract String getIcon();

	public abstract String getDescription();

}
