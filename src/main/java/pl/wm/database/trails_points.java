/*
 * Database entity for one point of a trail, holding its coordinates, texts, media references and
 * ordering, plus a lazily loaded link to an objects row chosen by object_id. Persistence goes
 * through greenDAO: a DaoSession must be attached with __setDaoSession before getObjects, delete,
 * update or refresh, otherwise they throw DaoException. The hand-written helpers between the KEEP
 * markers sort the audio value into a URL or a bundled raw resource, format coordinates for
 * display and sort point lists by their order value.
 */
package pl.wm.database;

// KEEP INCLUDES - put your custom includes here
import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.google.android.gms.maps.model.LatLng;

import de.greenrobot.dao.DaoException;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.wm.mobilneapi.data.DataHelpers;

// KEEP INCLUDES END

public class trails_points {

    private Long id;
    private Long trail_id;
    private Double latitude;
    private Double longitude;
    private String name;
    private String description;
    private String audio;
    private String image;
    private Integer notify_range;
    private Integer order;
    private Long object_id;
    private Long area_id;
    private Integer active;
    private Integer blocked;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient trails_pointsDao myDao;

    private objects objects;
    /**
     * Object_id for which objects was last resolved; getObjects compares it with object_id to
     * decide whether the cached object is still valid.
     */
    private Long objects__resolvedKey;


    // KEEP FIELDS - put your custom fields here
    private static final String ASSETS_PREFIX = "assets://";
    // KEEP FIELDS END

    public trails_points() {
    }

    public trails_points(Long id) {
        this.id = id;
    }

    public trails_points(Long id, Long trail_id, Double latitude, Double longitude, String name, String description, String audio, String image, Integer notify_range, Integer order, Long object_id, Long area_id, Integer active, Integer blocked) {
        this.id = id;
        this.trail_id = trail_id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.description = description;
        this.audio = audio;
        this.image = image;
        this.notify_range = notify_range;
        this.order = order;
        this.object_id = object_id;
        this.area_id = area_id;
        this.active = active;
        this.blocked = blocked;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete, update and refresh then throw DaoException.
        myDao = daoSession != null ? daoSession.getTrails_pointsDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTrail_id() {
        return trail_id;
    }

    public void setTrail_id(Long trail_id) {
        this.trail_id = trail_id;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getNotify_range() {
        return notify_range;
    }

    public void setNotify_range(Integer notify_range) {
        this.notify_range = notify_range;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Long getObject_id() {
        return object_id;
    }

    public void setObject_id(Long object_id) {
        this.object_id = object_id;
    }

    public Long getArea_id() {
        return area_id;
    }

    public void setArea_id(Long area_id) {
        this.area_id = area_id;
    }

    public Integer getActive() {
        return active;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    public Integer getBlocked() {
        return blocked;
    }

    public void setBlocked(Integer blocked) {
        this.blocked = blocked;
    }

    /** To-one relationship, resolved on first access. */
    public objects getObjects() {
        Long __key = this.object_id;
        // Reloads only when nothing was resolved yet or object_id changed since; a null object_id
        // leaves the cached key null, so the lookup repeats on every call.
        if (objects__resolvedKey == null || !objects__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            objectsDao targetDao = daoSession.getObjectsDao();
            objects objectsNew = targetDao.load(__key);
            // The load runs outside the lock; only the object and its key are written together, so
            // this update and setObjects do not interleave.
            synchronized (this) {
                objects = objectsNew;
                objects__resolvedKey = __key;
            }
        }
        return objects;
    }

    public void setObjects(objects objects) {
        synchronized (this) {
            this.objects = objects;
            // Keeps object_id and the cached key in step with the assigned object, so the next
            // getObjects returns it without a database load; null clears both.
            object_id = objects == null ? null : objects.getId();
            objects__resolvedKey = this.object_id;
        }
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    // KEEP METHODS - put your custom methods here

    public objects getObject() {
        // Same as getObjects but turns an SQLiteException from the load into null; a DaoException
        // for a detached entity still propagates.
        try {
            return getObjects();
        } catch (SQLiteException e) {
            return null;
        }
    }

    public boolean hasAudio(Context context) {
        // True when audio is a remote reference or names a raw resource that exists in this
        // package.
        return hasUrlAudio() || hasAssetsAudio(context);
    }

    public boolean hasUrlAudio() {
        // Any non-empty value without the assets prefix counts as a URL; its format is not
        // checked.
        return audio != null && !audio.isEmpty() && !audio.contains(ASSETS_PREFIX);
    }

    public boolean hasAssetsAudio(Context context) {
        // getIdentifier returns zero for an unknown name, so a prefixed value whose file is not
        // bundled yields false.
        return getAudioResId(context) != 0;
    }

    public int getAudioResId(Context context) {
        int result = 0;
        if (audio != null && audio.contains(ASSETS_PREFIX)) {
            String fileName = getAudio().replace(ASSETS_PREFIX, "").toLowerCase();
            if (fileName.contains(".")) {
                fileName = fileName.substring(0, fileName.indexOf("."));
            }
            result = getRawResourceId(context, fileName);
        }
        return result;
    }

    private int getRawResourceId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());
    }

    public boolean hasImage() {
        // An empty string counts as no image.
        return image != null && image.length() > 0;
    }

    public String getImageUrl() {
        return DataHelpers.imageUrl(image);
    }

    public LatLng getPosition() {
        // Both coordinates are unboxed, so they must be non-null here; getLocationToShow checks
        // this instead.
        return new LatLng(latitude, longitude);
    }

    public String getLocationToShow() {
        // Stays null unless both coordinates are set.
        String result = null;
        if (latitude != null && longitude != null) {
            result = getReadableLatLng(latitude) + ", " + getReadableLatLng(longitude);
        }
        return result;
    }

    private String getReadableLatLng(double number) {
        // Cuts the decimal form to at most four digits after the dot without rounding: 52.2296756
        // has its dot at index 2 and length 10 > 7, so substring(0, 7) gives 52.2296.
        String result = Double.toString(number);
        if (result.contains(".")) {
            int length = result.length();
            int dotPosition = result.indexOf(".");
            if (length > (dotPosition + 5)) {
                result = result.substring(0, dotPosition + 5);
            }
        }
        return result;
    }

    public static List<trails_points> getSortedByOrder(List<trails_points> list) {
        // Sorts the passed list in place and returns that same list, ascending by order.
        Collections.sort(list, COMPARATOR);
        return list;
    }

    private static final Comparator<trails_points> COMPARATOR = new Comparator<trails_points>() {
        @Override
        public int compare(trails_points lhs, trails_points rhs) {
            // Unboxing requires every point in the list to have a non-null order.
            long rhsOrder = rhs.getOrder();
            long lhsOrder = lhs.getOrder();
            // Ascending: lhs order 1 and rhs order 3 give -1, so lhs sorts first; equal orders
            // give 0 and keep their relative position because Collections.sort is stable.
            return rhsOrder > lhsOrder ? -1 : (lhsOrder == rhsOrder ? 0 : 1);
        }
    };


    // KEEP METHODS END

}
