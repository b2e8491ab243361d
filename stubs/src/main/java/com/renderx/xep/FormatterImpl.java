/* Stand-in for XEP's class of this name (XEP can't be had here): only what the plugin calls,
 * and a plain renderer that writes the texts of the fo:block elements to a one-page PDF.
 */
package com.renderx.xep;

import com.renderx.xep.lib.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class FormatterImpl {

    private static final String FO = "http://www.w3.org/1999/XSL/Format";

    final Logger logger;

    public FormatterImpl(Logger logger) {
	this.logger = logger;
    }

    /** The stand-in keeps nothing between runs, so there is nothing to release. */
    public void cleanup() {
    }

    /** Write the texts of the fo:block elements, in document order, one per line, to a one-page
     * PDF; a block's text leaves out the blocks nested in it, and blocks without text are skipped.
     * @return the number of lines written
     */
    int render(Document fo, FOTarget target) throws IOException {
	if (!"PDF".equals(target.format)) {
	    throw new IOException("the XEP stand-in writes PDF only, not " + target.format);
	}
	List<String> lines = new ArrayList<String>();
	NodeList blocks = fo.getElementsByTagNameNS(FO, "block");
	for (int i = 0; i < blocks.getLength(); i++) {
	    String line = text(blocks.item(i)).trim().replaceAll("\\s+", " ");
	    if (line.length() > 0) {
		lines.add(line);
	    }
	}
	StringBuilder content = new StringBuilder("BT /F1 12 Tf 14 TL 56 786 Td\n");
	for (String line : lines) {
	    content.append('(').append(line.replaceAll("([()\\\\])", "\\\\$1")).append(") Tj T*\n");
	}
	content.append("ET");
	String[] objects = {
	    "<< /Type /Catalog /Pages 2 0 R >>",
	    "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
	    "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842]"
		+ " /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
	    "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
	    "<< /Length " + bytes(content.toString()).length + " >>\nstream\n" + content + "\nendstream"
	};
	ByteArrayOutputStream pdf = new ByteArrayOutputStream();
	pdf.write(bytes("%PDF-1.4\n"));
	StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
	for (int i = 0; i < objects.length; i++) {
	    xref.append(String.format("%010d 00000 n \n", pdf.size()));
	    pdf.write(bytes((i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n"));
	}
	int start = pdf.size();
	pdf.write(bytes(xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\n"
	    + "startxref\n" + start + "\n%%EOF\n"));
	pdf.writeTo(target.stream);
	return lines.size();
    }

    /** Characters outside Latin-1 become '?'. */
    private static byte[] bytes(String s) throws IOException {
	return s.getBytes("ISO-8859-1");
    }

    private static String text(Node node) {
	StringBuilder text = new StringBuilder();
	for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
	    if (child instanceof Text) {
		text.append(child.getNodeValue());
	    }
	    else if (child.getNodeType() == Node.ELEMENT_NODE
		&& !(FO.equals(child.getNamespaceURI()) && "block".equals(child.getLocalName()))) {
		text.append(text(child));
	    }
	}
	return text.toString();
    }
}
