package com.dalvenia.blockworld.entities.monster;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.entities.GenericMonster;
import com.dalvenia.blockworld.game.GameEngine;

public class BlueWolfMonster extends GenericMonster {

  /**
   * Peaceful until attacked, then it fights back. Damage grows with level: 0.6 * level.
   */
  public BlueWolfMonster(float x, float y, float z, int level) {
    super(x, y, z);
    // Id 4 keys the kill statistic. The wolves share the wolf sound but use different styles.
    this.id = 4;
    this.level = level;
    this.mentality = MENTALITY_PASSIVE_AGGRESSIVE;
    actionRadius = 12;
    speed = 0.22f;
    name = "Blue Wolf";
    // At level 1, health is 150 and damage is 0.6. At level 5, health is 270 and damage is 3.
    maxHealthFactor = 1.5f;
    damage = 0.6f * level;
    soundGeneral = R.raw.wolf;
    xp = 120;
    style = 4;
  }

  @Override
  public void generateLoot(GameEngine pGameEngine) {
    // Independent rolls, so a kill can drop none, some or all of these.
    if (Math.random() < 0.4) pGameEngine.lootManager.lootCreator.addMobLoot(this, 1, 2000000);
    if (Math.random() < 0.25) pGameEngine.lootManager.lootCreator.addMobLoot(this, 1, 42);
  }

}
