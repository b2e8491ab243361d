/*
 * Builds a Swing panel that gathers a stylesheet path, a result path and an external viewer path
 * into the shared Plugin.settings, then starts Plugin.formatter on its own thread. A Swing Timer
 * polls every 100 ms, copying pending logger messages into the log area. Once the formatter thread
 * is no longer alive, the timer stops, the format button is re-enabled and, if preview is on and
 * the result file exists, the viewer is launched on it. An empty stylesheet path switches the XSL
 * transformation off.
 */
package xep;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.NoSuchElementException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;

import junit.framework.TestCase;

import org.gjt.sp.jedit.View;
import org.gjt.sp.jedit.jEdit;

/** Provides the interactive user interface of XEP
 */
public class Frame extends JPanel implements ActionListener {

    /**
     * Lets the nested test call replext without building any components or needing a jEdit view.
     */
    public Frame() {
    }

    public static final class Test extends TestCase {

	Frame frm = new Frame();

	public void test_replext_withExt() {
	    assertEquals("hammer.pdf", frm.replext("hammer.xml", "pdf"));
	}

	public void test_replext_withoutExt() {
	    assertEquals("hammer.pdf", frm.replext("hammer", "pdf"));
	}

	/**
	 * With an empty name, both lastIndexOf calls return -1, so dot > sep is false and only ".pdf"
	 * is returned.
	 */
	public void test_replext_null() {
	    assertEquals(".pdf", frm.replext("", "pdf"));
	}
	
    }



    private JCheckBox preview;

    private Timer timer;
    private JTextArea log;
    private JButton format;
    private FileComponent stylesheet;
    private FileComponent result;
    private FileComponent viewer;


    /** Initialize the interface; layout all the components.
    */
    public Frame(View view) {
	// The formatter reads the buffer text and its path from this view, so the view must be stored
	// before FORMAT can start it.
	Plugin.settings.view = view;

	String browseLabel = initLabel("xep-ui.button.browse");
	// stylesheet path + browse
	JLabel stylesheetLabel = new JLabel(initLabel("xep-ui.stylesheet.label"));
	// Used as the chooser's starting directory and to derive the default result name.
	String currentFile = view.getBuffer().getPath();
	stylesheet = new FileComponent(
	    this,
	    new String[]{"xsl"},
	    "Open",
	    browseLabel,
	    currentFile
	);
	// information panel
	log = new JTextArea();
	log.setEditable(false);
	JScrollPane logPanel = new JScrollPane();
	logPanel.setViewportView(log);
	logPanel.setVerticalScrollBarPolicy(
	    ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS
	);

	// preview action checkbox
	preview = new JCheckBox(initLabel("xep-ui.preview.checkbox"));
	preview.setActionCommand("PREVIEW");
	preview.addActionListener(this);
	preview.setSelected(Plugin.settings.preview);
	// previewer path
	viewer = new FileComponent(
	    this,
	    null,
	    "Open",
	    browseLabel,
	    currentFile
	);
	// The viewer component has null extensions, so its filter accepts every file.
	viewer.path.setText(Plugin.settings.viewer);
	// result path
	JLabel resultLabel = new JLabel(initLabel("xep-ui.result.label"));
	result = new FileComponent(
	    this,
	    new String[]{"pdf"},
	    "Save",
	    browseLabel,
	    currentFile
	);
	// For example "/docs/a.xml" becomes "/docs/a.pdf".
	result.path.setText(replext(currentFile, "pdf"));

	// format button
	format = new JButton(initLabel("xep-ui.button.transform"));
	format.setActionCommand("FORMAT");
	format.addActionListener(this);

	// Rows are: 0 for the stylesheet, 1 to 7 for the log, 8 for preview, viewer and result, and 9
	// for the button. Only the log has weighty 1, so it takes all extra height.
	setLayout(new GridBagLayout());
	GridBagConstraints c = new GridBagConstraints();

	/**** stylesheetPanel: stylesheetLabel + stylesheet *******/
	JPanel stylesheetPanel = new JPanel();
	stylesheetPanel.setLayout(new GridBagLayout());
	GridBagConstraints stylesheetConstraints = new GridBagConstraints();
	stylesheetConstraints.anchor = GridBagConstraints.WEST;
	stylesheetConstraints.weightx = 0.0;
	stylesheetConstraints.insets = new Insets(0, 0, 0, 5);
	stylesheetPanel.add(stylesheetLabel, stylesheetConstraints);
	stylesheetConstraints.gridx = 1;
	stylesheetConstraints.weightx = 1.0;
	stylesheetConstraints.insets = new Insets(0, 0, 0, 0);
	stylesheetConstraints.fill = GridBagConstraints.BOTH;
	stylesheetPanel.add(stylesheet, stylesheetConstraints);
	/**** resultPanel *******/
	JPanel resultPanel = new JPanel();
	resultPanel.setLayout(new GridBagLayout());
	GridBagConstraints resultConstraints = new GridBagConstraints();
	resultConstraints.anchor = GridBagConstraints.WEST;
	resultConstraints.weightx = 0.0;
	resultConstraints.insets = new Insets(0, 0, 0, 5);
	// The first row holds the preview checkbox beside the viewer path. The second row holds the
	// result label beside the result path.
	resultPanel.add(preview, resultConstraints);
	resultConstraints.fill = GridBagConstraints.BOTH;
	resultConstraints.gridx = 1;
	resultConstraints.weightx = 1.0;
	resultConstraints.insets = new Insets(0, 0, 0, 0);
	resultPanel.add(viewer, resultConstraints);
	resultConstraints.gridx = 0;
	resultConstraints.gridy = 1;
	resultConstraints.weightx = 0.0;
	resultConstraints.insets = new Insets(5, 0, 0, 5);
	resultPanel.add(resultLabel, resultConstraints);
	resultConstraints.gridx = 1;
	resultConstraints.fill = GridBagConstraints.BOTH;
	resultConstraints.weightx = 1.0;
	resultConstraints.insets = new Insets(5, 0, 0, 0);
	resultPanel.add(result, resultConstraints);
	/******** here goes the panel content *******/
	c.gridx = 0;
	c.gridy = 0;
	c.gridwidth = 1;
	c.gridheight = 1;
	c.weightx = 1.0;
	c.weighty = 0;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.insets = new Insets(10, 5, 0, 5);
	add(stylesheetPanel, c);
	c.gridy = 1;
	c.gridwidth = 1;
	c.gridheight = 7;
	c.weightx = 1.0;
	c.weighty = 1.0;
	c.fill = GridBagConstraints.BOTH;
	add(logPanel, c);
	c.gridy = 8;
	c.gridwidth = 1;
	c.gridheight = 1;
	c.weightx = 1.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.HORIZONTAL;
	add(resultPanel, c);
	c.gridy = 9;
	c.weightx = 1.0;
	c.weighty = 0.0;
	// NONE with SOUTHEAST keeps the button at its natural size in the lower right corner.
	c.anchor = GridBagConstraints.SOUTHEAST;
	c.fill = GridBagConstraints.NONE;
	c.insets = new Insets(20, 5, 10, 5);
	add(format, c);
    }

