package pl.wm.mobilneapi.data;

/**
 * URL building for server-side content.
 */
public final class DataHelpers {

    private DataHelpers() {
    }

    /**
     * The full URL of a server image ("deals/x.jpg" keeps its sub-path). The size segment "/n/"
     * is the one SOHelper.convertImageUrl swaps for a thumbnail size. Empty for no image.
     */
    public static String imageUrl(String imageName) {
        if (imageName == null || imageName.isEmpty()) {
            return "";
        }
        return MObjects.getConfiguration().getServerUrl() + "images/n/" + imageName;
    }
}
