package xep;

import java.io.File;
import java.util.StringTokenizer;

import org.gjt.sp.jedit.EditPlugin;
import org.gjt.sp.jedit.jEdit;

/** The jEdit plugin class; holds what the panel and the formatter share.
 */
public class Plugin extends EditPlugin {

    static Settings settings;
    static Logger logger;
    static Formatter formatter;

    /** Load XEP's jars, listed in XEP.props by the installer, then create what needs them.
    */
    public void start() {
	StringTokenizer jars = new StringTokenizer(jEdit.getProperty("xep.classpath"), File.pathSeparator);
	while (jars.hasMoreTokens()) {
	    jEdit.addPluginJAR(jars.nextToken());
	}
	settings = new Settings();
	logger = new Logger();
	formatter = new Formatter(settings, logger);
    }

    /** Stop the worker thread.
    */
    public void stop() {
	formatter.stop();
    }
}
