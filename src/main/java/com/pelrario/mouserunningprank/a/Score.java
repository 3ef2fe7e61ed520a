/*
 * Plain holder for one score value and its formatted time text, as read from scoreTable.
 */
package com.pelrario.mouserunningprank.a;

public class Score {
    private long score;
    private String timeDate;

    public Score() {
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }
    public void setTimeDate(String timeDate) {
        this.timeDate = timeDate;
    }

    public String getTimeDate() {
        return timeDate;
    }
}
