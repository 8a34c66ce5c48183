/*
 * Fills a caller-supplied octree and post-map action list from chunk XML as a SAX parser reports
 * each element. A Chunk element decides the format: below version 2 it marks the octree for
 * resaving, and from version 2 on it turns on reading the surface flag "c" of each N element. N
 * elements write node values into the octree, and A elements append PostMapAction objects. Each
 * element start first calls ioEngine.checkBreak, so a long load can be interrupted between
 * elements.
 */
package com.dalvenia.blockworld.io.datastructures.persistence;

import com.dalvenia.blockworld.game.datastructures.octree.Octree;
import com.dalvenia.blockworld.io.IoEngine;
import com.dalvenia.blockworld.io.datastructures.mapgenerator.PostMapAction;

import java.io.StringReader;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ChunkSavegameFileParser extends DefaultHandler {
	final Octree octree;
	final ArrayList<PostMapAction> postMapActions;
	final IoEngine ioEngine;
	
	public ChunkSavegameFileParser(Octree octree, ArrayList<PostMapAction> postMapActions, IoEngine ioEngine) {
		this.octree = octree;
		this.postMapActions = postMapActions;
		this.ioEngine = ioEngine;
	}
	
	/**
	 * Scratch fields that each N or A element overwrites in full, so no value carries over from
	 * one element to the next.
	 */
	private int x, y, z, level, value;
	/**
	 * Only a Chunk element with version 2 or higher sets this, so it affects only N elements that
	 * come after that Chunk element.
	 */
	boolean loadIsSurfaceFlag = false;
	private int surfaceFlag = -1;

	// External entities are never resolved
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		// Any external entity reads as empty input, so nothing outside the document is fetched or
		// read.
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		ioEngine.checkBreak();
		
		// The loader's factory is namespace aware, so localName holds the element name, and
		// equalsIgnoreCase lets "Chunk" match too.
		if (localName.equalsIgnoreCase("CHUNK")) {
			// A missing version attribute reaches parseFloat as null and throws, which stops the
			// parse.
			float version = Float.parseFloat(attributes.getValue("version"));
			if (version < 2.f) {
				// Old file found!
				// we support loading in old version, but like to resave it ASAP
				octree.resaveAfterLoad = true;
			}
			else {
				// Read isSurface flag
				loadIsSurfaceFlag = true;
				
				// Set new File Format Version
				octree.version = 2.f;
			}
		}	
		
		// Octree Nodes
		if (localName.equalsIgnoreCase("N")){
			x = Integer.parseInt(attributes.getValue("x"));
			y = Integer.parseInt(attributes.getValue("y"));
			z = Integer.parseInt(attributes.getValue("z"));
			level = Integer.parseInt(attributes.getValue("l"));
			value = Integer.parseInt(attributes.getValue("v"));
			
			if (loadIsSurfaceFlag) {
				// A negative c leaves the surface state unset (null), 0 gives false and any other
				// value gives true, for example c="-1" gives null, c="0" gives false and c="3"
				// gives true.
				surfaceFlag = Integer.parseInt(attributes.getValue("c"));
								
				if (surfaceFlag >= 0) {
					octree.setValue(x, y, z, level, value, false, true, (surfaceFlag != 0 ? true : false));
				} else {
					octree.setValue(x, y, z, level, value, false, false, null);
				}
			} else {
				octree.setValue(x, y, z, level, value, false, false, null);
			}
		}
		
		// PostMapActions
		if (localName.equalsIgnoreCase("A")){
			// A elements carry the same five attributes as nodes, and the list gets the actions in
			// document order.
			x = Integer.parseInt(attributes.getValue("x"));
			y = Integer.parseInt(attributes.getValue("y"));
			z = Integer.parseInt(attributes.getValue("z"));
			level = Integer.parseInt(attributes.getValue("l"));
			value = Integer.parseInt(attributes.getValue("v"));
			postMapActions.add(new PostMapAction(x,y,z,level,value));
		}			
	}
}
