package com.dalvenia.blockworld.entities.monster;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.entities.GenericMonster;
import com.dalvenia.blockworld.game.GameEngine;

public class AdultRamMonster extends GenericMonster {

  /**
   * Peaceful until attacked, then it fights back. Damage grows with level: 0.5 * level.
   */
  public AdultRamMonster(float x, float y, float z, int level) {
    super(x, y, z);
    // Each monster class here has its own id. This one keys the kill statistic for rams.
    this.id = 2;
    this.level = level;
    this.mentality = MENTALITY_PASSIVE_AGGRESSIVE;
    actionRadius = 10;
    speed = 0.18f;
    name = "Ram";
    // At level 1, health is 100 * 1.2 = 120 and damage is 0.5. At level 10, health is 280 * 1.2 =
    // 336 and damage is 5.
    maxHealthFactor = 1.2f;
    damage = 0.5f * level;
    soundGeneral = R.raw.ram1;
    xp = 90;
    style = 2;
  }

  @Override
  public void generateLoot(GameEngine pGameEngine) {
    // Independent rolls, so a kill can drop none, some or all of these.
    if (Math.random() < 0.35) pGameEngine.lootManager.lootCreator.addMobLoot(this, 1, 42);
    if (Math.random() < 0.3) pGameEngine.lootManager.lootCreator.addMobLoot(this, 1, 2000000);
  }

}
