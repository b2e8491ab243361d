import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * class for installing the XEP connector plugin
 * it is instantiated with the options holding the directory of the jEdit plugins
 * and the directory where xep is installed; it copies XEP.jar into the plugin
 * directory, filling the XEP location into XEP.props. It should be called as:
 * <PRE>
 * Install installer=new Install(options);
 * try {
 *   installer.start();
 * } catch(IOException e) {
 *   ...
 * }
 * </PRE>
 */

public class Install {
  private static final boolean DEBUG=true;
  private Options options;
  private ClassLoader loader;

  public Install(Options opt) {
    loader=Install.class.getClassLoader();
    options=opt;
  }

  public static void main(String[] args) {
    new Frame(new Options());
  }

  /**
   * A null class loader means the bootstrap loader, so the system loader is used to find the
   * resource instead.
   */
  private InputStream resourceAsStream(String s) {
    return loader==null?
      ClassLoader.getSystemResourceAsStream(s):
      loader.getResourceAsStream(s);
  }

  /**
   * Every entry of the bundled XEP.jar is copied into pluginPath/XEP.jar; only XEP.props is
   * changed on the way.
   */
  public void start() throws IOException {
    ZipEntry entry,newEntry;
    saveOrig(new File(options.pluginPath,"XEP.jar").getPath());
    ZipInputStream zis=
      new ZipInputStream(resourceAsStream("XEP.jar"));
    try {
      ZipOutputStream zos=
        new ZipOutputStream(new FileOutputStream(
          new File(options.pluginPath,"XEP.jar")));
      try {
        while((entry=zis.getNextEntry())!=null) {
          // Each entry is read fully into memory so the rewritten XEP.props can be given its new size
          // before it is written.
          ByteArrayOutputStream bos=new ByteArrayOutputStream();
          byte[] buf=new byte[1024];
          int len;
          while((len=zis.read(buf,0,buf.length))!=-1)
            bos.write(buf,0,len);
          buf=bos.toByteArray();
          newEntry=entry;
          // the compressed size read with the entry need not match this stream's compression
          newEntry.setCompressedSize(-1);
          // the properties file gets the actual XEP location and path separator
          if(entry.getName().equals("XEP.props")) {
            String s=new String(buf);
            String xepPath=options.xepPath;
            // On Windows, e.g. "C:\Program Files\RenderX\XEP\" is written as "C:/Program
            // Files/RenderX/XEP/".
            if(options.os==Options.WIN)
              xepPath=replace(xepPath,"\\","/");
            s=replaceAll(new String[][] {
               {"__XEP_HOME__",xepPath},
               {"__SEPARATOR__",File.pathSeparator}
             },s);
            // A fresh entry is created so the original entry's size does not carry over; other entries
            // are written with their original ZipEntry.
            newEntry=new ZipEntry("XEP.props");
            // Both decoding and encoding use the platform default charset.
            buf=s.getBytes();
            newEntry.setSize(buf.length);
          }

          zos.putNextEntry(newEntry);
          zos.write(buf,0,buf.length);
          zos.closeEntry();
        }
      } finally {
        zos.close();
      }
    } finally {
      zis.close();
    }
  }

  /**
   * Each replacement resumes after the inserted text, so a newstr that contains oldstr is not
   * replaced again.
   */
  public String replace(String source,String oldstr,String newstr) {
    int p=0;
    while((p=source.indexOf(oldstr,p))!=-1) {
      source=source.substring(0,p)+newstr+
        source.substring(p+oldstr.length());
      p+=newstr.length();
    }
    return source;
  }

  /**
   * Pairs are applied in order, so later patterns also match text inserted by earlier ones.
   */
  private String replaceAll(String[][] rep,String source) throws IOException {
    String s=source;
    for(int i=0;i!=rep.length;++i)
      s=replace(s,rep[i][0],rep[i][1]);
    return s;
  }

  private void saveOrig(String str) throws IOException {
    String s;
    File f=new File(str);
    if(!f.exists())
      return;
    int i=0;
    do s=str+".orig."+i++; while((f=new File(s)).exists());
    (new File(str)).renameTo(f);
  }

}
