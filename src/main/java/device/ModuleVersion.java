package device;

public final class ModuleVersion {
    private ModuleVersion() {
    }

    /**
     * Drops the last three digits of a version code, which tell device variants of one release
     * apart, so that releases compare by release alone. -1 (unknown) stays -1.
     */
    public static int normalize(int versionCode) {
        if (versionCode == -1) {
            return -1;
        }
        return versionCode / 1000;
    }
}
