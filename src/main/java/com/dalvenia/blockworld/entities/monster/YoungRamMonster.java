package com.dalvenia.blockworld.entities.monster;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.entities.GenericMonster;
import com.dalvenia.blockworld.game.GameEngine;

public class YoungRamMonster extends GenericMonster {

  /**
   * Runs away once attacked. Damage grows with level: 0.3 * level.
   */
  public YoungRamMonster(float x, float y, float z, int level) {
    super(x, y, z);
    // Id 10, but style 2, so it looks like an adult ram.
    this.id = 10;
    this.level = level;
    this.mentality = MENTALITY_PASSIVE_ANXIOUS;
    actionRadius = 8;
    speed = 0.14f;
    name = "Young Ram";
    // At level 1, health is 100 * 0.5 = 50 and damage is 0.3.
    maxHealthFactor = 0.5f;
    damage = 0.3f * level;
    soundGeneral = R.raw.ram1;
    xp = 40;
    style = 2;
  }

  @Override
  public void generateLoot(GameEngine pGameEngine) {
    // Independent rolls, so a kill can drop none, some or all of these.
    if (Math.random() < 0.2) pGameEngine.lootManager.lootCreator.addMobLoot(this, 1, 42);
    if (Math.random() < 0.2) pGameEngine.lootManager.lootCreator.addMobLoot(this, 1, 2000000);
  }

}
