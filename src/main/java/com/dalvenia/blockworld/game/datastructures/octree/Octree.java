/*
 * Wraps a single root OctNode and addresses it with cube coordinates at a chosen depth. getNode
 * shifts negative coordinates by one grid width and returns null for anything still out of range,
 * while setValue forwards to the root unchecked. fullClassificationAndOptimization merges equal
 * siblings and assigns surface flags over the whole tree in several passes.
 */
package com.dalvenia.blockworld.game.datastructures.octree;

import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;
import com.dalvenia.blockworld.io.IoEngine;
import com.dalvenia.blockworld.utils.Logs;

import java.util.ArrayList;

public class Octree {

    /**
     * Holds 2^level from the last getNode call; -1 until then.
     */
    private int maxAdressNumber = -1;
    public boolean resaveAfterLoad = false;
    public float version    = 1.0f;
    /**
     * Root node with no parent, index -1 and value 0, starting as a single leaf.
     */
    public OctNode data = new OctNode(null, -1 , 0);

    public Octree() {

    }

    public OctNode getNode(int x, int y, int z, int level) {
        if (level == 0) {

            return data;
        } else {

            maxAdressNumber = 1 << level;
            // A negative coordinate is shifted by one grid width, so at level 3 x = -1 becomes 7;
            // values below -2^level stay negative and fail the check.
            if (x < 0) {
                x += maxAdressNumber;
            }
            if (y < 0) {
                y += maxAdressNumber;
            }
            if (z < 0) {
                z += maxAdressNumber;
            }
            if (!(x < 0 || y < 0 || z < 0 || x > (maxAdressNumber - 1) || y > (maxAdressNumber - 1) || z > (maxAdressNumber - 1))) {
                return data.getNode(x, y, z, level);
            } else {
                Logs.v("bwg", "OUT OF ADRESS LIMITATION");
                return null;
            }
        }
    }
    public void setValue(int x, int y, int z, int level, int newValue, boolean reclassify, boolean setIsSurface, Boolean isSurfaceValue) {

        data.setValue(x, y, z, level,newValue, reclassify, setIsSurface, isSurfaceValue);

    }
    /**
     * Default form: reclassify on and no surface override.
     */
    public void setValue(int x, int y, int z, int level, int newValue) {

        data.setValue(x, y, z, level,newValue, true, false, null);

    }

    /**
     * checkBreak runs before each node of every pass when ioEngine is not null. The leaf list is
     * taken once before merging, so the later passes also visit leaves that a merge has detached.
     */
    public void fullClassificationAndOptimization(IoEngine ioEngine) {
        if (!data.isLeaf) {

            ArrayList<OctNode> list = data.getAllChildren();

            //optimize
            for (OctNode node : list) {
                if (ioEngine!=null)
                {
                    ioEngine.checkBreak();
                }
                // A leaf detached by an earlier merge has a null parent and is skipped; merges run
                // without reclassify, so they do not climb further.
                if (node.parentNode != null) {
                    node.parentNode.tryToOptimize(false);
                }
            }
            //classify top-level
            for (OctNode node : list) {
                if (ioEngine!=null)
                {
                    ioEngine.checkBreak();
                }
                // Same depth and boundary rule as classifySurfaceState, except that it only ever
                // sets true.
                Coordinate ownCoordinate = node.getCoordinate();
                if (ownCoordinate.level<=1) {
                    node.isSurface=true;
                    continue;
                }
                int modulo = (int) Math.round(Math.pow(2f, ownCoordinate.level));
                int moduloMinusOne = modulo - 1;
                if (ownCoordinate.x % modulo == 0 || ownCoordinate.x % modulo == moduloMinusOne || ownCoordinate.y % modulo == 0 || ownCoordinate.y % modulo == moduloMinusOne || ownCoordinate.z % modulo == 0 || ownCoordinate.z % modulo == moduloMinusOne) {
                    node.isSurface=true;

                }
            }
            for (OctNode node : list) {
                if (ioEngine!=null)
                {
                    ioEngine.checkBreak();
                }
                // Leaves with value 0 or 24 mark all of their face neighbours as surface.
                if (node.value == 0 || node.value == 24) {
                    for (OctNode neighbour : node.getNeighbours()) {
                        neighbour.isSurface = true;
                    }
                }
            }
        }
        else
        {
            // A tree made of one leaf counts as surface.
            data.isSurface=true;
        }
        // Final pass over the current leaves: non-zero leaves still unclassified get the full
        // check.
        for (OctNode node : data.getAllChildren()) {
            if (node.isLeaf&&node.value != 0&&node.isSurface ==null) {
                node.classifySurfaceState();

            }
        }
    }

}
