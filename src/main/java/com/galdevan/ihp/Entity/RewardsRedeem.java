/*
 * Holds one rewards_redeem row as a plain bean: the id, the stars needed (rewardPoints) and a
 * description, in the columns RewardsDatabase_Impl creates.
 */
package com.galdevan.ihp.Entity;

/**
 * A row of the rewards_redeem table: a reward and the stars it needs.
 */
public class RewardsRedeem {
    private int id;
    /**
     * Its column is NOT NULL, so an int that defaults to 0 fits it.
     */
    private int rewardPoints;
    private String rewardDescription;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRewardPoints() {
        return rewardPoints;
    }

    public void setRewardPoints(int rewardPoints) {
        this.rewardPoints = rewardPoints;
    }

    public String getRewardDescription() {
        return rewardDescription;
    }

    public void setRewardDescription(String rewardDescription) {
        this.rewardDescription = rewardDescription;
    }
}
