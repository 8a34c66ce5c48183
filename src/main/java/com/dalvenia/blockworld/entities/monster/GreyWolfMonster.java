package com.dalvenia.blockworld.entities.monster;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.entities.GenericMonster;
import com.dalvenia.blockworld.game.GameEngine;

public class GreyWolfMonster extends GenericMonster {

  /**
   * Attacks the player on sight. Damage grows with level: 0.7 * level.
   */
  public GreyWolfMonster(float x, float y, float z, int level) {
    super(x, y, z);
    this.id = 3;
    this.level = level;
    this.mentality = MENTALITY_AGGRESSIVE;
    // Action radius 13 and speed 0.25 sit between the blue and the red wolf.
    actionRadius = 13;
    speed = 0.25f;
    name = "Grey Wolf";
    // At level 1, health is 200 and damage is 0.7.
    maxHealthFactor = 2;
    damage = 0.7f * level;
    soundGeneral = R.raw.wolf;
    xp = 150;
    style = 3;
  }

  @Override
  public void generateLoot(GameEngine pGameEngine) {
    // Independent rolls, so a kill can drop none, some or all of these.
    if (Math.random() < 0.4) pGameEngine.lootManager.lootCreator.addMobLoot(this, 1, 2000000);
    if (Math.random() < 0.3) pGameEngine.lootManager.lootCreator.addMobLoot(this, 1, 42);
  }

}
