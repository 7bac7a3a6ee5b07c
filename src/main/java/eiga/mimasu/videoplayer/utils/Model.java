package eiga.mimasu.videoplayer.utils;

/**
 * Keys of the intent extras that carry a video or a folder between screens.
 */
public class Model {
    public static final String Path = "Path";
    public static final String Title = "Title";
    public static final String VideoList = "VideoList";
    public static final String NumberOfVideo = "NumberOfVideo";
}
