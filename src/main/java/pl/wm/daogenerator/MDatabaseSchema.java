/*
 * Describes, through the greenDAO generator API, the tables, columns and relations of the main
 * content database, so that the generator can produce entity classes and DAOs from it. The
 * constructor stores the version and default package, turns on keep sections, and then runs
 * createEntities once. That method first adds each entity with its columns, then wires relations
 * between entities using Property handles captured while the columns were added. Those handles are
 * the only link between the column step and the relation step, so a relation can be declared only
 * after both of its entities and its key column exist. The order of properties within an entity
 * fixes the column order of the generated table and of the generated constructor's parameters.
 */
package pl.wm.daogenerator;

import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Property;
import de.greenrobot.daogenerator.Schema;

/**
 * The entity model is complete once the constructor returns; no other member of this class adds
 * entities.
 */
public class MDatabaseSchema extends Schema {

    /**
     * The caller supplies the version rather than it being fixed here, unlike the local user
     * schema, and it becomes the schema version of the generated code.
     */
    public MDatabaseSchema(int version, String defaultJavaPackage) {
        super(version, defaultJavaPackage);
        // Keep sections let hand-written code inside generated entity classes survive
        // regeneration; without them, rerunning the generator would overwrite such code.
        enableKeepSectionsByDefault();

        createEntities();
    }

