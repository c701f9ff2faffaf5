/*
 * Maps weather symbol names of the form "SymbolN-day" or "SymbolN-night", with N from 1 to 15, to
 * icon names of a weather font. One instance is created eagerly when the class loads and is
 * reached through getInstance. Its map is filled on the first getSymbol call and reused
 * afterwards. Names not in the map give null.
 */
package pl.wm.coreguide.helper;

import java.util.HashMap;

/**
 * Maps weather symbol names to icons of the weather font
 */
public class SOWeatherIconMap {
    /**
     * The private constructor leaves this eagerly created object as the only instance, so every
     * caller shares one map.
     */
    private static SOWeatherIconMap instance = new SOWeatherIconMap();
    private HashMap<String, String> fontMap;

    private SOWeatherIconMap() {

    }

    public static SOWeatherIconMap getInstance() {
        return instance;
    }

    public String getSymbol(final String name) {
        // The map is filled only on the first call and then kept for the life of the instance.
        if (null == fontMap) {
            fontMap = new HashMap<String, String>();

            // Only Symbol1 to Symbol3 have distinct day and night icons. From Symbol4 on, both map
            // to the same name. Symbol3 reuses Symbol2's icons, so "Symbol3-night" gives
            // "meteocons_28".
            fontMap.put("Symbol1-day", "meteocons_25");
            fontMap.put("Symbol1-night", "meteocons_26");
            fontMap.put("Symbol2-day", "meteocons_27");
            fontMap.put("Symbol2-night", "meteocons_28");
            fontMap.put("Symbol3-day", "meteocons_27");
            fontMap.put("Symbol3-night", "meteocons_28");
            fontMap.put("Symbol4-day", "meteocons_29");
            fontMap.put("Symbol4-night", "meteocons_29");
            fontMap.put("Symbol5-day", "meteocons_31");
            fontMap.put("Symbol5-night", "meteocons_31");
            fontMap.put("Symbol6-day", "meteocons_30");
            fontMap.put("Symbol6-night", "meteocons_30");
            fontMap.put("Symbol7-day", "meteocons_47");
            fontMap.put("Symbol7-night", "meteocons_47");
            fontMap.put("Symbol8-day", "meteocons_45");
            fontMap.put("Symbol8-night", "meteocons_45");
            fontMap.put("Symbol9-day", "meteocons_32");
            fontMap.put("Symbol9-night", "meteocons_32");
            fontMap.put("Symbol10-day", "meteocons_32");
            fontMap.put("Symbol10-night", "meteocons_32");
            fontMap.put("Symbol11-day", "meteocons_49");
            fontMap.put("Symbol11-night", "meteocons_49");
            fontMap.put("Symbol12-day", "meteocons_47");
            fontMap.put("Symbol12-night", "meteocons_47");
            fontMap.put("Symbol13-day", "meteocons_46");
            fontMap.put("Symbol13-night", "meteocons_46");
            fontMap.put("Symbol14-day", "meteocons_49");
            fontMap.put("Symbol14-night", "meteocons_49");
            fontMap.put("Symbol15-day", "meteocons_48");
            fontMap.put("Symbol15-night", "meteocons_48");
        }
        // A name not in the map, such as "Symbol16-day", or a null name, returns null.
        return fontMap.get(name);
    }
}
