/* Stand-in for XEP's exception of this name (XEP can't be had here). */
package com.renderx.xep.lib;

public class ConfigurationException extends Exception {
}
