/*
 * Runs Install against a temporary plugin directory and reads back the XEP.jar it writes, checking
 * the XEP.props entry inside it and the jar's entry list. install sets both paths, runs Install,
 * then opens the written jar as a zip file. entries reads names from a stream, so the same helper
 * serves the class-path resource and the written file. Each test gets a fresh folder from the
 * TemporaryFolder rule.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Options and Install as Frame drives them: the paths end with a separator.
 */
public class InstallTest {
  @Rule
  public TemporaryFolder dir=new TemporaryFolder();

  /** Installs with the given XEP path and returns the written XEP.props. */
  private String install(Options options,String xepPath) throws IOException {
    options.xepPath=xepPath;
    // The plugin path ends with a separator, as Frame leaves it, so XEP.jar is expected directly
    // in the temporary folder.
    options.pluginPath=dir.getRoot().getPath()+File.separator;
    new Install(options).start();
    ZipFile jar=new ZipFile(new File(dir.getRoot(),"XEP.jar"));
    InputStream in=jar.getInputStream(jar.getEntry("XEP.props"));
    ByteArrayOutputStream props=new ByteArrayOutputStream();
    byte[] buf=new byte[1024];
    int len;
    while((len=in.read(buf))!=-1)
      props.write(buf,0,len);
    jar.close();
    return props.toString();
  }

  private List<String> entries(InputStream jar) throws IOException {
    List<String> names=new ArrayList<String>();
    ZipInputStream zis=new ZipInputStream(jar);
    ZipEntry entry;
    while((entry=zis.getNextEntry())!=null)
      names.add(entry.getName());
    zis.close();
    return names;
  }

  @Test
  public void writesPluginJarWithXepLocation() throws IOException {
    // A 3-byte XEP.jar is written first; the last assertion expects those 3 bytes kept as
    // XEP.jar.orig.0.
    FileOutputStream old=new FileOutputStream(new File(dir.getRoot(),"XEP.jar"));
    old.write("old".getBytes());
    old.close();
    String xepPath=dir.newFolder("XEP").getPath()+File.separator;
    String props=install(new Options(),xepPath);
    // For a xepPath of /tmp/x/XEP/ the props must hold =/tmp/x/XEP/lib/xep.jar followed by the
    // path separator.
    assertTrue(props.contains("="+xepPath+"lib/xep.jar"+File.pathSeparator));
    assertFalse(props.contains("__"));
    assertEquals(entries(Install.class.getClassLoader().getResourceAsStream("XEP.jar")),
      entries(new java.io.FileInputStream(new File(dir.getRoot(),"XEP.jar"))));
    assertEquals(3,new File(dir.getRoot(),"XEP.jar.orig.0").length());
  }

  @Test
  public void windowsPathIsWrittenWithSlashes() throws IOException {
    Options options=new Options();
    options.os=Options.WIN;
    // With os set to WIN, the backslashes of the typed path must be written as forward slashes.
    assertTrue(install(options,"C:\\XEP\\").contains("=C:/XEP/lib/xep.jar"));
  }
}
