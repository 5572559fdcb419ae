/*
 * Holds one product's id, group id, name, price, description text, group JSON object, optional
 * image URL and optional files array. Its four constructors differ only in whether imageUrl and
 * files are given. The getters return the stored values unchanged.
 */
package model;

import org.json.JSONArray;
import org.json.JSONObject;

public class Product {
    int id;
    int groupId;
    int price;
    private boolean isPay;
    /**
     * Starts as an empty array, so constructors that take no files leave getFiles returning an
     * empty array rather than null.
     */
    private JSONArray files=new JSONArray();
    private String name;
    private String comment;
    private JSONObject objGroup;
    /**
     * Stays null unless one of the two constructors taking imageUrl is used.
     */
    private String imageUrl;

    public Product(int id, int groupId, String name, int price, String comment, JSONObject objGroup) {
        this.id = id;
        this.groupId = groupId;
        this.name = name;
        this.price = price;
        this.comment = comment;
        this.objGroup = objGroup;
    }

    public Product(int id, int groupId, String name, int price, String comment, JSONObject objGroup,String imageUrl) {
        this.id = id;
        this.groupId = groupId;
        this.name = name;
        this.price = price;
        this.comment = comment;
        this.objGroup = objGroup;
        this.imageUrl=imageUrl;
    }

    /**
     * Assigns the passed array over the empty default, so a null argument makes getFiles return
     * null.
     */
    public Product(int id, int groupId, String name, int price, String comment, JSONObject objGroup,JSONArray files) {
        this.id = id;
        this.groupId = groupId;
        this.price = price;
        this.name=name;
        this.comment = comment;
        this.objGroup = objGroup;
        this.files=files;
    }

    /**
     * The only constructor that sets both the image URL and the files array.
     */
    public Product(int id, int groupId, String name, int price, String comment, JSONObject objGroup, JSONArray files, String imageUrl) {
        this.id = id;
        this.groupId = groupId;
        this.name=name;
        this.price = price;
        this.comment = comment;
        this.objGroup = objGroup;
        this.imageUrl=imageUrl;
        this.files=files;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getId() {
        return id;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public JSONObject getObjGroup() {
        return objGroup;
    }

    public JSONArray getFiles() {
        return files;
    }

    public boolean isPay() {
        return isPay;
    }
}