    /**
     * Each block adds one entity, its primary key and its columns, keeping Property handles for
     * the columns that are later used as keys. Relation calls come after both sides exist.
     * addToOne uses a key column on the declaring entity; addToMany names a column on the target
     * entity that holds the declaring entity's id.
     */
    private void createEntities() {

        Entity trails = addEntity("trails");
        // The long primary key becomes SQLite's INTEGER PRIMARY KEY, so a row inserted with a null
        // id gets one assigned by the database.
        trails.addLongProperty("id").primaryKey();
        trails.addStringProperty("name");
        trails.addStringProperty("description");
        trails.addStringProperty("coordinates_encoded");
        trails.addStringProperty("time");
        trails.addStringProperty("length");
        trails.addStringProperty("color");
        trails.addIntProperty("level");
        // This handle is kept so that trails can get a to-one link to trails_type through this
        // column, declared near the end.
        Property trailsTypeProperty = trails.addLongProperty("type").getProperty();
        trails.addStringProperty("image");
        trails.addStringProperty("www");
        trails.addStringProperty("www_title");
        trails.addIntProperty("priority");
        // Flags such as active and deleted are plain int columns, and the generator gives them no
        // boolean meaning.
        trails.addIntProperty("active");
        trails.addIntProperty("deleted");

        Entity trails_points = addEntity("trails_points");
        trails_points.addLongProperty("id").primaryKey();
        // trail_id holds the owning trail's id, and the to-many relation below reads it to list a
        // trail's points.
        Property trailsIdProperty = trails_points.addLongProperty("trail_id").getProperty();
        trails_points.addDoubleProperty("latitude");
        trails_points.addDoubleProperty("longitude");
        trails_points.addStringProperty("name");
        trails_points.addStringProperty("description");
        trails_points.addStringProperty("audio");
        trails_points.addStringProperty("image");
        trails_points.addIntProperty("notify_range");
        trails_points.addIntProperty("order");
        // object_id links a point to an objects row through a to-one relation declared at the end,
        // because objects is added further down.
        Property trailsPointsObjectIdProperty = trails_points.addLongProperty("object_id").getProperty();
        trails_points.addLongProperty("area_id");
        trails_points.addIntProperty("active");
        trails_points.addIntProperty("blocked");

        // Each trail gets a list of the trails_points rows whose trail_id equals the trail's id.
        // The points get no to-one back to their trail.
        trails.addToMany(trails_points, trailsIdProperty);

        Entity trails_type = addEntity("trails_type");
        trails_type.addLongProperty("id").primaryKey();
        trails_type.addStringProperty("name");

        Entity objects_content = addEntity("objects_content");
        objects_content.addLongProperty("id").primaryKey();
        Property objectsObjectIdProperty = objects_content.addLongProperty("object_id").getProperty();
        objects_content.addStringProperty("type");
        objects_content.addStringProperty("name");
        objects_content.addStringProperty("content");
        objects_content.addIntProperty("priority");
        objects_content.addIntProperty("active");

        Entity objects_category = addEntity("objects_category");
        objects_category.addLongProperty("id").primaryKey();
        // parent holds the id of another objects_category row, so categories form a tree inside
        // one table.
        Property categoryParent = objects_category.addLongProperty("parent").getProperty();
        objects_category.addStringProperty("name");
        objects_category.addStringProperty("icon");
        objects_category.addIntProperty("order");
        objects_category.addIntProperty("level");
        objects_category.addIntProperty("home");
        objects_category.addIntProperty("count");
        objects_category.addIntProperty("count2");

        // Both relations use the same parent column. The to-one resolves a category's parent, and
        // the to-many lists the categories whose parent equals this row's id. For example, a row
        // with id 3 and parent 1 reaches row 1 as its parent and lists every row whose parent is
        // 3.
        objects_category.addToOne(objects_category, categoryParent);
        objects_category.addToMany(objects_category, categoryParent);

        Entity lists_elements = addEntity("lists_elements");
        lists_elements.addLongProperty("id").primaryKey().getProperty();
        Property lists_elementsListIdProperty = lists_elements.addLongProperty("list_id").getProperty();
        lists_elements.addLongProperty("list_category_id");
        // community_id is the key for the to-one link from list elements to geo_community,
        // declared near the end.
        Property communityProperty = lists_elements.addLongProperty("community_id").getProperty();
        // This is stored as a string column but exposed on the entity as java.util.Date, with the
        // named converter class doing the conversion both ways. The generated code therefore
        // refers to that class by its full name.
        lists_elements.addStringProperty("created").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateTimeConverter");
        lists_elements.addStringProperty("name");
        lists_elements.addStringProperty("description");
        lists_elements.addStringProperty("content");
        lists_elements.addStringProperty("audio");
        lists_elements.addStringProperty("image");
        lists_elements.addIntProperty("priority");
        lists_elements.addIntProperty("active");

        Entity lists_categories = addEntity("lists_categories");
        lists_categories.addLongProperty("id").primaryKey();
        // This column shares its name with lists_elements.list_id, but it backs the to-many list
        // of categories on lists.
        Property listsElementsCategoryProperty = lists_categories.addLongProperty("list_id").getProperty();
        lists_categories.addStringProperty("name");

        // No primary key is declared. Each row only pairs a list element id with an object id, and
        // relations from both lists_elements and objects reach these rows.
        Entity lists_elements_objects = addEntity("lists_elements_objects");
        Property lists_elementsObjIdProperty = lists_elements_objects.addLongProperty("list_element_id").getProperty();
        Property objectsObjIdProperty = lists_elements_objects.addLongProperty("object_id").getProperty();

        Entity contact_category = addEntity("contact_category");
        contact_category.addLongProperty("id").primaryKey();
        contact_category.addLongProperty("app_id");
        contact_category.addStringProperty("name");

        Entity objects_images = addEntity("objects_images");
        objects_images.addLongProperty("id").primaryKey();
        // The object_id columns of objects_images, objects_content and objects_places each back a
        // to-many list on objects.
        Property objectsImagesObjectIdProperty = objects_images.addLongProperty("object_id").getProperty();
        objects_images.addStringProperty("image");
        objects_images.addIntProperty("priority");

        Entity objects_places = addEntity("objects_places");
        objects_places.addLongProperty("id").primaryKey();
        Property objectsPlacesObjectIdProperty = objects_places.addLongProperty("object_id").getProperty();
        objects_places.addStringProperty("name");
        objects_places.addStringProperty("description");
        objects_places.addStringProperty("image");
        objects_places.addIntProperty("active");
        objects_places.addIntProperty("deleted");

        Entity events = addEntity("events");
        events.addLongProperty("id").primaryKey();
        events.addLongProperty("app_id");
        events.addLongProperty("community_id");
        // area_id and object_id back the to-one links from an event to the area entity and to
        // objects. They are declared after those entities exist.
        Property eventsAreaIdProperty = events.addLongProperty("area_id").getProperty();
        Property eventsObjectIdProperty = events.addLongProperty("object_id").getProperty();
        events.addIntProperty("is_promo");
        events.addStringProperty("promo_lead");
        events.addStringProperty("place_name");
        events.addStringProperty("name");
        events.addStringProperty("description");
        events.addDoubleProperty("latitude");
        events.addDoubleProperty("longitude");
        // This column uses DateConverter, while the timestamp columns elsewhere use
        // DateTimeConverter. The converter a column names decides how its string is read and
        // written.
        events.addStringProperty("date_from").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateConverter");
        events.addStringProperty("date_to").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateConverter");
        events.addStringProperty("image");
        // event_type_id backs the to-one link from events to events_type.
        Property eventsTypeIdProperty = events.addLongProperty("event_type_id").getProperty();
        events.addIntProperty("active");
        events.addIntProperty("deleted");

        Entity apps = addEntity("apps");
        apps.addLongProperty("id").primaryKey();
        apps.addStringProperty("url");
        apps.addStringProperty("name");
        apps.addStringProperty("short_name");
        apps.addStringProperty("description");
        apps.addStringProperty("icon");
        apps.addStringProperty("qr");
        apps.addDoubleProperty("latitude");
        apps.addDoubleProperty("longitude");
        apps.addStringProperty("style");
        apps.addIntProperty("category_id");
        apps.addIntProperty("priority");
        apps.addStringProperty("language");
        apps.addStringProperty("ios");
        apps.addStringProperty("android");
        apps.addIntProperty("active");
        apps.addIntProperty("bo");
        apps.addStringProperty("community");
        apps.addStringProperty("db_name");
        apps.addIntProperty("db_version");
        apps.addStringProperty("db_update").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateConverter");

        Entity menus = addEntity("menus");
        menus.addLongProperty("id").primaryKey();
        menus.addLongProperty("app_id");
        menus.addStringProperty("type");
        // parent gives menus the same tree shape as objects_category, and the two relations below
        // use it for the parent menu and for the child menus.
        Property menuParent = menus.addLongProperty("parent").getProperty();
        menus.addStringProperty("name");
        menus.addStringProperty("description");
        menus.addStringProperty("icon");
        menus.addStringProperty("image");
        menus.addIntProperty("position");
        menus.addStringProperty("action");
        menus.addStringProperty("params");
        menus.addIntProperty("priority");
        menus.addIntProperty("priority1");
        menus.addIntProperty("priority2");
        menus.addIntProperty("priority4");
        menus.addIntProperty("priority8");
        menus.addIntProperty("platform");
        menus.addIntProperty("active");
        menus.addIntProperty("visibility");
        // The generated class is declared to implement MenuAction, and buttons do the same, so
        // code written against that interface can handle menu entries and buttons alike. The
        // interface is named here but not defined by this schema.
        menus.implementsInterface("MenuAction");

        menus.addToOne(menus, menuParent);
        menus.addToMany(menus, menuParent);

        Entity lists = addEntity("lists");
        lists.addLongProperty("id").primaryKey();
        lists.addLongProperty("app_id");
        lists.addStringProperty("name");
        lists.addStringProperty("type");
        lists.addIntProperty("voting");

        Entity events_type = addEntity("events_type");
        events_type.addLongProperty("id").primaryKey();
        events_type.addStringProperty("name");
        events_type.addIntProperty("active");

        // The entity, and so its generated class, is named area, while its table is geo_area. The
        // relations from objects and events refer to it through the variable geo_area.
        Entity geo_area = addEntity("area");
        geo_area.setTableName("geo_area");
        geo_area.addLongProperty("id").primaryKey();
        geo_area.addLongProperty("country_id");
        geo_area.addLongProperty("region_id");
        geo_area.addLongProperty("district_id");
        geo_area.addLongProperty("community_id");
        geo_area.addStringProperty("name");
        geo_area.addStringProperty("description");

        Entity geo_community = addEntity("geo_community");
        geo_community.addLongProperty("id").primaryKey();
        geo_community.addLongProperty("country_id");
        geo_community.addLongProperty("region_id");
        geo_community.addLongProperty("district_id");
        geo_community.addStringProperty("name");
        geo_community.addDoubleProperty("longitude");
        geo_community.addDoubleProperty("latitude");
        geo_community.addStringProperty("geometry_encoded");

        Entity geo_district = addEntity("geo_district");
        geo_district.addLongProperty("id").primaryKey();
        geo_district.addLongProperty("country_id");
        geo_district.addLongProperty("region_id");
        geo_district.addStringProperty("name");
        geo_district.addStringProperty("capital");
        geo_district.addStringProperty("geometry_encoded");

        Entity objects = addEntity("objects");
        objects.addLongProperty("id").primaryKey().getProperty();
        objects.addLongProperty("app_id");
        objects.addStringProperty("name");
        objects.addStringProperty("description");
        objects.addDoubleProperty("longitude");
        objects.addDoubleProperty("latitude");
        objects.addStringProperty("polygons_encoded");
        objects.addStringProperty("address");
        objects.addStringProperty("email");
        objects.addStringProperty("www");
        objects.addStringProperty("contact");
        objects.addStringProperty("color");
        objects.addStringProperty("image");
        objects.addStringProperty("polygons");
        objects.addStringProperty("audio");
        objects.addStringProperty("plan");
        Property objectsCategoryIdProperty = objects.addLongProperty("category_id").getProperty();
        Property objectsAreaIdProperty = objects.addLongProperty("area_id").getProperty();
        objects.addLongProperty("community_id");
        objects.addIntProperty("priority");
        objects.addIntProperty("active");
        objects.addIntProperty("deleted");
        objects.addIntProperty("blocked");
        // This column uses greenDAO's own date type, which is stored as a number, unlike the
        // string columns with converters elsewhere.
        objects.addDateProperty("imported");
        objects.addIntProperty("import_id");

        Entity pages = addEntity("pages");
        pages.addLongProperty("id").primaryKey();
        pages.addStringProperty("name");
        pages.addStringProperty("content");

        Entity pages_images = addEntity("pages_images");
        pages_images.addLongProperty("id").primaryKey();
        pages_images.addIntProperty("page_id");
        pages_images.addStringProperty("image");
        pages_images.addStringProperty("added");
        pages_images.addIntProperty("priority");

        Entity pages_buttons = addEntity("pages_buttons");
        // pages_buttons joins pages to buttons, with its own key and a priority column per link.
        pages_buttons.addLongProperty("rowid").primaryKey();
        Property pages_buttonsPageProperty = pages_buttons.addLongProperty("page_id").getProperty();
        Property pages_buttonsButtonProperty = pages_buttons.addLongProperty("button_id").getProperty();

        pages_buttons.addIntProperty("priority");

        Entity buttons = addEntity("buttons");
        // rowid is an ordinary column here. id is the key that the button_id columns of
        // pages_buttons and lists_elements_buttons resolve against.
        buttons.addLongProperty("rowid");
        buttons.addLongProperty("id").primaryKey();
        buttons.addStringProperty("name");
        buttons.addStringProperty("description");
        buttons.addStringProperty("icon");
        buttons.addStringProperty("image");
        buttons.addStringProperty("action");
        buttons.addStringProperty("params");
        buttons.addIntProperty("platform");
        buttons.addIntProperty("active");
        buttons.addIntProperty("priority");
        buttons.addIntProperty("visibility");
        buttons.implementsInterface("MenuAction");

        // The page–button link is declared in both directions: pages and buttons each list their
        // join rows, and each join row resolves its page and its button. The buttons of a page are
        // reached through the join rows, not directly.
        pages.addToMany(pages_buttons, pages_buttonsPageProperty);
        buttons.addToMany(pages_buttons, pages_buttonsButtonProperty);
        pages_buttons.addToOne(pages, pages_buttonsPageProperty);
        pages_buttons.addToOne(buttons, pages_buttonsButtonProperty);


        Entity lists_elements_buttons = addEntity("lists_elements_buttons");
        lists_elements_buttons.addLongProperty("rowid").primaryKey();
        // This property's variable name matches the page column in pages_buttons, but the column
        // holds a lists_elements id.
        Property lists_elements_buttonsPageProperty = lists_elements_buttons.addLongProperty("list_element_id").getProperty();
        Property lists_elements_buttonsButtonProperty = lists_elements_buttons.addLongProperty("button_id").getProperty();

        lists_elements_buttons.addIntProperty("priority");


        // This repeats the four-way wiring of pages_buttons, with lists_elements in place of
        // pages.
        lists_elements.addToMany(lists_elements_buttons, lists_elements_buttonsPageProperty);
        buttons.addToMany(lists_elements_buttons, lists_elements_buttonsButtonProperty);
        lists_elements_buttons.addToOne(lists_elements, lists_elements_buttonsPageProperty);
        lists_elements_buttons.addToOne(buttons, lists_elements_buttonsButtonProperty);

        Entity comments = addEntity("comments");
        comments.addLongProperty("id").primaryKey();
        comments.addLongProperty("app_id");
        comments.addStringProperty("module");
        // item_id is shared by two to-many relations at the end of the method, one from
        // lists_elements and one from objects.
        Property commentsIdProperty = comments.addLongProperty("item_id").getProperty();
        comments.addLongProperty("appuser_id");
        comments.addStringProperty("added").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateTimeConverter");
        comments.addStringProperty("modified").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateTimeConverter");
        comments.addStringProperty("author");
        comments.addStringProperty("title");
        comments.addStringProperty("text");
        comments.addIntProperty("score");
        comments.addIntProperty("deleted");

        Entity quests = addEntity("quests");
        quests.addLongProperty("id").primaryKey();
        quests.addLongProperty("app_id");
        quests.addStringProperty("name");
        quests.addStringProperty("description");
        quests.addStringProperty("image");
        quests.addStringProperty("coordinates");
        quests.addStringProperty("coordinates_encoded");
        quests.addIntProperty("reset");
        quests.addIntProperty("verify");
        quests.addIntProperty("active");
        quests.addIntProperty("priority");
        quests.addStringProperty("created").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateTimeConverter");

        Entity quests_badges = addEntity("quests_badges");
        quests_badges.addLongProperty("id").primaryKey();
        // Quests form a chain of quest, points, questions and answers. Each level is keyed by a
        // column that holds its parent's id.
        Property quests_Property = quests_badges.addLongProperty("quest_id").getProperty();
        quests_badges.addStringProperty("type");
        quests_badges.addStringProperty("name");
        quests_badges.addIntProperty("min");
        quests_badges.addIntProperty("max");
        quests_badges.addStringProperty("value");
        quests_badges.addStringProperty("image");
        quests_badges.addIntProperty("finish");
        quests_badges.addIntProperty("active");

        Entity quests_answers = addEntity("quests_answers");
        quests_answers.addLongProperty("id").primaryKey();
        Property quests_questionsProperty = quests_answers.addLongProperty("quest_question_id").getProperty();
        quests_answers.addStringProperty("answer");
        quests_answers.addStringProperty("image");
        quests_answers.addIntProperty("score");
        quests_answers.addIntProperty("order");

        Entity quests_points = addEntity("quests_points");
        quests_points.addLongProperty("id").primaryKey();
        Property questsProperty = quests_points.addLongProperty("quest_id").getProperty();
        quests_points.addStringProperty("name");
        quests_points.addStringProperty("description");
        quests_points.addStringProperty("hint");
        quests_points.addDoubleProperty("latitude");
        quests_points.addDoubleProperty("longitude");
        quests_points.addIntProperty("delta");
        quests_points.addStringProperty("qrdata");
        quests_points.addStringProperty("image");
        quests_points.addIntProperty("order");

        Entity quests_questions = addEntity("quests_questions");
        quests_questions.addLongProperty("id").primaryKey();
        Property quests_pointsProperty = quests_questions.addLongProperty("quest_point_id").getProperty();
        quests_questions.addStringProperty("type");
        quests_questions.addStringProperty("question");
        quests_questions.addStringProperty("image");
        quests_questions.addIntProperty("order");

        // Only badges and answers get a to-one back to their parent. Points and questions are
        // reached only downward from the quest.
        quests.addToMany(quests_badges, quests_Property);
        quests_badges.addToOne(quests, quests_Property);

        quests.addToMany(quests_points, questsProperty);
        quests_points.addToMany(quests_questions, quests_pointsProperty);

        quests_questions.addToMany(quests_answers, quests_questionsProperty);
        quests_answers.addToOne(quests_questions, quests_questionsProperty);

        Entity events_program = addEntity("events_program");
        events_program.addLongProperty("id").primaryKey();
        // event_id, object_id and place_id tie a program entry to events, objects and
        // objects_places, and all three are wired in both directions below.
        Property eventsProgramEventIdProperty = events_program.addLongProperty("event_id").getProperty();
        Property eventsProgramObjectIdProperty = events_program.addLongProperty("object_id").getProperty();
        Property eventsProgramPlaceIdProperty = events_program.addLongProperty("place_id").getProperty();
        events_program.addStringProperty("time_from").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateTimeConverter");
        events_program.addStringProperty("time_to").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateTimeConverter");
        events_program.addDoubleProperty("latitude");
        events_program.addDoubleProperty("longitude");
        events_program.addStringProperty("name");
        events_program.addStringProperty("description");
        events_program.addIntProperty("active");

        // Each parent lists its program entries by the matching column, and each entry resolves
        // its three parents through the same columns.
        events.addToMany(events_program, eventsProgramEventIdProperty);
        objects.addToMany(events_program, eventsProgramObjectIdProperty);
        objects_places.addToMany(events_program, eventsProgramPlaceIdProperty);

        events_program.addToOne(events, eventsProgramEventIdProperty);
        events_program.addToOne(objects, eventsProgramObjectIdProperty);
        events_program.addToOne(objects_places, eventsProgramPlaceIdProperty);

        Entity apps_settings = addEntity("apps_settings");
        apps_settings.addLongProperty("id").primaryKey();
        apps_settings.addLongProperty("app_id");
        apps_settings.addStringProperty("name");
        apps_settings.addStringProperty("value");

        Entity push_category = addEntity("push_category");
        push_category.addLongProperty("id").primaryKey();
        push_category.addLongProperty("app_id");
        push_category.addStringProperty("name");

        // These rows join events_program to lists_elements. Like lists_elements_objects, they hold
        // only the two key columns and no key of their own.
        Entity events_program_lists_elements = addEntity("events_program_lists_elements");
        Property ep_events_programObjIdProperty = events_program_lists_elements.addLongProperty("events_program_id").getProperty();
        Property ep_lists_elementsObjIdProperty = events_program_lists_elements.addLongProperty("list_element_id").getProperty();

        Entity apps_codes = addEntity("apps_codes");
        apps_codes.addLongProperty("id").primaryKey();
        apps_codes.addLongProperty("obj_id");
        apps_codes.addStringProperty("valid_from").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateConverter");
        apps_codes.addStringProperty("valid_to").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateConverter");
        apps_codes.addStringProperty("encrypted");

        // These relations are wired in both directions, the same way as lists_elements_objects.
        lists_elements.addToMany(events_program_lists_elements, ep_lists_elementsObjIdProperty);
        events_program.addToMany(events_program_lists_elements, ep_events_programObjIdProperty);

        events_program_lists_elements.addToOne(events_program, ep_events_programObjIdProperty);
        events_program_lists_elements.addToOne(lists_elements, ep_lists_elementsObjIdProperty);

        // The remaining links are declared last because several of their targets, objects in
        // particular, are added after the entities that point to them.
        trails.addToOne(trails_type, trailsTypeProperty);

        trails_points.addToOne(objects, trailsPointsObjectIdProperty);

        lists_elements.addToOne(geo_community, communityProperty);
        // lists get a to-many over lists_categories.list_id, but categories get no link back to
        // their list.
        lists.addToMany(lists_categories, listsElementsCategoryProperty);

        // Objects reach their area and category by to-one, and list their content, images and
        // places by to-many. objects_places also resolve their object through the same object_id
        // column.
        objects_places.addToOne(objects, objectsPlacesObjectIdProperty);
        objects.addToOne(geo_area, objectsAreaIdProperty);
        objects.addToOne(objects_category, objectsCategoryIdProperty);
        objects.addToMany(objects_content, objectsObjectIdProperty);
        objects.addToMany(objects_images, objectsImagesObjectIdProperty);
        objects.addToMany(objects_places, objectsPlacesObjectIdProperty);

        events.addToOne(events_type, eventsTypeIdProperty);
        events.addToOne(objects, eventsObjectIdProperty);
        events.addToOne(geo_area, eventsAreaIdProperty);

        // lists and lists_elements link in both directions through list_id. lists_elements_objects
        // then joins elements to objects, and each side can reach the join rows.
        lists.addToMany(lists_elements, lists_elementsListIdProperty);
        lists_elements.addToOne(lists, lists_elementsListIdProperty);
        lists_elements.addToMany(lists_elements_objects, lists_elementsObjIdProperty);
        objects.addToMany(lists_elements_objects, objectsObjIdProperty);
        lists_elements_objects.addToOne(objects, objectsObjIdProperty);
        lists_elements_objects.addToOne(lists_elements, lists_elementsObjIdProperty);

        // Both relations look up comments by item_id alone. A comment with item_id 7 therefore
        // appears under the list element with id 7 and also under the object with id 7.
        lists_elements.addToMany(comments, commentsIdProperty);
        objects.addToMany(comments, commentsIdProperty);
    }
}
