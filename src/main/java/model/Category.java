/*
 * Holds one category: its id, name, image address and a JSON array of sub-group entries.
 */
package model;

import org.json.JSONArray;

public class Category {
    private int id;
    private String name;
    private String imageUrl;
    /**
     * Starts as an empty array, so the three-argument constructor leaves getSubGroupLevel
     * non-null; the four-argument constructor replaces it with the caller's array, which may be
     * null.
     */
    private JSONArray subGroupLevel = new JSONArray();

    public Category(int id, String name, String imageUrl, JSONArray subGroupLevel) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.subGroupLevel = subGroupLevel;
    }

    public Category(int id, String name, String imageUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public JSONArray getSubGroupLevel() {
        return subGroupLevel;
    }
}
