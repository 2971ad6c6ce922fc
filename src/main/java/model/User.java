package model;

/**
 * The user's photo as users/photo and users/photo/upload answer it and as profile_picture_table
 * stores it (one row, keyed by the user's id).
 */
public class User {
    private String photo;
    private String status;
    private String error;
    private int id;

    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getError() { return error; }
    public void setError(String error) { this.error = error; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getImageUrl() { return photo; }

    @Override
    public String toString() {
        return "User{id=" + id + ", photo=" + photo + ", status=" + status + ", error=" + error + "}";
    }
}
