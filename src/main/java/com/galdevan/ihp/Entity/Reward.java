package com.galdevan.ihp.Entity;

/**
 * A task row of the rewards table: the stars it earns and its description.
 */
public class Reward {
    private int id;
    private String taskDescription;
    private int taskPoints;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTaskDescription() {
        return taskDescription;
    }

    public void setTaskDescription(String taskDescription) {
        this.taskDescription = taskDescription;
    }

    public int getTaskPoints() {
        return taskPoints;
    }

    public void setTaskPoints(int taskPoints) {
        this.taskPoints = taskPoints;
    }
}
