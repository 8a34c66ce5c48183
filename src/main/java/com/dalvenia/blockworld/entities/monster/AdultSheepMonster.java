package com.dalvenia.blockworld.entities.monster;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.entities.GenericMonster;
import com.dalvenia.blockworld.game.GameEngine;

public class AdultSheepMonster extends GenericMonster {

  /**
   * Grazes peacefully and only runs away once attacked. Damage grows with level: 0.3 * level.
   */
  public AdultSheepMonster(float x, float y, float z, int level) {
    super(x, y, z);
    // Id 1 keys the kill statistic. style 1 is also used by YoungSheepMonster, so both use the
    // same texture.
    this.id = 1;
    this.level = level;
    this.mentality = MENTALITY_PASSIVE_ANXIOUS;
    actionRadius = 8;
    speed = 0.15f;
    name = "Sheep";
    // At level 1, health is 100 * 0.8 = 80.
    maxHealthFactor = 0.8f;
    damage = 0.3f * level;
    soundGeneral = R.raw.sheep1;
    xp = 60;
    style = 1;
  }

  @Override
  public void generateLoot(GameEngine pGameEngine) {
    // Independent rolls, so a kill can drop none, some or all of these.
    if (Math.random() < 0.25) pGameEngine.lootManager.lootCreator.addMobLoot(this, 1, 41);
    if (Math.random() < 0.25) pGameEngine.lootManager.lootCreator.addMobLoot(this, 1, 2000006);
    if (Math.random() < 0.2) pGameEngine.lootManager.lootCreator.addMobLoot(this, 1, 42);
    if (Math.random() < 0.1) pGameEngine.lootManager.lootCreator.addMobLoot(this, 1, 2000000);
  }

}
