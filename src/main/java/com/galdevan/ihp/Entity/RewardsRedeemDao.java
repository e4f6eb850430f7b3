/*
 * Contract for adding, changing, removing and reading RewardsRedeem rows, singly by id or all at
 * once.
 */
package com.galdevan.ihp.Entity;

import java.util.List;

public interface RewardsRedeemDao {

    void insert(RewardsRedeem reward);

    void delete(RewardsRedeem reward);

    void update(RewardsRedeem reward);

    void deleteAll();

    List<RewardsRedeem> getAllRewardsRedeem();

    RewardsRedeem getRewardsRedeemById(int id);
}
