/*
 * Runs Formatter on its own thread over a mocked Buffer and View, with a real Settings and Logger,
 * and reads back the PDF it writes. format stubs the buffer's text for the range 0 to its length,
 * points the result at doc.pdf in a temporary folder, starts the formatter and polls isAlive until
 * the thread ends. A test's format call and its assertions share one logger, and messages()
 * empties it, so each test reads the log once.
 */
package xep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.nio.file.Files;

import org.gjt.sp.jedit.Buffer;
import org.gjt.sp.jedit.View;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Formats a buffer the way the panel's Format button does, with Settings and Logger joined to
 * the Formatter as Plugin joins them.
 */
public class FormatterTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private Settings settings = new Settings();
    private Logger logger = new Logger();

    /** @return the result file's content, or null when there is none
    */
    private String format(String text) throws Exception {
	Buffer buffer = mock(Buffer.class);
	when(buffer.getLength()).thenReturn(text.length());
	// Only getText(0, length) is stubbed; any other range gets Mockito's default null.
	when(buffer.getText(0, text.length())).thenReturn(text);
	when(buffer.getPath()).thenReturn(new File(dir.getRoot(), "doc.xml").getPath());
	settings.view = mock(View.class);
	when(settings.view.getBuffer()).thenReturn(buffer);
	settings.result = new File(dir.getRoot(), "doc.pdf").getPath();
	Formatter formatter = new Formatter(settings, logger);
	formatter.start();
	// Polling every 10 ms plays the part of the panel's timer; a formatter that never finishes
	// hangs the test.
	while (formatter.isAlive()) {
	    Thread.sleep(10);
	}
	File result = new File(settings.result);
	// ISO-8859-1 turns each byte into one char, so the PDF's operators can be matched as text.
	return result.exists() ? new String(Files.readAllBytes(result.toPath()), "ISO-8859-1") : null;
    }

    @Test
    public void foDocumentGivesPdfOfItsBlocks() throws Exception {
	String pdf = format("<fo:root xmlns:fo='http://www.w3.org/1999/XSL/Format'><fo:page-sequence>"
	    + "<fo:flow><fo:block>Hello (FO)</fo:block><fo:block>second <fo:inline>block</fo:inline>"
	    + "</fo:block></fo:flow></fo:page-sequence></fo:root>");
	assertTrue(pdf.startsWith("%PDF-"));
	// The parentheses of the block text must appear backslash-escaped, and the inline's text must
	// join its block's line.
	assertTrue(pdf.contains("(Hello \\(FO\\)) Tj T*\n(second block) Tj"));
	assertEquals("XEP stand-in: 2 block(s) written to the PDF\n", logger.messages());
    }

    @Test
    public void xmlGoesThroughStylesheet() throws Exception {
	File xsl = dir.newFile("doc.xsl");
	Files.write(xsl.toPath(), ("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'"
	    + " xmlns:fo='http://www.w3.org/1999/XSL/Format'><xsl:template match='/'><fo:root>"
	    + "<xsl:for-each select='//p'><fo:block>Para <xsl:value-of select='.'/></fo:block></xsl:for-each>"
	    + "</fo:root></xsl:template></xsl:stylesheet>").getBytes("UTF-8"));
	settings.stylesheet = xsl.getPath();
	// transform has to be set along with stylesheet, as the panel derives it from a non-empty
	// stylesheet path.
	settings.transform = true;
	String pdf = format("<doc><p>one</p><p>two</p></doc>");
	assertTrue(pdf.contains("(Para one) Tj T*\n(Para two) Tj"));
    }

    @Test
    public void malformedXmlLeavesNoResult() throws Exception {
	// Mismatched tags must leave no doc.pdf behind and a log starting with the failure message.
	assertNull(format("<doc><p>open</doc>"));
	assertTrue(logger.messages().startsWith("formatting failed "));
    }
}
