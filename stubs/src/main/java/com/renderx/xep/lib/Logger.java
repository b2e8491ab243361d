/* Stand-in for XEP's interface of this name (XEP can't be had here): only the members called on it. */
package com.renderx.xep.lib;

public interface Logger {

    /** Reports the formatter's work. */
    void info(String message);

    /** Reports a failure. */
    void exception(String message, Exception e);
}
