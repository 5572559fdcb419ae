/*
 * Immutable holder for one user comment: author name, date and time strings, star rating, the id
 * of the object it belongs to, and a JSON array of attached files.
 */
package model;

import org.json.JSONArray;

public class Comment {

    private String userName;
    private String date;
    private String time;
    private String comment;
    private int star;
    private int objectId;
    private JSONArray files;

    /**
     * Arguments come in a different order from the fields: comment text first, then userName,
     * date, time, star, objectId and files.
     */
    public Comment(String comment, String userName, String date, String time, int star,int objectId,JSONArray files) {
        this.comment = comment;
        this.userName = userName;
        this.date = date;
        this.time = time;
        this.star = star;
        this.objectId=objectId;
        this.files=files;
    }

    public String getComment() {
        return comment;
    }

    public String getUserName() {
        return userName;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public int getStar() {
        return star;
    }

    public int getObjectId() {
        return objectId;
    }

    public JSONArray getFiles() {
        return files;
    }
}
