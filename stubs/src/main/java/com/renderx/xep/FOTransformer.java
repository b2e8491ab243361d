/* Stand-in for XEP's class of this name (XEP can't be had here): only what the plugin calls. */
package com.renderx.xep;

import com.renderx.xep.lib.Logger;

import java.io.IOException;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;

import org.w3c.dom.Document;

/** Reads a document, optionally through an XSL stylesheet (the JDK's own XSLT), and has the
 * formatter write the FO document it gives into the target.
 */
public class FOTransformer {

    private final Source stylesheet;
    private final FormatterImpl formatter;
    private Logger logger;

    public FOTransformer(FormatterImpl formatter) {
	this(null, formatter);
    }

    public FOTransformer(Source stylesheet, FormatterImpl formatter) {
	this.stylesheet = stylesheet;
	this.formatter = formatter;
	this.logger = formatter.logger;
    }

    public void setLogger(Logger logger) {
	this.logger = logger;
    }

    /** Malformed XML or a broken stylesheet ends in the exception that the parser or XSLT gives. */
    public void transform(Source source, FOTarget target) throws TransformerException, IOException {
	TransformerFactory factory = TransformerFactory.newInstance();
	Transformer transformer = (stylesheet == null)
	    ? factory.newTransformer()
	    : factory.newTransformer(stylesheet);
	DOMResult fo = new DOMResult();
	transformer.transform(source, fo);
	int blocks = formatter.render((Document) fo.getNode(), target);
	logger.info("XEP stand-in: " + blocks + " block(s) written to the " + target.format);
    }
}
