/*
 * Gson-mapped Serializable review holding its author, the target profile, the rating, a response
 * time and permission flags.
 */
package smf.kupiavto.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Review implements Serializable {
    /**
     * The initial values stay in place when a key is missing, because Gson builds the object
     * through the no-argument constructor.
     */
    @SerializedName("code")
    private String code = "";
    @SerializedName("message")
    private String message = "";
    @SerializedName("type")
    private String type = "";
    @SerializedName("rating")
    private float rating;
    @SerializedName("creator")
    private Creator creator = new Creator();
    @SerializedName("toProfile")
    private Creator toProfile = new Creator();
    /**
     * This field has no initializer, so it stays null when the key is absent.
     */
    @SerializedName("responseTime")
    private String responseTime;
    @SerializedName("canLike")
    private boolean canLike = true;
    private boolean canDelete;
    private boolean canReply;

    public String getCode() { return code; }
    public String getMessage() { return message; }
    public String getType() { return type; }
    public float getRating() { return rating; }
    public Creator getCreator() { return creator; }
    public Creator getToProfile() { return toProfile; }
    public String getResponseTime() { return responseTime; }
    public boolean getCanLike() { return canLike; }
    public void setCanLike(boolean canLike) { this.canLike = canLike; }
    public boolean getCanDelete() { return canDelete; }
    public void setCanDelete(boolean canDelete) { this.canDelete = canDelete; }
    public boolean getCanReply() { return canReply; }
    public void setCanReply(boolean canReply) { this.canReply = canReply; }
}
