package com.torravio.common.http;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Extrae el texto de un documento HTML con el parser HTML del JDK.
 */
public class Html2Text extends HTMLEditorKit.ParserCallback {

    private final StringBuilder text = new StringBuilder();

    /** Depth inside title, script or style, whose text is left out. */
    private int hidden;

    /**
     * Parses the HTML, replacing any text kept from an earlier call. Entities are decoded; tags
     * that break the flow (p, br, div, tr, li, headings...) become line breaks.
     *
     * @param html codigo HTML (null se toma como vacio)
     */
    public void parse(String html) throws IOException {
        text.setLength(0);
        hidden = 0;
        // Passing true makes the parser ignore any charset declared in the document, since the
        // input is already decoded text.
        new ParserDelegator().parse(new StringReader(html == null ? "" : html), this, true);
    }

    /**
     * @return el texto extraido, sin espacios al inicio ni al final
     */
    public String getText() {
        return text.toString().trim();
    }

    @Override
    public void handleText(char[] data, int pos) {
        if (hidden == 0) {
            text.append(data);
        }
    }

    @Override
    public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
        if (isHidden(t)) {
            hidden++;
        }
        lineBreak(t);
    }

    @Override
    public void handleEndTag(HTML.Tag t, int pos) {
        // The guard keeps a stray closing tag from making the depth negative, which would hide all
        // text that follows.
        if (isHidden(t) && hidden > 0) {
            hidden--;
        }
        lineBreak(t);
    }

    @Override
    public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
        lineBreak(t);
    }

    private static boolean isHidden(HTML.Tag t) {
        return t == HTML.Tag.TITLE || t == HTML.Tag.SCRIPT || t == HTML.Tag.STYLE;
    }

    private void lineBreak(HTML.Tag t) {
        // At most one newline in a row and none before the first text, so nested block tags do not
        // stack blank lines.
        if (t.breaksFlow() && text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
            text.append('\n');
        }
    }
}
