/*
 * Stores a sparse octree of integer values in which a leaf covers a whole cube and an inner node
 * owns eight children, indexed as x + 2y + 4z by the bit each child takes inside its parent's
 * cube. setValue walks down by peeling off the top coordinate bit at each level and splits leaves
 * on the way. When asked, it also merges parents whose eight leaf children agree and refreshes the
 * surface flags of face neighbours. Neighbours are found by decoding parentIndex into axis bits,
 * climbing to the first ancestor where a step along the axis stays inside it, then descending
 * again with getNode and stepDown. Coordinates, axis bits and several scratch fields are cached on
 * the node, so methods read them only after calling calculateAxisBits or getCoordinate.
 */
package com.dalvenia.blockworld.game.datastructures.octree;

import com.dalvenia.blockworld.game.datastructures.persistence.util.MemoryEfficientXmlSerializer;
import com.dalvenia.blockworld.geoextractor.datastructures.Coordinate;

import java.util.ArrayList;
import java.util.Iterator;

public class OctNode {

    static final int DIRECTION_NEGATIVE = -1;
    static final int DIRECTION_POSITIVE = 1;

    /**
     * Axis selectors; getAxisNeighbours also compares axis with the literals 0, 1 and 2, so these
     * numbers must stay as they are.
     */
    static final int AXIS_X = 0;
    static final int AXIS_Y = 1;
    static final int AXIS_Z = 2;

    /**
     * A new node is a leaf; setValue makes it inner through prepareChildren and collapses it back
     * when its whole cube is set at level 0.
     */
    public boolean isLeaf = true;
    /**
     * Null means not yet classified; getXmlContent writes it as -1, and Octree's final pass
     * classifies only non-zero leaves still null.
     */
    public        Boolean   isSurface = null;
    public        OctNode[] childs;
    /**
     * Do not use for algorithms or other best practices. just to cache the childs[] in some cases
     */
    boolean  childsInitialized = false;
    /**
     * Decoded by calculateAxisBits as x + 2y + 4z; the coordinate walk in calculateCoordinate
     * stops below the root, so the root's -1 is not used there.
     */
    int      parentIndex       = -1; // 0 to 7, the pos if it is a child
    public int      value             = 0;
    /**
     * Cached axis bits of this node inside its parent, valid only after calculateAxisBits has run;
     * -1 until then.
     */
    public short    _xBit             = -1;
    public short    _yBit             = -1;
    public short    _zBit             = -1;
    /**
     * Scratch fields overwritten by each getNode call on this node; setValue uses locals of the
     * same names instead.
     */
    int childIndex;
    int intValueX;
    int intValueY;
    int intValueZ;
    /**
     * Scratch for classifySurfaceState, holding 2 to the power of the node's depth.
     */
    int modulo;
    int moduloMinusOne;
    /**
     * nodePointer is the walking cursor of calculateCoordinate; nodeCoordinate caches its result
     * and is not recomputed once set.
     */
    OctNode    nodePointer     = null;
    Coordinate nodeCoordinate  = null;
    public OctNode  parentNode;

    public OctNode(OctNode parentOctNode, int parentIndexValue, int predefinedValue) {
        this.parentNode = parentOctNode;
        this.value = predefinedValue;
        this.parentIndex = parentIndexValue;
    }

    /**
     * Always allocates a fresh array but fills the eight slots only while childsInitialized is
     * false; each child inherits this node's value, so splitting a leaf keeps the cube's content
     * unchanged.
     */
    void prepareChildren() {
        childs = new OctNode[8];
        if (!childsInitialized) {
            for (int i = 0; i < 8; i++) {
                childs[i] = new OctNode(this, i, this.value);

            }
            childsInitialized = true;
        }
    }

    /**
     * Returns the node at (x, y, z) on a grid of 2^level cells per side below this node, or the
     * leaf covering that cell if the branch ends sooner. Each step uses the top bit of each
     * coordinate as the child index and strips it off. Example: level 2 and (3,1,2) give child
     * 1+0+4=5 with (1,1,0), then child 1+2=3 at level 1.
     */
    public OctNode getNode(int x, int y, int z, int level) {
        OctNode returnNode = this;
        if (!(level == 0 || isLeaf)) {
            level--;
            intValueX = x >> level;
            intValueY = y >> level;
            intValueZ = z >> level;
            childIndex = (intValueX + (intValueY << 1) + (intValueZ << 2));
            x -= (intValueX << level);
            y -= (intValueY << level);
            z -= (intValueZ << level);

            returnNode = childs[childIndex].getNode(x, y, z, level);
        }
        return returnNode;
    }

