/*
 * Turns a name, value and status triple into a typed setting by mapping the name text onto the
 * Settings enum.
 */
package jalriren.jetoon.Entities;

public class Setting {

    private Settings mName;

    public Setting(String name, String value, int status) {
        // Matching is exact and case-sensitive: any name other than PublishOldMembers becomes
        // Settings.none, and a null name throws NullPointerException from the string switch.
        switch (name) {
            case "PublishOldMembers": mName = Settings.PublishOldMembers; break;
            default: mName = Settings.none; break;
        }
        mValue = value;
        mStatus = status;
    }

    private String mValue;
    private int mStatus;

    public Settings getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    public int getStatus() {
        return mStatus;
    }

    public enum Settings {
        PublishOldMembers,
        none,
    }
}