    /** Look up a jEdit property; fail if it is missing.
     */
    String initLabel(String propName) {
	// Throwing instead of returning null makes a missing property stop the constructor right away,
	// rather than leaving a blank label.
	String label = jEdit.getProperty(propName);
	if (label == null) {
	    throw new NoSuchElementException("Property with name " + propName + " not found.");
	}
	return label;
    }

    /** Replace the extension of the file name (or append one).
     */
    String replext(String filename, String ext) {
	// Comparing with the last separator keeps a dot in a directory name from being taken as the
	// extension. For example, "/a.b/c" gives dot=3 and sep=4, so the result is "/a.b/c.pdf".
	int dot = filename.lastIndexOf(".");
	int sep = filename.lastIndexOf(File.separator);
	if (dot > sep) {
	    // remove previous extension
	    filename = filename.substring(0, dot);
	}
	return filename + "." + ext;
    }

    /** Process button presses
    * @see java.awt.event.ActionListener
    */
    public void actionPerformed(ActionEvent e) {
	String command = e.getActionCommand();
	// PREVIEW updates only the preview flag. FORMAT copies every field into the settings, then
	// starts formatting.
	if (command.equals("PREVIEW")) {
	    Plugin.settings.preview = preview.isSelected();
	}
	else if (command.equals("FORMAT")) {
	    log.setText("");
	    // collect the formatting parameters from the plugin dialog
	    Plugin.settings.result = result.path.getText();
	    Plugin.settings.stylesheet = stylesheet.path.getText();
	    // An empty stylesheet field means the formatter is given no stylesheet and renders the
	    // buffer directly.
	    Plugin.settings.transform = !Plugin.settings.stylesheet.equals("");
	    Plugin.settings.viewer = viewer.path.getText();
	    Plugin.settings.preview = preview.isSelected();
	    // disabled until the timer sees the formatter finish
	    format.setEnabled(false);
	    // start the timer
	    timer = new Timer(100, new TimerListener());
	    timer.start();
	    Plugin.formatter.start();
	}
    }

