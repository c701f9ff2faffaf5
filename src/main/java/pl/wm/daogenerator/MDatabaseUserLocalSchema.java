/*
 * Describes a second, smaller greenDAO schema with comments, favourites, scans, quest answers,
 * votes and cached weather rows, with its version fixed inside the class instead of passed in. The
 * constructor sets the version and package, enables keep sections and adds the entities. None of
 * the entities declares a relation, and the only constraint beyond primary keys is a unique index
 * on weather_day.
 */
package pl.wm.daogenerator;

import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Index;
import de.greenrobot.daogenerator.Property;
import de.greenrobot.daogenerator.Schema;

public class MDatabaseUserLocalSchema extends Schema {

    /**
     * Every instance gets this version, whereas the main schema takes its version from its caller.
     */
    private static final int VERSION = 5;

    public MDatabaseUserLocalSchema(String defaultJavaPackage) {
        super(VERSION, defaultJavaPackage);
        enableKeepSectionsByDefault();

        createEntities();
    }

    private void createEntities() {

        Entity local_comments = addEntity("local_comments");
        local_comments.addLongProperty("id").primaryKey();
        local_comments.addLongProperty("app_id");
        local_comments.addStringProperty("module");
        // item_id and module are plain columns. With no relations declared, the generated code
        // never resolves them to rows in another table.
        local_comments.addLongProperty("item_id");
        local_comments.addLongProperty("appuser_id");
        local_comments.addStringProperty("added").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateTimeConverter");
        local_comments.addStringProperty("modified").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateTimeConverter");
        local_comments.addStringProperty("author");
        local_comments.addStringProperty("title");
        local_comments.addStringProperty("text");
        local_comments.addIntProperty("score");
        local_comments.addIntProperty("deleted");

        Entity favourites = addEntity("favourites");
        favourites.addLongProperty("id").primaryKey();
        favourites.addStringProperty("module");
        favourites.addLongProperty("item_id");

        Entity scanned = addEntity("scanned");
        scanned.addLongProperty("id").primaryKey();
        scanned.addStringProperty("result");

        Entity user_answers = addEntity("user_answers");
        user_answers.addLongProperty("id").primaryKey();
        user_answers.addLongProperty("user_id");
        user_answers.addLongProperty("quest_answer_id");
        // This is a boolean column, unlike the int flags used elsewhere.
        user_answers.addBooleanProperty("first_try");
        user_answers.addStringProperty("extras");

        Entity votes = addEntity("votes");
        votes.addLongProperty("id").primaryKey();
        votes.addLongProperty("list_id");
        votes.addLongProperty("list_element_id");
        votes.addLongProperty("appuser_id");
        votes.addStringProperty("time").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateTimeConverter");

        Entity weather_day = addEntity("weather_day");
        weather_day.addLongProperty("id").primaryKey();
        weather_day.addStringProperty("temp");
        weather_day.addStringProperty("wind");
        weather_day.addStringProperty("conditions");
        weather_day.addStringProperty("icon");

        Property weatherLatProperty = weather_day.addDoubleProperty("latitude").getProperty();
        Property weatherLngProperty = weather_day.addDoubleProperty("longitude").getProperty();
        Property weatherDateProperty = weather_day.addStringProperty("weatherDate").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateTimeConverter").getProperty();

        // The unique index over latitude, longitude and weatherDate allows at most one row per
        // place and date. Inserting a second row with the same three values fails on the
        // constraint. All three properties must be added to the entity before the index that
        // refers to them.
        Index index = new Index();
        index.addProperty(weatherLatProperty);
        index.addProperty(weatherLngProperty);
        index.addProperty(weatherDateProperty);
        index.makeUnique();
        weather_day.addIndex(index);
    }
}
