/* Stand-in for XEP's class of this name (XEP can't be had here): only what the plugin calls. */
package com.renderx.xep;

import java.io.OutputStream;

/** Where the formatted document goes, and in which format. */
public class FOTarget {

    final OutputStream stream;
    final String format;

    public FOTarget(OutputStream stream, String format) {
	this.stream = stream;
	this.format = format;
    }
}