    /**
     * Descends like getNode and stores newValue in the node reached at level 0, splitting any leaf
     * on the way. reclassify merges up the parent chain and updates face neighbours' surface
     * flags; setIsSurface then overwrites this node's own flag with isSurfaceValue, which may be
     * null.
     */
    public void setValue(int x, int y, int z, int level, int newValue, boolean reclassify, boolean setIsSurface, Boolean isSurfaceValue) {
        int childIndex;
        int intValueX;
        int intValueY;
        int intValueZ;
        if (level == 0) {

            value = newValue;
            // Setting a whole inner node collapses it: its subtree is discarded and it becomes a
            // leaf, unclassified until its surface state is next set or computed.
            if (!isLeaf) {
                isLeaf = true;
                isSurface = null;
                for (int i = 0; i < 8; i++) {
                    childs[i].deleteNode();
                    childs[i] = null;

                }
                childs = null;
                childsInitialized = false;
            }
            // generateAverageValue copies child 0's value up, then tryToOptimize merges the parent
            // if all eight children are equal leaves; that runs setValue on the parent and so
            // climbs while merges succeed. A merge runs deleteNode on this node and clears
            // parentNode, so getNeighbours below then returns an empty list.
            if (reclassify && parentNode != null) {
                parentNode.generateAverageValue();
                parentNode.tryToOptimize(reclassify);
            }
            if (reclassify) {
                // Values 0 and 24 make every face neighbour a surface; any other value makes each
                // neighbour run the full check in classifySurfaceState.
                if (value == 0 || value == 24) {
                    for (OctNode node : getNeighbours()) {
                        node.isSurface = true;
                    }
                } else {
                    for (OctNode node : getNeighbours()) {
                        node.classifySurfaceState();
                    }
                }
            }
            if (setIsSurface) {
                isSurface = isSurfaceValue;

            }
        } else {

            level--;
            intValueX = x >> level;
            intValueY = y >> level;
            intValueZ = z >> level;
            childIndex = (intValueX + (intValueY << 1) + (intValueZ << 2));
            x -= (intValueX << level);
            y -= (intValueY << level);
            z -= (intValueZ << level);
            // isLeaf is cleared only after prepareChildren has filled childs, and the recursion
            // then changes just the one addressed child.
            if (isLeaf) {
                prepareChildren();
                isLeaf = false;

                childs[childIndex].setValue(x, y, z, level, newValue, reclassify, setIsSurface, isSurfaceValue);

            } else {
                childs[childIndex].setValue(x, y, z, level, newValue, reclassify, setIsSurface, isSurfaceValue);
            }
        }
    }

    /**
     * Depth 0 or 1 is always surface, as is any cell on the outer boundary of the grid at its
     * depth; otherwise a face neighbour with value 0 or 24 makes it surface, and only then is it
     * set false.
     */
    public void classifySurfaceState() {
        getCoordinate();
        if (nodeCoordinate.level <= 1) {
            isSurface = true;
            return;
        }
        // Coordinates at depth d lie in 0 to 2^d - 1, so each remainder equals the coordinate
        // itself; at depth 3 modulo is 8, and x = 0 or x = 7 marks a boundary cell.
        modulo = (int) Math.round(Math.pow(2f, nodeCoordinate.level));
        moduloMinusOne = modulo - 1;
        if (nodeCoordinate.x % modulo == 0 || nodeCoordinate.x % modulo == moduloMinusOne || nodeCoordinate.y % modulo == 0 || nodeCoordinate.y % modulo == moduloMinusOne || nodeCoordinate.z % modulo == 0 || nodeCoordinate.z % modulo == moduloMinusOne) {
            isSurface = true;
            return;
        }


        for (OctNode neighbour : getNeighbours()) {
            if (neighbour.value == 0 || neighbour.value == 24) {
                isSurface = true;
                return;
            }
        }

        isSurface = false;

    }

