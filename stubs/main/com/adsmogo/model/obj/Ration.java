// Stand-in for the ad SDK's ration (com.adsmogo.model.obj.Ration): the ad network's settings; only its key is used.
package com.adsmogo.model.obj;

public class Ration {
    public String key;

    public Ration(String key) {
        this.key = key;
    }
}
