package event;

/**
 * Posted on the EventBus when the user has chosen a camera logo, with its name and the path of
 * its image file.
 */
public class CameraLogoEvent {

    public final String name;
    public final String path;

    public CameraLogoEvent(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