    /**
     * completly removes the node and then its child's for garbage collection
     */
    public void deleteNode() {

        parentNode = null;
        // Only nodes whose children came from prepareChildren recurse, and resetting the flag
        // keeps a second call away from the nulled array.
        if (childsInitialized) {

            for (int i = 0; i < 8; i++) {
                childs[i].deleteNode();
                childs[i] = null;

            }
            childs = null;
            childsInitialized = false;
        }

    }


    /**
     * will upgrade the node if all of its 8 child's are leafs AND have exactly same values
     */
    public void tryToOptimize(boolean reclassify) {
        // Must be called on an inner node, since childs is read without a null check; any child
        // that is not a leaf, or any differing value, stops the merge.
        if (!childs[0].isLeaf) {
            return;
        }
        for (int i = 1; i < 8; i++) {
            if (!childs[i].isLeaf || childs[0].value != childs[i].value) {
                return;
            }
        }

        // A level-0 setValue on this node collapses the children into one leaf with their shared
        // value; passing setIsSurface false leaves the new leaf unclassified, and reclassify
        // decides whether merging goes on upward.
        setValue(0, 0, 0, 0, childs[0].value, reclassify, false, null);


    }

    public void generateAverageValue() {

        // The parent's value comes from child 0 alone, so it equals the merged value whenever
        // tryToOptimize succeeds.
        value = childs[0].value;

    }

    /**
     * Decodes parentIndex with bit 0 as x, bit 1 as y and bit 2 as z, so index 6 gives x 0, y 1, z
     * 1.
     */
    public void calculateAxisBits() {

        if (parentIndex == 0 || parentIndex == 2 || parentIndex == 4 || parentIndex == 6) {
            _xBit = 0;
        } else {
            _xBit = 1;
        }
        if (parentIndex == 0 || parentIndex == 1 || parentIndex == 4 || parentIndex == 5) {
            _yBit = 0;
        } else {
            _yBit = 1;
        }
        if (parentIndex < 4) {
            _zBit = 0;
        } else {
            _zBit = 1;
        }
    }

    /**
     * Collects the nodes touching each of the six faces in the order positive X, Y, Z, then
     * negative X, Y, Z. A face may yield several smaller leaves, one larger leaf, or nothing at
     * the tree edge; the root gets an empty list.
     */
    public ArrayList<OctNode> getNeighbours() {
        ArrayList<OctNode> returnElements = new ArrayList<OctNode>();
        if (parentNode != null) {
            for (OctNode node : getAxisNeighbours(AXIS_X, DIRECTION_POSITIVE)) {
                returnElements.add(node);
            }
            for (OctNode node : getAxisNeighbours(AXIS_Y, DIRECTION_POSITIVE)) {
                returnElements.add(node);
            }
            for (OctNode node : getAxisNeighbours(AXIS_Z, DIRECTION_POSITIVE)) {
                returnElements.add(node);
            }
            for (OctNode node : getAxisNeighbours(AXIS_X, DIRECTION_NEGATIVE)) {
                returnElements.add(node);
            }
            for (OctNode node : getAxisNeighbours(AXIS_Y, DIRECTION_NEGATIVE)) {
                returnElements.add(node);
            }
            for (OctNode node : getAxisNeighbours(AXIS_Z, DIRECTION_NEGATIVE)) {
                returnElements.add(node);
            }
        }
        return returnElements;
    }

