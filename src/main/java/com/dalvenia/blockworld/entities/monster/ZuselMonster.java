/*
 * Configures a passive-aggressive monster whose damage scales with its level and whose loot comes
 * from two independent 20% rolls.
 */
package com.dalvenia.blockworld.entities.monster;

import com.dalvenia.blockworld.entities.GenericMonster;
import com.dalvenia.blockworld.game.GameEngine;

public class ZuselMonster extends GenericMonster {

  public ZuselMonster(float x, float y, float z, int level) {
    super(x, y, z);
    this.id = 8;
    this.level = level;
    this.mentality = MENTALITY_PASSIVE_AGGRESSIVE;
    actionRadius = 13;
    speed = 0.2f;
    name = "Old Zusel";
    maxHealthFactor = 3;
    // Damage grows linearly with level; for example, level 5 gives 0.6 * 5 = 3.0.
    damage = 0.6f * level;
    soundGeneral = null;
    xp = 150;
    style = 8;
  }

  @Override
  public void generateLoot(GameEngine pGameEngine) {
    // The two rolls are separate, so a kill runs both loot calls 4% of the time and at least one
    // of them 36% of the time.
    if (Math.random() < 0.2) pGameEngine.lootManager.lootCreator.addMobLoot(this, 1, 51);
    if (Math.random() < 0.2) pGameEngine.lootManager.lootCreator.addMobLoot(this, 1, 2000000);
  }

}
