/*
 * Writes log lines into a TextView, each level method wrapping its text in a font tag of its own
 * color.
 */
package kr.co.evvavel.jo1.utils;

import android.text.Html;
import android.widget.TextView;

public class Logger {

    TextView textView;

    public Logger(TextView view) {
        this.textView = view;
    }

    private void addText(String text, String color) {
        // The trailing br puts each entry on its own line, since append adds no line break.
        textView.append(Html.fromHtml("<font color=" + color + ">" + text + "</font><br>"));
    }

    public void d(String text) {
        addText(text, "#CECECE");
    }

    public void i(String text) {
        addText(text, "#6A855A");
    }

    public void w(String text) {
        addText(text, "#BC7739");
    }

    public void e(String text) {
        addText(text, "#FF6B68");
    }
}
