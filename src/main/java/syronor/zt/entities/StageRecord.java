/*
 * Holds a stage time split into hours, minutes and seconds, with a star count.
 */
package syronor.zt.entities;

public class StageRecord {
    public int seconds;
    public int minutes;
    public int hours;
    public int stars;

    public StageRecord() {
        seconds = 0;
        minutes = 0;
        hours = 0;
        stars = 0;
    }

    /**
     * Drops the milliseconds, then splits: 3,725,000 ms gives 3725 s, then 62 min 5 s, then 1 h 2
     * min 5 s.
     */
    public StageRecord(int ms, int stars) {
        seconds = ms / 1000;
        minutes = seconds / 60;
        seconds = seconds - minutes * 60;
        hours = minutes / 60;
        minutes = minutes - hours * 60;
        this.stars = stars;
    }
}
