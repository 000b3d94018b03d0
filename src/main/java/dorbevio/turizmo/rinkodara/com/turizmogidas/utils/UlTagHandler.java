package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Renders ul/li as bulleted lines for Html.fromHtml. Android N and later handle these tags
 * themselves and do not call this handler for them.
 */
public class UlTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul") && !opening) {
            output.append("\n");
        } else if (tag.equalsIgnoreCase("li") && opening) {
            output.append("\n\u2022 ");
        }
    }
}
