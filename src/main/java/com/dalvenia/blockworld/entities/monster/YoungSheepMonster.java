package com.dalvenia.blockworld.entities.monster;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.entities.GenericMonster;
import com.dalvenia.blockworld.game.GameEngine;

public class YoungSheepMonster extends GenericMonster {

  /**
   * Timid: runs away as soon as the player comes near. Damage grows with level: 0.2 * level.
   */
  public YoungSheepMonster(float x, float y, float z, int level) {
    super(x, y, z);
    this.id = 9;
    this.level = level;
    // MENTALITY_ANXIOUS, not the PASSIVE_ANXIOUS of the adult sheep, so it flees before it is hit.
    this.mentality = MENTALITY_ANXIOUS;
    actionRadius = 8;
    speed = 0.12f;
    name = "Young Sheep";
    // At level 1, health is 100 * 0.4 = 40, the lowest of these monsters.
    maxHealthFactor = 0.4f;
    damage = 0.2f * level;
    soundGeneral = R.raw.sheep1;
    xp = 30;
    style = 1;
  }

  @Override
  public void generateLoot(GameEngine pGameEngine) {
    // Independent rolls, so a kill can drop none, some or all of these.
    if (Math.random() < 0.2) pGameEngine.lootManager.lootCreator.addMobLoot(this, 1, 41);
    if (Math.random() < 0.2) pGameEngine.lootManager.lootCreator.addMobLoot(this, 1, 2000006);
  }

}
