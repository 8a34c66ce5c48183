package com.dalvenia.blockworld.entities.monster;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.entities.GenericMonster;
import com.dalvenia.blockworld.game.GameEngine;

public class RedWolfMonster extends GenericMonster {

  /**
   * Attacks the player on sight. Damage grows with level: 0.8 * level.
   */
  public RedWolfMonster(float x, float y, float z, int level) {
    super(x, y, z);
    this.id = 5;
    this.level = level;
    this.mentality = MENTALITY_AGGRESSIVE;
    // It has the largest radius, the highest speed and the most health of these monsters.
    actionRadius = 14;
    speed = 0.27f;
    name = "Red Wolf";
    // At level 1, health is 250 and damage is 0.8. At level 10, health is 700 and damage is 8.
    maxHealthFactor = 2.5f;
    damage = 0.8f * level;
    soundGeneral = R.raw.wolf;
    xp = 180;
    style = 5;
  }

  @Override
  public void generateLoot(GameEngine pGameEngine) {
    // Independent rolls, so a kill can drop none, some or all of these.
    if (Math.random() < 0.4) pGameEngine.lootManager.lootCreator.addMobLoot(this, 1, 2000000);
    if (Math.random() < 0.3) pGameEngine.lootManager.lootCreator.addMobLoot(this, 1, 42);
    if (Math.random() < 0.1) pGameEngine.lootManager.lootCreator.addMobLoot(this, 1, 27);
  }

}
