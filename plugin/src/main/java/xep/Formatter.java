package xep;

import com.renderx.sax.XMLReaderFactory;
import com.renderx.xep.FOTarget;
import com.renderx.xep.FOTransformer;
import com.renderx.xep.FormatterImpl;
import com.renderx.xep.lib.ConfigurationException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.sax.SAXSource;

import org.gjt.sp.jedit.Buffer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** Implements the worker thread which carries out the formatting,
 * @see com.renderx.xep.FormatterImpl
 * @see com.renderx.xep.FOTransformer
 * @see com.renderx.xep.FOTarget
 * @see java.lang.Thread
 */
class Formatter {


    private Settings settings;
    private Logger logger;

    private Thread thread;

    /** @param settings Settings holder
    * @param logger Formatter logger
    */
    Formatter(Settings settings, Logger logger) {
	this.settings = settings;
	this.logger = logger;
    }

    /** Start the worker thread.
    */
    void start() {
	// Exceptions that escape render(), such as failing to open the result file, are logged here;
	// render() logs and swallows the rest itself.
	thread = new Thread() {
	    public void run() {
		try {
		    render();
		}
		catch (Exception ex) {
		    logger.exception("formatting failed: ", ex);
		}
	    }
	};
	thread.start();
    }

    /** Stop the worker thread.
    */
    void stop() {
	if (thread != null) {
	    thread.stop();
	}
	// Cleared so isAlive() reports false at once, even while the stopped thread is still dying.
	thread = null;
    }

    /** Check if the worker thread is alive.
    * @return true if alive, otherwise false.
    */
    boolean isAlive() {
	return (thread != null)&&(thread.isAlive());
    }

    /** Render the XML document.
    * <p>
    * Create a FormatterImpl and render the text of the current buffer
    * using it, optionally through an XSL stylesheet.
    */
    void render() throws IOException, SAXException, TransformerException, ConfigurationException {
	// Opened outside the try below, so if it cannot be created there is no partial file to delete
	// and the exception goes to the caller.
	OutputStream result = new BufferedOutputStream(new FileOutputStream(settings.result));
	try {
	    FormatterImpl formatter = new FormatterImpl(logger);
	    try {
		FOTarget target = new FOTarget(result, settings.format);
		Buffer buffer = settings.view.getBuffer();
		SAXSource source = new SAXSource(
		    XMLReaderFactory.createXMLReader(),
		    new InputSource(
			new StringReader(buffer.getText(0, buffer.getLength()))
		    )
		);
		// The text comes from a reader with no location, so the buffer's file URL is given as
		// system ID to resolve relative references.
		source.setSystemId(new File(settings.view.getBuffer().getPath()).toURL().toString());
		FOTransformer transformer;
		if (settings.transform) {
		    Source stylesheet = new SAXSource(
			XMLReaderFactory.createXMLReader(),
			new InputSource(new File(settings.stylesheet).toURL().toString())
		    );
		    transformer = new FOTransformer(stylesheet, formatter);
		}
		else {
		    transformer = new FOTransformer(formatter);
		}
		transformer.setLogger(logger);
		transformer.transform(source, target);
	    }
	    finally {
		// Runs even when the transform throws; the result stream is closed only after it.
		formatter.cleanup();
	    }
	    result.close();
	}
	catch (Exception e) {
	    // A failed run leaves no result file behind.
	    logger.exception("formatting failed", e);
	    // cleanup
	    try {
		result.close();
		(new File(settings.result)).delete();
	    }
	    catch (Exception e2) {
		// ignore
	    }
	}
    }


}