    /**
     * axis is AXIS_X, AXIS_Y or AXIS_Z; direction is DIRECTION_POSITIVE or DIRECTION_NEGATIVE.
     */
    public ArrayList<OctNode> getAxisNeighbours(int axis, int direction) {
        calculateAxisBits();
        short   nodeAxisBitStateGoalWhichTouchesTheNodeWeWantToSearchForSiblings;
        ArrayList<OctNode> ret;
        // Moving in the positive direction, a node whose axis bit is 0 has its neighbour in the
        // same parent; moving negative, that bit must be 1. nodeAxisBitStateGoal is the opposite
        // bit, the position of that sibling.
        if (direction == DIRECTION_POSITIVE) {
            nodeAxisBitStateGoalWhichTouchesTheNodeWeWantToSearchForSiblings = 0;
        } else {
            nodeAxisBitStateGoalWhichTouchesTheNodeWeWantToSearchForSiblings = 1;
        }
        short   nodeAxisBitStateGoal         = (short)(direction == DIRECTION_POSITIVE?1:0);
        if (axis == AXIS_X && _xBit == nodeAxisBitStateGoalWhichTouchesTheNodeWeWantToSearchForSiblings || axis == AXIS_Y &&_yBit == nodeAxisBitStateGoalWhichTouchesTheNodeWeWantToSearchForSiblings || axis == AXIS_Z && _zBit == nodeAxisBitStateGoalWhichTouchesTheNodeWeWantToSearchForSiblings) {
            //is a in a axis-corner
            ret = new ArrayList<OctNode>();
            // Sibling case: reads the parent's child at depth 1 with only the chosen axis bit
            // flipped.
            ret.add(parentNode.getNode(axis==0?nodeAxisBitStateGoal:_xBit , axis==1?nodeAxisBitStateGoal:_yBit, axis==2?nodeAxisBitStateGoal:_zBit, 1));

        } else {
            // Climb case: walks up the ancestors, adding each one's bits one position higher,
            // until one sits on the inner side of the axis. That offset is then stepped by one and
            // looked up from that ancestor's parent. Example for positive X: x bits 1 then 0 give
            // newX 1, then 1 + 1 = 2 at level 2, read from the grandparent as getNode(2, 0, 0, 2).
            OctNode testNode = this;
            int level     = 0;
            boolean fertig = false;
            boolean found = false;
            int newX      = 0;
            int newY      = 0;
            int newZ      = 0;
            while (!fertig && testNode != null) {
                testNode.calculateAxisBits();


                if (axis == AXIS_X && testNode._xBit == nodeAxisBitStateGoalWhichTouchesTheNodeWeWantToSearchForSiblings || axis == AXIS_Y && testNode._yBit == nodeAxisBitStateGoalWhichTouchesTheNodeWeWantToSearchForSiblings || axis == AXIS_Z &&testNode._zBit == nodeAxisBitStateGoalWhichTouchesTheNodeWeWantToSearchForSiblings) //looking for right sibling
                {

                    newX += testNode._xBit << level;
                    newY += testNode._yBit << level;
                    newZ += testNode._zBit << level;

                    if (axis == AXIS_X) {
                        newX += direction == DIRECTION_POSITIVE?1:-1;
                    }
                    if (axis == AXIS_Y) {
                        newY += direction == DIRECTION_POSITIVE?1:-1;
                    }
                    if (axis == AXIS_Z) {
                        newZ += direction == DIRECTION_POSITIVE?1:-1;
                    }

                    level++;

                    // A null parent or an offset outside 0 to 2^level - 1 leaves found false; a
                    // climb that reaches the root without a match also ends with found false, so
                    // the list stays empty at the tree edge.
                    if (testNode.parentNode != null && newX > -1 && newX < (1 << level) && newY > -1 && newY < (1 << level) && newZ > -1 && newZ < (1 << level)) {
                        testNode = testNode.parentNode.getNode(newX, newY, newZ, level);
                        found = true;
                    }
                    fertig = true;

                } else {
                    newX += testNode._xBit << level;
                    newY += testNode._yBit << level;
                    newZ += testNode._zBit << level;
                    level++;
                    testNode = testNode.parentNode;
                }

            }
            ret = new ArrayList<OctNode>();
            if (found) {
                ret.add(testNode);
            }
        }
        // An inner neighbour is replaced by its leaves on the face toward this node, which
        // stepDown gathers.
        if (ret.size() > 0 && !ret.get(0).isLeaf) //if first elem is not leaf, go down and find leafs
        {

            ret.remove(0).stepDown(axis, nodeAxisBitStateGoalWhichTouchesTheNodeWeWantToSearchForSiblings, ret);
        }
        return ret;

    }

