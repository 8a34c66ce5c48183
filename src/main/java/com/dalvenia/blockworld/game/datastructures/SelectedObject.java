package com.dalvenia.blockworld.game.datastructures;

/**
 * What the player looks at: type 0 is a block, with x, y, z the cell at level; type 1 is a mob,
 * with its label and health as a fraction 0..1 (its position is kept only as whole numbers;
 * nothing reads it). Shared with the render thread.
 */
public class SelectedObject
{
    public int type;
    public int x, y, z;
    public int level;
    public String label;
    /**
     * Boxed Float, so unlike the other fields it can hold null.
     */
    public Float health;

    public SelectedObject(int type, float x, float y, float z, int level, String label, Float health)
    {
        this.type = type;
        // The cast truncates toward zero, so -0.5 becomes 0, not -1.
        this.x = (int) x;
        this.y = (int) y;
        this.z = (int) z;
        this.level = level;
        this.label = label;
        this.health = health;
    }
}
