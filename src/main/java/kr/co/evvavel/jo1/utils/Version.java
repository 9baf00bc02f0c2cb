package kr.co.evvavel.jo1.utils;

/**
 * A dotted numeric version such as "1.1.3", ordered part by part as numbers, so "1.1.10" is above
 * "1.1.9". Missing parts count as 0, so "1.1" equals "1.1.0".
 */
public class Version implements Comparable<Version> {
    private final String version;

    public Version(String version) {
        this.version = version;
    }

    @Override
    public int compareTo(Version that) {
        String[] thisParts = this.version.split("\\.");
        String[] thatParts = that.version.split("\\.");
        int length = Math.max(thisParts.length, thatParts.length);
        for (int i = 0; i < length; i++) {
            int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ? Integer.parseInt(thatParts[i]) : 0;
            if (thisPart != thatPart) {
                return thisPart < thatPart ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object that) {
        return that instanceof Version && compareTo((Version) that) == 0;
    }
}
