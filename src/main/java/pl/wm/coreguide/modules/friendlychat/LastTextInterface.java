/*
 * Callback that receives one last-message text as a string.
 */
package pl.wm.coreguide.modules.friendlychat;

public interface LastTextInterface {
    public void downloadLastText(String lastText);
}
