/*
 * Immutable holder for one record's id, time and date strings, description and title, all set once
 * in the constructor and exposed by getters.
 */
package model;

public class Tiket {
    private int tiketId;
    private String time;
    private String date;
    private String description;
    private String tiketTitle;

    /**
     * The title comes last, after description; swapping these two strings compiles without
     * complaint.
     */
    public Tiket(int tiketId, String time, String date, String description,String tiketTitle) {
        this.tiketId = tiketId;
        this.time = time;
        this.date = date;
        this.description = description;
        this.tiketTitle=tiketTitle;
    }

    public int getTiketId() {
        return tiketId;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getTiketTitle() {
        return tiketTitle;
    }
}
