package eiga.mimasu.videoplayer.utils;

public class Converters {

    /**
     * A byte count as megabytes with two decimals; "1048576" gives "1.00 MB".
     */
    public static String BytesToMb(String bytes) {
        return String.format("%.2f MB", Long.parseLong(bytes) / (1024f * 1024f));
    }
}
