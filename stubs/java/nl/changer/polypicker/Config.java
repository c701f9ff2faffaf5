// Stand-in for poly-picker's Config (poly-picker is not served on Maven Central): the picker's settings.
package nl.changer.polypicker;

public class Config {
    private final int tabBackgroundColor;
    private final int tabSelectionIndicatorColor;
    private final int cameraButtonColor;
    private final int selectionLimit;

    private Config(Builder builder) {
        tabBackgroundColor = builder.tabBackgroundColor;
        tabSelectionIndicatorColor = builder.tabSelectionIndicatorColor;
        cameraButtonColor = builder.cameraButtonColor;
        selectionLimit = builder.selectionLimit;
    }

    public int getTabBackgroundColor() {
        return tabBackgroundColor;
    }

    public int getTabSelectionIndicatorColor() {
        return tabSelectionIndicatorColor;
    }

    public int getCameraButtonColor() {
        return cameraButtonColor;
    }

    public int getSelectionLimit() {
        return selectionLimit;
    }

    public static class Builder {
        private int tabBackgroundColor;
        private int tabSelectionIndicatorColor;
        private int cameraButtonColor;
        private int selectionLimit = Integer.MAX_VALUE;

        public Builder setTabBackgroundColor(int colorRes) {
            tabBackgroundColor = colorRes;
            return this;
        }

        public Builder setTabSelectionIndicatorColor(int colorRes) {
            tabSelectionIndicatorColor = colorRes;
            return this;
        }

        public Builder setCameraButtonColor(int colorRes) {
            cameraButtonColor = colorRes;
            return this;
        }

        public Builder setSelectionLimit(int limit) {
            selectionLimit = limit;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
