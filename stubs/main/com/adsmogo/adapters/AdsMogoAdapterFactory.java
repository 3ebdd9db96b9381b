// Stand-in for the ad SDK's adapter factory (com.adsmogo.adapters.AdsMogoAdapterFactory): only the map of
// loaded adapters, which the adapters fill by reflection.
package com.adsmogo.adapters;

import java.util.HashMap;

public class AdsMogoAdapterFactory {
    private static final HashMap<Integer, Boolean> loadedMap = new HashMap<Integer, Boolean>();

    public static HashMap<Integer, Boolean> getLoadedMap() {
        return loadedMap;
    }
}
