package model;

/**
 * One label/value row of the profile's secondary list.
 */
public class ProfileItem {
    private final String label;
    private final String value;

    public ProfileItem(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() { return label; }
    public String getValue() { return value; }
}
