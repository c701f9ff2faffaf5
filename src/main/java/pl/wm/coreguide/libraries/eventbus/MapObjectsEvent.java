/*
 * Event that carries map settings, a list of objects and a community id, all set in the
 * constructor and only read afterwards. The list reference is stored as given, so changes the
 * sender makes to it later are seen by whoever receives the event.
 */
package pl.wm.coreguide.libraries.eventbus;

import java.util.List;

import pl.wm.coreguide.modules.map.settings.MapSettings;
import pl.wm.database.objects;

public class MapObjectsEvent {
    private MapSettings mapSettings;
    private List<objects> objectsList;
    private long communityId;

    public MapObjectsEvent(MapSettings mapSettings, List<objects> objectsList, long communityId){
        this.mapSettings = mapSettings;
        this.objectsList = objectsList;
        this.communityId = communityId;
    }
    public MapSettings getMapSettings(){
        return this.mapSettings;
    }
    public List<objects> getObjectsList(){
        return this.objectsList;
    }
    public long getCommunityId(){
        return this.communityId;
    }
}
