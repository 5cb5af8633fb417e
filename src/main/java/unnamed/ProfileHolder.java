/*
 * Holds a width and a profile code, and maps a handful of profile codes to fixed output codes.
 */
package unnamed;

public final class ProfileHolder {
    public int width;
    public int profile;

    public ProfileHolder(int width, int profile) {
        this.width = width;
        this.profile = profile;
    }

    // Maps the stored profile code to its output code; 0 when not mapped.
    public int profileLevel() {
        // Example: profile 5 yields 11, while an unlisted code such as 3 yields 0.
        switch (this.profile) {
            case 2:
                return 10;
            case 5:
                return 11;
            case 29:
                return 12;
            case 42:
                return 16;
            case 22:
                return 1073741824;
            case 23:
                return 15;
            default:
                return 0;
        }
    }

    /**
     * Leaves both fields at 0, and profileLevel maps a profile of 0 to 0.
     */
    public ProfileHolder() {}
}
