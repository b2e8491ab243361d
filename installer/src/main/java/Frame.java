/*
 * Builds the installer window: two directory rows for the jEdit plugin directory and the XEP
 * location, filled from the shared Options, and an Install button that is also the default button
 * for Enter. Pressing it copies the field texts back into Options, rejects an XEP path that is not
 * a directory, adds a trailing separator to both paths and runs Install.start on the event thread.
 * On success it shows a message and exits the process. On an IOException it shows the message and
 * enables the button for another try.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

class Frame extends JFrame implements ActionListener {
  FileComponent xep,plugin;
  JButton install;
  Options options;

  Frame(Options op) {
    super("XEP Connector for JEdit setup");
    options=op;
    install=new JButton("Install");
    install.addActionListener(this);
    plugin=new FileComponent(this,"jEdit plugin's directory",options.pluginPath);
    xep=new FileComponent(this,"XEP location",options.xepPath);

    Container c=this.getContentPane();
    c.setLayout(new GridBagLayout());
    GridBagConstraints gbc=new GridBagConstraints();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.weightx=1.0;
    gbc.insets=new Insets(20,20,0,20);
    c.add(plugin,gbc);
    gbc.gridy=1;
    c.add(xep,gbc);
    gbc.gridy=2;
    gbc.fill=GridBagConstraints.NONE;
    gbc.anchor=GridBagConstraints.EAST;
    gbc.insets=new Insets(20,20,20,20);
    c.add(install,gbc);

    getRootPane().setDefaultButton(install);
    this.pack();
    Dimension size=this.getSize();
    Dimension ss=Toolkit.getDefaultToolkit().getScreenSize();
    // Centers the packed window: a 600x200 window on a 1920x1080 screen lands at (660,440).
    this.setLocation((ss.width-size.width)/2,(ss.height-size.height)/2);
    this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    this.setVisible(true);
  }

  public void actionPerformed(ActionEvent ae) {
    // The text fields are read, not each row's current value, so typed paths count as well as
    // browsed ones.
    options.xepPath=xep.path.getText();
    options.pluginPath=plugin.path.getText();
    // Only the XEP path is checked here. A missing plugin directory shows up as an IOException
    // from Install.start when it opens XEP.jar for writing.
    if(!(new File(options.xepPath).isDirectory())) {
      JOptionPane.showMessageDialog(this,
        "XEP isn't installed in the directory "+options.xepPath,
        "Error",
        JOptionPane.ERROR_MESSAGE);
      return;
    }
    // The trailing separator matters because Install puts xepPath as it is into XEP.props, so
    // C:\Program Files\RenderX\XEP ends up there as C:/Program Files/RenderX/XEP/.
    if(!options.xepPath.endsWith(File.separator))
      options.xepPath+=File.separator;
    if(!options.pluginPath.endsWith(File.separator))
      options.pluginPath+=File.separator;

    Install installer=new Install(options);
    // Stays disabled unless the install fails, in which case the catch enables it again.
    install.setEnabled(false);
    try {
      installer.start();
      JOptionPane.showMessageDialog(this,"Installation successful.",
        "XEP Connector for JEdit",
        JOptionPane.INFORMATION_MESSAGE);
      dispose();
      // Exits explicitly, since EXIT_ON_CLOSE applies only when the user closes the window.
      System.exit(0);
    }catch(IOException e) {
      JOptionPane.showMessageDialog(this,
        "Installation failed. The problem source is: "+
        e.getMessage(),
        "Error",
        JOptionPane.ERROR_MESSAGE);
      install.setEnabled(true);
    }
  }

  /**
   * One labelled row: the title above, a text field that stretches and a fixed-width Browse button
   * beside it.
   */
  class FileComponent extends JPanel implements ActionListener {
    String current;
    JTextField path;
    JButton browse;
    JFileChooser filechooser;
    Component parentComponent;

    FileComponent(Component parent,String title,String current) {
      this.parentComponent=parent;
      this.current=current;
      browse=new JButton("Browse...");
      browse.addActionListener(this);
      path=new JTextField(current,50);
      this.setLayout(new GridBagLayout());
      GridBagConstraints gbc=new GridBagConstraints();
      gbc.anchor=GridBagConstraints.WEST;
      gbc.insets=new Insets(0,0,5,0);
      this.add(new JLabel(title),gbc);
      gbc.gridy=1;
      gbc.anchor=GridBagConstraints.CENTER;
      gbc.insets=new Insets(0,0,0,0);
      gbc.fill=GridBagConstraints.BOTH;
      gbc.weightx=1.0;
      this.add(path,gbc);
      gbc.gridx=1;
      gbc.fill=GridBagConstraints.NONE;
      gbc.weightx=0;
      this.add(browse,gbc);
    }

    public void actionPerformed(ActionEvent ae) {
      // The chooser opens at current, which changes only through chooser selections, not through
      // text typed into the field.
      filechooser=new JFileChooser(current);
      filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      if(filechooser.showOpenDialog(parentComponent)==JFileChooser.APPROVE_OPTION) {
        current=filechooser.getSelectedFile().getAbsolutePath();
        path.setText(current);
      }     
    }
  }
}
