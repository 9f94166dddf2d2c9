/*
 * Box TV channel item with a zero-padded channel number and an icon. Playback uses a temporary
 * file when one exists, and that file is kept out of bean persistence.
 */
package org.galbetec.data;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.text.DecimalFormat;

public class FreeBoxTV extends MediaItem {
	// constantes
	public static final String nomType = "FBTV";

	// props
	String icon = "";

	/**
	 * Three-digit default; setChannel pads to at least three digits.
	 */
	String channel = "000";
	
	transient String tempoFile=null;

	// keep tempoFile out of bean serialization
	static {
		try {
			// Setting the "transient" attribute on the property descriptor makes java.beans
			// XMLEncoder skip tempoFile.
			BeanInfo info = Introspector.getBeanInfo(FreeBoxTV.class);
			PropertyDescriptor[] propertyDescriptors = info.getPropertyDescriptors();
			for (int i = 0; i < propertyDescriptors.length; i++) {
				PropertyDescriptor pd = propertyDescriptors[i];
				if (pd.getName().equals("tempoFile")) {
					pd.setValue("transient", Boolean.TRUE);
				}
			}
		} catch (IntrospectionException e) {
		}
	}

	public FreeBoxTV() {
		super();
		this.setTypeMedia(nomType);
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		DecimalFormat format = new DecimalFormat("000");
		// Example: "7" becomes "007" and "1234" stays "1234"; non-numeric input throws
		// NumberFormatException.
		this.channel = format.format(Integer.parseInt(channel));
	}

	public String getIcon() {
		return icon.equals("") ? "./media/images/defaultfbtv.gif" : icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTempoFile() {
		return tempoFile;
	}

	public void setTempoFile(String tempoFile) {
		this.tempoFile = tempoFile;
	}

	public String getPlayPath() {
		// The temp file is used only when set and present on disk, otherwise the stored path.
		return getTempoFile() != null && new File(getTempoFile()).exists() ? getTempoFile() : getPath();
	}
}
