package com.SelviRia.data;

/**
 * The band's step counts, as onSyncStep reports them.
 */
public class BleStep {
    private int steps;
    private int calorie;
    /**
     * The only float here: the page receives distance with its fraction, such as 3.2.
     */
    private float distance;

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
