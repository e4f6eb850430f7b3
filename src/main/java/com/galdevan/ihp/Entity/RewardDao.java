/*
 * Contract for adding Reward rows, clearing them and reading them all back.
 */
package com.galdevan.ihp.Entity;

import java.util.List;

public interface RewardDao {
    void insert(Reward star);

    void deleteAll();

    List<Reward> getAllStars();
}
