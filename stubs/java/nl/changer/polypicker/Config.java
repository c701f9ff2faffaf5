// Stand-in for poly-picker's Config (poly-picker is not served on Maven Central): the picker's settings.
package nl.changer.polypicker;

public class Config {
    private final int selectionLimit;

    private Config(Builder builder) {
        selectionLimit = builder.selectionLimit;
    }

    public int getSelectionLimit() {
        return selectionLimit;
    }

    public static class Builder {
        private int selectionLimit = Integer.MAX_VALUE;

        /**
         * Ignores its argument, as do the next two setters; poly-picker's builder keeps these
         * colours.
         */
        public Builder setTabBackgroundColor(int colorRes) {
            return this;
        }

        public Builder setTabSelectionIndicatorColor(int colorRes) {
            return this;
        }

        public Builder setCameraButtonColor(int colorRes) {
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
