/*
 * Stand-in for the vendor SDK's MIDlet base class, which can't be had. It holds only what
 * ImageRenderer calls: the instance whose class loads the text resources, and the application
 * property lookup, answered by the MIDlet that MicroEmulator is running.
 */
package com.ea.sdk;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

public class SDKMIDlet {
	/** Used for getClass().getResourceAsStream(); set here, so it is never null when read. */
	public static SDKMIDlet a = new SDKMIDlet();

	/** The JAD/manifest property of the running MIDlet, or null when there is none. */
	public static String a(String key) {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		return midlet == null ? null : midlet.getAppProperty(key);
	}
}
