package com.dalvenia.blockworld.entities.monster;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.entities.GenericMonster;
import com.dalvenia.blockworld.game.GameEngine;

public class AngryFrogsterMonster extends GenericMonster {

  /**
   * Attacks the player on sight. Damage grows with level: 0.7 * level.
   */
  public AngryFrogsterMonster(float x, float y, float z, int level) {
    super(x, y, z);
    this.id = 6;
    this.level = level;
    this.mentality = MENTALITY_AGGRESSIVE;
    actionRadius = 11;
    speed = 0.18f;
    name = "Angry Frogster";
    // The int 2 widens to 2f. At level 1, health is 200 and damage is 0.7.
    maxHealthFactor = 2;
    damage = 0.7f * level;
    soundGeneral = R.raw.frogster;
    xp = 140;
    style = 6;
  }

  @Override
  public void generateLoot(GameEngine pGameEngine) {
    // Independent rolls, so a kill can drop none, some or all of these.
    if (Math.random() < 0.3) pGameEngine.lootManager.lootCreator.addMobLoot(this, 1, 27);
    if (Math.random() < 0.3) pGameEngine.lootManager.lootCreator.addMobLoot(this, 1, 2000003);
  }

}
