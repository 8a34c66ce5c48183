package com.dalvenia.blockworld.entities.monster;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.entities.GenericMonster;
import com.dalvenia.blockworld.game.GameEngine;

public class FriendlyFrogsterMonster extends GenericMonster {

  /**
   * Stays passive even when attacked. Damage grows with level: 0.4 * level.
   */
  public FriendlyFrogsterMonster(float x, float y, float z, int level) {
    super(x, y, z);
    this.id = 7;
    this.level = level;
    // MENTALITY_PASSIVE, unlike the angry frogster, so it never fights back. It still has damage.
    this.mentality = MENTALITY_PASSIVE;
    actionRadius = 8;
    speed = 0.15f;
    name = "Friendly Frogster";
    // At level 1, health is 150. It shares the frogster sound with AngryFrogsterMonster.
    maxHealthFactor = 1.5f;
    damage = 0.4f * level;
    soundGeneral = R.raw.frogster;
    xp = 80;
    style = 7;
  }

  @Override
  public void generateLoot(GameEngine pGameEngine) {
    // Independent rolls, so a kill can drop none, some or all of these.
    if (Math.random() < 0.15) pGameEngine.lootManager.lootCreator.addMobLoot(this, 1, 27);
    if (Math.random() < 0.2) pGameEngine.lootManager.lootCreator.addMobLoot(this, 1, 2000003);
    if (Math.random() < 0.2) pGameEngine.lootManager.lootCreator.addMobLoot(this, 1, 41);
  }

}
