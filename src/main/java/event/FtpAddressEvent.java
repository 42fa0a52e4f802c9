package event;

/**
 * Posted on the EventBus by FtpService once its server runs, with the address to connect to,
 * e.g. "ftp://192.168.1.5:5858".
 */
public class FtpAddressEvent {

    public final String address;

    public FtpAddressEvent(String address) {
        this.address = address;
    }
}
