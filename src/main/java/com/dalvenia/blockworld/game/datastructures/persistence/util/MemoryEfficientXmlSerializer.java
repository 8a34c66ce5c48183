/*
 * Streams XML straight to a writer without building a tree. Its only state is whether the last
 * start tag still waits for its closing ">". startTag leaves the tag open so attribute calls can
 * append to it, and the next startTag or endTag closes it. Every element gets an explicit end tag
 * and is never self-closed.
 */
package com.dalvenia.blockworld.game.datastructures.persistence.util;

import com.dalvenia.blockworld.io.IoEngine;

import java.io.BufferedWriter;
import java.io.IOException;

public class MemoryEfficientXmlSerializer {

    public final BufferedWriter out;
    public final IoEngine ioEngine;
    /**
     * True between a startTag and the next startTag or endTag, while attributes may still be
     * added.
     */
    boolean openStartTag = false;

    public MemoryEfficientXmlSerializer(BufferedWriter out, IoEngine ioEngine) throws IOException {
        this.out = out;
        this.ioEngine = ioEngine;
        // The prolog is written at construction and declares UTF-8, so the writer must encode
        // UTF-8 for the file to be consistent.
        out.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
    }

    public void startTag(String name) throws IOException {
        if (ioEngine != null) {
            ioEngine.checkBreak();
        }
        if (openStartTag) {
            out.append(">");
            openStartTag = false;
        }
        out.append("<").append(name);
        openStartTag = true;
    }

    /**
     * Valid only right after startTag or another attribute. After a child tag or endTag the text
     * would land in element content.
     */
    public void attribute(String name, String value) throws IOException {
        out.append(" ").append(name).append("=\"").append(value).append("\"");
    }

    /**
     * For example, startTag("Player"), attribute("x","1") and endTag("Player") produce <Player
     * x="1"></Player>.
     */
    public void endTag(String name) throws IOException {
        if (openStartTag) {
            out.append(">");
            openStartTag = false;
        }
        out.append("</").append(name).append(">");
    }

    public void endDocument() throws IOException {
        // Only closes the writer; it does not check that every started tag was ended.
        out.close();
    }
}
