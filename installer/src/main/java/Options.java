/*
 * Holds the two paths that Frame and Install share, with defaults chosen by platform. The platform
 * is detected from File.separator: a backslash means WIN, a slash means UNX, anything else means
 * OTHER.
 */
import java.io.File;

class Options {
  public String xepPath,pluginPath;
  public static final int
    WIN=0,
    UNX=1,
    OTHER=2;
  public int os=File.separator.equals("\\")?WIN:
                   File.separator.equals("/")?UNX:
                                              OTHER;
  Options() {
    String username=System.getProperty("user.name");
    switch(os) {
      case WIN:
        xepPath="C:\\Program Files\\RenderX\\XEP";
        pluginPath=System.getProperty("user.home")+"\\jedit\\jars";
        break;
      case UNX:
        // Root gets a system-wide XEP default; other users get one under their home directory.
        if(username.equals("root"))
          xepPath="/usr/local/RenderX/XEP";
        else
          xepPath=System.getProperty("user.home")+"/XEP";
        pluginPath=System.getProperty("user.home")+"/.jedit/jars";
        break;
      case OTHER:
        xepPath="XEP";
        // These paths are relative, so they resolve against the working directory.
        pluginPath=".jedit"+File.separator+"jars";
        break;
      default:
        throw new RuntimeException("cannot happen");
    }
  }

}