    /**
     * Pairs a path text field with a browse button that opens a file chooser filtered by the given
     * extensions. A chosen file's absolute path is written back into the text field.
     */
    class FileComponent extends JPanel implements ActionListener {

	Component parentComponent;
	String buttonText;
	String[] types;

	JFileChooser filechooser;
	JTextField path;

	FileComponent(Component parentComponent, String[] exts, String buttonText, String label, String currentFile) {
	    this.parentComponent = parentComponent;
	    this.buttonText = buttonText;
	    types = exts;
	    filechooser = new JFileChooser(new File(currentFile).getParent());
	    path = new JTextField();
	    JButton browse = new JButton(label);
	    browse.addActionListener(this);
	    // layout the components
	    setLayout(new GridBagLayout());
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridx = 0;
	    c.gridwidth = 8;
	    c.weightx = 1;
	    c.fill = GridBagConstraints.BOTH;
	    add(path, c);
	    c.gridx = 8;
	    c.gridwidth = 1;
	    c.weightx = 0;
	    c.fill = GridBagConstraints.NONE;
	    c.insets = new Insets(0, 5, 0, 0);
	    add(browse, c);
	}

	public void actionPerformed(ActionEvent e) {
	    String currentFile = path.getText();
	    // If the field holds a path, the chooser is rebuilt to open in that path's directory.
	    // Otherwise the earlier chooser and its directory are reused.
	    if (!currentFile.equals("")) {
		filechooser = new JFileChooser(new File(currentFile).getParent());
	    }
	    filechooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
	    // Resetting first stops repeated browsing from piling up copies of the extension filter.
	    filechooser.resetChoosableFileFilters();
	    filechooser.addChoosableFileFilter(new FileFilter(types));
	    if (filechooser.showDialog(parentComponent, buttonText) == JFileChooser.APPROVE_OPTION) {
		path.setText(filechooser.getSelectedFile().getAbsolutePath());
	    }
	}

	/**
	 * Shows directories always, shows any file when no extensions are given, and otherwise shows
	 * files whose extension matches one of the given ones, ignoring case.
	 */
	class FileFilter extends javax.swing.filechooser.FileFilter {

	    String[] types;

	    FileFilter(String[] exts) {
		types = exts;
	    }

	    public boolean accept(File f) {
		if (f == null) {
		    return false;
		}
		if (f.isDirectory()) {
		    return true;
		}
		if (types == null) {
		    return true;
		}
		// The extension is the text after the last dot, so "a.PDF" matches "pdf", while "README",
		// which has no dot, is rejected.
		int dot = f.getName().lastIndexOf(".");
		if (dot == -1) {
		    return false;
		}
		String ext = f.getName().substring(dot + 1);
		for (int i=0; i < types.length; i++) {
		    if (ext.equalsIgnoreCase(types[i])) {
			return true;
		    }
		}                
		return false;
	    }

	    /**
	     * For example, {"pdf"} yields "PDF Files (*.pdf; )".
	     */
	    public String getDescription() {
		String description = "";
		if (types == null) {
		    return "All files(*.*)";
		}
		for (int i=0; i < types.length; i++) {
		    description += ((i > 0)?"/":"") + types[i].toUpperCase();
		}
		description += " Files (";
		for (int i=0; i < types.length; i++) {
		    description += "*." + types[i].toLowerCase() + "; ";
		}
		description += ")";
		return description;
	    }
	}
    }

    /**
     * Runs on the Swing event thread, so it can update the log area and the button directly.
     */
    class TimerListener implements ActionListener {

	public void actionPerformed(ActionEvent e) {
	    // update the log from the logger
	    if (Plugin.logger.available()) {
		String message = Plugin.logger.messages();
		log.append(message);
	    }
	    // isAlive is also false when the formatter thread was never started or has been stopped.
	    if (!Plugin.formatter.isAlive()) {
		timer.stop();
		format.setEnabled(true);
		// finished, try to preview
		if (Plugin.settings.preview && new File(Plugin.settings.result).exists()) {
		    try {
			// The array form runs the viewer path as the program and passes the result path as one
			// argument, so spaces in either path are not split.
			Runtime.getRuntime().exec(new String[]{Plugin.settings.viewer, Plugin.settings.result});
		    }
		    catch (Exception ex) {
			JOptionPane.showMessageDialog(
			    Frame.this,
			    "Cannot launch external viewer '" + Plugin.settings.viewer + "': " + ex.getMessage(),
			    "Error",
			    JOptionPane.ERROR_MESSAGE
			);
		    }
		}
	    }
	}
    }

}
