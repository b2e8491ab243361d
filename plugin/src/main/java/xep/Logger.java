package xep;

/** Gathers what the formatter thread reports until the panel's timer takes it.
 */
class Logger implements com.renderx.xep.lib.Logger {

    private StringBuffer messages = new StringBuffer();

    public synchronized void info(String message) {
	messages.append(message + "\n");
    }

    public synchronized void exception(String message, Exception e) {
	messages.append(message.trim() + " " + e + "\n");
    }

    /** @return true if there are messages not yet taken
    */
    synchronized boolean available() {
	return messages.length() > 0;
    }

    /** @return the messages not yet taken, which are then dropped
    */
    synchronized String messages() {
	String s = messages.toString();
	messages.setLength(0);
	return s;
    }
}