    /**
     * neighbour is the bit, on the given axis, of the face that points toward the caller; it picks
     * the four children touching that face, and recursion goes on until leaves are reached.
     */
    void stepDown(int axis, int neighbour, ArrayList<OctNode> toFill) {
        if (isLeaf) {
            toFill.add(this);
        } else {

            OctNode child1        = null;
            OctNode child2        = null;
            OctNode child3        = null;
            OctNode child4        = null;
            if (axis == AXIS_X) {
                if (neighbour == 0) {
                    child1 = childs[0];
                    child2 = childs[2];
                    child3 = childs[4];
                    child4 = childs[6];
                } else {
                    child1 = childs[1];
                    child2 = childs[3];
                    child3 = childs[5];
                    child4 = childs[7];
                }
            }

            if (axis == AXIS_Y) {
                if (neighbour == 0) {
                    child1 = childs[0];
                    child2 = childs[1];
                    child3 = childs[4];
                    child4 = childs[5];
                } else {
                    child1 = childs[2];
                    child2 = childs[3];
                    child3 = childs[6];
                    child4 = childs[7];
                }
            }

            if (axis == AXIS_Z) {
                if (neighbour == 0) {
                    child1 = childs[0];
                    child2 = childs[1];
                    child3 = childs[2];
                    child4 = childs[3];
                } else {
                    child1 = childs[4];
                    child2 = childs[5];
                    child3 = childs[6];
                    child4 = childs[7];
                }
            }


            child1.stepDown(axis, neighbour, toFill);
            child2.stepDown(axis, neighbour, toFill);
            child3.stepDown(axis, neighbour, toFill);
            child4.stepDown(axis, neighbour, toFill);
        }

    }

    /**
     * Climbs to the root and places each node's axis bits at the current depth position, so level
     * ends as the depth and x, y, z as the cell at that depth.
     */
    public void calculateCoordinate() {
        if (nodeCoordinate == null) { //must not always calculate...
            nodeCoordinate = new Coordinate(0, 0, 0, 0);
            nodePointer = this;
            while (nodePointer.parentNode != null) {
                nodePointer.calculateAxisBits();
                nodeCoordinate.x += (nodePointer._xBit << nodeCoordinate.level);
                nodeCoordinate.y += (nodePointer._yBit << nodeCoordinate.level);
                nodeCoordinate.z += (nodePointer._zBit << nodeCoordinate.level);
                nodeCoordinate.level++;
                nodePointer = nodePointer.parentNode;
            }
        }
    }

    public Coordinate getCoordinate() {
        calculateCoordinate();
        // Methods in this class call getCoordinate for its caching side effect and then read
        // nodeCoordinate directly.
        return nodeCoordinate.getCopy();
    }

    /**
     * The top call passes true, so a leaf reached directly adds nothing; recursive calls pass
     * false, so every descendant leaf is added in child order 0 to 7.
     */
    public void getAllChildren(ArrayList<OctNode> returnArray, boolean okayToReturnItself) {
        if (isLeaf) {
            if (!okayToReturnItself) {
                returnArray.add(this);
            }
        } else {
            for (OctNode node : childs) {
                node.getAllChildren(returnArray, false);
            }
        }
    }

    public ArrayList<OctNode> getAllChildren() {
        ArrayList<OctNode> returnElements = new ArrayList<OctNode>();
        getAllChildren(returnElements, true);
        return returnElements;
    }

    /**
     * Writes one N element per leaf with a non-zero value, depth first in child order; x, y, z and
     * l give the cell and depth, v the value and c the surface flag as 1, 0, or -1 when
     * unclassified. Zero-valued leaves and inner nodes write nothing of their own.
     */
    public void getXmlContent(MemoryEfficientXmlSerializer xmlSerializer) throws Exception {
        if (isLeaf) {
            if (value != 0) {
                getCoordinate();
                xmlSerializer.startTag("N");
                xmlSerializer.attribute("x", String.valueOf(nodeCoordinate.x));
                xmlSerializer.attribute("y", String.valueOf(nodeCoordinate.y));
                xmlSerializer.attribute("z", String.valueOf(nodeCoordinate.z));
                xmlSerializer.attribute("l", String.valueOf(nodeCoordinate.level));
                xmlSerializer.attribute("v", String.valueOf(value));

                if (isSurface != null) {
                    xmlSerializer.attribute("c", isSurface?"1":"0");

                } else {
                    xmlSerializer.attribute("c", "-1");
                }
                xmlSerializer.endTag("N");
            }
        } else {
            for (int i = 0; i < 8; i++) {
                childs[i].getXmlContent(xmlSerializer);
            }

        }
    }

    @Override
    public String toString() {
        getCoordinate();
        // Leaves print their value in brackets and inner nodes print theirs between asterisks.
        return "(" + nodeCoordinate.x + " " + nodeCoordinate.y + " " + nodeCoordinate.z + " @" + nodeCoordinate.level + ")" + (isLeaf?"[" + value + "]":"<***" + value + "***>");
    }

}
