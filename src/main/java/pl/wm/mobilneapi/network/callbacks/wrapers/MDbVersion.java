package pl.wm.mobilneapi.network.callbacks.wrapers;

/**
 * The newest content database on the server: data version, name, date and file size in bytes.
 */
public class MDbVersion extends MBase {

    public int version;
    public String name;
    public String updated;
    public long size;
}
