package xep;

import org.gjt.sp.jedit.View;

/** Holds the formatting parameters that the panel collects for the formatter.
 */
class Settings {

    /** The view whose buffer is formatted. */
    View view;
    /** Path of the result file. */
    String result;
    /** Path of the XSL stylesheet. */
    String stylesheet;
    /** Whether the buffer goes through the stylesheet first. */
    boolean transform;
    /** The external viewer for the result. */
    String viewer;
    /** Whether the viewer is started on the result. */
    boolean preview;
    /** The output format. */
    String format = "PDF";
}
