package model;

/**
 * A library the user belongs to, as the login answer lists it under "lib".
 */
public class Library {
    public String libId;
    public String name;
    public String url;

    public Library(String libId, String name, String url) {
        this.libId = libId;
        this.name = name;
        this.url = url;
    }
}
